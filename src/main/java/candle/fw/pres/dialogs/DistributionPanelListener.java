package candle.fw.pres.dialogs;

import com.objectspace.jgl.Array;

/**
 * Listens to a {@link DistributionPanelHandler}: told each time the user changes the list of
 * assigned items.
 */
public interface DistributionPanelListener
{
    /**
     * The assigned list has changed.
     *
     * @param assignedList the assigned items, in the form the handler takes in setData. The
     *                     handler clears the array after the call; copy what must be kept.
     */
    void assignedListModified(Array assignedList);
}
