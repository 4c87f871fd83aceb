package candle.fw.pres;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.pres.adapters.TreeAdapter;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.UnaryPredicate;
import com.objectspace.jgl.predicates.LessCollator;

import java.util.Enumeration;

/**
 * This is a special object that does topology requests for a single
 * client. It makes the requests in such as way that they can be
 * inserted directly into a graph representation of a tree.
 *
 */
public class PartialTopologyHelper implements PartialTopologyRequestor {
    //
    // static members
    //
    /**
     * Debug output trace.
     */
    static Unit unit = null;

    /**
     * Pointer to the current graph containing the tree.
     */
    private PBasedGraph theGraph;

    /**
     * The object type to be requested.
     */
    private String requestObjectType;

    /**
     * The managed object ID (to which objecType above is associated)
     */
    private String requestObjectID;

    /**
     * Extra paramters to constrain request...
     */
    private MutablePBased extraRequestConstraints;

    /**
     * Pointer to the overall object requesting the topology.
      */
    private PartialTopologyRequestor topologyRequestor;

    /**
     * Used for comparing for sorted inserts
     */
    static BinaryPredicate sorter;

    static {
        // Shared by all instances; it orders sibling edges added in graftBranch.
        sorter = new LessCollator();
    }

    /**
     * Constructor.
     */
    public PartialTopologyHelper() {
        this(null, null, null, null);
    }

    /**
     * Constructor.
     * @param theGraph The graph with the tree.
     */
    public PartialTopologyHelper(PBasedGraph theGraph) {
        this(theGraph, null, null, null);
    }

    /**
     * Constructor.
     * @param theGraph The graph with the tree.
     * @param theObjectType The managed object type for requests.
     * @param theObjectID The managed object ID for requests.
     */
    public PartialTopologyHelper(PBasedGraph theGraph, String theObjectType, String theObjectID) {
        this(theGraph, theObjectType, theObjectID, null);
    }

    /**
     * Constructor.
     * @param theObjectType The managed object type for requests.
     * @param theObjectID The managed object ID for requests.
     * @param theGraph The graph with the tree.
     * @param theTopologyRequestor the main object doing the request.
     */
    public PartialTopologyHelper(PBasedGraph theGraph, String theObjectType,
            String theObjectID, PartialTopologyRequestor theTopologyRequestor) {

        Unit u = null;

        // setGraph runs first because it immediately adds sort keys and placeholders to the
        // supplied graph.
        setGraph(theGraph);
        setRequestParameters(theObjectType, theObjectID);
        setTopologyRequestor(theTopologyRequestor);
    }

    /**
     * Method to set the topology requestor.
     * @param theTopologyRequestor the main object request the topology.
     */
    public void setTopologyRequestor(PartialTopologyRequestor theTopologyRequestor) {
        Unit u = null;

        // With no requestor, callbacks go to this object's no-op defaults, and node lookups fall
        // back to a search of the graph by -1020.
        if (theTopologyRequestor == null)
            topologyRequestor = this;
        else
            topologyRequestor = theTopologyRequestor;
    }

    /**
     * Method to set the graph with the tree.
     * @param theGraph The graph with the tree.
     */
    public void setGraph(PBasedGraph theGraph) {
        Unit u = null;

        this.theGraph = theGraph;

        if (theGraph != null) {
            createInternalSortKeys(theGraph);
            runNodesForDummies(theGraph);
        }
    }

    /**
     * Method to return the graph with the tree.
      * @return PBasedGraph The graph with the tree.
     */
    public PBasedGraph getGraph() {
        return theGraph;
    }

    /**
     * Method to set the request parameters.
     * @param theObjectType The managed object type for requests.
     * @param theObjectID The managed object ID for requests.
     */
    public void setRequestParameters(String theObjectType, String theObjectID) {
        Unit u = null;

        if (theObjectType != null)
            requestObjectType = new String(theObjectType);
        else
            requestObjectType = null;

        if (theObjectID != null)
            requestObjectID = new String(theObjectID);
        else
            requestObjectID = null;
    }

    /**
     * Method to set the extra request constraints.
     * @param theName
     * @param theValue
     */
    public void putRequestConstraint(String theName, Object theValue) {
        Unit u = null;

        // Both name and value are required; an empty name is rejected as well.
        if (theName == null || theName.length() == 0)
            throw new IllegalArgumentException("constraint name is invalid");

        if (theValue == null)
            throw new IllegalArgumentException("constraint value is null");

        // The set is created lazily, so the request code must treat a null set as having no extra
        // constraints.
        if (extraRequestConstraints == null)
            extraRequestConstraints = new PropertySet();

        extraRequestConstraints.putProperty(theName, theValue);
    }

