package candle.fw;

import candle.fw.model.PBased;
import candle.fw.model.PBasedTree;

import com.objectspace.jgl.BinaryPredicate;

/**
 * Reads, formats and writes one kind of property of the objects of an object type. The object
 * type definitions name an accessor class for each property; ObjectTypeMgr makes one instance of
 * each (through its static make method) and calls it with the definition (the pattern) of the
 * property. AccessorAdapter gives pass-through defaults.
 */
public interface Accessor {

    /**
     * @param pattern the property definition
     * @return true when the property may be written
     */
    boolean isMutable(PBased pattern);

    /**
     * Writes a property of an object.
     *
     * @param pattern the property definition
     * @param propKey the property name
     * @param item the object
     * @param newValue the new value
     */
    void setValue(PBased pattern, String propKey, Object item, Object newValue);

    /**
     * Reads a property of an object.
     *
     * @param pattern the property definition
     * @param propKey the property name
     * @param item the object
     * @return the value
     */
    Object getValue(PBased pattern, String propKey, Object item);

    /**
     * Reads a property of an object as display text.
     *
     * @param pattern the property definition
     * @param propKey the property name
     * @param item the object
     * @return the text, never null
     */
    String getDisplayValue(PBased pattern, String propKey, Object item);

    /**
     * Converts display text back to the internal value of a property.
     *
     * @param pattern the property definition
     * @param propKey the property name
     * @param item the object
     * @param displayValue the text
     * @return the value
     */
    Object toInternalValue(PBased pattern, String propKey, Object item, String displayValue);

    /**
     * Adds a node describing the property of an object under a node of a tree.
     *
     * @param currentTree the tree
     * @param parentNode the node to add under
     * @param pattern the property definition
     * @param item the object
     * @param relationshipFunct the ordering of the new edge
     * @return the node added, or null
     */
    Object getProperties(PBasedTree currentTree, Object parentNode, PBased pattern, Object item,
            BinaryPredicate relationshipFunct);
}
