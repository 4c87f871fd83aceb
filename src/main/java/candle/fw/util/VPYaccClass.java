package candle.fw.util;

import com.dramerel.vparse.SSLexLexeme;
import com.dramerel.vparse.SSYacc;
import com.dramerel.vparse.SSYaccStackElement;
import com.dramerel.vparse.SSYaccTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The parser of the expressions that {@link VParseEvaluator} evaluates: its reduce actions compute
 * the value of each part as it is parsed. Symbols are resolved through an
 * {@link EvaluatorSymbolAdapter} and functions through a {@link FunctorAccessor}. The grammar is
 * src/main/grammar/vpevaluator.grammar, whose production numbers are named below.
 * <p>
 * A syntax error, or an error while evaluating, stops the parse and is kept in
 * _parserErrorException. In syntax-check mode functions are not called and arithmetic errors
 * are not reported.
 */
public class VPYaccClass extends SSYacc {
    // productions
    static final int PROD_LINE = 1;
    static final int PROD_EMPTY = 2;
    static final int PROD_OR = 3;
    static final int PROD_AND = 4;
    static final int PROD_NOT = 5;
    static final int PROD_EQ = 6;
    static final int PROD_NE = 7;
    static final int PROD_LT = 8;
    static final int PROD_GT = 9;
    static final int PROD_LE = 10;
    static final int PROD_GE = 11;
    static final int PROD_PLUS = 12;
    static final int PROD_MINUS = 13;
    static final int PROD_TIMES = 14;
    static final int PROD_DIVIDE = 15;
    static final int PROD_MOD = 16;
    static final int PROD_NEGATE = 17;
    static final int PROD_NESTED = 18;
    static final int PROD_CALL = 19;
    static final int PROD_CALL_NO_ARGS = 20;
    static final int PROD_NAME = 21;
    static final int PROD_SYMBOL = 22;
    static final int PROD_ARGS_ONE = 27;
    static final int PROD_ARGS_MORE = 28;

    // tokens whose lexemes carry values
    static final int TOKEN_NUMBER = 105;
    static final int TOKEN_TRUE = 106;
    static final int TOKEN_FALSE = 107;

    /** The value of the expression after a successful parse. */
    public Object m_value = null;
    /** Why the last parse failed. */
    public ParserErrorException _parserErrorException = null;

    private EvaluatorSymbolAdapter _symbols = null;
    private FunctorAccessor _functors = null;
    private boolean _syntaxCheck = false;

    /** A stack element with the value of its part of the expression. */
    static class Element extends SSYaccStackElement {
        Object value;
    }

    public VPYaccClass(SSYaccTable table, VPLexClass lex) {
        super(table, lex);
    }

    public void setSymbolAdapter(EvaluatorSymbolAdapter symbols) {
        _symbols = symbols;
    }

    public void setFunctorAccessor(FunctorAccessor functors) {
        _functors = functors;
    }

    public void setSyntaxCheck(boolean check) {
        _syntaxCheck = check;
    }

    public SSYaccStackElement stackElement() {
        return new Element();
    }

    /**
     * A number becomes a Long or a Double, true and false a Boolean; any other token keeps its
     * text.
     */
    public SSYaccStackElement shift(SSLexLexeme lexeme) {
        Element element = new Element();
        String text = new String(lexeme.lexeme(), 0, lexeme.length());
        if (lexeme.token() == TOKEN_NUMBER)
            element.value = toNumber(text);
        else if (lexeme.token() == TOKEN_TRUE || lexeme.token() == TOKEN_FALSE)
            element.value = Boolean.valueOf(lexeme.token() == TOKEN_TRUE);
        else
            element.value = text;
        return element;
    }

