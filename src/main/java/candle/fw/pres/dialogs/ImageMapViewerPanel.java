package candle.fw.pres.dialogs;

import candle.kjr.trace.Unit;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Shows an {@link ImageMapPanel} and passes the region selections made on it to its own action
 * listeners: each event keeps the region's name as its action command.
 */
public class ImageMapViewerPanel extends JPanel implements ActionListener
{
    static Unit unit = null;

    private static final long serialVersionUID = 0x40000L;

    /** The map shown, or null. */
    private ImageMapPanel imageMap;

    /**
     * Constructs an empty viewer.
     */
    public ImageMapViewerPanel()
    {
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
    }

    /**
     * Shows a map in place of the current one.
     *
     * @param map the map, or null to show none
     */
    public void setImageMap(ImageMapPanel map)
    {
        if (imageMap != null)
        {
            imageMap.removeActionListener(this);
            remove(imageMap);
        }
        imageMap = map;
        if (imageMap != null)
        {
            imageMap.addActionListener(this);
            add(imageMap);
        }
        revalidate();
        repaint();
    }

    /**
     * Adds a listener for region selections.
     */
    public void addActionListener(ActionListener listener)
    {
        listenerList.add(ActionListener.class, listener);
    }

    /**
     * Removes a listener for region selections.
     */
    public void removeActionListener(ActionListener listener)
    {
        listenerList.remove(ActionListener.class, listener);
    }

    /**
     * Passes a region selection of the map on to the listeners.
     */
    public void actionPerformed(ActionEvent event)
    {
        ActionListener[] listeners = listenerList.getListeners(ActionListener.class);
        for (int i = 0; i < listeners.length; i++)
        {
            listeners[i].actionPerformed(event);
        }
    }
}
