package candle.fw.pres.adapters;

import java.awt.Container;

/**
 * What runs a terminal script: it gives the script its terminal, its symbols and the window its
 * dialogs belong to, shows or hides the terminal, and tells the script to stop.
 */
public interface TerminalScriptMonitor {

    /** @return true once the script has been told to stop */
    boolean checkAbort();

    /** @return the container that the script's prompts and messages belong to, or null */
    Container contentPane();

    /**
     * @param symbol a symbol name, as given to the getproperty builtin
     * @return the symbol's value, or null
     */
    Object getSymbolValue(String symbol);

    /** Hides the terminal while the script runs. */
    void hide();

    /** Shows the terminal. */
    void show();

    /** @return the terminal that the script drives */
    TerminalInterface getTerminalAdapter();
}
