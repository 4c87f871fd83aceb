package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.adapters.JCBarChartAdapter;
import candle.fw.pres.adapters.TextAreaAdapter;

import candle.kjr.swing.TextStylePane;

import com.klg.jclass.chart.JCChart;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * The style page of a bar chart's properties: it opens on the chart's header, and a header text
 * typed there reaches the chart once the dialog is closed with OK; a series label typed on the
 * legend's page stays as typed when the page shows it again, and the bar chart type chosen on the
 * plot's page is the one that page shows again. The style page of a notepad
 * shows its font name, size and style choosers within the page, and a size and style chosen there
 * reach the notepad's text.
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

    @Test(timeout = 60000)
    public void aLegendLabelWithAnUnderscoreStaysWhenItsPageIsOpenedAgain() throws Exception {
        final JCBarChartAdapter chart = (JCBarChartAdapter) WorkspacePropertiesDialogTest.openView("winhost1", JCBarChartAdapter.class);
        typeLegendLabel(chart, "CPU_Busy");
        typeLegendLabel(chart, null);
        SwingUtilities.invokeAndWait(() ->
            assertEquals("CPU_Busy", ((JCChart) chart.getComponent()).getDataView(0).getSeries(0).getLabel()));
    }

    /**
     * Opens a view's properties, shows the legend's labels on its style page, types a label for
     * the first series there unless it is null, and closes them with OK.
     */
    private static void typeLegendLabel(PresentationAdapter view, final String label) throws Exception {
        final WorkspacePropertiesDialog dialog = WorkspacePropertiesDialogTest.openProperties(view);
        SwingUtilities.invokeAndWait(() -> {
            Container window = (Container) dialog.getComponent();
            JTabbedPane pages = (JTabbedPane) ManagedSystemListDialogTest.find(window, JTabbedPane.class);
            pages.setSelectedIndex(pages.indexOfTab("Style"));
            ((ImageMapPanel) ManagedSystemListDialogTest.find(window, ImageMapPanel.class)).selectImageRegion("Legend");
            if (label != null)
                ((JTextComponent) CreateUserDialogTest.named(window, "ChartLegendLabelPanel.txtText")).setText(label);
            dialog.editOK(null);
        });
    }

    @Test(timeout = 60000)
    public void theChartTypeChosenOnThePlotsPageIsShownThereAgain() throws Exception {
        final JCBarChartAdapter chart = (JCBarChartAdapter) WorkspacePropertiesDialogTest.openView("winhost1", JCBarChartAdapter.class);
        WorkspacePropertiesDialog dialog = WorkspacePropertiesDialogTest.openProperties(chart);
        SwingUtilities.invokeAndWait(() -> {
            plotType(dialog).setSelectedItem("Stacked Bar");
            dialog.editOK(null);
        });
        final WorkspacePropertiesDialog again = WorkspacePropertiesDialogTest.openProperties(chart);
        final Object[] shown = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            shown[0] = plotType(again).getSelectedItem();
            again.editOK(null);
        });
        assertEquals("Stacked Bar", shown[0]);
    }

    /** Shows the plot's page on a chart's style page and returns its chart type chooser. */
    private static JComboBox plotType(WorkspacePropertiesDialog dialog) {
        Container window = (Container) dialog.getComponent();
        JTabbedPane pages = (JTabbedPane) ManagedSystemListDialogTest.find(window, JTabbedPane.class);
        pages.setSelectedIndex(pages.indexOfTab("Style"));
        ((ImageMapPanel) ManagedSystemListDialogTest.find(window, ImageMapPanel.class)).selectImageRegion("Plot");
        return (JComboBox) CreateUserDialogTest.named(window, "ChartInfoPanel.cboxType");
    }

    @Test(timeout = 60000)
    public void aSizeAndStyleChosenOnTheNotepadsPageReachItsText() throws Exception {
        final TextAreaAdapter notepad = (TextAreaAdapter) WorkspacePropertiesDialogTest.openView("enterprise", TextAreaAdapter.class);
        final WorkspacePropertiesDialog dialog = WorkspacePropertiesDialogTest.openProperties(notepad);
        SwingUtilities.invokeAndWait(() -> {
            TextStylePane pane = (TextStylePane) ManagedSystemListDialogTest.find((Container) dialog.getComponent(), TextStylePane.class);
            List<JComboBox> choosers = new ArrayList<>();
            collect(pane, choosers);
            assertEquals(3, choosers.size());
            for (JComboBox chooser : choosers) {
                Rectangle onPane = SwingUtilities.convertRectangle(chooser.getParent(), chooser.getBounds(), pane);
                assertTrue(new Rectangle(chooser.getParent().getSize()).contains(chooser.getBounds())
                           && new Rectangle(pane.getSize()).contains(onPane));
            }
            choosers.get(1).setSelectedItem(Integer.valueOf(24));
            choosers.get(2).setSelectedIndex(Font.BOLD);
            dialog.editOK(null);
            Font font = ((Component) notepad.getComponent()).getFont();
            assertEquals(24, font.getSize());
            assertEquals(Font.BOLD, font.getStyle());
        });
    }

    /** Adds the combo boxes under a container, in order. */
    private static void collect(Container root, List<JComboBox> found) {
        for (Component c : root.getComponents()) {
            if (c instanceof JComboBox)
                found.add((JComboBox) c);
            else if (c instanceof Container)
                collect((Container) c, found);
        }
    }
}
