package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;

import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.adapters.JCBarChartAdapter;

import com.klg.jclass.chart.JCChart;

import java.awt.Container;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * The style page of a bar chart's properties: it opens on the chart's header, and a header text
 * typed there reaches the chart once the dialog is closed with OK.
 */
public class StylePanelTest {

    @Test(timeout = 60000)
    public void aHeaderTypedOnTheStylePageReachesTheChart() throws Exception {
        final JCBarChartAdapter chart = (JCBarChartAdapter) WorkspacePropertiesDialogTest.openView("winhost1", JCBarChartAdapter.class);
        typeHeader(chart, "CPU load");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                assertEquals("CPU load", ((JLabel) ((JCChart) chart.getComponent()).getHeader()).getText());
            }
        });
    }

    /** Opens a view's properties, types a header text on its style page and closes them with OK. */
    static void typeHeader(PresentationAdapter view, final String text) throws Exception {
        final WorkspacePropertiesDialog dialog = WorkspacePropertiesDialogTest.openProperties(view);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Container window = (Container) dialog.getComponent();
                JTabbedPane pages = (JTabbedPane) ManagedSystemListDialogTest.find(window, JTabbedPane.class);
                pages.setSelectedIndex(pages.indexOfTab("Style"));
                ((JTextComponent) CreateUserDialogTest.named(window, "ChartTitlePanel.txtText")).setText(text);
                dialog.editOK(null);
            }
        });
    }
}
