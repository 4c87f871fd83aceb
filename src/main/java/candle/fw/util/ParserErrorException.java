package candle.fw.util;

/**
 * Reports an expression or script that cannot be parsed or evaluated: where the offending token
 * is and what it is. It is unchecked, so a parse passes it on to its caller.
 */
public class ParserErrorException extends RuntimeException {
    /** The one-based line of the offending token. */
    public int line = 0;
    /** The character offset of the offending token in the input. */
    public int offset = 0;
    /** The token number of the offending token. */
    public int lexType = 0;
    /** The name of the offending token's type. */
    public String tokenType = null;
    /** The number of characters of the offending token. */
    public int tokenLength = 0;
    /** The text of the offending token. */
    public String tokenValue = null;
    /** The parser state (or production) the error was found in. */
    public int parserState = 0;

    /**
     * @param message what went wrong
     */
    public ParserErrorException(String message) {
        super(message);
    }
}
