/*
 * Runs a terminal-session script on a background thread, either recording commands or playing them
 * back, with screen, key and connection operations left as stubs that return zero or null.
 * record() and play() set the state and then start a thread whose run() dispatches on that state
 * to runRecorder() or runPlayer(). stop() clears active and wakes the recorder, which is waiting
 * on objLock. The recorder gathers command strings in cmdList between the recorderInit() and
 * recorderTerm() hooks and joins them into scriptText. Each state change is broadcast to
 * registered RuntimeListeners through fireStateEvent().
 */
package candle.fw.pres.adapters;

import candle.kjr.trace.Unit;

import java.util.Enumeration;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Vector;

/**
 * Description:  Represents a terminal session script<p>
 *               sub-classed for each mainframe system.
 */

@SuppressWarnings("unchecked")
public class TerminalScript implements Runnable, TerminalInterface {

	// ===[ Interfaces ]============================================
	public interface AIDKeyType {
		int AIDKEYONLY     = 1;
		int DATACURSORAID  = 2;
		int INTERNALONLY   = 3;
	}

	// ===[ Inner Classes ]=========================================
	class AIDKey {
		String extKey;                 // External AID key name
		String intKey;                 // Internal AID key name
		int type;                      // Type | AIDKeyType
		public AIDKey(String xk, String ik, int t) {
			extKey  = xk;
			intKey  = ik;
			type    = t;
		}
		public String toString() {
			// Joins the three fields with commas, so external "PF3", internal "F3" and type 1 give
			// "PF3,F3,1"; a null key name appears as "null".
			return new String(new StringBuffer().append(extKey).append(",").append(intKey).append(",").append(type).toString());
		}
	}


	// ===[ Event Classes ]==============================================
	public static class StateEvent extends EventObject {
		private int state = 0;
		private final TerminalScript owner;

		/**
		 * fireStateEvent passes the script as both owner and source.
		 */
		public StateEvent(TerminalScript t,java.lang.Object src, int state) {
			super(src);
			this.owner = t;
			this.state = state;
		}

		public int getState() {
			return state;
		}

	}

	// ===[ Interfaces ]==================================================
	public interface RuntimeListener extends EventListener {
		void scriptStateEvent(StateEvent se);
		void scriptPromptEvent(StateEvent se);
		void scriptMsgEvent(StateEvent se);
	}

	// ===[ Data members ]===========================================
	static Unit unit = null;

	// Lock Object for sync playback and stop
	Object objLock = new Object();

	// Set by stop() under objLock, cleared by record()
	boolean stopRequested = false;

	public static final int STATE_EMPTY                   = 0;
	public static final int STATE_RECORDING                = 1;
	public static final int STATE_PLAYING                  = 2;
	public static final int STATE_STOPPED                  = 3;

	/**
	 * Moves from EMPTY to RECORDING or PLAYING, then to STOPPED when the runner finishes; run()
	 * reads it to choose a loop, so it must be set before the thread starts.
	 */
	int state = STATE_EMPTY;

	/**
	 * True while the runner thread works; stop() and the end of playback clear it, and
	 * checkAbort() reports the inverse.
	 */
	boolean active = false;

	/**
	 * Timeouts are in milliseconds: 1 second to 5 minutes, default 1 minute.
	 */
	static final int MAX_DEFAULT_TIMEOUT    = 300000; // 5 MiNUTES
	static final int MIN_DEFAULT_TIMEOUT    = 1000;
	static final int DEFAULT_TIMEOUT        = 60000;
	int defaultTimeout                      = DEFAULT_TIMEOUT;
	/**
	 * Per-run timeout, reset from defaultTimeout at the start of each run() and changed by
	 * setDefaultTimeout(Object[]).
	 */
	int currentTimeout                      = DEFAULT_TIMEOUT;

	Thread runThread                   = null;

	String scriptName                  = null;		// Name of the script object
	String scriptText                  = null;		// Text of the script
	String scriptTerminalType          = null;		// Mainframe terminal type

	StringBuffer inpBuff               = new StringBuffer(1024);	// Line input buffer
	Vector cmdList                     = null;		// Recorded commands ( Recorder only )

	public TerminalScript() {
	}

	// ===[ Name of Instance Object ]===============================
	public String getName() {
		return scriptName;
	}
	public void setName(String s) {
		// A null name becomes an empty string, so getName() returns null only before any setName()
		// call.
		if (s == null)  scriptName = new String("");
		else scriptName = s;
	}

	// ===[ Text Object ]==============================================
	public String getText() {
		return scriptText;
	}
	public void setText(String s) {
		scriptText = s;
	}

	// ===[ Usage Method ]==============================================
	public String getScriptTerminalType() {
		return scriptTerminalType;
	}
	public void setScriptTerminalType(String s) {
		// A null type falls back to the 3270 24x80 terminal type.
		if (s == null)  scriptTerminalType = new String("IBM 3270 (24x80)");
		else scriptTerminalType = s;
	}

