package candle.fw.util;

import com.dramerel.vparse.SSLex;
import com.dramerel.vparse.SSLexLexeme;
import com.dramerel.vparse.SSLexStringConsumer;

/**
 * The lexer of the expressions that {@link VParseEvaluator} parses, over the table
 * {@link VPEvaltb}.
 */
public class VPLexClass extends SSLex {
    /** Token of a string literal. */
    static final int STRING = 109;

    public VPLexClass(VPEvaltb table, SSLexStringConsumer consumer) {
        super(table, consumer);
    }

    /**
     * Returns the next token, or null at the end. A string literal's lexeme excludes its quotes:
     * 'abc' at offset 4 gives abc at offset 5.
     */
    public SSLexLexeme next() {
        SSLexLexeme lexeme = super.next();
        if (lexeme != null && lexeme.token() == STRING) {
            lexeme = new SSLexLexeme(new String(lexeme.lexeme(), 1, lexeme.length() - 2), STRING,
                    lexeme.offset() + 1, lexeme.line());
        }
        return lexeme;
    }

    /**
     * Returns the name of a token type, e.g. "==" or "identifier".
     */
    public static String tokenToString(int token) {
        return VPEvaltb.tokenText(token);
    }
}