    /**
     * Method to remove an extra topology requets constraint.
     * @param theName the name of the constraint to remove.
     */
    public void removeRequestConstraint(String theName) {
        Unit u = null;

        if (theName == null || theName.length() == 0)
            throw new IllegalArgumentException("constraint name is invalid");

        if (extraRequestConstraints != null &&
                extraRequestConstraints.containsProperty(theName)) {
            extraRequestConstraints.removeProperty(theName);
        }
    }

    /**
     * Method to expand (request) a branch of a tree from the
     * source, from a path from the root.
     * @param thePath the path from the root to the node to expand,
     * as an array of objects representing at least one node, but should represent
     * the most bottom-up objects possible when referencing the nodes.
     * @param waitForResponse whether to wait synchronously or
     * asynchronously for the response.
     */
    public void expandBranch(PBased[] thePath, boolean waitForResponse) {
        Unit u = null;

        expandBranch(thePath, waitForResponse, false);
    }

    /**
     * Method to expand (request) a branch of a tree from the
     * source, from a path from the root.
     * @param thePath the path from the root to the node to expand,
     * as an array of objects representing at least one node, but should represent
     * the most bottom-up objects possible when referencing the nodes.
     * @param waitForResponse whether to wait synchronously or
     * asynchronously for the response.
     * @param alwaysRequest whether to always request (or to request
     * only if not know)
     */
    public void expandBranch(PBased[] thePath, boolean waitForResponse, boolean alwaysRequest) {
        Unit u = null;

        PBased theNodeToExpand = null;

        int aPathIndex = 0;

        // The type may be empty but the ID must be non-empty. A bad path is also reported as
        // IllegalStateException.
        if (thePath == null || thePath.length < 1 ||
                requestObjectID == null || requestObjectID.length() <= 0 || requestObjectType == null)
            throw new IllegalStateException("ParialTopologyRequestHelper not properly initialized");

        // iterate through the path from the root and find the node to insert
        Array aRequestPath = null;
        for (PBased aNode = null; aPathIndex < thePath.length; aPathIndex++) {
            aNode = topologyRequestor.getNodeReference(thePath[aPathIndex]);

            // With alwaysRequest the very first element takes this branch, so the full path is
            // always sent and theNodeToExpand is never set.
            if (aNode != null && !alwaysRequest) {
                theNodeToExpand = aNode;
            }
            else {

                // whether the node is in the graph,
                // we have to expand it, so save all further
                // path in an array and request

                aRequestPath = new Array();
                // Starting one index back puts the last node already found in the graph at the
                // head of the request path, so the response can be attached under it. For the path
                // A, B, C where only A is present, B fails at index 1 and the request path is A,
                // B, C. Where A and B are present and C fails at index 2, it is B, C. A failure at
                // index 0 sends the whole path, and theNodeToExpand stays null.
                for (int l = aPathIndex > 0 ? aPathIndex - 1 : aPathIndex; l < thePath.length; l++) {
                    PBased aChildNode = thePath[l];
                    String aChildNodeName = (String) aChildNode.getProperty("-1020");

                    aRequestPath.add(aChildNodeName);
                }

                break;
            }
        }

        // real request will occur only if aRequestPath is non-null
        if (aRequestPath != null) {
            // remove the first child if its a dummy node
            if (theNodeToExpand != null) {
                Enumeration aChildren = theGraph.childNodes(theNodeToExpand);
                if (aChildren != null) {
                    // Only the first child is inspected, because that is where a dummy placeholder
                    // is placed.
                    PBased aChild = (PBased) aChildren.nextElement();
                    if (TreeAdapter.isDummyNode(aChild)) {
                        theGraph.removeNode(aChild);
                    }
                }
            }

            // build the request constraints
            PropertySet aRequestConstraints = new PropertySet();
            aRequestConstraints.putProperty("-1053", aRequestPath);
            aRequestConstraints.putProperty("-1050", new Integer(1));
            // The size is one only for a one-element path whose node must be requested. Any
            // failure past index 0 contributes the found parent plus the missing node, so at least
            // two names.
            if (aRequestPath.size() == 1) {
                aRequestConstraints.putProperty("-1054", true);
            }

            doRequest(theNodeToExpand, aRequestConstraints, waitForResponse);

            aRequestPath.clear();
            aRequestPath = null;
        }
        else {
            // When every path node is already present and alwaysRequest is false, nothing is
            // requested. Both completion callbacks still fire, with the current graph as the
            // update.
            topologyRequestor.topologyRequestComplete((PBasedTree) theGraph);
            topologyRequestor.topologyUpdateComplete((PBasedTree) theGraph);
        }

    }