	// ===[ Default Timeout Method ]====================================
	public int getDefaultTimeout() {
		return defaultTimeout;
	}
	public void setDefaultTimeout(int val) {
		// Out-of-range values are not clamped but revert to 60000: 500 or 400000 give 60000, while
		// 1000 and 300000 are kept.
		if ((val < MIN_DEFAULT_TIMEOUT) || (val > MAX_DEFAULT_TIMEOUT)) {
			defaultTimeout = DEFAULT_TIMEOUT;
		}
		else
			defaultTimeout = val;
	}

	// ===[ State Method ]==============================================
	public int getState() {
		return state;
	}

	// ===[ High-Level Methods ]===========================================
	// Recorder/Player methods
	public void record() {
		state = STATE_RECORDING;
		// Cleared before the thread starts so a stop from an earlier recording does not end this
		// one at once.
		stopRequested = false;

		runThread = new Thread(this);
		runThread.start();
	}

	/**
	 * Does not touch stopRequested, because the player never waits on objLock.
	 */
	public void play() {
			state = STATE_PLAYING;
			runThread = new Thread(this);
			runThread.start();
	}

	public void run() {
			active = true;
			// Timeout changes made during a previous run do not carry over to this one.
			currentTimeout = defaultTimeout;

			if (state == STATE_RECORDING) {
					this.runRecorder();
			}
			else if (state == STATE_PLAYING) {
					this.runPlayer();
			}
	}

	public void stop() {
		// Clearing active makes checkAbort() true for playback code that polls it.
		active = false;

		// Signal thread in wait() to proceed ( break out of wait() )
		synchronized(objLock) {
			// Set under the lock before notify, so a stop that arrives before the recorder reaches
			// wait() is still seen by its while loop.
			stopRequested = true;
			objLock.notify();
		}
	}

	// ===[ Recorder and Player (low-level) methods ]==========================
	public void runRecorder() {

		// Exceptions from setup are swallowed, and the recorder goes on to wait for stop()
		// regardless.
		try {
			fireStateEvent(STATE_RECORDING);

			inpBuff.setLength(0);

			if (cmdList == null)
					cmdList = new Vector();

			cmdList.removeAllElements();

			// Runs after the list is cleared; the setDefaultTimeout line is then added first, for
			// example "setDefaultTimeout(60000);", so playback restores the timeout in force when
			// recording began.
			this.recorderInit();

			// Add Default Timeout method into script:
			cmdList.addElement(new StringBuffer().append("setDefaultTimeout(").append(defaultTimeout).append(");").toString());

		} catch (Exception x) {
		}

		// Wait here until stop() is called
		synchronized(objLock) {
			try {
					// The loop guards against spurious wakeups; an interrupt ends the wait and
					// recording finishes as if stopped.
					while (!stopRequested)
						objLock.wait();
			} catch (InterruptedException e) {}
		}

		// Runs before the commands are joined, so a subclass can still add final commands.
		this.recorderTerm();

		// Fill scriptText with recorded commands
		StringBuffer b = new StringBuffer(2048);
		Enumeration e = cmdList.elements();
		for (; e.hasMoreElements(); ) {
			String s = (String)e.nextElement();
			// Every entry ends with a newline: commands "A" and "B" give "A\nB\n".
			b.append(new StringBuffer().append(s).append("\n").toString());
		}

		scriptText = b.toString();
		state = STATE_STOPPED;

		fireStateEvent(STATE_STOPPED);
	}

	public void recorderInit() {
	}

	public void recorderTerm() {
	}

	public void runPlayer() {
		try {
			// Slight pause
			try {
					// Playback waits one second before announcing PLAYING and evaluating.
					Thread.sleep(1000);
			} catch (Exception x) { }

			fireStateEvent(STATE_PLAYING);
			// A subclass hook; any exception it throws ends playback early, and control still
			// falls through to the STOPPED handling.
			this.evaluate();
		}
		catch (Exception x) {
		}

		// Terminate here - full execution or abort
		active = false;
		state = STATE_STOPPED;

		fireStateEvent(STATE_STOPPED);
	}

	public void evaluate () {
	}

	boolean checkAbort() {
		// Returns true once active has been cleared by stop() or by the end of playback.
		return (active ? false : true);
	}

	public int Show() {
		return 0;
	}

	public int Hide() {
		return 0;
	}

	// ===[ Event Handling Methods ]=========================
	public synchronized void addRuntimeListener(RuntimeListener l) {
		// The list is created on first use and takes duplicates, so a listener added twice
		// receives each event twice.
		if (listeners == null)
			listeners = new java.util.Vector();

		listeners.addElement(l);
	}

