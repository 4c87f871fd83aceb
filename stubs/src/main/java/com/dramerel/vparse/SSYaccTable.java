/*
 * Stand-in for the lexer/parser runtime's yacc table: the base of candle.fw.util.CSSYaccTable,
 * which decodes the rows and productions. Written from the callers.
 */
package com.dramerel.vparse;

/**
 * A parse table: one row per parser state, and the productions.
 */
public abstract class SSYaccTable {
    /** Symbol number of the end of the input. */
    public static final int EOF = 0;

    /** Returns the row of a parser state. */
    public abstract SSYaccTableRow lookupRow(int row);

    /** Returns a production. */
    public abstract SSYaccTableProd lookupProd(int index);
}
