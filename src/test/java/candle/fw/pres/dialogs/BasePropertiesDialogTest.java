package candle.fw.pres.dialogs;

import static org.junit.Assert.assertTrue;

import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.Workplace;
import candle.fw.pres.adapters.JCBarChartAdapter;
import candle.fw.pres.adapters.KeyedTableAdapter;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Properties on the table, Cancel, then on the bar chart, again and again: each dialog opens with
 * its pages beside the tree, its splitter's divider where the dialog put it.
 */
public class BasePropertiesDialogTest {

    @Test(timeout = 120000)
    public void eachPropertiesDialogOpensWithItsPagesShowing() throws Exception {
        PresentationAdapter table = WorkspacePropertiesDialogTest.openView("winhost1", KeyedTableAdapter.class);
        PresentationAdapter chart = (PresentationAdapter) Workplace.getWorkplace().getNavigator().getCurrentWorkspace()
            .findAdapters(JCBarChartAdapter.class.getName()).nextElement();
        PresentationAdapter[] views = { table, chart, table, chart };
        for (int i = 0; i < views.length; i++) {
            final WorkspacePropertiesDialog dialog = WorkspacePropertiesDialogTest.openProperties(views[i]);
            final Rectangle[] pages = new Rectangle[1];
            SwingUtilities.invokeAndWait(() -> {
                pages[0] = ((Component) dialog.getPresentationAdapter(1).getLayoutComponent()).getBounds();
                dialog.editCancel(null);
            });
            // the dialog puts the divider at 220 pixels
            assertTrue("pages of dialog " + i + ": " + pages[0], pages[0].x > 210 && pages[0].x < 240 && pages[0].width > 0);
        }
    }
}