    public SSYaccStackElement reduce(int prod, int len) {
        Element result = new Element();
        switch (prod) {
        case PROD_LINE:
            m_value = value(0);
            break;
        case PROD_EMPTY:
            m_value = null;
            break;
        case PROD_OR:
            result.value = Boolean.valueOf(truth(value(0)) || truth(value(2)));
            break;
        case PROD_AND:
            result.value = Boolean.valueOf(truth(value(0)) && truth(value(2)));
            break;
        case PROD_NOT:
            result.value = Boolean.valueOf(!truth(value(1)));
            break;
        case PROD_EQ:
        case PROD_NE:
        case PROD_LT:
        case PROD_GT:
        case PROD_LE:
        case PROD_GE:
            result.value = compare(prod, value(0), value(2));
            break;
        case PROD_PLUS:
        case PROD_MINUS:
        case PROD_TIMES:
        case PROD_DIVIDE:
        case PROD_MOD:
            result.value = arithmetic(prod, value(0), value(2), elementFromProduction(1).lexeme());
            break;
        case PROD_NEGATE:
            result.value = arithmetic(PROD_MINUS, Long.valueOf(0), value(1), elementFromProduction(0).lexeme());
            break;
        case PROD_NESTED:
            result.value = value(1);
            break;
        case PROD_CALL:
            result.value = call(elementFromProduction(0).lexeme(), (List) value(2));
            break;
        case PROD_CALL_NO_ARGS:
            result.value = call(elementFromProduction(0).lexeme(), new ArrayList());
            break;
        case PROD_SYMBOL:
            String symbol = (String) value(0);
            // #name and #'name' are passed without the '#'; the adapter strips the quotes
            result.value = _symbols.getValue(symbol.startsWith("#") ? symbol.substring(1) : symbol);
            break;
        case PROD_ARGS_ONE:
            List args = new ArrayList();
            args.add(value(0));
            result.value = args;
            break;
        case PROD_ARGS_MORE:
            ((List) value(0)).add(value(2));
            result.value = value(0);
            break;
        default:
            // a literal; a bare name stands for its own text ("Servers" as a view's header)
            result.value = value(0);
        }
        return result;
    }

    /**
     * Keeps the syntax error and stops the parse.
     */
    public boolean error(int state, SSLexLexeme lexeme) {
        fail("Syntax error", lexeme).parserState = state;
        return true;
    }

    private Object value(int i) {
        return ((Element) elementFromProduction(i)).value;
    }

    /**
     * Keeps an error found at a lexeme (null: at the end of the input) and stops the parse.
     */
    private ParserErrorException fail(String message, SSLexLexeme lexeme) {
        ParserErrorException e;
        if (lexeme == null) {
            e = new ParserErrorException(message + " at the end of the expression");
        }
        else {
            String text = new String(lexeme.lexeme(), 0, lexeme.length());
            e = new ParserErrorException(message + " at offset " + lexeme.offset() + ": " + text);
            e.line = lexeme.line() + 1;
            e.offset = lexeme.offset();
            e.lexType = lexeme.token();
            e.tokenType = VPLexClass.tokenToString(lexeme.token());
            e.tokenLength = lexeme.length();
            e.tokenValue = text;
        }
        _parserErrorException = e;
        setAbort();
        return e;
    }

    /**
     * The same rule as VParseEvaluator.boolResult: null, a number whose int value is 0, "0",
     * "0.0", "" and false are false.
     */
    static boolean truth(Object value) {
        if (value == null)
            return false;
        if (value instanceof Number)
            return ((Number) value).intValue() != 0;
        if (value instanceof String)
            return !(value.equals("0") || value.equals("0.0") || value.equals(""));
        if (value instanceof Boolean)
            return ((Boolean) value).booleanValue();
        return true;
    }

    /**
     * Returns a number for a Number, a Boolean (1 or 0) or a String that reads as one; else null.
     */
    static Number toNumber(Object value) {
        if (value instanceof Number)
            return (Number) value;
        if (value instanceof Boolean)
            return Long.valueOf(((Boolean) value).booleanValue() ? 1 : 0);
        if (value instanceof String) {
            String text = ((String) value).trim();
            try {
                return Long.valueOf(text);
            }
            catch (NumberFormatException e) {
            }
            try {
                return Double.valueOf(text);
            }
            catch (NumberFormatException e) {
            }
        }
        return null;
    }

