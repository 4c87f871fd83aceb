/*
 * Stand-in for the lexer/parser runtime's lexer: a table-driven longest-match lexer over an
 * SSLexTable. Written from the callers in candle.fw.
 */
package com.dramerel.vparse;

/**
 * Reads the tokens of its input one by one. At each position the longest match of the current
 * subtable wins, and of equally long ones the first rule of the table. A character that starts
 * no match becomes a one-character lexeme with the token {@link #ERROR}.
 */
public class SSLex {
    /** Token of a character that no rule matches. */
    public static final int ERROR = -2;

    private final SSLexTable m_table;
    private final String m_text;
    private int m_pos = 0;
    private int m_line = 0;
    private int m_subtable = 0;

    /**
     * @param table the lexer table
     * @param consumer the input
     */
    public SSLex(SSLexTable table, SSLexStringConsumer consumer) {
        m_table = table;
        m_text = consumer.m_text;
    }

    /**
     * Returns the next token, or null at the end of the input.
     */
    public SSLexLexeme next() {
        while (m_pos < m_text.length()) {
            SSLexSubtable t = m_table.subtable(m_subtable);
            int state = 0;
            int accepted = -1;
            int end = m_pos + 1;
            for (int i = m_pos; i < m_text.length(); i++) {
                state = t.transition(state, m_text.charAt(i));
                if (state < 0)
                    break;
                if (t.token(state) != SSLexTable.NONE) {
                    accepted = state;
                    end = i + 1;
                }
            }
            int token = accepted < 0 ? ERROR : t.token(accepted);
            SSLexLexeme lexeme = new SSLexLexeme(m_text.substring(m_pos, end), token, m_pos, m_line);
            for (; m_pos < end; m_pos++) {
                if (m_text.charAt(m_pos) == '\n')
                    m_line++;
            }
            if (accepted >= 0 && t.next(accepted) >= 0)
                m_subtable = t.next(accepted);
            if (token != SSLexTable.SKIP)
                return lexeme;
        }
        return null;
    }
}
