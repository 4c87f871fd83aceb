/*
 * Scrollbar arrow button that a threshold can tint. setColor switches between the look-and-feel
 * appearance and the threshold's background and foreground colors. paintTriangle then draws either
 * the standard arrow or a solid triangle in the foreground color.
 */
package candle.fw.pres.adapters;

import candle.fw.pres.ThresholdMap;
import candle.kjr.trace.Unit;
import candle.kjr.util.Threshold;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.plaf.basic.BasicArrowButton;

public class ThresholdArrowButton extends BasicArrowButton {
    private boolean paintDefault = true;
    /**
     * Captured when the button is built, before any threshold color is applied, so the null
     * threshold can restore it.
     */
    private Color defaultBackground = getBackground();


    /**
     * Instantiates a scrollbar arrow button
     */
     public ThresholdArrowButton(int direction) {
         super(direction);
     }

     /**
      * Sets the button color
      */
     public void setColor(Threshold  color) {
	     // The null threshold means no coloring: the original background returns and painting
	     // falls back to the superclass arrow.
	     if (color.equals(ThresholdMap.getNullThreshold())) {
	         setBackground(defaultBackground);  
	         paintDefault = true;
	     } else {
	         setBackground(color.backgroundColor());
	         setForeground(color.foregroundColor());
	         paintDefault = false;
	     }
     }
     
     static Unit unit = null; 
     
     public void paintTriangle(Graphics g, int x, int y, int size,
                               int direction, boolean isEnabled) {
	     if (paintDefault)  {
	         super.paintTriangle(g, x, y, size, direction, isEnabled);
	     } else {
	            // paint a filled triangle in the foreground color
	         Color oldColor = g.getColor();
	         int mid, i, j;
	
	         j = 0;
	         // Clamped to at least 2, so mid is at least 1. For size 4, mid is 2, and the north
	         // arrow runs from the single point x=2 at the top row to x=-1..5 at row 3.
	         size = Math.max(size, 2);
	         mid = (size / 2);
	
	         g.translate(x, y);
	         g.setColor(getForeground());
	
	         // A direction other than the four compass values draws nothing.
	         switch(direction) {
	         case NORTH:
	             for (i = 0; i < size; i++) {
	                 g.drawLine(mid-i, i, mid+i, i);
	             }
	             break;
	         // Columns move right while the half-height shrinks from size-1 to 0, so the wide edge
	         // is at the left and the point at the right.
	         case EAST:
	             for (i = size - 1; i >= 0; i--) {
	                 g.drawLine(j, mid-i, j, mid+i);
	                 j++;
	             }
	             break;
	         // NORTH flipped: the widest row is drawn first at the top.
	         case SOUTH:
	         	j = 0;
	             for (i = size - 1; i >= 0; i--) {
	                 g.drawLine(mid-i, j, mid+i, j);
	                 j++;
	             }
	             break;
	         case WEST:
	             for (i = 0; i < size; i++) {
	                 g.drawLine(i, mid-i, i, mid+i);
	             }
	             break;
	         }
	         // Undoing the translation and restoring the color leaves the Graphics as the caller
	         // passed it.
	         g.translate(-x, -y);
	         g.setColor(oldColor);
	     }
    }
    private static final long serialVersionUID = 0x40000L; // Version ID for serialization
    
}
