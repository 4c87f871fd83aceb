/*
 * Stand-in for the lexer/parser runtime's yacc table production: the left side and the length
 * of one grammar production. Written from the callers.
 */
package com.dramerel.vparse;

/**
 * One production of a yacc table.
 */
public class SSYaccTableProd {
    private final int m_leftside;
    private final int m_size;

    /**
     * @param leftside the symbol number of the production's left side
     * @param size the number of symbols on its right side
     */
    public SSYaccTableProd(int leftside, int size) {
        m_leftside = leftside;
        m_size = size;
    }

    /** Returns the symbol number of the left side. */
    public int leftside() {
        return m_leftside;
    }

    /** Returns the number of symbols on the right side. */
    public int size() {
        return m_size;
    }
}
