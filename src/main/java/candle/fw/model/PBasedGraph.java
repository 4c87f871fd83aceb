package candle.fw.model;

import candle.fw.util.MethodNotSupportedException;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.UnaryPredicate;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A directed graph model: its members (the container) are the nodes, and each edge goes from a
 * node to a node and may carry data. The children of a node are kept in the order of their
 * edges, which an ordering predicate can set when an edge is added.
 * <p>
 * A node is found by identity first, then by equals, so a key model built from an id and a type
 * finds the node it names.
 */
public class PBasedGraph extends PBasedContainer {

    private static final long serialVersionUID = 262144L;

    /** Orders an added edge among the children of its from-node. */
    public static final Object TO_NODE = "TO_NODE";

    /** Orders an added edge among the parents of its to-node. */
    public static final Object FROM_NODE = "FROM_NODE";

    /** An edge from a node to a node. */
    private static final class Edge implements Serializable {
        private static final long serialVersionUID = 262144L;
        Object from;
        Object to;
        Object data;
        Object key;

        Edge(Object from, Object to, Object data, Object key) {
            this.from = from;
            this.to = to;
            this.data = data;
            this.key = key;
        }
    }

    /**
     * Enumerates the nodes of a graph (or the elements of an enumeration that a predicate
     * accepts, tested as they are reached).
     */
    public static class Iterator implements Enumeration {
        private Enumeration source;
        private UnaryPredicate filter;
        private Object current;
        private boolean ready;

        /** @param graph the graph whose nodes are enumerated */
        public Iterator(PBasedGraph graph) {
            this(graph.elements(), null);
        }

        /**
         * @param source the elements
         * @param filter the predicate an element must satisfy, or null
         */
        public Iterator(Enumeration source, UnaryPredicate filter) {
            this.source = source;
            this.filter = filter;
        }

        public boolean hasMoreElements() {
            while (!ready && source.hasMoreElements()) {
                current = source.nextElement();
                ready = filter == null || filter.execute(current);
            }
            return ready;
        }

        public Object nextElement() {
            Object element = get();
            advance();
            return element;
        }

        /** @return the current element, or null at the end */
        public Object get() {
            return hasMoreElements() ? current : null;
        }

        /** Moves to the next element. */
        public void advance() {
            if (hasMoreElements()) {
                ready = false;
            }
        }
    }

    /**
     * Accepts the objects that are nodes of a graph.
     */
    public static class MemberOf implements UnaryPredicate {
        private PBasedGraph graph;

        /** @param graph the graph */
        public MemberOf(PBasedGraph graph) {
            this.graph = graph;
        }

        public boolean execute(Object object) {
            return graph.findStoredNode(object) != null;
        }
    }

    private Vector edges = new Vector();

    /**
     * Constructs an empty graph.
     */
    public PBasedGraph() {
        setContainer(new Array());
    }

    /**
     * @param id the id ("-1020")
     * @param type the object type ("-1021")
     */
    public PBasedGraph(Object id, String type) {
        super(id, type);
        setContainer(new Array());
    }

    /**
     * Copy constructor.
     *
     * @param source the graph to copy
     * @param deep true to copy the nodes too
     */
    public PBasedGraph(PBasedGraph source, boolean deep) {
        copy(source, deep);
    }

    //----------
    // Nodes

    /**
     * Returns the node stored in the graph that is the object, or equals it.
     */
    Object findStoredNode(Object node) {
        int size = size();
        Array nodes = (Array) getContainer();
        for (int i = 0; i < size; i++) {
            if (nodes.at(i) == node) {
                return node;
            }
        }
        for (int i = 0; i < size && node != null; i++) {
            if (node.equals(nodes.at(i))) {
                return nodes.at(i);
            }
        }
        return null;
    }

    private Object stored(Object node) {
        Object found = findStoredNode(node);
        return found == null ? node : found;
    }

    /**
     * Adds a node; a node already in the graph is not added again.
     *
     * @param node the node
     */
    public void addNode(Object node) {
        if (node == null) {
            throw new NullPointerException();
        }
        if (findStoredNode(node) == null) {
            getContainer().add(node);
        }
    }

    /**
     * Adds a node.
     *
     * @param node the node
     * @return this graph
     */
    public Object add(Object node) {
        addNode(node);
        return this;
    }

    /** @return the number of nodes */
    public int nodeCount() {
        return size();
    }

    /** @return the nodes, from a snapshot */
    public Enumeration nodes() {
        Vector nodes = new Vector();
        for (Enumeration e = getContainer().elements(); e.hasMoreElements(); ) {
            nodes.addElement(e.nextElement());
        }
        return nodes.elements();
    }