    private static boolean integral(Number n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }

    /**
     * Compares two values: numerically when one is a number (or both are booleans) and the other
     * reads as one, dates as dates, anything else by its string form. A null value equals only
     * null and is neither less nor greater than anything.
     */
    private Boolean compare(int prod, Object a, Object b) {
        if (a == null || b == null) {
            return Boolean.valueOf(prod == PROD_EQ ? a == b : prod == PROD_NE ? a != b : false);
        }
        int c;
        Number x = toNumber(a);
        Number y = toNumber(b);
        if ((a instanceof Number || b instanceof Number || a instanceof Boolean && b instanceof Boolean)
                && x != null && y != null) {
            c = x.doubleValue() < y.doubleValue() ? -1 : x.doubleValue() > y.doubleValue() ? 1 : 0;
        }
        else if (a instanceof Date && b instanceof Date) {
            c = ((Date) a).compareTo((Date) b);
        }
        else {
            c = a.toString().compareTo(b.toString());
        }
        switch (prod) {
        case PROD_EQ:
            return Boolean.valueOf(c == 0);
        case PROD_NE:
            return Boolean.valueOf(c != 0);
        case PROD_LT:
            return Boolean.valueOf(c < 0);
        case PROD_GT:
            return Boolean.valueOf(c > 0);
        case PROD_LE:
            return Boolean.valueOf(c <= 0);
        default:
            return Boolean.valueOf(c >= 0);
        }
    }

    /**
     * Adds, subtracts, multiplies, divides or takes the remainder. Whole numbers give a Long
     * (a division only when it leaves no remainder), others a Double; a null operand gives null.
     * '+' with a string joins the string forms.
     */
    private Object arithmetic(int prod, Object a, Object b, SSLexLexeme op) {
        if (a == null || b == null)
            return null;
        if (prod == PROD_PLUS && (a instanceof String || b instanceof String))
            return a.toString() + b.toString();
        Number x = toNumber(a);
        Number y = toNumber(b);
        if (x == null || y == null || (prod == PROD_DIVIDE || prod == PROD_MOD) && y.doubleValue() == 0) {
            if (!_syntaxCheck)
                fail(x == null || y == null ? "Operand is not a number" : "Division by zero", op);
            return null;
        }
        boolean whole = integral(x) && integral(y);
        long i = x.longValue();
        long j = y.longValue();
        double u = x.doubleValue();
        double v = y.doubleValue();
        switch (prod) {
        case PROD_PLUS:
            return whole ? (Object) Long.valueOf(i + j) : Double.valueOf(u + v);
        case PROD_MINUS:
            return whole ? (Object) Long.valueOf(i - j) : Double.valueOf(u - v);
        case PROD_TIMES:
            return whole ? (Object) Long.valueOf(i * j) : Double.valueOf(u * v);
        case PROD_DIVIDE:
            return whole && i % j == 0 ? (Object) Long.valueOf(i / j) : Double.valueOf(u / v);
        default:
            return whole ? (Object) Long.valueOf(i % j) : Double.valueOf(u % v);
        }
    }

    /**
     * Calls the functor named by a lexeme with the argument values, as an Object[].
     */
    private Object call(SSLexLexeme name, List args) {
        if (_syntaxCheck)
            return null;
        String id = new String(name.lexeme(), 0, name.length());
        try {
            Functor functor = _functors.getFunctor(id);
            if (functor == null || functor.getEvaluator() == null) {
                fail("Unknown function", name);
                return null;
            }
            return functor.getEvaluator().execute(args.toArray());
        }
        catch (RuntimeException e) {
            fail("Function failed (" + e + ")", name);
            return null;
        }
    }
}
