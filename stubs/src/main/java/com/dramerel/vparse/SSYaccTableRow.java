/*
 * Stand-in for the lexer/parser runtime's yacc table row: the actions of one parser state, read
 * from the byte layout that candle.fw.util.CSSYaccTable decodes. Written from the callers.
 */
package com.dramerel.vparse;

/**
 * The actions of one parser state. An action word is value * 4 + kind: SHIFT to a state (also
 * the goto on a nonterminal), REDUCE by a production, or ACCEPT. The row's entries are pairs of
 * 4-byte little-endian words (symbol, action); a symbol without an entry takes the row's default
 * action, which is -1 (an error) in most rows.
 */
public class SSYaccTableRow {
    /** Action kind: shift the lookahead and go to state value (goto on a nonterminal). */
    public static final int SHIFT = 0;
    /** Action kind: reduce by production value. */
    public static final int REDUCE = 1;
    /** Action kind: the input is accepted. */
    public static final int ACCEPT = 2;
    /** No action: a syntax error. */
    public static final int ERROR = -1;

    private final int[] m_symbols;
    private final int[] m_actions;
    private final int m_default;

    /**
     * @param state the state this row belongs to
     * @param entries the number of entries
     * @param defaultAction the action of symbols without an entry
     * @param data the table bytes
     * @param offset the byte offset of the first entry
     */
    public SSYaccTableRow(int state, int entries, int defaultAction, byte[] data, int offset) {
        m_default = defaultAction;
        m_symbols = new int[entries];
        m_actions = new int[entries];
        for (int i = 0; i < entries; i++) {
            m_symbols[i] = word(data, offset + 8 * i);
            m_actions[i] = word(data, offset + 8 * i + 4);
        }
    }

    private static int word(byte[] data, int at) {
        return (data[at] & 0xFF) | (data[at + 1] & 0xFF) << 8 | (data[at + 2] & 0xFF) << 16 | data[at + 3] << 24;
    }

    /** Returns the number of entries. */
    public int numEntries() {
        return m_symbols.length;
    }

    /** Returns the action word for a symbol, or ERROR. */
    public int action(int symbol) {
        for (int i = 0; i < m_symbols.length; i++) {
            if (m_symbols[i] == symbol)
                return m_actions[i];
        }
        return m_default;
    }
}
