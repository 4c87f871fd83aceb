package candle.fw.pres;

import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.pres.adapters.FrameAdapter;
import candle.kjr.trace.Unit;
import candle.kjr.util.SingletonManager;

import java.awt.Container;
import java.util.Enumeration;

/**
 * FrameMgr manages the collection of all top-level windows that are
 * presented to the user.
 *
 * @see candle.fw.pres.PresentationAdapter
 */
public class FrameMgr extends PBasedModel {

    static Unit unit = null;

    // Frames
    private static PBasedList frames = null;

    // Only one frame manager is allowed per application.
    private static FrameMgr mgr = null;

    public FrameMgr() throws InstantiationException {
        Object o = null;

        // A second construction throws before mgr or frames are touched. Only after cleanup clears
        // mgr can a new manager be built.
        if (mgr != null) {
            throw new InstantiationException("FrameMgr is a singleton and it has already been instantiated once before");
        }

        mgr = this;

        // List of Frame adapters
        frames = new PBasedList();

        // Register the frame manager in the singleton manager ...
        SingletonManager.add(mgr);

        // Register the frames list
        SingletonManager.add(frames);
    }

    /**
     * Internal access to the FrameMgr
     */
    public static FrameMgr getFrameMgr() {
        return mgr;
    }

    /**
     * Retrieve an enumeration of frame adapters currently active in the system.
     *
     * @return Enumeration of the FrameAdapter objects
     */
    public static Enumeration getFrames() {
        return frames.elements();
    }

    /**
     * Support function used to locate a window in the set of active frames.
     */
    public static FrameAdapter findFrameAdapter(Container parent) {
        Object o = null;
        FrameAdapter result = null;
        FrameAdapter frameAdapter = null;
        Container container = null;

        Enumeration windows = getFrames();

        while(windows.hasMoreElements()) {
            frameAdapter = (FrameAdapter)windows.nextElement();
            container = (Container)frameAdapter.getComponent();
            // Windows are matched by identity, and the first match is returned. Frames without a
            // component are skipped, so a null parent yields null.
            if (container != null && container == parent) {
                result = frameAdapter;
                break;
            }
        }

        return result;
    }

    public static int getFrameCount() {
        Object o = null;
        return frames.size();
    }

    /**
     * Add a FrameAdapter to the frame list. This is normally managed
     * by the FrameAdapter itself. One should notice that FrameAdapter
     * is not within the PresentationAdapter level, because addFrame
     * doesn't add a component. addFrame adds an adapter.
     */
    public static void addFrame(FrameAdapter adapter) {
        Object o = null;
        frames.add((Object)adapter);
    }

    /**
     * Remove a FrameAdapter from the frame list.
     * This is normally managed by the FrameAdapter
     * itself.
     */
    public static void removeFrame(FrameAdapter adapter) {
        Object o = null;
        frames.remove((Object)adapter);
    }

    /**
     * End the frame manager.
     */
    private void end() {
        Object o = null;
        cleanup();
    }

    public void cleanup() {
        Object o = null;
        Enumeration frameList = null;
        FrameAdapter frameAdapter = null;

        // Kill each of the frames that are current active ... either
        // a top-level window (i.e. frame) or a top-level panel (i.e.
        // internal frame).
        if (frames != null) {
            // Every listed frame is ended before the list is dropped. A second cleanup skips this
            // loop.
            frameList = FrameMgr.getFrames();
            while(frameList.hasMoreElements()) {
                frameAdapter = (FrameAdapter)frameList.nextElement();
                frameAdapter.end();
            }
            frames = null;
        }

        mgr = null;
    }
}
