/*
 * Stand-in for the runtime library's tree interface: a tree of nodes in which one node may
 * hang under several parents.
 */
package candle.kjr.util;

/**
 * A tree whose nodes may be shared by several parents.
 */
public interface Tree {

    /**
     * Counts the parents of a node.
     *
     * @param node the node
     * @param distinct true to count each parent once, however many edges lead from it
     * @return the number of parents
     */
    int parentNodeCount(Object node, boolean distinct);
}
