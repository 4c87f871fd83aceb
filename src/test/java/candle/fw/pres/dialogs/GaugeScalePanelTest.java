package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;

import candle.fw.model.PBasedModel;

import javax.swing.JComboBox;

import org.junit.Test;

/**
 * The style pages of a circular gauge, joined as the style panel joins them: the scale page shows
 * its panel as a tab and takes the needle page as another; choosing a needle style or color
 * writes it into the gauge's state.
 */
public class GaugeScalePanelTest {

    @Test
    public void needleChoicesGoIntoTheState() {
        PBasedModel def = new PBasedModel();
        PBasedModel state = new PBasedModel();
        state.putProperty("-4406", "KFWz001203");
        CircularGaugeScalePanel scale = new CircularGaugeScalePanel();
        scale.setState(state);
        scale.init(def, state);
        GaugeNeedlePanel needle = new GaugeNeedlePanel();
        needle.init(def, state);
        scale.getPanel().addTab("Needle", needle.getDataPanel());
        needle.updateComponentFromState();
        assertEquals(2, scale.getTabCount());

        JComboBox style = (JComboBox) CreateUserDialogTest.named(needle.getDataPanel(), "GN_STYLE_COMBO");
        assertEquals("the stored style is shown", 3, style.getSelectedIndex());
        style.setSelectedIndex(6);
        assertEquals("KFWz001206", state.getProperty("-4406"));
        JComboBox color = (JComboBox) CreateUserDialogTest.named(needle.getDataPanel(), "GN_COLOR_COMBO");
        assertEquals("the default color is shown", "255-0-0", color.getSelectedItem());
        color.setSelectedIndex(color.getItemCount() - 1);
        assertEquals("255-0-255", state.getProperty("-4409"));
        scale.cleanup();
    }
}