    /**
     * Method to expand (request) a branch of a tree from the
     * source, from a path from the root.
     * @param thePath the path from the root to the node to expand,
     * represented by node names.
     * @param waitForResponse whether to wait synchronously or
     * asynchronously for the response.
     */
    public void expandBranch(String[] thePath, boolean waitForResponse) {
        Unit u = null;

        expandBranch(thePath, waitForResponse, false);
    }

    /**
     * Method to expand (request) a branch of a tree from the
     * source, from a path from the root.
     * @param thePath the path from the root to the node to expand,
     * represented by node names.
     * @param waitForResponse whether to wait synchronously or
     * asynchronously for the response.
     * @param alwaysRequest whether to always request (or to request
     * only if not know)
     */
    public void expandBranch(String[] thePath, boolean waitForResponse, boolean alwaysRequest) {
        Unit u = null;

        PBased theNodeToExpand = null;

        int aPathIndex = 0;

        if (thePath == null || thePath.length < 1 ||
                requestObjectID == null || requestObjectID.length() <= 0 || requestObjectType == null)
            throw new IllegalStateException("ParialTopologyRequestHelper not properly initialized");

        // iterate through the path from the root and find the node to insert
        Array aRequestPath = null;
        for (PBased aNode = null; aPathIndex < thePath.length; aPathIndex++) {
            aNode = topologyRequestor.getNodeReference(thePath[aPathIndex]);

            if (aNode != null && !alwaysRequest) {
                theNodeToExpand = aNode;
            }
            else {

                // whether the node is in the graph,
                // we have to expand it, so save all further
                // path in an array and request

                aRequestPath = new Array();
                for (int l = aPathIndex > 0 ? aPathIndex - 1 : aPathIndex; l < thePath.length; l++) {
                    String aChildNodeName = thePath[l];
                    aRequestPath.add(aChildNodeName);
                }

                break;
            }
        }

        // real request will occur only if aRequestPath is non-null
        if (aRequestPath != null) {
            // remove the first child if its a dummy node
            if (theNodeToExpand != null) {
                Enumeration aChildren = theGraph.childNodes(theNodeToExpand);
                if (aChildren != null) {
                    PBased aChild = (PBased) aChildren.nextElement();
                    if (TreeAdapter.isDummyNode(aChild)) {
                        theGraph.removeNode(aChild);
                    }
                }
            }

            // build the request constraints
            PropertySet aRequestConstraints = new PropertySet();
            aRequestConstraints.putProperty("-1053", aRequestPath);
            aRequestConstraints.putProperty("-1050", new Integer(1));
            if (aRequestPath.size() == 1) {
                aRequestConstraints.putProperty("-1054", true);
            }

            doRequest(theNodeToExpand, aRequestConstraints, waitForResponse);

            aRequestPath.clear();
            aRequestPath = null;
        }
        else {
            topologyRequestor.topologyRequestComplete((PBasedTree) theGraph);
            topologyRequestor.topologyUpdateComplete((PBasedTree) theGraph);
        }
    }

    /**
     * Method to expand only the 2nd level branches from the root.
     * @param thePath the path from the root to the node to expand,
     * represented by node names.
     * @param waitForResponse whether to wait synchronously or
     * asynchronously for the response.
     * @param alwaysRequest whether to always request (or to request
     * only if not know)
     */
    public void expandBranchesFromRoot(String[] thePath, boolean waitForResponse, boolean alwaysRequest) {
        Unit u = null;

        if (thePath == null || thePath.length < 1 ||
                requestObjectID == null || requestObjectID.length() <= 0 || requestObjectType == null)
            throw new IllegalStateException("ParialTopologyRequestHelper not properly initialized");

        // iterate through the path from the root and find the node to insert
        Array aRequestPath = null;
        // Unlike expandBranch, names here are not prefixed with a found parent, the request is
        // rooted at null, and -1054 is always set.
        if (alwaysRequest) {
            aRequestPath = new Array(thePath);
        }
        else {
            // Only missing names are sent. For A, B, C with B present, the request holds A, C.
            for (int i = 0; i < thePath.length; i++) {
                PBased aNode = topologyRequestor.getNodeReference(thePath[i]);

                if (aNode == null) {
                    if (aRequestPath == null)
                        aRequestPath = new Array();

                    aRequestPath.add(thePath[i]);
                }
            }
        }

        // real request will only occur if at least one 2nd level branch is missing
        if (aRequestPath != null && aRequestPath.size() > 0) {

            // build the request constraints
            PropertySet aRequestConstraints = new PropertySet();
            aRequestConstraints.putProperty("-1053", aRequestPath);
            aRequestConstraints.putProperty("-1050", new Integer(1));
            aRequestConstraints.putProperty("-1054", true);

            doRequest(null, aRequestConstraints, waitForResponse);

            aRequestPath.clear();
            aRequestPath = null;
        }
        else {
            topologyRequestor.topologyRequestComplete((PBasedTree) theGraph);
            topologyRequestor.topologyUpdateComplete((PBasedTree) theGraph);
        }
    }

