/*
 * Stand-in for the runtime library's Swing widgets: a text style chooser of font name, size and
 * style, optional foreground and background colours, and a preview.
 */
package candle.kjr.swing;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Chooses a font (getFont/setFont) and, when shown, foreground and background colours. User
 * changes are told to the TextStyleChangeListeners; setters tell nobody.
 */
public class TextStylePane extends JPanel {
    private static final String[] STYLES = {"Plain", "Bold", "Italic", "Bold Italic"};
    private static final Integer[] SIZES = {8, 9, 10, 11, 12, 14, 16, 18, 20, 24, 28, 36};

    private JComboBox nameBox;
    private JComboBox sizeBox;
    private JComboBox styleBox;
    private JLabel preview;
    private Color fgColor = Color.black;
    private Color bgColor = Color.white;
    private final Vector listeners = new Vector();
    private boolean setting;

    /**
     * Creates a pane with colours and size, and with style.
     */
    public TextStylePane(boolean showColors, boolean showSize) {
        this(null, null, null, showColors, showSize, true);
    }

    /**
     * Creates a pane showing the colour, size and style choosers as asked.
     */
    public TextStylePane(boolean showColors, boolean showSize, boolean showStyle) {
        this(null, null, null, showColors, showSize, showStyle);
    }

    /**
     * Creates a pane with an initial font and colours (null keeps the defaults), showing the
     * colour, size and style choosers as asked.
     */
    public TextStylePane(Font font, Color fg, Color bg, boolean showColors, boolean showSize, boolean showStyle) {
        super(new GridLayout(0, 1, 2, 2));
        nameBox = new JComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        sizeBox = new JComboBox(SIZES);
        sizeBox.setEditable(true);
        styleBox = new JComboBox(STYLES);
        preview = new JLabel("AaBbYyZz", JLabel.CENTER);
        preview.setOpaque(true);
        preview.setBorder(BorderFactory.createEtchedBorder());
        add(nameBox);
        JPanel fontRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        if (showSize) {
            fontRow.add(sizeBox);
        }
        if (showStyle) {
            fontRow.add(styleBox);
        }
        add(fontRow);
        if (showColors) {
            JPanel colorRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
            JButton fgButton = new JButton("Text color...");
            JButton bgButton = new JButton("Background...");
            fgButton.addActionListener(e -> chooseColor(true));
            bgButton.addActionListener(e -> chooseColor(false));
            colorRow.add(fgButton);
            colorRow.add(bgButton);
            add(colorRow);
        }
        add(preview);
        nameBox.addActionListener(e -> fontChosen());
        sizeBox.addActionListener(e -> fontChosen());
        styleBox.addActionListener(e -> fontChosen());
        setFont(font != null ? font : preview.getFont());
        setFGColor(fg != null ? fg : fgColor);
        setBGColor(bg != null ? bg : bgColor);
    }

    /**
     * Offers these font names.
     */
    public void setFontNameList(String[] names) {
        Font font = getFont();
        setting = true;
        nameBox.removeAllItems();
        for (int i = 0; i < names.length; i++) {
            nameBox.addItem(names[i]);
        }
        setting = false;
        setFont(font);
    }

    /**
     * Shows the font in the choosers and the preview; getFont returns it.
     */
    public void setFont(Font font) {
        super.setFont(font);
        if (nameBox == null || font == null) {
            return;
        }
        setting = true;
        nameBox.setSelectedItem(font.getName());
        if (nameBox.getSelectedIndex() < 0) {
            nameBox.addItem(font.getName());
            nameBox.setSelectedItem(font.getName());
        }
        sizeBox.setSelectedItem(Integer.valueOf(font.getSize()));
        styleBox.setSelectedIndex(font.getStyle() & 3);
        setting = false;
        preview.setFont(font);
    }

    /**
     * Shows the foreground colour in the preview.
     */
    public void setFGColor(Color color) {
        fgColor = color;
        preview.setForeground(color);
    }

    /**
     * Shows the background colour in the preview.
     */
    public void setBGColor(Color color) {
        bgColor = color;
        preview.setBackground(color);
    }

    /** Adds a listener. */
    public void addTextStyleChangeListener(TextStyleChangeListener l) {
        listeners.addElement(l);
    }

    /** Removes a listener. */
    public void removeTextStyleChangeListener(TextStyleChangeListener l) {
        listeners.removeElement(l);
    }

    /** The user changed a font chooser: keep the new font and tell the listeners. */
    private void fontChosen() {
        if (setting || nameBox.getSelectedItem() == null) {
            return;
        }
        int size = getFont().getSize();
        try {
            size = Integer.parseInt(String.valueOf(sizeBox.getSelectedItem()).trim());
        } catch (NumberFormatException e) {
        }
        Font font = new Font((String) nameBox.getSelectedItem(), styleBox.getSelectedIndex(), size);
        super.setFont(font);
        preview.setFont(font);
        fire(0);
    }

    /** Lets the user pick a colour and tells the listeners. */
    private void chooseColor(boolean foreground) {
        Color chosen = JColorChooser.showDialog(this, foreground ? "Text color" : "Background",
                foreground ? fgColor : bgColor);
        if (chosen != null) {
            if (foreground) {
                setFGColor(chosen);
            } else {
                setBGColor(chosen);
            }
            fire(foreground ? 1 : 2);
        }
    }

    /** Tells the listeners: 0 font, 1 foreground, 2 background. */
    private void fire(int what) {
        TextStyleChangeEvent e = new TextStyleChangeEvent(this, getFont(), fgColor, bgColor);
        Object[] copy = listeners.toArray();
        for (int i = 0; i < copy.length; i++) {
            TextStyleChangeListener l = (TextStyleChangeListener) copy[i];
            if (what == 0) {
                l.fontChanged(e);
            } else if (what == 1) {
                l.fgColorChanged(e);
            } else {
                l.bgColorChanged(e);
            }
        }
    }
}
