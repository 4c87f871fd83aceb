/*
 * Stand-in for the graph view library (no registry serves it): a function applied to each graphic
 * object of a manager.
 */
package ilog.views;

/**
 * Applied to graphic objects by IlvManager.map.
 */
public interface IlvApplyObject {

    /** Applies the function to an object with the argument given to map. */
    void apply(IlvGraphic graphic, Object arg);
}
