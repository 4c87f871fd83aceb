/*
 * A Swing label UI delegate that draws a label's icon and text turned a quarter turn.
 * getPreferredSize swaps the width and height from the basic layout. paint lays out icon and text
 * in a view rectangle built from the component's swapped dimensions. It then rotates the
 * Graphics2D, paints, and restores the saved transform.
 */
package candle.fw.pres.adapters;

import candle.kjr.trace.Unit;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

public class RotatedLabelUI extends BasicLabelUI 
{
	static Unit unit = null;
		
	/**
	 * direction is expected to be one of the DEG_ constants; paint rotates only for DEG_90 and
	 * DEG_270.
	 */
	public RotatedLabelUI(int direction)
	{
		rotation = direction;
	}

    public Dimension getPreferredSize(JComponent c)
    { 
        Dimension dim = super.getPreferredSize(c);
        // A basic preferred size of 80 wide by 16 high becomes 16 by 80, so the label asks for a
        // tall, narrow slot.
        return new Dimension(dim.height, dim.width); 
    }
 
    @Override
    public void paint(Graphics g, JComponent c)
    {
        JLabel label = (JLabel)c;
        String text = label.getText();
        Icon icon = (label.isEnabled()) ? label.getIcon() : label.getDisabledIcon();
 
        if ((icon == null) && (text == null))
        {
            return;
        }
 
        FontMetrics fm = g.getFontMetrics();
        // getInsets fills and returns the reused paintViewInsets instead of allocating.
        Insets insets = c.getInsets(paintViewInsets);
 
        paintViewR.x = insets.left;
        paintViewR.y = insets.top;
 
        // Use inverted height & width
        paintViewR.height = c.getWidth() - (insets.left + insets.right);
        // For a component 20 wide and 100 tall with no insets, the view is 100 wide and 20 tall,
        // so layoutCL lays the text along the long side.
        paintViewR.width = c.getHeight() - (insets.top + insets.bottom);
 
        // Zeroed because layoutCL works on these shared rectangles and would otherwise start from
        // the previous paint's values.
        paintIconR.x = paintIconR.y = paintIconR.width = paintIconR.height = 0;
        paintTextR.x = paintTextR.y = paintTextR.width = paintTextR.height = 0;
 
        // Fills paintIconR and paintTextR and returns the text, shortened if it does not fit the
        // view width.
        String clippedText = layoutCL(label, fm, text, icon, paintViewR, paintIconR, paintTextR);
 
        Graphics2D g2D = (Graphics2D)g;
        AffineTransform tr = g2D.getTransform();
        if (rotation == DEG_90)
        {
            g2D.rotate(Math.PI / 2);
            // Rotating first and then translating by -width maps a user point (x, y) to device
            // (width - y, x), so the text reads top to bottom.
            g2D.translate(0, -c.getWidth());
        }
        else if (rotation == DEG_270)
        {
            g2D.translate(0, c.getHeight() + 1);
            // A user point (x, y) maps to device (y, height + 1 - x), so the text reads bottom to
            // top.
            g2D.rotate(3 * Math.PI / 2);
        }
 
        if (icon != null)
        {
            icon.paintIcon(c, g, paintIconR.x, paintIconR.y);
        }
 
        if (text != null)
        {
            int textX = paintTextR.x;
            // Text is drawn from its baseline, so the font ascent is added to the top of the text
            // rectangle.
            int textY = paintTextR.y + fm.getAscent();
 
            if (label.isEnabled())
            {
                paintEnabledText(label, g, clippedText, textX, textY);
            }
            else
            {
                paintDisabledText(label, g, clippedText, textX, textY);
            }
        }
 
        g2D.setTransform(tr);
        
        return;
    }
    
 
 
    /**
     * Reused by every paint call on this delegate.
     */
    private Rectangle paintIconR = new Rectangle();
    private Rectangle paintTextR = new Rectangle();
    private Rectangle paintViewR = new Rectangle();
    private Insets paintViewInsets = new Insets(0, 0, 0, 0);

    private int rotation;

    /**
     * Values for the constructor argument.
     */
    public final static int DEG_0 = 0;
    public final static int DEG_90 = 1;
    public final static int DEG_180 = 2;
    public final static int DEG_270 = 3;
}
