/*
 * Stand-in for the graph layout library (no registry serves it): the outcome of a layout run.
 */
package ilog.views.graphlayout;

/**
 * Tells how a layout run ended.
 */
public class IlvGraphLayoutReport {

    /** There were no nodes to lay out. */
    public static final int NOT_NEEDED = 1;

    /** The nodes were laid out. */
    public static final int LAYOUT_DONE = 5;

    private int code;

    /** Returns the outcome code. */
    public int getCode() {
        return code;
    }

    /** Sets the outcome code. */
    public void setCode(int code) {
        this.code = code;
    }
}