    /**
     * Method to expand a node of a tree
     * represented by node names.
     * @param theNode the node to expand
     */
    public void expandNode(PBased theNode) {
        Unit u = null;

        // Defaults to depth 2 (direct children only) and waits for the response.
        expandNode(theNode, new Integer(2), true);
    }

    /**
     * Method to expand a node of a tree
     * represented by node names.
     * @param theNode the node to expand
     * @param theDepth the depth constraint to expand
     * @param waitForResponse whether the wait for the response
     */
    public void expandNode(PBased theNode, Integer theDepth, boolean waitForResponse) {
        Unit u = null;

        expandNode(theNode, theDepth, waitForResponse, false);
    }

    /**
     * Method to expand a node of a tree
     * represented by node names.
     * @param theNode the node to expand
     * @param theDepth the depth constraint to expand
     * @param waitForResponse whether the wait for the response
     * @param ignoreNodesInGraph whether to ignore nodes currently in
     * the graph and just base the whether to expand on the node's
     * children property (process must already exist in the graph)
     */
    public void expandNode(PBased theNode, Integer theDepth, boolean waitForResponse,
            boolean ignoreNodesInGraph) {
        Unit u = null;

        if (theNode == null || requestObjectID == null ||
                requestObjectID.length() <= 0 || requestObjectType == null)
            throw new IllegalStateException("PartialTopologyRequestHelper not properly initialized");

        boolean doRequest = false;

        IncompleteNodePredicate isIncompleteNodePredicate = new IncompleteNodePredicate();

        // if expanding only direct children, a simple test should
        // be sufficent to see if dummy node exists and should be removed
        if (theDepth != null && theDepth.intValue() == 2) {
            if (ignoreNodesInGraph)
                doRequest = true;
            else
                doRequest = isIncompleteNodePredicate.execute(theNode);

            if (doRequest) {
                // For direct children only, the dummy is expected at position 0, so a single check
                // is enough.
                if (theGraph.childNodeCount(theNode) > 0) {
                    Object o = theGraph.childNodeAt(theNode, 0);
                    if (TreeAdapter.isDummyNode(o)) {
                        theGraph.removeNode(o);
                    }
                }
            }
        }
        // more expensive case that searches the existing process to
        // determine if expansion is necessary
        else {

            if (ignoreNodesInGraph) {
                doRequest = true;
            }
            else {
                Enumeration anEnum = theGraph.findNode(theNode, 2, isIncompleteNodePredicate);
                if (anEnum != null && anEnum.hasMoreElements())
                    doRequest = true;
            }

            // remove dummy nodes as required and search for nodes to expand
            if (doRequest)
                removeDummyNodes(theGraph);
        }

        if (doRequest) {
            PropertySet aRequestConstraints = new PropertySet();
            // The node is identified by its -1020 property. No -1049 depth constraint is sent when
            // theDepth is null.
            aRequestConstraints.putProperty("NODE", theNode.getProperty("-1020"));
            aRequestConstraints.putProperty("-1055", true);

            if (theDepth != null)
                aRequestConstraints.putProperty("-1049", theDepth);

            doRequest(theNode, aRequestConstraints, waitForResponse);
        }
    }

    /**
     * Method to expand only the incomplete (only dummy node(s) or
     * the more node or both) under the given node
     * represented by node names.
     * @param theNode the node to expand
      * @param theMatchProperties the properties to include in the response.
     */
    public void expandNode(PBased theNode, PBased theMatchProperties,
            boolean waitForResponse) {
        Unit u = null;

        if (theNode == null || requestObjectID == null ||
                requestObjectID.length() <= 0 || requestObjectType == null)
            throw new IllegalStateException("PartialTopologyRequestHelper not properly initialized");

        // This always searches from the node, and both dummy and more nodes are cleared graph-wide
        // before requesting. No depth constraint is sent.
        Enumeration anEnum = theGraph.findNode(theNode, 2, new IncompleteNodePredicate());
        if (anEnum != null && anEnum.hasMoreElements()) {
            removeDummyNodes(theGraph);
            removeMoreNodes(theGraph);

            PropertySet aRequestConstraints = new PropertySet();
            aRequestConstraints.putProperty("NODE", theNode.getProperty("-1020"));
            aRequestConstraints.putProperty("-1055", true);

            if (theMatchProperties != null)
                aRequestConstraints.putProperty("MATCH_PROPERTIES", theMatchProperties);

            doRequest(theNode, aRequestConstraints, waitForResponse);
        }
    }

