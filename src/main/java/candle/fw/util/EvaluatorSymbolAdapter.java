package candle.fw.util;

/**
 * Resolves the symbols of an expression for the {@link VParseEvaluator}: the attribute values
 * of a row, the properties of a context, ...
 */
public interface EvaluatorSymbolAdapter {
    /**
     * Returns the value of a symbol, or null when it has none.
     *
     * @param symbol the symbol as written, e.g. 'CPU Busy' (with its quotes) or $node:name$
     */
    public Object getValue(String symbol);

    /**
     * Sets the value of a symbol.
     */
    public void setValue(String symbol, Object value);

    /**
     * Returns the type of a symbol's values, or null when the symbol is unknown.
     */
    public Class getType(String symbol);
}
