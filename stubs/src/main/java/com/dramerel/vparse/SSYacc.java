/*
 * Stand-in for the lexer/parser runtime's parser: a table-driven LR parser driver. Subclasses
 * give the reduce actions. Written from the callers in candle.fw.
 */
package com.dramerel.vparse;

/**
 * Parses the tokens of a lexer with an LR table. Each shifted token becomes the element that
 * {@link #shift} makes, with the token's lexeme; each reduction replaces the production's elements
 * by the one {@link #reduce} returns. A token with no action is passed to {@link #error}.
 */
public abstract class SSYacc {
    private final SSYaccTable m_table;
    private final SSLex m_lex;
    private int[] m_states = new int[64];
    private SSYaccStackElement[] m_elements = new SSYaccStackElement[64];
    private int m_top;
    private int m_prodBase;
    private int m_prodLength;
    private boolean m_abort;

    /**
     * @param table the parse table
     * @param lex the lexer that reads the input
     */
    public SSYacc(SSYaccTable table, SSLex lex) {
        m_table = table;
        m_lex = lex;
    }

    /**
     * Reduces by a production. The elements of its right side are read through
     * elementFromProduction. A null result stands for an empty element.
     *
     * @param prod the production number
     * @param len the number of symbols on its right side
     * @return the element of the left side
     */
    public abstract SSYaccStackElement reduce(int prod, int len);

    /** Makes an empty stack element; parsers override it to make their own kind. */
    public SSYaccStackElement stackElement() {
        return new SSYaccStackElement();
    }

    /** Makes the element of a shifted token; the parser sets its lexeme afterwards. */
    public SSYaccStackElement shift(SSLexLexeme lexeme) {
        return stackElement();
    }

    /** Returns the next lexeme of the input, or null at its end. */
    public SSLexLexeme nextLexeme() {
        return m_lex.next();
    }

    /**
     * Called with a token that the table has no action for; null at the end of the input.
     *
     * @return true to stop the parse, false to drop the token and go on
     */
    public boolean error(int state, SSLexLexeme lexeme) {
        return true;
    }

    /**
     * Returns the i-th (zero-based) element of the production being reduced, or null when it has
     * fewer.
     */
    public SSYaccStackElement elementFromProduction(int i) {
        return i >= 0 && i < m_prodLength ? m_elements[m_prodBase + i] : null;
    }

    /** Stops the parse after the current action; parse then returns true. */
    public void setAbort() {
        m_abort = true;
    }

    /** Marks the parse as failed: it stops after the current action and parse returns true. */
    public void doError() {
        setAbort();
    }

    /**
     * Parses the whole input.
     *
     * @return false when the input was accepted, true when the parse failed or was stopped
     */
    public boolean parse() {
        m_abort = false;
        m_top = 0;
        m_states[0] = 0;
        m_elements[0] = null;
        SSLexLexeme lexeme = nextLexeme();
        while (!m_abort) {
            int state = m_states[m_top];
            int token = lexeme == null ? SSYaccTable.EOF : lexeme.token();
            int action = m_table.lookupRow(state).action(token);
            if (action == SSYaccTableRow.ERROR) {
                if (error(state, lexeme) || lexeme == null)
                    return true;
                lexeme = nextLexeme();
            }
            else if (action % 4 == SSYaccTableRow.SHIFT) {
                SSYaccStackElement element = shift(lexeme);
                if (element == null)
                    element = stackElement();
                element.setLexeme(lexeme);
                push(action / 4, element);
                lexeme = nextLexeme();
            }
            else if (action % 4 == SSYaccTableRow.REDUCE) {
                SSYaccTableProd prod = m_table.lookupProd(action / 4);
                m_prodLength = prod.size();
                m_prodBase = m_top - m_prodLength + 1;
                SSYaccStackElement element = reduce(action / 4, m_prodLength);
                if (element == null)
                    element = stackElement();
                m_top -= m_prodLength;
                m_prodLength = 0;
                push(m_table.lookupRow(m_states[m_top]).action(prod.leftside()) / 4, element);
            }
            else {
                return false;
            }
        }
        return true;
    }

    private void push(int state, SSYaccStackElement element) {
        if (++m_top == m_states.length) {
            m_states = java.util.Arrays.copyOf(m_states, 2 * m_top);
            m_elements = java.util.Arrays.copyOf(m_elements, 2 * m_top);
        }
        m_states[m_top] = state;
        m_elements[m_top] = element;
    }
}
