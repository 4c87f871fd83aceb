/*
 * Holds what one cell of a linear view shows: text, an optional icon resource ID with an augmenter
 * letter, a count label, colors, a font and a measured width. Icons sit in a class-wide cache
 * keyed by resource ID, and augmented icons by resource ID plus letter, so cells with the same
 * icon share one image. renderCellComponent applies the cell's icon, colors and font to a JLabel
 * the caller passes in, and records the label's width for getPreferredWidth. Each cell gets a
 * sequential ID from a static counter.
 */
package candle.fw.pres;

import candle.fw.pres.adapters.PredicateCellRenderer;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.AugmentedImageIcon;
import candle.kjr.trace.Unit;
import candle.kjr.util.Colors;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.io.Serializable;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * LinearCell contains the state of a single cell in a linear view.
 */
public class LinearCell implements Serializable {
    static Unit unit = null;

    public LinearCell() {
        Object obj = null;
        // Pre-increment means the first cell created gets ID 1.
        cellID = ++cellIDCounter;
    }

    public LinearCell(String text) {
        Object obj = null;
        cellID = ++cellIDCounter;
        cellText = text;
    }

    public LinearCell(String text, String resID) {
        Object obj = null;
        cellID = ++cellIDCounter;
        cellText = text;
        cellResId = resID;
        
        // cache the icon if it hasn't been loaded yet
        if(cellResId != null && imageIcons.get(cellResId) == null) {
            // Only this constructor fills the icon cache; a cell built without a resource ID has
            // no icon.
            ImageIcon ico = new ImageIcon(KfwBundle.getBundle().getImage(cellResId));
            imageIcons.put(cellResId, ico);
        }
        
    }

    // Labeling
    public boolean isCellCountEnabled() {
        Object obj = null;
        return cellCountEnabled;
    }

    public void setCellCountEnabled(boolean count) {
        Object obj = null;
        cellCountEnabled = count;
    }

    // Counting
    public int getCellCount() {
        Object obj = null;
        return cellCount;
    }

    public void setCellCount(int count) {
        Object obj = null;
        cellCount = count;
    }

    public int incrementCellCount(int value) {
        Object obj = null;
        cellCount += value;
        return cellCount;
    }

    /**
     * The count is clamped at zero, never negative: count 2 minus 5 gives 0.
     */
    public int decrementCellCount(int value) {
        Object obj = null;
        cellCount -= value;
        if (cellCount < 0)
            cellCount = 0;
        return cellCount;
    }

    // Coloring
    public Color getCellBackground() {
        Object obj = null;
        return cellBackground;
    }

    /**
     * Null arguments are ignored here and in the other color and font setters, so the previous
     * value stays.
     */
    public void setCellBackground(Color c) {
        Object obj = null;
        if (c != null) {
            cellBackground = c;
        }
    }

    public Color getCellForeground() {
        Object obj = null;
        return cellForeground;
    }

    public void setCellForeground(Color c) {
        Object obj = null;
        if (c != null) {
            cellForeground = c;
        }
    }

    // Font
    public Font getCellFont() {
        Object obj = null;
        return cellFont;
    }

    public void setCellFont(Font fnt) {
        Object obj = null;
        if (fnt != null) {
            cellFont = fnt;
        }
    }

