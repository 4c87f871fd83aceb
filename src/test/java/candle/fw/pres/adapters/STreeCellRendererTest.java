package candle.fw.pres.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import candle.fw.model.PBased;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.pres.MenuBarAdapterTest;
import candle.fw.pres.Navigator;
import candle.fw.pres.Workplace;
import candle.kjr.swing.AugmentedImageIcon;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * From the start: the situation the server raises on WINHOST1 (critical) marks its navigator
 * item, whose icon the tree draws with the critical threshold's colour over it.
 */
public class STreeCellRendererTest {

    @Test(timeout = 60000)
    public void anItemWithAnOpenEventIsDrawnWithTheMarkOfItsSeverity() throws Exception {
        Navigator navigator = logOn();
        final JTree tree = (JTree) navigator.getLayoutAdapter().getComponent();
        final PBased item = (PBased) MenuBarAdapterTest.waitFor(() -> {
            PropertySet template = new PropertySet();
            template.putProperty("-1020", "winhost1");
            PBased node = ((PBasedTree) navigator.getCurrentContext().getModel()).findFirstNode(template);
            return node != null && node.getProperty("-1042") != null ? node : null;
        });
        final Object[] icon = new Object[1];
        SwingUtilities.invokeAndWait(() -> icon[0] = ((JLabel) tree.getCellRenderer()
            .getTreeCellRendererComponent(tree, item, false, false, true, 0, false)).getIcon());
        BufferedImage mark = (BufferedImage) ((AugmentedImageIcon) icon[0]).getGlyph(0).getGlyph();
        assertEquals(Color.red.getRGB(), mark.getRGB(3, 3));
    }

    /** Starts the client and logs on as SYSADMIN; returns the navigator once its tree is in. */
    public static Navigator logOn() throws Exception {
        MenuBarAdapterTest.start();
        return (Navigator) MenuBarAdapterTest.waitFor(() -> {
            Workplace workplace = Workplace.getWorkplace();
            Navigator n = workplace == null ? null : workplace.getNavigator();
            return n != null && n.getCurrentContext().getModel() instanceof PBasedTree ? n : null;
        });
    }

}