    /**
     * Method to retrieve a node from the source. This result is not
     * inserted into the internal graph.
     * @param theNodeName the fully qualified node name to request.
     * @param waitForResponse if false, the request is set for a node lookup only.
     * @return PBasedTree a tree containing the node, or null if the request failed.
     */
    public PBasedTree getNode(String theNodeName, boolean waitForResponse) {
        Unit u = null;

        return getNode(theNodeName, waitForResponse, new Integer(1), false);
    }

    /**
     * Method to retrieve a node from the source. This result is not
     * inserted into the internal graph.
     * @param theNodeName the fully qualified node name to request.
      * @param waitForResponse if false, the request is set for a node lookup only.
     * @param theDepth the depth constraint to expand
     * @return PBasedTree a tree containing the node, or null if the request failed.
     */
    public PBasedTree getNode(String theNodeName, boolean waitForResponse,
            Integer theDepth, boolean throwExceptionOrUpdateTopologyRequestor) {
        Unit u = null;

        PBasedTree aResult = null;

        if (theNodeName != null && theNodeName.length() > 0 && requestObjectID != null && requestObjectID.length() > 0 && requestObjectType != null) {
            PBasedRequest aRequest = null;

            try {
                // The result is returned without being grafted and without calling
                // preTopologyRequest. Invalid arguments or parameters return null without
                // notifying the requestor.
                aRequest = RequestFactory.makeRequest("TOPOLOGY", 0, requestObjectType, requestObjectID);
                aRequest.putConstraint("NODE", theNodeName);

                if (theDepth != null)
                    aRequest.putConstraint("-1049", theDepth);

                // set for a node lookup (only)
                if (!waitForResponse) {
                    aRequest.putConstraint("-1055", new Boolean(true));
                }

                // if additional properties were set for the request,
                // add them now
                if (extraRequestConstraints != null && extraRequestConstraints.propertyCount() > 0) {
                    // Extra constraints are added after the method's own ones.
                    Enumeration anEnum = extraRequestConstraints.propertyElements();
                    while (anEnum.hasMoreElements()) {
                        PropertyElement aPropElement = (PropertyElement) anEnum.nextElement();
                        aRequest.putConstraintElement(aPropElement);
                    }
                }

                aRequest.execute();

                aResult = (PBasedTree) aRequest.getResult();
            }
            catch (Exception anException) {
                runNodesForDummies(theGraph);

                // The flag is passed through as isSynchronous, so the requestor decides whether
                // the failure is thrown.
                topologyRequestor.topologyRequestFailed(anException, throwExceptionOrUpdateTopologyRequestor);

                aResult = null;
            }
        }

        return aResult;
    }

    /**
     * Method to do the actual request. This builds the request, executes it
     * and grafts the result into the graph.
     * @param theNode the node to request the topology under
     * @param theRequestConstraints additional constraints for the request
     * @param waitForResponse passed to topologyRequestFailed when the
     * request fails.
     */
    private void doRequest(PBased theNode, PBased theRequestConstraints, boolean waitForResponse) {
        Unit u = null;

        boolean allSet = true;

        try {
            PBasedRequest aRequest = RequestFactory.makeRequest("TOPOLOGY", 0, requestObjectType, requestObjectID);

            if (theRequestConstraints != null)
                aRequest.putConstraints(theRequestConstraints);

            // if additional properties were set for the request,
            // add them now
            if (extraRequestConstraints != null && extraRequestConstraints.propertyCount() > 0) {
                Enumeration anEnum = extraRequestConstraints.propertyElements();
                while (anEnum.hasMoreElements()) {
                    PropertyElement aPropElement = (PropertyElement) anEnum.nextElement();
                    aRequest.putConstraintElement(aPropElement);
                }
            }

            // The requestor sees the fully built request, including the extra constraints, before
            // it runs.
            topologyRequestor.preTopologyRequest(aRequest);

            try {
                aRequest.execute();
            }
            catch (Exception anException) {
                runNodesForDummies(theGraph);

                allSet = false;

                topologyRequestor.topologyRequestFailed(anException, waitForResponse);
            }

            if (allSet) {
                PBasedTree aTree = (PBasedTree) aRequest.getResult();

                // topologyRequestComplete sees the raw response before it is grafted.
                // topologyUpdateComplete fires only after the graph is updated, and it fires even
                // for an empty response.
                topologyRequestor.topologyRequestComplete(aTree);

                if (!aTree.isEmpty())
                    graftBranch(aTree);
                else
                    runNodesForDummies(theGraph);

                topologyRequestor.topologyUpdateComplete(aTree);
            }
        }
        catch (Exception anException) {
            runNodesForDummies(theGraph);

            if (allSet)
                topologyRequestor.topologyRequestFailed(anException, waitForResponse);
        }
    }

