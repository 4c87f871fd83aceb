/*
 * Stand-in for the lexer/parser runtime's yacc table header: the five words that open a table
 * in the byte layout that candle.fw.util.CSSYaccTable decodes. Written from the callers.
 */
package com.dramerel.vparse;

/**
 * The header of a yacc table: the table type, the production count, the row count and the byte
 * offsets of the rows and of the productions.
 */
public class SSYaccTableHeader {
    /** The table type. */
    public int type;
    /** The number of productions. */
    public int prodOrLar;
    /** The number of rows, one per parser state. */
    public int numRows;
    /** The byte offset of the first row. */
    public int rowOffset;
    /** The byte offset of the first production. */
    public int prodOffset;

    /** Returns the number of productions. */
    public int numProds() {
        return prodOrLar;
    }
}
