package candle.fw.pres.adapters;

/**
 * The terminal operations that a terminal script calls through its builtins (sendkey, getstring,
 * waitforstring, ...). Each takes the builtin's arguments as given in the script and returns its
 * result: 0 or a position on success, -1 on failure, unless noted.
 */
public interface TerminalInterface {

    /** @return the number of rows of the screen */
    int getScreenRows();

    /** @return the number of columns of the screen */
    int getScreenCols();

    /** Sends text followed by the Enter key. */
    int sendString(Object[] args);

    /** Sends text without an AID key. */
    int sendBuffer(Object[] args);

    /** Sends the named key (ENTER, F1 ... F24, PA1, CLEAR, ...). */
    int sendKey(Object[] args);

    /** Moves the cursor to a row and column, or to a position. */
    int setCursor(Object[] args);

    /** @return the cursor position */
    int getCursor();

    /** @return the cursor column */
    int getCursorCol();

    /** @return the cursor row */
    int getCursorRow();

    /** Types text at the cursor, a position, or a row and column. */
    int setString(Object[] args);

    /** Replaces the text of the field at a position or a row and column. */
    int setField(Object[] args);

    /** @return the text of a length at a position, or at a row and column */
    String getString(Object[] args);

    /** @return the text of the field at a position, or at a row and column */
    String getField(Object[] args);

    /** @return the position of a text on the screen, or -1 */
    int findString(Object[] args);

    /** Waits for the screen to be updated; 0 when it was. */
    int WaitForScreen(Object[] args);

    /** Waits for a text to appear; its position, or -1 on timeout. */
    int WaitForString(Object[] args);

    /** @return the timeout of the waits, in milliseconds */
    int getDefaultTimeout(Object[] args);

    /** Sets the timeout of the waits; returns the previous one. */
    int setDefaultTimeout(Object[] args);

    /** @return the font size of the terminal */
    int getFontSize();

    /** Sets the font size of the terminal; returns the previous one. */
    int setFontSize(Object[] args);

    /** Disconnects from the host. */
    int Disconnect();
}
