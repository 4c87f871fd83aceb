package candle.fw.model;

import java.io.Serializable;

/**
 * A model object: serializable, and able to make shallow and deep copies of itself.
 */
public interface Model extends Serializable, Cloneable {

    /**
     * Returns a copy that shares the values of this object.
     *
     * @return the copy
     * @exception CloneNotSupportedException when the object cannot be copied
     */
    Object cloneShallow() throws CloneNotSupportedException;

    /**
     * Returns a copy that holds copies of the values of this object.
     *
     * @return the copy
     * @exception CloneNotSupportedException when the object cannot be copied
     */
    Object cloneDeep() throws CloneNotSupportedException;
}
