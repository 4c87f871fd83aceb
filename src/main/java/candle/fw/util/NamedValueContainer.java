package candle.fw.util;

import com.objectspace.jgl.Container;
import com.objectspace.jgl.ForwardIterator;

/**
 * A container whose elements hold named values, such as the rows of a table whose columns are
 * attributes. Expressions, thresholds and filters read the values of the element an iterator
 * points to by name.
 */
public interface NamedValueContainer extends Container {

    /**
     * Returns the value named propertyName of the element at the iterator.
     *
     * @param propertyName the name of the value
     * @param iter an iterator of this container
     * @return the value, or null when the element has none
     */
    Object getValue(String propertyName, ForwardIterator iter);

    /**
     * Returns the value named propertyName of the element at the iterator.
     *
     * @param propertyName the name of the value
     * @param iter an iterator of this container
     * @param strictProperties true to accept only names the container defines
     * @return the value
     */
    Object getValue(String propertyName, ForwardIterator iter, boolean strictProperties);

    /**
     * Sets the value named propertyName of the element at the iterator.
     *
     * @param propertyName the name of the value
     * @param propertyValue the new value
     * @param iter an iterator of this container
     * @return the previous value
     */
    Object putValue(String propertyName, Object propertyValue, ForwardIterator iter);

    /**
     * Returns the type of the values named propertyName: String, Number or Date.
     *
     * @param propertyName the name of the value
     * @return the type, or null when the name is unknown
     */
    Class getType(String propertyName);
}
