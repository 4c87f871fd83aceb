package candle.fw.util;

/**
 * Parses and evaluates an expression string.
 */
public interface ExpressionParser {
    /**
     * Sets the expression to parse.
     */
    public void setExpression(String e);

    /**
     * Parses and evaluates the expression.
     *
     * @return false; a failure throws a {@link ParserErrorException}
     */
    public boolean parse();

    /**
     * Returns the value of the last parse.
     */
    public Object getResult();

    /**
     * Returns the value of the last parse as a truth value.
     */
    public boolean boolResult();
}