	public synchronized void removeRuntimeListener(RuntimeListener l) {
		if (listeners == null)
			return;
		// Vector.removeElement removes only the first matching entry.
		listeners.removeElement(l);
	}

	public void fireStateEvent(int istate) {
		java.util.Vector l;
		synchronized(this) {
			if (listeners == null)
				return;
			// Copied under the lock so listeners can register or unregister during dispatch
			// without changing this round; callbacks then run outside the lock, on the caller's
			// thread.
			l = (java.util.Vector)listeners.clone();
		}

		// One event object is shared by all listeners, and only scriptStateEvent is called.
		StateEvent se = new StateEvent(this, this, istate);

		for (int i = 0; i < l.size(); i++)
			((RuntimeListener)l.elementAt(i)).scriptStateEvent(se);
	}

	private transient java.util.Vector listeners = null;

	// ===[ String Utilities ]==============================
	// Trim control characters from the given string
	// Note: only the beginning and ending ones are removed.
	public String trimNulls(String str) {
		// Drops characters below space, such as NUL or newline, from both ends but keeps spaces:
		// "\0\0AB \n" gives "AB ". The original string is returned when nothing is cut.
		int from = 0;
		int to = str.length();
		char[] val = str.toCharArray();

		while ((from < to) && (val[from] < ' ')) {
			from++;
		}

		while ((from < to) && (val[to-1] < ' ')) {
			to--;
		}

		return ((from > 0) || (to < str.length())) ? str.substring(from,to) : str;
	}

	// Trim trailing blanks only from the given string
	public String trimBlanks(String str) {
		// from stays 0, so only the end is trimmed, including spaces and control characters: "  AB
		// \0" gives "  AB".
		int from = 0;
		int to = str.length();
		char[] val = str.toCharArray();

		while ((from < to) && (val[to-1] <= ' ')) {
			to--;
		}

		return (from > 0 || to < str.length()) ? str.substring(from,to) : str;
	}

	// ===[ Screen Manipulation ]===========================
	// Screen Details
	public int getScreenRows() { return 0; }
	/**
	 * Placeholders that return 0 or null, to be overridden by a terminal-specific subclass.
	 */
	public int getScreenCols() { return 0; }

	// Key Pressing
	public int sendString(java.lang.Object[] a) { return 0; }
	public int sendKey(java.lang.Object[] a) { return 0; }
	public int sendBuffer(java.lang.Object[] a) { return 0; }

	public int getCursor() { return 0; }
	public int getCursorCol() { return 0; }
	public int getCursorRow() { return 0; }

	// Cursor Info
	public int setCursor(java.lang.Object[] a) { return 0; }

	// String Info
	public String getString(java.lang.Object[] a) { return null; }
	public int setString(java.lang.Object[] a) { return 0; }

	// Field Info
	public String getField(java.lang.Object[] a) { return null; }
	public int setField(java.lang.Object[] a) { return 0; }

	// ===[ Searches ]==========================================
	public int findString(java.lang.Object[] a) { return 0; }
	public int WaitForScreen(java.lang.Object[] a) { return 0; }
	public int WaitForString(java.lang.Object[] a) { return 0;}

	// ===[ Points of Entry ]===================================
	public int Disconnect() { return 0 ; }
	public int Connect(java.lang.Object[] a) { return 0 ; }

	// ===[ Timeout ]============================================================
	public int getDefaultTimeout(java.lang.Object[] a) {
		// The argument is ignored; this returns the per-run timeout, not the configured default.
		return currentTimeout;
	}
	public int setDefaultTimeout(java.lang.Object[] a) {
		// Returns the timeout in force before the call. A null argument returns defaultTimeout and
		// changes nothing, an empty array resets to the default, and a non-Number first element
		// leaves the timeout unchanged.
		int returnvalue = currentTimeout;

		if (a == null) {
			returnvalue = defaultTimeout; }
		else if (a.length == 0) {
			currentTimeout = defaultTimeout; }
		else if (a[0] instanceof Number) {
			// Unlike setDefaultTimeout(int), values are clamped: {500} gives 1000, {400000} gives
			// 300000, and {-1} with a default of 60000 gives 60000.
			int i = ((Number)a[0]).intValue();
			if (i == -1) i = defaultTimeout;             // Reset to default
			if (i < MIN_DEFAULT_TIMEOUT) i = MIN_DEFAULT_TIMEOUT;     // 1 second
			if (i > MAX_DEFAULT_TIMEOUT) i = MAX_DEFAULT_TIMEOUT;   // 5 minutes
			currentTimeout = i;
		}

		return returnvalue;
	}

	// ===[ Fontsize ]==========================================================
	public int getFontSize() {
		// Font size is not supported here: the getter always returns 0, and the setter ignores its
		// argument and returns 0.
		return 0;
	}
	public int setFontSize(java.lang.Object[] a) {
		return 0;
	}

}
