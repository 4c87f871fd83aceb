package candle.fw.pres.adapters;

import candle.fw.model.PBasedTree;

import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The Swing tree model over a PBasedTree: the tree's nodes are the tree model's nodes, the
 * children of a node are its child nodes in the tree, in order.
 */
public class TreeModelAdapter implements TreeModel {

    private final PBasedTree tree;
    private final Vector listeners = new Vector();

    /**
     * @param tree the tree shown
     */
    public TreeModelAdapter(PBasedTree tree) {
        this.tree = tree;
    }

    /** @return the tree shown, which may share nodes between several parents */
    public candle.kjr.util.Tree getTree() {
        return (candle.kjr.util.Tree) tree;
    }

    public Object getRoot() {
        return tree == null ? null : tree.getRootNode();
    }

    public Object getChild(Object parent, int index) {
        return tree.childNodeAt(parent, index);
    }

    public int getChildCount(Object parent) {
        return tree.childNodeCount(parent);
    }

    public boolean isLeaf(Object node) {
        return tree.childNodeCount(node) == 0;
    }

    public int getIndexOfChild(Object parent, Object child) {
        int count = tree.childNodeCount(parent);
        for (int i = 0; i < count; i++) {
            if (tree.childNodeAt(parent, i) == child) {
                return i;
            }
        }
        return -1;
    }

    /** Node values are not edited through the tree. */
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    public void addTreeModelListener(TreeModelListener l) {
        listeners.addElement(l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        listeners.removeElement(l);
    }

    /**
     * Tells the tree that the children below a node changed.
     *
     * @param path the path of the node
     */
    void structureChanged(TreePath path) {
        TreeModelEvent e = new TreeModelEvent(this, path);
        Object[] ls = listeners.toArray();
        for (int i = 0; i < ls.length; i++) {
            ((TreeModelListener) ls[i]).treeStructureChanged(e);
        }
    }
}
