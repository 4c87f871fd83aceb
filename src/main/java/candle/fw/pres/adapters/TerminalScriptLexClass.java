package candle.fw.pres.adapters;

import com.dramerel.vparse.SSLex;
import com.dramerel.vparse.SSLexStringConsumer;

/**
 * The lexer of terminal scripts, over the table {@link TerminalScriptLexTable}. Reserved words
 * come out as identifiers; the parser turns them into their tokens.
 */
public class TerminalScriptLexClass extends SSLex {
    public TerminalScriptLexClass(TerminalScriptLexTable table, SSLexStringConsumer consumer) {
        super(table, consumer);
    }

    /**
     * Returns the text of a token type, e.g. "+" or "identifier".
     */
    public String tokenToString(int token) {
        return TerminalScriptLexTable.tokenText(token);
    }
}
