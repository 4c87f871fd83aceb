package candle.fw.pres;

/**
 * Shows the progress of a long operation (logon, loading the workplace) to the user, e.g. in a
 * dialog's status line.
 */
public interface StatusReporter {

    /** Reports a status given by a resource id. */
    void reportStatus(ResID status);

    /** Reports a status text. */
    void reportStatus(String status);

    /** Reports a status given by a message number. */
    void reportStatus(int status);
}
