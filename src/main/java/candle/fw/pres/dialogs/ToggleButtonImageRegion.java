package candle.fw.pres.dialogs;

import java.awt.Rectangle;

import javax.swing.JToggleButton;

/**
 * A region of an image map: a transparent toggle button over a part of the panel's image, named
 * after the part it selects and showing a tip. The image map panel draws its border; a panel
 * without an image shows the tip as the region's text.
 */
public class ToggleButtonImageRegion extends JToggleButton {

    private static final long serialVersionUID = 0x40000L;

    /**
     * @param name the region's name, the command its panel fires
     * @param toolTip the tip shown over the region
     * @param bounds the region's bounds in the panel, in pixels
     */
    public ToggleButtonImageRegion(String name, String toolTip, Rectangle bounds) {
        setName(name);
        setToolTipText(toolTip);
        setText(toolTip);
        setBorder(null);
        setBounds(bounds);
        setOpaque(false);
        setContentAreaFilled(false);
        setBorderPainted(false);
        setFocusPainted(false);
    }
}
