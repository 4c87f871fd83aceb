package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;

import candle.fw.pres.adapters.JCBarChartAdapter;

import com.klg.jclass.chart.JCChart;

import java.awt.Container;

import javax.swing.JLabel;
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
        final WorkspacePropertiesDialog dialog = WorkspacePropertiesDialogTest.openProperties(chart);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Container window = (Container) dialog.getComponent();
                ((JTextComponent) CreateUserDialogTest.named(window, "ChartTitlePanel.txtText")).setText("CPU load");
                dialog.editOK(null);
                assertEquals("CPU load", ((JLabel) ((JCChart) chart.getComponent()).getHeader()).getText());
            }
        });
    }
}