    /**
     * Method to graft a branch into the tree. This graft the node that
     * was requested.
     * @param theTopologyUpdate the response tree
     */
    private void graftBranch(PBasedTree theTopologyUpdate) {
        Unit u = null;

        Object anEdgeKey = null;

        // init the sort keys on the nodes in the update
        createInternalSortKeys(theTopologyUpdate);

        Enumeration someResultNodes = theTopologyUpdate.elements();
        if (someResultNodes != null) {
            while (someResultNodes.hasMoreElements()) {
                PBased aChildNode = (PBased) someResultNodes.nextElement();
                MutablePBased anExistingChildNode = (MutablePBased) topologyRequestor.getNodeReference(aChildNode);

                // sanity check since it actually matters what the key is
                if (aChildNode.getProperty("-1602") != null)
                    anEdgeKey = "-1602";
                else
                    anEdgeKey = aChildNode.getProperty("-1600");

                // if the node is not already in the tree, just add it
                if (anExistingChildNode == null) {
                    try {
                        // The reference is registered even if addNode throws.
                        theGraph.addNode(aChildNode);
                    }
                    catch (Exception anException) {
                        // ignore
                    }
                    topologyRequestor.addNodeReference(aChildNode);

                }
                else {
                    // a node in our graph matches this node, so it must be replaced,
                    // but keep orig position

                    // remove existing
                    Enumeration someParents = theGraph.parentNodes(anExistingChildNode);
                    Enumeration someChildren = theGraph.childNodes(anExistingChildNode);

                    topologyRequestor.removeNodeReference(anExistingChildNode);

                    theGraph.replaceNode(anExistingChildNode, aChildNode);

                    // add update
                    topologyRequestor.addNodeReference(aChildNode);
                    MutablePBased aNewChildNode = (MutablePBased) topologyRequestor.getNodeReference(aChildNode);
                }

                // reset edges, only adding edges for existing nodes

                Enumeration aParentsEdges = theTopologyUpdate.parentNodes(aChildNode);
                if (aParentsEdges != null) {
                    while (aParentsEdges.hasMoreElements()) {
                        PBased aParentNode = (PBased) aParentsEdges.nextElement();
                        PBased anExistingParentNode = topologyRequestor.getNodeReference(aParentNode);

                        // add edge if all the nodes are present
                        if (anExistingParentNode != null) {
                            Enumeration anOldEdge = theGraph.getEdges(anExistingParentNode, aChildNode);
                            // An edge is added only when none exists yet, so grafting the same
                            // response twice does not duplicate edges.
                            if (anOldEdge == null)
                                theGraph.addEdge(anExistingParentNode, aChildNode, null, sorter, null, anEdgeKey);
                        }
                        else {
                            // ignore for right now, the node isn't connected to a parent
                        }
                    }
                }
            }
        }

        // More nodes are removed before recounting, because childNodeCount includes them and would
        // otherwise hide missing children. runNodesForDummies then adds fresh placeholders from
        // the counts after the graft.
        removeMoreNodes(theGraph);
        runNodesForDummies(theGraph);
    }

