/*
 * Stand-in for the 3270 host session library (a host and a device: a plain stand-in over an
 * in-memory host): the presentation space, the screen of characters and fields with its cursor.
 * Keys sent to it edit the input fields; AID keys (enter, pf1-pf24, pa1-pa3, clear, sysreq) go to
 * the session's host.
 */
package com.ibm.eNetwork.ECL;

import com.ibm.eNetwork.ECL.event.ECLPSEvent;
import com.ibm.eNetwork.ECL.event.ECLPSListener;

import java.util.Arrays;
import java.util.Vector;

/**
 * The screen: rows x cols characters, fields, and a cursor. Positions start at 1 (row 1, col 1)
 * and run row by row.
 */
public class ECLPS {
    final int rows;
    final int cols;
    final char[] text;
    private final ECLSession session;
    private Vector fields = new Vector();
    private int cursor = 1;
    private final Vector listeners = new Vector();

    ECLPS(ECLSession session, int rows, int cols) {
        this.session = session;
        this.rows = rows;
        this.cols = cols;
        text = new char[rows * cols];
        Arrays.fill(text, ' ');
    }

    /** Returns the number of positions. */
    public int GetSize() {
        return text.length;
    }

    /** Returns the number of rows. */
    public int GetSizeRows() {
        return rows;
    }

    /** Returns the number of columns. */
    public int GetSizeCols() {
        return cols;
    }

    /** Returns the cursor position. */
    public synchronized int GetCursorPos() {
        return cursor;
    }

    /** Returns the cursor row. */
    public synchronized int GetCursorRow() {
        return (cursor - 1) / cols + 1;
    }

    /** Returns the cursor column. */
    public synchronized int GetCursorCol() {
        return (cursor - 1) % cols + 1;
    }

    /** Moves the cursor to the position. */
    public void SetCursorPos(int pos) {
        synchronized (this) {
            cursor = Math.max(1, Math.min(pos, text.length));
        }
        changed();
    }

    /** Moves the cursor to the row and column. */
    public void SetCursorPos(int row, int col) {
        SetCursorPos(ConvertRowColToPos(row, col));
    }

    /** Returns the position of the row and column. */
    public int ConvertRowColToPos(int row, int col) {
        return (row - 1) * cols + col;
    }

    /**
     * Copies length characters from the position into the buffer (at most bufLen); returns the
     * count.
     */
    public synchronized int GetString(char[] buf, int bufLen, int pos, int length) {
        int n = Math.max(0, Math.min(Math.min(length, bufLen), text.length - pos + 1));
        System.arraycopy(text, pos - 1, buf, 0, n);
        return n;
    }

    /**
     * Searches the screen forward from the position (dir 1, the one direction offered); returns
     * the position found, or 0.
     */
    public synchronized int SearchString(String s, int pos, int dir) {
        int i = new String(text).indexOf(s, Math.max(0, pos - 1));
        return i + 1;
    }

    /** Returns the fields of the current screen. */
    public synchronized ECLFieldList GetFieldList() {
        return new ECLFieldList(fields);
    }

    /**
     * Types the keys at the cursor: characters, and key names in brackets such as "[tab]" or
     * "[enter]".
     */
    public void SendKeys(String keys) {
        if (!session.IsCommReady()) {
            return;
        }
        boolean typed = false;
        int i = 0;
        while (i < keys.length()) {
            int end = keys.charAt(i) == '[' ? keys.indexOf(']', i) : -1;
            String name = end > 0 ? keys.substring(i + 1, end) : null;
            if (name != null && ECLSession.isAid(name)) {
                if (typed) {
                    changed();
                    typed = false;
                }
                session.aid(name);
                i = end + 1;
            } else if (name != null && edit(name)) {
                typed = true;
                i = end + 1;
            } else {
                typed |= type(keys.charAt(i));
                i++;
            }
        }
        if (typed) {
            changed();
        }
    }

    /** Types the keys at the row and column. */
    public void SendKeys(String keys, int row, int col) {
        SendKeys(keys, ConvertRowColToPos(row, col));
    }

    /** Types the keys at the position. */
    public void SendKeys(String keys, int pos) {
        synchronized (this) {
            cursor = pos;
        }
        SendKeys(keys);
    }

    /** Adds a listener of screen changes (the type is not used). */
    public void RegisterPSEvent(ECLPSListener l, int type) {
        listeners.addElement(l);
    }