    // Icons
    public ImageIcon getCellIcon() {
        // With no augmenter, or with a null resource ID, the cached base icon is returned, or null
        // if none was loaded.
        Object obj = null;
        // fetch the icon
        ImageIcon icon = (ImageIcon)imageIcons.get(cellResId);
       
        // do we have any icon augmenters to perform
        if(cellIconAugmenter != null && cellResId != null) {
            // this may already exist
            icon = (ImageIcon)imageIcons.get(cellResId + cellIconAugmenter);
        
            // An augmented icon is built once per resource ID and letter, then served from the
            // cache under the combined key.
            if(icon == null) {
                // return a augmented icon instead and add it to the list of icons
                ImageIcon icon6x6 = (ImageIcon)imageIcons.get(cellResId);
                Bundle bundle = KfwBundle.getBundle();
                Image glyphImg = null;
            
                // Only "A", "F" and "E" have glyph images; any other letter returns the plain base
                // icon and caches nothing.
                if(cellIconAugmenter.equals("A"))
                    glyphImg = bundle.getImage("KFW0089");
                else if(cellIconAugmenter.equals("F"))
                    glyphImg = bundle.getImage("KFW0089a");
                else if(cellIconAugmenter.equals("E"))
                    glyphImg = bundle.getImage("KFW0089b");
                else
                    return icon6x6;
            
            
                // The glyph is centered over the base icon's image, so the cached base icon must
                // exist.
                AugmentedImageIcon aIcon = new AugmentedImageIcon( icon6x6.getImage());
                aIcon.setGlyph(AugmentedImageIcon.createGlyph(glyphImg, SwingConstants.CENTER, SwingConstants.CENTER));
                imageIcons.put(cellResId + cellIconAugmenter, aIcon);
                return aIcon;
            }
        }
        
        // just return the non-augmented icon ... it exists
        return icon;
    }

    /**
     * Stays 0 until renderCellComponent has measured a label.
     */
    public int getPreferredWidth() {
        Object obj = null;


        return cellPrefWidth;
    }

    public void dumpCell() {
        Object obj = null;
    }

    public Component renderCellComponent(JLabel label) {
        Object obj = null;

        // Six pixels of empty space on the left and right of the label, with none above or below.
        label.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 6));
        label.setIcon(getCellIcon());
        label.setHorizontalAlignment(SwingConstants.LEFT);
        label.setBackground(cellBackground);
        label.setForeground(cellForeground);
        label.setFont(cellFont);
        
        // Five pixels are added to the label's preferred width, which already includes the border
        // and icon.
        cellPrefWidth = label.getPreferredSize().width + 5;
      
        return label;
    }

    /**
     * Appends the count only when counting is enabled and the count exceeds one: "Disk" with count
     * 3 gives "Disk  (3)", with two spaces; with count 1 it stays "Disk".
     */
    public String decorateCellValue(String cellValue) {
        Object obj = null;
        
        String labelText = cellValue;
        if (cellCountEnabled && cellCount > 1) {
            String countText = "(" + cellCount + ")";
            labelText = labelText + "  " + countText;
        }
        
        return labelText;
    }

    // Painting
    public Component getCellComponent(JLabel label) {
        Object obj = null;
        return renderCellComponent(label);
    }

    /**
     * A null text shows as an empty string rather than "null".
     */
    public String toString() {
        return cellText == null ? "" : cellText;
    }

    /*
     * Sets the cell icon augmenter which modifies the CellIcon 
     * according the given character
     */
    public void setCellIconAugmenter(String iconAugmenter) {
        Object obj = null;
        cellIconAugmenter = iconAugmenter;
        return;
    }
    
    // Values
    private String cellResId = null;
    private String cellText = null;
    private String cellIconAugmenter = null;

    // Coloring
    private int cellCount = 1;
    /**
     * Starting at 1 with counting enabled means a new cell shows no count suffix until the count
     * grows.
     */
    private boolean cellCountEnabled = true;
    private Color cellBackground = Colors.tableBackground();
    private Color cellForeground = Colors.tableText();
    private int cellPrefWidth = 0;
    /**
     * Takes the shared default font, which is set once the class loads, before any instance
     * exists.
     */
    private Font cellFont = cellDefaultFont;
    public int cellID;
    private static int cellIDCounter = 0;

    // Default Colors & Fonts
    public static Font cellDefaultFont = PredicateCellRenderer.textFont;
    public static Font cellDefaultBoldFont = PredicateCellRenderer.textFontBold;
    public static Font cellDefaultOperatorFont = PredicateCellRenderer.operatorFont;
    public static Color cellDefaultBackground = Color.white;
    public static Color cellDefaultForeground = Color.black;

    private static final long serialVersionUID = 0x00040000L;

    /**
     * Static, so it is shared by all cells and not written when a cell is serialized.
     */
    private static HashMap imageIcons = new HashMap();
}
