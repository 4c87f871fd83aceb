package candle.fw.pres;

import candle.fw.model.InvalidObjException;

/**
 * An editor that checks its input before it is applied.
 */
public interface Validator {

    /**
     * Checks the input.
     *
     * @throws InvalidObjException if the input is not valid
     */
    void validate() throws InvalidObjException;
}
