/*
 * Checks the navigator tree adapter against a PBasedTree built in the test. A listener registered
 * on the adapter loads a branch lazily: on willExpand it swaps the dummy child for a real node.
 * The test then counts JTree rows before and after expanding. A select listener collects each
 * selected model into a Vector, which the tests check for plain and extended selections. The
 * object types are loaded before any tree is built.
 */
package candle.fw.pres.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import candle.fw.model.ModelEvent;
import candle.fw.model.ModelSelectListener;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTree;
import candle.fw.pres.CollapseExpandEvent;
import candle.fw.pres.CollapseExpandEventListener;
import candle.fw.pres.ObjectTypeMgr;
import candle.fw.model.QueryModelMgr;

import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * The navigator tree loads a branch when it is expanded (its dummy child replaced by the
 * children the listener adds) and tells its listeners of the node selected.
 */
public class TreeAdapterTest {

    @Test
    public void expandLoadsTheBranchAndSelectTellsTheListeners() throws Exception {
        // the object types that the tree's renderer reads, loaded from the server as at logon
        QueryModelMgr.make();
        ObjectTypeMgr.getPackages();
        final PBasedTree tree = new PBasedTree();
        PBasedModel root = new PBasedModel("root", "NODE", "Enterprise");
        final PBasedModel system = new PBasedModel("sys", "NODE", "System");
        final PBasedModel agent = new PBasedModel("agent", "NODE", "Agent");
        tree.addNode(root);
        tree.addEdge(root, system, null);
        // System gets only a dummy child, so it shows as expandable before its children are
        // loaded.
        tree.addEdge(system, TreeAdapter.createDummyNode(), null);

        final Vector selected = new Vector();
        TreeAdapter navigator = navigatorTelling(selected);
        navigator.addCollapseExpandEventListener(new CollapseExpandEventListener() {
            public void willExpand(CollapseExpandEvent e) {
                Object node = ((TreePath) e.getTarget()).getLastPathComponent();
                Object first = tree.childNodeAt(node, 0);
                // The swap happens only while the first child is the dummy, so a second expansion
                // does not add agent again.
                if (TreeAdapter.isDummyNode(first)) {
                    tree.removeNode(first);
                    tree.addEdge(node, agent, null);
                }
            }

            public void willCollapse(CollapseExpandEvent e) {
            }

            public void hasExpanded(CollapseExpandEvent e) {
            }

            public void hasCollapsed(CollapseExpandEvent e) {
            }

            public void moreSelected(CollapseExpandEvent e) {
            }
        });
        navigator.setModel(tree);
        navigator.updateComponentFromModel();

        JTree jtree = (JTree) navigator.getComponent();
        // Two rows: the root and the still-collapsed system.
        assertEquals(2, jtree.getRowCount());
        navigator.expandObject(system);
        // Expanding system adds exactly one row, the agent that replaced the dummy.
        assertEquals(3, jtree.getRowCount());
        assertSame(agent, jtree.getPathForRow(2).getLastPathComponent());
        assertTrue(navigator.getExpandedObjects().contains(system));
        assertFalse(TreeAdapter.isDummyNode(tree.childNodeAt(system, 0)));

        navigator.selectObject(agent, true);
        // One selection gives exactly one notification, carrying the agent model.
        assertEquals(1, selected.size());
        assertSame(agent, selected.elementAt(0));
    }

    /** Adding a node to the selection, as a ctrl-click does, tells the listeners of that node. */
    @Test
    public void extendingTheSelectionTellsTheListenersOfTheAddedNode() throws Exception {
        QueryModelMgr.make();
        ObjectTypeMgr.getPackages();
        PBasedTree tree = new PBasedTree();
        PBasedModel root = new PBasedModel("root", "NODE", "Enterprise");
        PBasedModel system = new PBasedModel("sys", "NODE", "System");
        PBasedModel other = new PBasedModel("other", "NODE", "Other");
        tree.addNode(root);
        tree.addEdge(root, system, null);
        tree.addEdge(root, other, null);
        final Vector selected = new Vector();
        TreeAdapter navigator = navigatorTelling(selected);
        navigator.setModel(tree);
        navigator.updateComponentFromModel();

        navigator.selectObject(system, false);
        // The third argument adds other to the selection made just before, so a second
        // notification arrives, carrying other.
        navigator.selectObject(other, false, true);
        assertEquals(2, selected.size());
        assertSame(other, selected.elementAt(1));
    }

    /** @return a navigator that adds each node selected to the list */
    static TreeAdapter navigatorTelling(final Vector selected) throws Exception {
        // Each call makes a new adapter whose listener appends every selected model to the shared
        // Vector. It ignores opens.
        TreeAdapter navigator = TreeAdapter.make();
        navigator.addModelSelectListener(new ModelSelectListener() {
            public void modelSelected(ModelEvent e) {
                selected.addElement(e.getModel());
            }

            public void modelOpened(ModelEvent e) {
            }
        });
        return navigator;
    }
}
