/*
 * Stand-in for the lexer/parser runtime's lexer table: the base of the generated lexer tables
 * (candle.fw.util.VPEvaltb, candle.fw.pres.adapters.TerminalScriptLexTable). Written from the
 * callers in candle.fw.
 */
package com.dramerel.vparse;

/**
 * A lexer table: one or more subtables, each a deterministic automaton. The lexer starts in
 * subtable 0. The table words are: the subtable count, then each subtable as
 * {@link SSLexSubtable} reads it.
 */
public class SSLexTable {
    /** Accepting token of a match that is dropped, such as white space. */
    public static final int SKIP = -1;
    /** Accepting token of a state that accepts nothing. */
    public static final int NONE = -2;

    private final SSLexSubtable[] m_subtables;

    /**
     * @param data the table words
     */
    public SSLexTable(int[] data) {
        m_subtables = new SSLexSubtable[data[0]];
        int at = 1;
        for (int i = 0; i < m_subtables.length; i++) {
            m_subtables[i] = new SSLexSubtable(data, at);
            at += m_subtables[i].words();
        }
    }

    /** Returns subtable i. */
    SSLexSubtable subtable(int i) {
        return m_subtables[i];
    }
}
