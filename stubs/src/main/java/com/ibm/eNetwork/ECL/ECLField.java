/*
 * Stand-in for the 3270 host session library (a host and a device: a plain stand-in over an
 * in-memory host): one field of the presentation space.
 */
package com.ibm.eNetwork.ECL;

/**
 * A field: its start position (1-based), length, and whether it is protected (host text) or an
 * input field, and hidden (not displayed).
 */
public class ECLField {
    final ECLPS ps;
    final int start;
    final int length;
    final boolean protect;
    final boolean hidden;

    ECLField(ECLPS ps, int start, int length, boolean protect, boolean hidden) {
        this.ps = ps;
        this.start = start;
        this.length = length;
        this.protect = protect;
        this.hidden = hidden;
    }

    /** Returns the row of the first character. */
    public int GetStartRow() {
        return (start - 1) / ps.cols + 1;
    }

    /** Returns the column of the first character. */
    public int GetStartCol() {
        return (start - 1) % ps.cols + 1;
    }

    /** Returns the number of characters. */
    public int GetLength() {
        return length;
    }

    /**
     * Copies the field's text into the buffer (at most bufLen characters); returns the count.
     */
    public int GetString(char[] buf, int bufLen) {
        synchronized (ps) {
            int n = Math.min(length, bufLen);
            System.arraycopy(ps.text, start - 1, buf, 0, n);
            return n;
        }
    }

    /**
     * Replaces an input field's text (cut or padded with blanks); protected fields are left.
     */
    public void SetString(String s) {
        if (!protect) {
            ps.setField(this, s);
        }
    }

    /** Tells whether the field is host text (not an input field). */
    public boolean isProtected() {
        return protect;
    }

    /** Tells whether the field's text is not displayed (a password). */
    public boolean isHidden() {
        return hidden;
    }

    boolean contains(int pos) {
        return pos >= start && pos < start + length;
    }

    /** Returns the field's text. */
    String text() {
        return new String(ps.text, start - 1, length);
    }
}