    /**
     * Method to make sure all the nodes that have more cadidates than
     * are being displayed in the graph have a dummy node or a more node.
     * @param theTopology the topology to inspect.
     */
    public static void runNodesForDummies(PBasedGraph theTopology) {
        Unit u = null;

        // Only elements that are members of this graph are visited.
        Enumeration anEnum = new PBasedGraph.Iterator(theTopology.elements(), new PBasedGraph.MemberOf(theTopology));
        while (anEnum.hasMoreElements()) {
            Object aNode = anEnum.nextElement();
            int aCandidateNum = theTopology.childNodeCount(aNode);
            if (aNode instanceof PBased) {
                PBased aPBasedNode = (PBased) aNode;
                Object aCandidateNumProp = aPBasedNode.getProperty("-1048");
                if (aCandidateNumProp != null && aCandidateNumProp instanceof Number) {
                    int aTotalRequiredCandidateNum = ((Number) aCandidateNumProp).intValue();
                    // Placeholders go only on nodes with fewer children than a positive -1048
                    // count. With -1048 = 5: no children gets a dummy; one real child gets a more
                    // node; a single dummy child gets nothing; three children get a more node.
                    // Counts include existing dummy and more nodes.
                    if (aCandidateNum < aTotalRequiredCandidateNum && aTotalRequiredCandidateNum > 0) {
                        Object aNewNode = null;

                        if (aCandidateNum == 0) {
                            // 0 candidates, so just create a normal dummy
                            aNewNode = TreeAdapter.createDummyNode();
                        }
                        else if (aCandidateNum == 1) {
                            // if the only kid is a dummy, then probably
                            // there are no more nodes than this
                            // (this adds a moreNode instead of a DummyNode)

                            Object aChild = theTopology.childNodeAt(aNode, 0);
                            if (!TreeAdapter.isDummyNode(aChild)) {
                                // only child is not dummy, so create a moreNode
                                aNewNode = TreeAdapter.createMoreNode();
                            }
                        }
                        else {
                            aNewNode = TreeAdapter.createMoreNode();
                        }

                        if (aNewNode != null) {
                            theTopology.addNode(aNewNode);
                            theTopology.addEdge(aNode, aNewNode, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Method to remove any dummy nodes from the tree.
     * @param theTopology the topology to clean.
     */
    public static void removeDummyNodes(PBasedGraph theTopology) {
        Unit u = null;

        Enumeration anEnum = theTopology.elements();
        while (anEnum.hasMoreElements()) {
            Object aNode = anEnum.nextElement();
            if (TreeAdapter.isDummyNode(aNode)) {
                theTopology.removeNode(aNode, false);
            }
        }
    }

    /**
     * Method that loops through the graph and removes moreNodes. <code>TreeAdapter.isMoreNode</code>
     * tests that the node is a moreNode.
     * @param theTopology
     */
    public static void removeMoreNodes(PBasedGraph theTopology) {
        Unit u = null;

        Enumeration anEnum = theTopology.elements();
        while (anEnum.hasMoreElements()) {
            Object aNode = anEnum.nextElement();
            if (TreeAdapter.isMoreNode(aNode))
                theTopology.removeNode(aNode, false);
        }
    }

    /**
     * Method that loops through the graph and creates sort keys for any PBased nodes.
     * @param theTopology
     */
    public static void createInternalSortKeys(PBasedGraph theTopology) {
        Unit u = null;

        Enumeration anEnum = theTopology.elements();
        while (anEnum.hasMoreElements()) {
            Object aNode = anEnum.nextElement();
            if (aNode instanceof MutablePBased) {
                MutablePBased aMutablePBased = (MutablePBased) aNode;
                createInternalSortKey(aMutablePBased);
            }
        }
    }

    /**
     * Method to add to the node the property KEY that should
     * be used for sorting.
     * @param theNode
     */
    public static void createInternalSortKey(MutablePBased theNode) {
        Unit u = null;
        Object aSortKey = null;
        Object anEdgeKey = null;

        // check for the edge key and try using that if available
        anEdgeKey = theNode.getProperty("-1600");
        if (anEdgeKey != null) {

            // if a single property name,
            // excact the string from the property
            if (anEdgeKey instanceof String) {

                // When -1600 names a single property, a missing value leaves the key null and
                // -1602 is not written. Non-String values are kept unchanged.
                aSortKey = theNode.getProperty((String) anEdgeKey);

                // upper the object if possible (case-insensitive)
                if (aSortKey instanceof String) {
                    aSortKey = ((String) aSortKey).toUpperCase();
                }

            }
            // if the key is an array, concat the
            // sub-properties to create a String
            else if (anEdgeKey instanceof Array) {
                // Names are concatenated with no separator, so values "AB"+"C" and "A"+"BC" give
                // the same key.
                StringBuffer aSortKeyStringBuffer = new StringBuffer();
                Enumeration aSortKeysEnum = ((Array) anEdgeKey).elements();
                while (aSortKeysEnum.hasMoreElements()) {
                    String aSortKeyName = (String) aSortKeysEnum.nextElement();

                    // add the UPPERCASE, case-insensitive key
                    aSortKeyStringBuffer.append(((String) theNode.getProperty(aSortKeyName)).toUpperCase());
                }
                aSortKey = aSortKeyStringBuffer.toString();
            }

            // any other type of property is stored as a raw sort key
            else {
                aSortKey = anEdgeKey;
            }
        }
        else {
            // just use the node as the name
            aSortKey = ((String) theNode.getProperty("-1022")).toUpperCase();
        }

        // A null key leaves any earlier -1602 value in place.
        if (aSortKey != null)
            theNode.putProperty("-1602", aSortKey);
    }

    /**
     * Method called immediately before the actual request is executed.
     * @param theRequest the request that will be executed.
     */
    public void preTopologyRequest(PBasedRequest theRequest) {}

    /**
     * Method gets called when the topology request completes and the
     * update is ready for consumption.
      * @param theTopologyUpdateTree the update from the entitiy that satisfied the request.
     */
    public void topologyRequestComplete(PBasedTree theTopologyUpdateTree) {}

    /**
     * Method to be invoked when the topology request fails.
      * @param theException the exception that caused the failure
     * @param isSynchronous if true, the client doing the topology request
     * is waiting synchronously for the response - so, an exception should be thrown.
     */
    public void topologyRequestFailed(Exception theException, boolean isSynchronous) {}

    /**
     * Method gets called after the the update is completely installed
     * into the graph.
     * @param theTopologyUpdateTree the update that was processed into
     * the graph.
     */
    public void topologyUpdateComplete(PBasedTree theTopologyUpdateTree) {}

    /**
     * Method called when a node is added (and required to added) to the graph.
     * @param theNewNode a handle to the node being added
     */
    public void addNodeReference(PBased theNewNode) {}

    /**
     * Method called when a node is removed in reseponse to a topology update.
     * @param theOldNode a handle to the node being removed
     */
    public void removeNodeReference(PBased theOldNode) {}

    /**
     * Method to retruns a handle for use with a graph getNode parameter.
     * @param theNode the node whose name is searched on the graph.
     * @return PBased the reference
     */
    public PBased getNodeReference(PBased theNode) {
        Unit u = null;

        return getNodeReference((String) theNode.getProperty("-1020"));
    }

    /**
     * Method to retruns a handle for use with a graph getNode parameter.
     * @param theNodeDefaultKey the name to search on the graph with.
     * @return PBased the reference
     */
    public PBased getNodeReference(String theNodeDefaultKey) {
        Unit u = null;

        PropertySet aNodeCriteria = new PropertySet(1);
        aNodeCriteria.putProperty("-1020", theNodeDefaultKey);
        // Returns the first graph node whose -1020 property matches, or whatever findFirstNode
        // gives when none matches.
        return theGraph.findFirstNode(aNodeCriteria);
    }

    /**
     * Method to cleanup
     */
    public void cleanup() {
        Unit u = null;

        // Afterwards the expand methods throw IllegalStateException because the ID is null, and
        // getNode returns null.
        theGraph = null;
        topologyRequestor = null;
        requestObjectType = null;
        requestObjectID = null;
        extraRequestConstraints = null;
    }

    //
    // inner classes

    /**
     * Predicate used to find nodes that are not complete.
     */
    public class IncompleteNodePredicate implements UnaryPredicate {

        /**
         * Execute implementation that returns true if the
         * node has is not complete, ie complete if num cads equals the
         * number of children (ignoring dummynodes and moreNodes). Incomplete
         * means that the node has dummy child only or moreNode, or just has
         * fewer chilren than specificed by num cads
         */
        public boolean execute(Object theObject) {
            Unit u = null;

            boolean isIncomupleteNode = false;

            if (theObject instanceof PBased) {
                PBased aNode = (PBased) theObject;

                // This uses the enclosing helper's graph, so the graph must be set before the
                // predicate runs.
                int aRealChildNumber = theGraph.childNodeCount(aNode);
                if (aRealChildNumber > 0) {
                    Object aFirstChild = theGraph.childNodeAt(aNode, 0);
                    Object aLastChild = theGraph.childNodeAt(aNode, aRealChildNumber - 1);

                    // A dummy is expected only as the first child and a more node only as the
                    // last, the same positions the rest of this class checks.
                    if (TreeAdapter.isDummyNode(aFirstChild))
                        aRealChildNumber--;

                    if (TreeAdapter.isMoreNode(aLastChild))
                        aRealChildNumber--;
                }

                Object aRequestChildNumberProp = aNode.getProperty("-1048");
                if (aRequestChildNumberProp instanceof Number) {
                    int aRequestChildNumber = ((Number) aRequestChildNumberProp).intValue();
                    // Complete means the real children equal -1048. With -1048 = 3, the children
                    // [dummy] give 0 and [a, b, more] give 2, both incomplete, while [a, b, c] is
                    // complete. A missing, non-numeric or non-positive -1048 never marks a node
                    // incomplete.
                    if (aRealChildNumber != aRequestChildNumber && aRequestChildNumber > 0) {
                        isIncomupleteNode = true;
                    }
                }
            }

            return isIncomupleteNode;
        }
    }
}
