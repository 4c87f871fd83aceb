/*
 * Stand-in for the HTML browser component (a plain renderer over Swing's JEditorPane): back,
 * forward and reload over each viewport's list of visited URLs.
 */
package ice.storm;

/**
 * Moves through a viewport's history, named by viewport id.
 */
public class HistoryManager {
    private final StormBase base;

    HistoryManager(StormBase base) {
        this.base = base;
    }

    /** Loads the previous URL of the viewport. */
    public void goBack(String viewportId) {
        if (canGoBack(viewportId)) {
            go(base.findViewportByName(viewportId), -1);
        }
    }

    /** Loads the next URL of the viewport. */
    public void goForward(String viewportId) {
        if (canGoForward(viewportId)) {
            go(base.findViewportByName(viewportId), 1);
        }
    }

    /** Loads the current URL of the viewport again. */
    public void reload(String viewportId) {
        Viewport v = base.findViewportByName(viewportId);
        if (v != null && v.index >= 0) {
            go(v, 0);
        }
    }

    /** Tells whether the viewport has a previous URL. */
    public boolean canGoBack(String viewportId) {
        Viewport v = base.findViewportByName(viewportId);
        return v != null && v.index > 0;
    }

    /** Tells whether the viewport has a next URL. */
    public boolean canGoForward(String viewportId) {
        Viewport v = base.findViewportByName(viewportId);
        return v != null && v.index < v.history.size() - 1;
    }

    /** Returns the viewport's current URL, or null. */
    public String getCurrentLocation(String viewportId) {
        Viewport v = base.findViewportByName(viewportId);
        return v != null && v.index >= 0 ? (String) v.history.elementAt(v.index) : null;
    }

    private void go(Viewport v, int step) {
        v.index += step;
        v.load(new ContentLoader((String) v.history.elementAt(v.index)), false);
    }
}