    /** Removes a listener of screen changes. */
    public void UnregisterPSEvent(ECLPSListener l, int type) {
        listeners.removeElement(l);
    }

    /** Returns the field holding the position, or null. */
    synchronized ECLField fieldAt(int pos) {
        return GetFieldList().FindField(pos);
    }

    /** Types one character into an input field; returns whether the screen changed. */
    private synchronized boolean type(char c) {
        ECLField f = fieldAt(cursor);
        if (f == null || f.protect) {
            return false;
        }
        text[cursor - 1] = c;
        cursor = cursor + 1 < f.start + f.length ? cursor + 1 : nextInput(cursor, 1);
        return true;
    }

    /** Applies an editing key; returns false for an unknown name. */
    private synchronized boolean edit(String name) {
        ECLField f = fieldAt(cursor);
        switch (name) {
            case "tab":
                cursor = nextInput(cursor, 1);
                break;
            case "backtab":
                cursor = nextInput(f != null && !f.protect && cursor > f.start ? f.start + 1 : cursor, -1);
                break;
            case "home":
                cursor = nextInput(text.length, 1);
                break;
            case "left":
            case "right":
            case "up":
            case "down":
                int step = name.equals("left") ? -1 : name.equals("right") ? 1 : name.equals("up") ? -cols : cols;
                cursor = (cursor - 1 + step + text.length) % text.length + 1;
                break;
            case "backspace":
                if (f != null && !f.protect && cursor > f.start) {
                    cursor--;
                    text[cursor - 1] = ' ';
                }
                break;
            case "delete":
                if (f != null && !f.protect) {
                    int last = f.start + f.length - 1;
                    System.arraycopy(text, cursor, text, cursor - 1, last - cursor);
                    text[last - 1] = ' ';
                }
                break;
            case "eraseeof":
                if (f != null && !f.protect) {
                    Arrays.fill(text, cursor - 1, f.start + f.length - 1, ' ');
                }
                break;
            case "erinp":
                for (int i = 0; i < fields.size(); i++) {
                    ECLField g = (ECLField) fields.elementAt(i);
                    if (!g.protect) {
                        Arrays.fill(text, g.start - 1, g.start - 1 + g.length, ' ');
                    }
                }
                cursor = nextInput(text.length, 1);
                break;
            case "reset":
            case "fieldmark":
                break;
            default:
                return false;
        }
        return true;
    }

    /** Returns the start of the next (dir 1) or previous (dir -1) input field, or pos if none. */
    private int nextInput(int pos, int dir) {
        for (int n = 1; n <= text.length; n++) {
            int p = ((pos - 1 + dir * n) % text.length + text.length) % text.length + 1;
            ECLField f = fieldAt(p);
            if (f != null && !f.protect && f.start == p) {
                return p;
            }
        }
        return pos;
    }

    /** Blanks the screen and drops its fields. */
    synchronized void clear() {
        Arrays.fill(text, ' ');
        fields = new Vector();
        cursor = 1;
    }

    /** Adds a field at the row and column with the text (cut to the length). */
    synchronized ECLField addField(int row, int col, int length, boolean protect, boolean hidden, String s) {
        ECLField f = new ECLField(this, ConvertRowColToPos(row, col), Math.min(length, cols - col + 1), protect, hidden);
        fields.addElement(f);
        write(f, s);
        return f;
    }

    /** Puts the cursor at the start of the first input field. */
    synchronized void home() {
        cursor = nextInput(text.length, 1);
    }

    /** Replaces a field's text and tells the listeners. */
    void setField(ECLField f, String s) {
        synchronized (this) {
            write(f, s);
        }
        changed();
    }

    private void write(ECLField f, String s) {
        for (int i = 0; i < f.length; i++) {
            text[f.start - 1 + i] = i < s.length() ? s.charAt(i) : ' ';
        }
    }

    /** Tells the listeners that the screen changed. */
    void changed() {
        ECLPSEvent e = new ECLPSEvent(this);
        Object[] copy = listeners.toArray();
        for (int i = 0; i < copy.length; i++) {
            ((ECLPSListener) copy[i]).PSNotifyEvent(e);
        }
    }

    /** Tells the listeners that the session stopped. */
    void stopped() {
        Object[] copy = listeners.toArray();
        for (int i = 0; i < copy.length; i++) {
            ((ECLPSListener) copy[i]).PSNotifyStop(this, 0);
        }
    }
}
