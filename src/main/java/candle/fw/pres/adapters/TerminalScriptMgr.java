package candle.fw.pres.adapters;

import java.util.Enumeration;

/**
 * Keeps the named terminal scripts of the active terminal type, runs and records them, and names
 * the script that runs once a session connects.
 */
public interface TerminalScriptMgr {

    /** @return the terminal type whose scripts are listed */
    String getActiveTerminalType();

    /** @return the name of the startup script, "" when there is none */
    String getStartupScript();

    /** Sets the name of the startup script ("" for none). */
    void setStartupScript(String name);

    /** @return the names of the scripts */
    Enumeration scripts();

    /** @return the script of the name, or null */
    TerminalScript getScript(String name);

    /** Stores a script under its name, replacing one of the same name. */
    void putScript(TerminalScript script);

    /** Removes the script of the name. */
    void removeScript(String name);

    /** Adds a listener of the state of the running or recording script. */
    void addScriptListener(TerminalScript.RuntimeListener listener);

    /** Removes a listener of the script state. */
    void removeScriptListener(TerminalScript.RuntimeListener listener);

    /** Runs the script of the name; false when it can't be started. */
    boolean startPlayer(String name);

    /** Stops the running script. */
    void stopPlayer();

    /** @return true while a script runs */
    boolean isPlayerActive();

    /**
     * Records the keys typed on the terminal into a script of the name.
     *
     * @param name the script name
     * @param timeout the default timeout of the recorded waits, in milliseconds
     * @return false when the recorder can't be started
     */
    boolean startRecorder(String name, int timeout);

    /** Stops recording and stores the script; false when nothing was recorded. */
    boolean stopRecorder();

    /** @return true while recording */
    boolean isRecorderActive();
}
