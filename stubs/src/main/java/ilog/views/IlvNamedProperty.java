/*
 * Stand-in for the graph view library (no registry serves it): a property stored under its name
 * in a manager.
 */
package ilog.views;

/**
 * A property a manager keeps under its name.
 */
public abstract class IlvNamedProperty {

    /** Returns the name the property is stored under. */
    public abstract String getName();
}
