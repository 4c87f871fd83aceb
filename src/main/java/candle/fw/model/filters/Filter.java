package candle.fw.model.filters;

import candle.fw.model.Model;
import candle.fw.util.FailedOperationException;
import candle.fw.util.NamedValueContainer;

import com.objectspace.jgl.ForwardIterator;

/**
 * A step of a model filter sequence: it reads a source container and fills a result container.
 */
public interface Filter extends Model {

    /**
     * Fills the result container from the source container.
     *
     * @param source the input model
     * @param result the (empty) output model
     * @return an iterator at the first element of the result
     * @exception FailedOperationException when the filter cannot be applied
     */
    ForwardIterator execute(NamedValueContainer source, NamedValueContainer result)
        throws FailedOperationException;
}
