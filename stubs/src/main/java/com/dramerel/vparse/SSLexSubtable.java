/*
 * Stand-in for the lexer/parser runtime's lexer subtable: one deterministic automaton of a
 * lexer table. Written from the callers in candle.fw.
 */
package com.dramerel.vparse;

/**
 * One automaton of a {@link SSLexTable}. State 0 is the start state. Each state has the token it
 * accepts (or {@link SSLexTable#NONE} or {@link SSLexTable#SKIP}), the subtable the lexer goes
 * on in after accepting it (-1: the same one), and its transitions as character ranges.
 */
public class SSLexSubtable {
    private final int[] m_token;
    private final int[] m_next;
    private final int[][] m_ranges;

    /**
     * Reads one subtable from the table words, starting at data[at]: the state count, then per
     * state its token, next subtable and range count followed by (low, high, target) triples.
     */
    SSLexSubtable(int[] data, int at) {
        int states = data[at++];
        m_token = new int[states];
        m_next = new int[states];
        m_ranges = new int[states][];
        for (int s = 0; s < states; s++) {
            m_token[s] = data[at++];
            m_next[s] = data[at++];
            m_ranges[s] = new int[3 * data[at++]];
            System.arraycopy(data, at, m_ranges[s], 0, m_ranges[s].length);
            at += m_ranges[s].length;
        }
    }

    /** Returns the number of table words this subtable takes. */
    int words() {
        int n = 1;
        for (int s = 0; s < m_ranges.length; s++)
            n += 3 + m_ranges[s].length;
        return n;
    }

    /** Returns the state reached from state on c, or -1 when there is none. */
    int transition(int state, char c) {
        int[] r = m_ranges[state];
        for (int i = 0; i < r.length; i += 3) {
            if (c >= r[i] && c <= r[i + 1])
                return r[i + 2];
        }
        return -1;
    }

    /** Returns what state accepts: a token number, SKIP or NONE. */
    int token(int state) {
        return m_token[state];
    }

    /** Returns the subtable to go on in after state accepted, or -1 for the same one. */
    int next(int state) {
        return m_next[state];
    }
}
