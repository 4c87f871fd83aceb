package candle.fw.pres;

import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;

/**
 * The owner of a partly loaded topology tree, told by a {@link PartialTopologyHelper} how the
 * requests for more of the tree go, and asked for the nodes it already holds.
 */
public interface PartialTopologyRequestor {

    /** A topology request is about to be executed; the requestor may add constraints. */
    void preTopologyRequest(PBasedRequest request);

    /** A topology request returned this (raw) tree. */
    void topologyRequestComplete(PBasedTree tree);

    /** A topology request failed. */
    void topologyRequestFailed(Exception exception, boolean isSynchronous);

    /** The returned nodes were grafted into the tree. */
    void topologyUpdateComplete(PBasedTree tree);

    /** A node was added to the tree. */
    void addNodeReference(PBased node);

    /** A node was removed from the tree. */
    void removeNodeReference(PBased node);

    /** @return the node of the tree that matches the given node, or null */
    PBased getNodeReference(PBased node);

    /** @return the node of the tree with the given key, or null */
    PBased getNodeReference(String key);
}
