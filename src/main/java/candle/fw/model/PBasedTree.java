package candle.fw.model;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A tree model: a graph whose nodes have at most one parent, with the first node that has no
 * parent as its root.
 */
public class PBasedTree extends PBasedGraph implements candle.kjr.util.Tree {

    private static final long serialVersionUID = 262144L;

    /**
     * Constructs an empty tree.
     */
    public PBasedTree() {
    }

    /**
     * Copy constructor.
     *
     * @param source the tree to copy
     * @param deep true to copy the nodes too
     */
    public PBasedTree(PBasedTree source, boolean deep) {
        super(source, deep);
    }

    /**
     * Makes a placeholder tree: one root node with a name and a type.
     *
     * @param name the name ("-1022") and id ("-1020") of the root
     * @param type the object type ("-1021") of the root
     * @return the tree
     */
    public static PBasedTree createDummyTree(String name, String type) {
        PBasedTree tree = new PBasedTree();
        tree.addNode(new PBasedModel(name, type, name));
        return tree;
    }

    /**
     * @return the first node that has no parent, or null when the tree is empty
     */
    public Object getRootNode() {
        Enumeration roots = rootNodes();
        return roots.hasMoreElements() ? roots.nextElement() : null;
    }

    /**
     * @param node a node
     * @return its parent, or null
     */
    public Object getParentNode(Object node) {
        Enumeration parents = parentNodes(node);
        return parents.hasMoreElements() ? parents.nextElement() : null;
    }

    /**
     * @param node a node
     * @return the nodes from the root down to the node, or null when it is not in the tree
     */
    public Object[] getPathForNode(Object node) {
        Object target = findStoredNode(node);
        if (target == null) {
            return null;
        }
        Vector path = new Vector();
        for (Object n = target; n != null && !path.contains(n); n = getParentNode(n)) {
            path.insertElementAt(n, 0);
        }
        Object[] result = new Object[path.size()];
        path.copyInto(result);
        return result;
    }

    /**
     * Returns the value of a property on the node or, when the node lacks it, on the nearest
     * ancestor that holds it.
     *
     * @param node a node
     * @param property the property name
     * @return the value, or null
     */
    public Object getPathPropertyForModel(Object node, String property) {
        Object[] path = getPathForNode(node);
        for (int i = path == null ? -1 : path.length - 1; i >= 0; i--) {
            if (path[i] instanceof PBased) {
                Object value = ((PBased) path[i]).getProperty(property);
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }

    public Object cloneShallow() throws CloneNotSupportedException {
        return new PBasedTree(this, false);
    }

    public Object cloneDeep() throws CloneNotSupportedException {
        return new PBasedTree(this, true);
    }

    public Object clone() {
        return new PBasedTree(this, false);
    }
}