    /**
     * @return the nodes, from a snapshot, so nodes may be removed while it is walked
     */
    public Enumeration elements() {
        return new PBasedGraph.Iterator(nodes(), null);
    }

    /** @return the nodes that have no parent */
    public Enumeration rootNodes() {
        Vector roots = new Vector();
        for (Enumeration e = nodes(); e.hasMoreElements(); ) {
            Object node = e.nextElement();
            if (!parentNodes(node).hasMoreElements()) {
                roots.addElement(node);
            }
        }
        return roots.elements();
    }

    /**
     * Removes a node and its edges.
     *
     * @param node the node
     * @return true when the node was in the graph
     */
    public boolean removeNode(Object node) {
        return removeNode(node, false);
    }

    /**
     * Removes a node and its edges, and with descendants, every node reached from it.
     *
     * @param node the node
     * @param descendants true to remove the nodes below it too
     * @return true when the node was in the graph
     */
    public boolean removeNode(Object node, boolean descendants) {
        Object target = findStoredNode(node);
        if (target == null) {
            return false;
        }
        Enumeration children = childNodes(target);
        for (int i = edges.size() - 1; i >= 0; i--) {
            Edge edge = (Edge) edges.elementAt(i);
            if (edge.from == target || edge.to == target) {
                edges.removeElementAt(i);
            }
        }
        Array nodes = (Array) getContainer();
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.at(i) == target) {
                removeAt(i);
                break;
            }
        }
        if (descendants) {
            for (Enumeration e = children; e.hasMoreElements(); ) {
                removeNode(e.nextElement(), true);
            }
        }
        return true;
    }

    private void removeAt(int index) {
        ((Array) getContainer()).remove(index);
    }

    /**
     * Removes every node and edge.
     */
    public void removeAllNodes() {
        clear();
    }

    public void clear() {
        super.clear();
        edges.removeAllElements();
    }

    /**
     * Puts a node in the place of another, keeping its position and its edges.
     *
     * @param oldNode the node replaced
     * @param newNode the new node
     */
    public void replaceNode(Object oldNode, Object newNode) {
        Object target = findStoredNode(oldNode);
        if (target == null) {
            return;
        }
        Array nodes = (Array) getContainer();
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.at(i) == target) {
                nodes.put(i, newNode);
            }
        }
        for (int i = 0; i < edges.size(); i++) {
            Edge edge = (Edge) edges.elementAt(i);
            if (edge.from == target) {
                edge.from = newNode;
            }
            if (edge.to == target) {
                edge.to = newNode;
            }
        }
    }

    /**
     * Finds the first node that holds every property of a template.
     *
     * @param template the properties to match
     * @return the node, or null
     */
    public PBased findFirstNode(PBased template) {
        return findFirst(template);
    }

    /**
     * Finds the first node without children that holds every property of a template.
     *
     * @param template the properties to match
     * @return the node, or null
     */
    public PBased findFirstLeafNode(PBased template) {
        for (Enumeration e = find(template); e.hasMoreElements(); ) {
            Object node = e.nextElement();
            if (!childNodes(node).hasMoreElements()) {
                return (PBased) node;
            }
        }
        return null;
    }

    /**
     * Finds the nodes that a predicate accepts: with scope 0 only the start node, with 1 its
     * children, otherwise the start node and every node below it.
     *
     * @param start the node the search starts from
     * @param scope 0, 1 or 2 as above
     * @param predicate the test
     * @return the nodes found
     */
    public Enumeration findNode(Object start, int scope, UnaryPredicate predicate) {
        Vector candidates = new Vector();
        Object node = findStoredNode(start);
        if (node != null) {
            if (scope != 1) {
                candidates.addElement(node);
            }
            if (scope == 1) {
                for (Enumeration e = childNodes(node); e.hasMoreElements(); ) {
                    candidates.addElement(e.nextElement());
                }
            } else if (scope != 0) {
                for (int i = 0; i < candidates.size(); i++) {
                    for (Enumeration e = childNodes(candidates.elementAt(i)); e.hasMoreElements(); ) {
                        Object child = e.nextElement();
                        if (!candidates.contains(child)) {
                            candidates.addElement(child);
                        }
                    }
                }
            }
        }
        Vector found = new Vector();
        for (int i = 0; i < candidates.size(); i++) {
            if (predicate.execute(candidates.elementAt(i))) {
                found.addElement(candidates.elementAt(i));
            }
        }
        return found.elements();
    }

    //----------
    // Edges

    /**
     * Adds an edge at the end of the children of its from-node; missing nodes are added.
     *
     * @param from the parent node
     * @param to the child node
     * @param data the data of the edge, may be null
     */
    public void addEdge(Object from, Object to, Object data) {
        addEdge(from, to, data, null, null, null);
    }

    /**
     * Adds an edge, ordered among the children of its from-node (or, with FROM_NODE, among the
     * parents of its to-node): it goes before the first edge for which the predicate holds
     * between the new key and that edge's key. The key of an edge is the property named key of
     * its node, or the node itself when key is null. Missing nodes are added.
     *
     * @param from the parent node
     * @param to the child node
     * @param data the data of the edge, may be null
     * @param order the ordering predicate, or null to append
     * @param memberOf TO_NODE (or null) or FROM_NODE
     * @param key the name of the property compared, or null
     */
    public void addEdge(Object from, Object to, Object data, BinaryPredicate order,
                        Object memberOf, Object key) {
        addNode(from);
        addNode(to);
        from = stored(from);
        to = stored(to);
        boolean byParent = FROM_NODE.equals(memberOf);
        Object sortNode = byParent ? from : to;
        Edge edge = new Edge(from, to, data, sortKey(sortNode, key));
        int position = -1;
        for (int i = 0; i < edges.size(); i++) {
            Edge e = (Edge) edges.elementAt(i);
            if (byParent ? e.to == to : e.from == from) {
                position = i + 1;
                if (order != null && order.execute(edge.key, e.key)) {
                    position = i;
                    break;
                }
            }
        }
        if (position < 0) {
            edges.addElement(edge);
        } else {
            edges.insertElementAt(edge, position);
        }
    }

    /**
     * Orders the children of a node (or, with FROM_NODE, its parents) by the predicate on their
     * keys, as addEdge would have placed them.
     *
     * @param node the node
     * @param order the ordering predicate
     * @param memberOf TO_NODE (or null) or FROM_NODE
     * @param key the name of the property compared, or null to compare the nodes
     * @param recursive true to order the children of the children too
     */
    public void sort(Object node, final BinaryPredicate order, Object memberOf, final Object key,
                     boolean recursive) {
        sort(stored(node), order, FROM_NODE.equals(memberOf), key, recursive, new Vector());
    }

    private void sort(Object node, final BinaryPredicate order, boolean byParent, final Object key,
                      boolean recursive, Vector done) {
        done.addElement(node);
        Vector positions = new Vector();
        Vector chosen = new Vector();
        for (int i = 0; i < edges.size(); i++) {
            Edge e = (Edge) edges.elementAt(i);
            if (byParent ? e.to == node : e.from == node) {
                positions.addElement(new Integer(i));
                chosen.addElement(e);
            }
        }
        Object[] sorted = chosen.toArray();
        final boolean parents = byParent;
        java.util.Arrays.sort(sorted, new java.util.Comparator() {
            public int compare(Object a, Object b) {
                Object ka = sortKey(parents ? ((Edge) a).from : ((Edge) a).to, key);
                Object kb = sortKey(parents ? ((Edge) b).from : ((Edge) b).to, key);
                return order.execute(ka, kb) ? -1 : (order.execute(kb, ka) ? 1 : 0);
            }
        });
        for (int i = 0; i < sorted.length; i++) {
            Edge e = (Edge) sorted[i];
            e.key = sortKey(byParent ? e.from : e.to, key);
            edges.setElementAt(e, ((Integer) positions.elementAt(i)).intValue());
        }
        if (recursive) {
            for (int i = 0; i < sorted.length; i++) {
                Object next = byParent ? ((Edge) sorted[i]).from : ((Edge) sorted[i]).to;
                if (!done.contains(next)) {
                    sort(next, order, byParent, key, true, done);
                }
            }
        }
    }

    private static Object sortKey(Object node, Object key) {
        if (key != null && node instanceof PBased) {
            return ((PBased) node).getProperty(key.toString());
        }
        return node;
    }

    /**
     * Removes every edge from a node to another.
     *
     * @param from the parent node
     * @param to the child node
     */
    public void removeAllEdges(Object from, Object to) {
        from = stored(from);
        to = stored(to);
        for (int i = edges.size() - 1; i >= 0; i--) {
            Edge edge = (Edge) edges.elementAt(i);
            if (edge.from == from && edge.to == to) {
                edges.removeElementAt(i);
            }
        }
    }

    /**
     * @param from the parent node
     * @param to the child node
     * @return the data of the edges from a node to another that carry data, or null when there
     *         is none
     */
    public Enumeration getEdges(Object from, Object to) {
        from = stored(from);
        to = stored(to);
        Vector data = new Vector();
        for (int i = 0; i < edges.size(); i++) {
            Edge edge = (Edge) edges.elementAt(i);
            if (edge.from == from && edge.to == to && edge.data != null) {
                data.addElement(edge.data);
            }
        }
        return data.isEmpty() ? null : data.elements();
    }

    /**
     * @param node a node
     * @return its children, in order
     */
    public Enumeration childNodes(Object node) {
        Object target = stored(node);
        Vector children = new Vector();
        for (int i = 0; i < edges.size(); i++) {
            Edge edge = (Edge) edges.elementAt(i);
            if (edge.from == target && !children.contains(edge.to)) {
                children.addElement(edge.to);
            }
        }
        return children.elements();
    }

    /**
     * @param node a node
     * @return its parents
     */
    public Enumeration parentNodes(Object node) {
        Object target = stored(node);
        Vector parents = new Vector();
        for (int i = 0; i < edges.size(); i++) {
            Edge edge = (Edge) edges.elementAt(i);
            if (edge.to == target && !parents.contains(edge.from)) {
                parents.addElement(edge.from);
            }
        }
        return parents.elements();
    }

    /**
     * @param node a node
     * @param distinct true to count each parent once, false to count each edge from a parent
     * @return the number of its parents
     */
    public int parentNodeCount(Object node, boolean distinct) {
        Object target = stored(node);
        Vector parents = new Vector();
        for (int i = 0; i < edges.size(); i++) {
            Edge edge = (Edge) edges.elementAt(i);
            if (edge.to == target && !(distinct && parents.contains(edge.from))) {
                parents.addElement(edge.from);
            }
        }
        return parents.size();
    }

    /**
     * @param node a node
     * @return the number of its children
     */
    public int childNodeCount(Object node) {
        int count = 0;
        for (Enumeration e = childNodes(node); e.hasMoreElements(); e.nextElement()) {
            count++;
        }
        return count;
    }

    /**
     * @param node a node
     * @param index the index of a child
     * @return that child, or null
     */
    public Object childNodeAt(Object node, int index) {
        Enumeration e = childNodes(node);
        for (int i = 0; e.hasMoreElements(); i++) {
            Object child = e.nextElement();
            if (i == index) {
                return child;
            }
        }
        return null;
    }

    //----------
    // Container

    public int remove(Object node) {
        return removeNode(node) ? 1 : 0;
    }

    public int remove(Object node, int count) {
        return count > 0 && removeNode(node) ? 1 : 0;
    }

    public Object remove(Enumeration position) {
        Object node = position instanceof PBasedGraph.Iterator
            ? ((PBasedGraph.Iterator) position).get()
            : ((PBasedContainer.Iterator) position).get();
        removeNode(node);
        return node;
    }

    public int remove(Enumeration first, Enumeration last) {
        throw new MethodNotSupportedException("remove range not supported by PBasedGraph");
    }

    public int replace(Object target, Object source) {
        if (findStoredNode(target) == null) {
            return 0;
        }
        replaceNode(target, source);
        return 1;
    }

    public int count(Object node) {
        return findStoredNode(node) == null ? 0 : 1;
    }

    public boolean contains(Object node) {
        return findStoredNode(node) != null;
    }

    /**
     * Returns the type of the values of a name: Number, Date or String, from the first node
     * that has a value for it.
     *
     * @param name the property name
     * @return the type, or null when no node has that property
     */
    public Class getType(String name) {
        for (Enumeration e = nodes(); e.hasMoreElements(); ) {
            Object node = e.nextElement();
            Object value = node instanceof PBased ? ((PBased) node).getProperty(name) : null;
            if (value != null) {
                return PBasedSequence.valueType(value);
            }
        }
        return null;
    }

    //----------
    // Copies

    /**
     * Copies the properties, nodes and edges of another graph.
     */
    public void copy(PBasedContainer source, boolean deep) {
        super.copy((PBasedModel) source, deep);
        Array nodes = new Array();
        edges = new Vector();
        if (source instanceof PBasedGraph) {
            PBasedGraph graph = (PBasedGraph) source;
            Array sourceNodes = (Array) graph.getContainer();
            for (int i = 0; i < sourceNodes.size(); i++) {
                nodes.pushBack(deep ? PropertySet.copyValue(sourceNodes.at(i)) : sourceNodes.at(i));
            }
            for (int i = 0; i < graph.edges.size(); i++) {
                Edge e = (Edge) graph.edges.elementAt(i);
                edges.addElement(new Edge(nodes.at(indexOf(sourceNodes, e.from)),
                    nodes.at(indexOf(sourceNodes, e.to)), e.data, e.key));
            }
        }
        setContainer(nodes);
    }

    private static int indexOf(Array nodes, Object node) {
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.at(i) == node) {
                return i;
            }
        }
        return -1;
    }

    public Object cloneShallow() throws CloneNotSupportedException {
        return new PBasedGraph(this, false);
    }

    public Object cloneDeep() throws CloneNotSupportedException {
        return new PBasedGraph(this, true);
    }

    public Object clone() {
        return new PBasedGraph(this, false);
    }
}
