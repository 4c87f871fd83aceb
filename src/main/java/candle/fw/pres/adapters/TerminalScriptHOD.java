package candle.fw.pres.adapters;

import candle.fw.util.FailedOperationException;
import candle.kjr.trace.Unit;

import com.ibm.eNetwork.ECL.ECLErr;
import com.ibm.eNetwork.ECL.ECLField;
import com.ibm.eNetwork.ECL.ECLFieldList;
import com.ibm.eNetwork.ECL.ECLOIA;
import com.ibm.eNetwork.ECL.ECLPS;
import com.ibm.eNetwork.ECL.ECLSession;
import com.ibm.eNetwork.ECL.event.ECLPSEvent;
import com.ibm.eNetwork.ECL.event.ECLPSListener;
import com.ibm.eNetwork.beans.HOD.Session;
import com.ibm.eNetwork.beans.HOD.Terminal;
import com.ibm.eNetwork.beans.HOD.event.OIAEvent;
import com.ibm.eNetwork.beans.HOD.event.OIAListener;
import com.ibm.eNetwork.beans.HOD.event.SendKeyEvent;
import com.ibm.eNetwork.beans.HOD.event.SendKeyListener;

/**
 * Records keyboard events of an IBM Host On-Demand (HOD) 3270 terminal
 * as TerminalScript commands, and plays back scripts on that terminal.
 * <p>
 * Recorded commands include:
 * <p>
 * <br>SendKey
 * <br>SetString
 * <br>SetCursor
 * <br>WaitForScreen
 */

public class TerminalScriptHOD
	extends TerminalScript
	implements TerminalInterface, SendKeyListener, OIAListener, ECLPSListener {
	static Unit unit = null;
	private Terminal _terminal = null;
	private Session _sess = null; // hod session
	private ECLSession _session = null;
	private ECLPS _ps = null;
	private ECLOIA _oia = null;
	private TerminalScriptMonitor _monitor = null;

	/**
	 * Written by the PS event callback, then read and cleared by OIAEvent and WaitForScreen.
	 */
	volatile boolean mPSEvent = false; // we got a PS update event
	boolean mWaitActive = false; // we're in a wait for screen method
	private static final int MAX_WAIT = 300000; // 5 mins

	/**
	 * extKey is the name used in scripts, as in SendKey("ENTER"). intKey is the mnemonic passed to
	 * SendKeys and seen in SendKeyEvent.
	 */
	class AIDKey {
		String extKey;
		String intKey;
		int type;

		public AIDKey(String ext, String iext, int t) {
			extKey = ext;
			intKey = iext;
			type = t;
		}

		public String toString() {
			return new String(extKey + "," + intKey + "," + type);
		}
	}

	/**
	 * Options for AID Type Keys
	 */
	public interface AIDKeyType {
		int AIDKEYONLY = 1; // emit sendKey(..)
		int DATACURSORAID = 2; // emit setString/setCursor and sendKey(..)
		int INTERNALONLY = 3; // no script output, only appended to the input buffer
	};

	/**
	 * Lookups are linear and the first match wins, so names must be unique in both columns.
	 * Matching is exact and case-sensitive.
	 */
	private AIDKey aidKeys[] = {
		new AIDKey("ENTER", "[enter]", AIDKeyType.DATACURSORAID), new AIDKey("F1", "[pf1]", AIDKeyType.DATACURSORAID),
		new AIDKey("F2", "[pf2]", AIDKeyType.DATACURSORAID), new AIDKey("F3", "[pf3]", AIDKeyType.DATACURSORAID),
		new AIDKey("F4", "[pf4]", AIDKeyType.DATACURSORAID), new AIDKey("F5", "[pf5]", AIDKeyType.DATACURSORAID),
		new AIDKey("F6", "[pf6]", AIDKeyType.DATACURSORAID), new AIDKey("F7", "[pf7]", AIDKeyType.DATACURSORAID),
		new AIDKey("F8", "[pf8]", AIDKeyType.DATACURSORAID), new AIDKey("F9", "[pf9]", AIDKeyType.DATACURSORAID),
		new AIDKey("F10", "[pf10]", AIDKeyType.DATACURSORAID), new AIDKey("F11", "[pf11]", AIDKeyType.DATACURSORAID),
		new AIDKey("F12", "[pf12]", AIDKeyType.DATACURSORAID), new AIDKey("F13", "[pf13]", AIDKeyType.DATACURSORAID),
		new AIDKey("F14", "[pf14]", AIDKeyType.DATACURSORAID), new AIDKey("F15", "[pf15]", AIDKeyType.DATACURSORAID),
		new AIDKey("F16", "[pf16]", AIDKeyType.DATACURSORAID), new AIDKey("F17", "[pf17]", AIDKeyType.DATACURSORAID),
		new AIDKey("F18", "[pf18]", AIDKeyType.DATACURSORAID), new AIDKey("F19", "[pf19]", AIDKeyType.DATACURSORAID),
		new AIDKey("F20", "[pf20]", AIDKeyType.DATACURSORAID), new AIDKey("F21", "[pf21]", AIDKeyType.DATACURSORAID),
		new AIDKey("F22", "[pf22]", AIDKeyType.DATACURSORAID), new AIDKey("F23", "[pf23]", AIDKeyType.DATACURSORAID),
		new AIDKey("F24", "[pf24]", AIDKeyType.DATACURSORAID), new AIDKey("PA1", "[pa1]", AIDKeyType.AIDKEYONLY),
		new AIDKey("PA2", "[pa2]", AIDKeyType.AIDKEYONLY), new AIDKey("PA3", "[pa3]", AIDKeyType.AIDKEYONLY),
		new AIDKey("CLEAR", "[clear]", AIDKeyType.AIDKEYONLY), new AIDKey("RESET", "[reset]", AIDKeyType.AIDKEYONLY),
		new AIDKey("SYS_REQ", "[sysreq]", AIDKeyType.AIDKEYONLY), new AIDKey("TAB", "[tab]", AIDKeyType.INTERNALONLY),
		new AIDKey("HOME", "[home]", AIDKeyType.INTERNALONLY),
		new AIDKey("ERASE_EOF", "[eraseeof]", AIDKeyType.INTERNALONLY),
		new AIDKey("ERASE_INPUT", "[erinp]", AIDKeyType.INTERNALONLY),
		new AIDKey("FIELD_MARK", "[fieldmark]", AIDKeyType.INTERNALONLY)
	};

	public TerminalScriptHOD(Terminal terminal, TerminalScriptMonitor monitor) {

		// The session, PS and OIA are fetched once here and reused for the life of this object.
		if (terminal == null || monitor == null)
			throw new NullPointerException();
		_monitor = monitor;
		_terminal = terminal;
		_session = _terminal.getECLSession();
		_ps = _session.GetPS();
		_oia = _session.GetOIA();
	}

	public void recorderInit() {

		// Failures while registering are ignored, so recording may silently get no events.
		try {
			// register for terminal PS events
			_ps.RegisterPSEvent(this, 1);
			// register for GUI stuff
			_terminal.addSendKeyListener(this);
			_terminal.addOIAListener(this);
		}
		catch (Exception e) {
		}
	}

	public void recorderTerm() {

		try {
			// unregister terminal PS events
			_ps.UnregisterPSEvent(this, 1);
			// unregister for GUI stuff
			_terminal.removeSendKeyListener(this);
			_terminal.removeOIAListener(this);

		}
		catch (Exception e) {
		}
	}

	// --------------------------------------------------------------------
	// run the script
	// --------------------------------------------------------------------

	public void evaluate() {

		try {
			// wait up to 120 seconds for the host to become ready; show the terminal if it never does
			if (_session.IsCommStarted()) {

				int tries = 120;
				// Loops until no bit above the low four of the status flags is set, the same
				// input-ready test as in OIAEvent. Each pass sleeps 1 s, so the wait lasts up to
				// about 120 s.
				while (tries-- > 0 && (_oia.GetStatusFlags() & ~15) != 0) {
					try {
						Thread.sleep(1000);
					}
					catch (Exception e) {
					}
				}
				// Because of the post-decrement, tries ends at -1 only when all 120 passes ran
				// out. An early ready state leaves it at 0 or more.
				if (tries < 0)
					_terminal.setVisible(true);
			}

			// register for PS events ...
			_ps.RegisterPSEvent(this, 1);

			// execute the script
			try {
				// If evaluation throws, the method returns here and the terminal is not made
				// visible.
				TerminalScriptYaccClass.evaluate(_monitor, scriptText, false);
			}
			catch (Exception e) {
				_ps.UnregisterPSEvent(this, 1);
				return;
			}

			// show the terminal
			_terminal.setVisible(true);

			// unregister the PS events, just in case...
			_ps.UnregisterPSEvent(this, 1);

		}
		catch (Exception e) {
		}

		return;
	}

	// --------------------------------------------------------------------
	// OIAListener methods
	// --------------------------------------------------------------------

	public void OIAEvent(OIAEvent event) {
		long newState = 0;

		newState = event.getNewState();

		if (_oia == null)
			return;

		// The same input-ready test as the startup wait in evaluate.
		if ((newState & ~0xF) == 0) { // now in input-ready mode
			if (active && state == 1) { // recording
				// the screen was updated: record a wait for it
				if (mPSEvent)
					cmdList.addElement("WaitForScreen();");
			}
			else if (active && state == 2) {
				// ignore updates while recording is stopped.
				if (mPSEvent) {
				}
			}
			// Cleared on every input-ready transition, whatever the state. Each recorded
			// WaitForScreen then stands for one update followed by input-ready, and updates seen
			// while stopped are not carried over.
			mPSEvent = false;

		}
	}

	// --------------------------------------------------------------------
	// PSNotifyXEvent methods
	// --------------------------------------------------------------------

	public void PSNotifyEvent(ECLPSEvent event) {

		// This flag is the only link between PS updates and the OIA handling here. OIAEvent
		// consumes it while recording, and WaitForScreen consumes it during playback.
		mPSEvent = true;
	}

	public void PSNotifyStop(ECLPS et, int tid) {
	}

	public void PSNotifyError(ECLPS et, ECLErr err) {
	}

	// --------------------------------------------------------------------
	// SendKeyListener methods
	// --------------------------------------------------------------------

	public void sendKeys(SendKeyEvent event) {
		if (!active || state != 1)
			return;
		String keys = event.getKeys();
		// Only bracketed keys that match an intKey get special handling. Any other input,
		// bracketed or not, is kept as typed.
		if (keys.startsWith("[")) {
			AIDKey aidKey = findAIDKeyInt(keys);
			if (aidKey != null) {
				recordScreen(aidKey);
				return;
			}
		}
		inpBuff.append(keys);
	}

	// --------------------------------------------------------------------
	// record the script lines for a pressed AID key
	// --------------------------------------------------------------------

	private void recordScreen(AIDKey key) {
		String output = "";
		char screen_data[];
		ECLField field;

		try {
			if (key.type == AIDKeyType.AIDKEYONLY) {
				String cmd = new String("SendKey(\"" + key.extKey + "\");");
				cmdList.addElement(cmd);
				inpBuff.setLength(0);

			}
			else if (key.type == AIDKeyType.DATACURSORAID) {
				// record the contents of every field, then the cursor position
				// and the AID key itself

				screen_data = new char[_ps.GetSize() + 1];
				ECLFieldList fields = _ps.GetFieldList();
				for (field = null, field = fields.GetFirstField(1); field != null; field =
					fields.GetNextField(field, 1)) {
					int row = field.GetStartRow();
					int col = field.GetStartCol();
					// The returned count is the number of chars copied. Empty fields produce no
					// SetString.
					int size = field.GetString(screen_data, screen_data.length);

					if (size > 0) {
						output = String.valueOf(screen_data, 0, size);
						output = trimBlanks(output);
						// For example, text ABC in the field at row 5, col 10 gives
						// SetString("ABC",5,10);.
						output = new String("SetString(" + '"' + output + '"' + "," + row + "," + col + ");");
						cmdList.addElement(output);
					}
				}

				// Fields come first, then the cursor, then the AID key. Playback replays them in
				// that order.
				int row = _ps.GetCursorRow();
				int col = _ps.GetCursorCol();
				output = new String("SetCursor(" + row + "," + col + ");");
				cmdList.addElement(output);
				output = new String("SendKey(\"" + key.extKey + "\");");
				cmdList.addElement(output);
				inpBuff.setLength(0);

			}
			// Other keys are only kept in the input buffer
			else {
				// For example, TAB appends "[tab]". Nothing is written to the script.
				inpBuff.append(key.intKey);
			}
		}
		catch (Exception e) {
		}
	}

	// --------------------------------------------------------------------
	// scripting methods follow
	// --------------------------------------------------------------------

	/**
	 * Wait until the screen has been updated and the terminal
	 * is in input-ready state.
	 * Returns 0 if the screen was updated, 1 otherwise.
	 *
	 * @param time Maximum time in millisec to wait (0 uses the current timeout).
	 */
	public int WaitForScreen(int time) {
		// Stays 1 (not updated) unless an update is seen and the terminal then reaches
		// input-ready.
		int tries = 1;
		int timeout = currentTimeout;

		int i, max;

		// session not ready: stop the script
		if (!_session.IsCommReady()) {
			// The script is marked to stop, but the wait below still runs to its timeout.
			active = false;
		}
		if (time != 0)
			timeout = time;

		// convert timeout to time slice cnts
		max = (timeout / 1000);
		if (max == 0)
			max = 1;

		for (i = 0; i < max; i++) {
			// The abort propagates as an exception. The Object[] overload and WaitForString catch
			// it and return -1.
			if (checkAbort())
				throw new FailedOperationException("Abort requested");
			if (!mPSEvent) {
				try {
					Thread.sleep(1000);
				}
				catch (InterruptedException e) {
				}
			}
			else {
				_oia.GetStatusFlags();
				_oia.WaitForInput(1000);
				if ((_oia.GetStatusFlags() & ~15) == 0) {
					if (mPSEvent) {
						tries = 0;
						// Consumes the update, so the next wait needs a fresh one.
						mPSEvent = false;
						break;
					}
				}
			}
		}

		return tries;
	}

	/**
	 * Returns null if no extKey matches.
	 */
	public AIDKey findAIDKeyExt(String extKey) {
		AIDKey retval = null;
		int size = aidKeys.length;
		for (int i = 0; i < size; i++) {
			if (extKey.equals(aidKeys[i].extKey)) {
				retval = aidKeys[i];
				break;
			}
		}
		return retval;
	}

	/**
	 * Returns null if no intKey matches, so "[PF1]" does not match "[pf1]".
	 */
	public AIDKey findAIDKeyInt(String intKey) {
		AIDKey retval = null;
		int size = aidKeys.length;
		for (int i = 0; i < size; i++) {
			if (intKey.equals(aidKeys[i].intKey)) {
				retval = aidKeys[i];
				break;
			}
		}
		return retval;
	}

	/**
	 * Returns -1 when the session is not ready or the call fails.
	 */
	public int getScreenRows() {
		int retval = -1;
		try {
			if (_session.IsCommReady())
				retval = _ps.GetSizeRows();
		}
		catch (Exception e) {
		}
		return retval;
	}

	public int getScreenCols() {
		int retval = -1;
		try {
			if (_session.IsCommReady())
				retval = _ps.GetSizeCols();
		}
		catch (Exception e) {
		}
		return retval;
	}

	/**
	 * Send a string terminated with Enter key.
	 *
	 * @param args List of input parameters.
	 *        args[0] is the data string to send.
	 */
	public int sendString(Object[] args) {
		String keys = null;
		int retval = -1;

		// Any other number of arguments returns -1 without sending. A value that is neither String
		// nor Number sends only the Enter key.
		if (args.length == 1) {
			keys = "";

			if (args[0] instanceof String) {
				keys = (String) args[0];
			}
			else if (args[0] instanceof Number) {
				keys = ((Number) args[0]).toString();
			}

			try {
				if (_session.IsCommReady()) {
					_ps.SendKeys(keys + "[enter]");
					retval = 0;
				}
				//	we're not ready, return error status
				else {
					active = false;
				}
			}
			catch (Exception e) {
				active = false;
			}
		}
		return retval;
	}

	/**
	 * Sends a sequence of characters but does not send
	 * an AID key.
	 *
	 * @param args List of input parameters.
	 *        args[0] is the data string to send.
	 */
	public int sendBuffer(Object[] args) {
		String keys = null;
		int retval = -1;

		if (args.length == 1) {
			keys = "";

			if (args[0] instanceof String) {
				keys = (String) args[0];
			}
			else if (args[0] instanceof Number) {
				keys = ((Number) args[0]).toString();
			}

			try {
				if (_session.IsCommReady()) {
					_ps.SendKeys(keys);
					retval = 0;
				}
				//	we're not ready, return error status
				else {
					active = false;
				}
			}
			catch (Exception e) {
				active = false;
			}
		}

		return retval;
	}

	public int sendKey(Object[] args) {
		String keyName = null;
		AIDKey aidKey = null;
		int numArgs = args.length;
		int retval = -1;

		try {
			// Returns -1 for no arguments, a non-String or empty name, or a session that is not
			// ready.
			if (numArgs > 0) {
				if (args[0] instanceof String) {
					keyName = (String) args[0];
				}
				else
					keyName = null;

				if (keyName != null && !keyName.equals("")) {
					if (_session.IsCommReady()) {
						aidKey = findAIDKeyExt(keyName);
						// An unknown key name sends nothing but still returns the cursor position.
						if (aidKey != null)
							_ps.SendKeys(aidKey.intKey);
						retval = _ps.GetCursorPos();
					}
					// we're not ready, return error status
					else {
						active = false;
					}
				}
			}
		}
		catch (Exception e) {
		}
		return retval;
	}

	/**
	 * Get the current cursor position.
	 * Returns -1 if an error occurred.
	 */
	public int getCursor() {

		// A session that is not ready yields 0. Only an exception yields -1.
		int retval = 0;

		try {
			if (_session.IsCommReady())
				retval = _ps.GetCursorPos();
		}
		catch (Exception e) {
			retval = -1;
		}

		return retval;
	}

	/**
	 * Get the cursor column.
	 * Returns -1 if an error occurred.
	 */
	public int getCursorCol() {

		int retval = 0;

		try {
			if (_session.IsCommReady())
				retval = _ps.GetCursorCol();
		}
		catch (Exception e) {
			retval = -1;
		}

		return retval;
	}

	/**
	 * Get the cursor row.
	 * Returns -1 if an error occurred.
	 */
	public int getCursorRow() {

		int retval = 0;

		try {
			if (_session.IsCommReady())
				retval = _ps.GetCursorRow();
		}
		catch (Exception e) {
			retval = -1;
		}

		return retval;
	}

	/**
	 * Set the cursor position.
	 * Returns 0 if successful (-1 if an error occurred).
	 *
	 * @param args List of input parameters.
	 *        args[0] is the row and args[1] the column,
	 *        or args[0] alone is the position.
	 */
	public int setCursor(Object[] args) {

		int retval = 0;
		int pos = 0;
		int row = 0;
		int col = 0;

		try {
			// A session that is not ready returns 0 but marks the script to stop.
			if (_session.IsCommReady()) {
				if (args.length == 2 && args[0] instanceof Number && args[1] instanceof Number) {
					row = ((Number) args[0]).intValue();
					col = ((Number) args[1]).intValue();
					_ps.SetCursorPos(row, col);
				}
				else if (args.length == 1 && args[0] instanceof Number) {
					pos = ((Number) args[0]).intValue();
					_ps.SetCursorPos(pos);
				}
				else {
					retval = -1;
				}
			}
			//	we're not ready, stop the script
			else {
				active = false;
			}
		}
		catch (Exception e) {
			retval = -1;
		}

		return retval;
	}

	/**
	 * Get a string from the terminal.
	 * Returns an empty string if an error occurred.
	 *
	 * @param args List of input parameters.
	 *        args[0] is the row, args[1] the column and args[2] the length,
	 *        or args[0] is the position and args[1] the length.
	 */
	public String getString(Object[] args) {
		char data[] = null;
		String retval = new String();
		int row = 0;
		int col = 0;
		int length = 0;
		int pos = 0;

		try {
			int numArgs = args.length;
			if (_session.IsCommReady()) {

				if (numArgs == 3 && args[0] instanceof Number && args[1] instanceof Number && args[2] instanceof Number) {
					row = ((Number) args[0]).intValue();
					col = ((Number) args[1]).intValue();
					length = ((Number) args[2]).intValue();
					pos = _ps.ConvertRowColToPos(row, col);
				}
				else if (numArgs == 2 && args[0] instanceof Number && args[1] instanceof Number) {
					pos = ((Number) args[0]).intValue();
					length = ((Number) args[1]).intValue();
				}
				else {
					return retval;
				}

				// One extra char for the buffer. The result keeps only the first length chars, for
				// example row 2, col 5, length 10 gives 10 chars. A negative length ends in the
				// catch and yields "".
				data = new char[length + 1];

				_ps.GetString(data, data.length, pos, length);
				retval = new String(data, 0, length);
			}
		}

		catch (Exception e) {
			retval = "";
		}

		return retval;
	}

	/**
	 * Send a string to the terminal at the specified row/col.
	 * Returns 0 if successful.
	 *
	 * @param args List of input parameters.
	 *        args[0] is the string to send.
	 *        args[1] is the row (or the position if args[2] is omitted).
	 *        args[2] is the column.
	 */
	public int setString(Object[] args) {
		int retval = 0;
		int pos = 0;
		int row = 0;
		int col = 0;

		// No ready check here. Any exception from SendKeys is reported as -1.
		try {
			int numArgs = args.length;
			if (numArgs == 1 && args[0] instanceof String) {
				_ps.SendKeys((String) args[0]); // inserts the string at the current cursor pos
			}
			else if (numArgs == 3 && args[0] instanceof String && args[1] instanceof Number && args[2] instanceof Number) {
				row = ((Number) args[1]).intValue();
				col = ((Number) args[2]).intValue();
				_ps.SendKeys((String) args[0], row, col);
			}
			else if (numArgs == 2 && args[0] instanceof String && args[1] instanceof Number) {
				pos = ((Number) args[1]).intValue();
				_ps.SendKeys((String) args[0], pos);
			}
			else {
				retval = -1;
			}

		}
		catch (Exception e) {
			retval = -1;
		}

		return retval;
	}

	/**
	 * Get the contents of the field at the specified
	 * row/col.
	 * Returns an empty string if an error occurred.
	 *
	 * @param args List of input parameters.
	 *        args[0] is the row and args[1] the column,
	 *        or args[0] alone is the position.
	 */
	public String getField(Object[] args) {
		String retval = new String();
		int pos = 0;
		int row = 0;
		int col = 0;
		ECLFieldList fields = null;
		ECLField field = null;
		char data[] = null;

		try {
			int numArgs = args.length;
			if (numArgs == 2 && args[0] instanceof Number && args[1] instanceof Number) {
				row = ((Number) args[0]).intValue();
				col = ((Number) args[1]).intValue();
				pos = _ps.ConvertRowColToPos(row, col);
			}
			else if (numArgs == 1 && args[0] instanceof Number) {
				pos = ((Number) args[0]).intValue();
			}

			// Positions are taken as starting at 1. Unmatched arguments leave pos at 0, so "" is
			// returned.
			if (pos > 0) {
				fields = _ps.GetFieldList();
				if (fields != null) {
					field = fields.FindField(pos);
					if (field != null) {
						data = new char[field.GetLength() + 1];
						field.GetString(data, data.length);
						retval = new String(data, 0, field.GetLength());
					}
				}
			}
		}

		catch (Exception e) {
			retval = "";
		}

		return retval;
	}

	/**
	 * Set the contents of the field at the specified
	 * row/col.
	 * Returns 0 if successful.
	 *
	 * @param args List of input parameters.
	 *        args[0] is the data string to send.
	 *        args[1] is the row (or the position if args[2] is omitted).
	 *        args[2] is the column.
	 *        Without args[1] the cursor position is used.
	 */
	public int setField(Object[] args) {
		int retval = 0;
		int pos = 0;
		int row = 0;
		int col = 0;
		ECLFieldList fields = null;
		ECLField field = null;

		try {
			int numArgs = args.length;
			if (numArgs == 3 && args[0] instanceof String && args[1] instanceof Number && args[2] instanceof Number) {
				row = ((Number) args[1]).intValue();
				col = ((Number) args[2]).intValue();
				pos = _ps.ConvertRowColToPos(row, col);
			}
			else if (numArgs == 2 && args[0] instanceof String && args[1] instanceof Number) {
				pos = ((Number) args[1]).intValue();
			}
			else if (numArgs == 1 && args[0] instanceof String) {
				// With only the text given, the field under the cursor is used.
				pos = _ps.GetCursorPos();
			}

			// An argument pattern that does not match leaves pos at 0 and returns -1. A position
			// with no field still returns 0.
			if (pos > 0) {
				fields = _ps.GetFieldList();
				if (fields != null) {
					field = fields.FindField(pos);
					if (field != null) {
						field.SetString((String) args[0]);
					}
				}
			}
			else
				retval = -1;
		}

		catch (Exception e) {
			retval = -1;
		}

		return retval;
	}

	/**
	 * Find a string on the screen.
	 * Returns -1 if not found. Otherwise returns the string
	 * position.
	 *
	 * @param args List of input parameters.
	 *        args[0] is the string to find.
	 *        args[1] is the start row (or the start position if args[2] is omitted).
	 *        args[2] is the start column.
	 */
	public int findString(Object[] args) {
		int retval = -1;
		int pos = 0;
		int row = 0;
		int col = 0;
		String bufFind = "";

		try {
			int numArgs = args.length;
			if (numArgs == 3 && args[0] instanceof String && args[1] instanceof Number && args[2] instanceof Number) {
				row = ((Number) args[1]).intValue();
				col = ((Number) args[2]).intValue();
				pos = _ps.ConvertRowColToPos(row, col);
			}
			else if (numArgs == 2 && args[0] instanceof String && args[1] instanceof Number) {
				pos = ((Number) args[1]).intValue();
			}
			else if (numArgs == 1 && args[0] instanceof String) {
				// Without a start position, the search begins at the first position.
				pos = 1;
			}

			if (pos > 0) {
				bufFind = (String) args[0];
				retval = _ps.SearchString(bufFind, pos, 1);
				// SearchString reports not found as 0, which this method returns as -1.
				if (retval == 0)
					retval = -1;
			}

		}

		catch (Exception e) {
			retval = -1;
		}

		return retval;
	}

	public int WaitForScreen(Object[] args) {
		int timeout = 0;
		int retval = 0;

		try {
			// A missing, non-numeric or non-positive timeout all end up as currentTimeout.
			if (args == null || args.length == 0)
				timeout = currentTimeout;
			else if (args.length > 0 && args[0] instanceof Number) {
				timeout = ((Number) args[0]).intValue();
				if (timeout <= 0)
					timeout = currentTimeout;
			}

			retval = WaitForScreen(timeout);
		}
		catch (Exception e) {
			retval = -1;
		}

		return retval;
	}

	/**
	 * Wait for choosen string.
	 * Returns the string position if successful (-1 if error or timeout)
	 *
	 * @param args List of input parameters.
	 *        args[0] is the string to wait for.
	 *        args[1] is optional, and is the row
	 *        args[2] is optional, and is the col
	 *        args[3] is optional, and is the timeout
	 *                If timeout is not a positive value up to 5 mins or is not
	 *                specified, then use the default timeout.
	 */
	/*
	 * WaitForString( "I am", 3, 10, 60000 )
	 *
	 * wait until "I am" appears at row 3, col 10
	 * or until 60 secs max.
	 */
	public int WaitForString(Object[] args) {

		String keyQuery = null;
		int numArgs = 0;
		int pos = 0;
		int row = 0;
		int col = 0;
		int posref = 1;
		int retval = 0;
		int tries = 0;
		int loops = 0;
		int timeout = getDefaultTimeout();

		try {
			numArgs = args.length;
			if (numArgs >= 1 && args[0] instanceof String)
				keyQuery = (String) args[0];
			else
				retval = -1;

			if (retval != -1 && numArgs >= 2) {
				if (args[1] instanceof Number) {
					row = ((Number) args[1]).intValue();
				}
				else {
					retval = -1;
				}
			}

			if (retval != -1 && numArgs >= 3) {
				if (args[2] instanceof Number) {
					col = ((Number) args[2]).intValue();
					if (row != 0)
						posref = _ps.ConvertRowColToPos(row, col);
				}
				else {
					retval = -1;
				}
			}

			if (retval != -1 && numArgs >= 4) {
				if (args[3] instanceof Number) {
					timeout = ((Number) args[3]).intValue();
					// MAX_WAIT caps the timeout at 300000 ms. Zero, negatives and larger values
					// fall back to the default.
					if (timeout <= 0 || timeout > MAX_WAIT)
						timeout = getDefaultTimeout();
				}
				else {
					retval = -1;
				}
			}

			if (retval != -1) {

				// Reset so that running out of passes, or an abort, returns -1.
				retval = -1;
				// Each pass waits one slice of about a second. For example, 60000 ms gives 60
				// passes and 500 ms gives 1.
				loops = timeout / 1000;
				if (loops == 0)
					loops++; // at least one

				for (tries = 0; tries < loops; tries++) {
					if (checkAbort())
						break;

					// After the first pass, the screen is searched only after WaitForScreen
					// reports an update followed by input-ready. The first pass searches in any
					// case, so text already on the screen when the call starts is found.
					if (WaitForScreen(1000) == 0 || tries == 0) {

						// search the screen starting at the reference position
						pos = _ps.SearchString(keyQuery, posref, 1);

						if (pos > 0) {
							// With no row, a hit anywhere from posref on is returned. With a row
							// and column, the hit must begin exactly at that position.
							if (row == 0) { // no row given means we return the position value
								retval = pos;
								break;
							}
							else if (pos == posref) {
								retval = pos;
								break;
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
			retval = -1;
		}
		return retval;
	}

	/**
	 * Disconnect from the host.
	 * Returns 0 if successful.
	 */
	public int Disconnect() {
		int retval = 0;

		try {
			// When the session is not ready, nothing is done and 0 is returned.
			if (_session != null && _session.IsCommReady()) {
				_terminal.stopCommunication();
			}
		}
		catch (Exception e) {
			retval = -1;
		}

		return retval;
	}

	/**
	 * Not supported by this terminal; always returns 0.
	 *
	 * @param args List of input parameters.
	 *        Ignored.
	 */
	public int Connect(Object[] args) {
		int retval = 0;

		return retval;
	}

	public int getFontSize() {
		return _terminal.getFontSize();
	}

	/*
	 * Returns the font size in effect before the call.
	 */

	public int setFontSize(Object[] args) {

		int retval = _terminal.getFontSize();
		int points = retval;

		// Sizes below 1 and a missing or non-numeric argument leave the font unchanged. Failures
		// of setFontSize are ignored.
		if (args.length >= 1 && args[0] instanceof Number) {
			points = ((Number) args[0]).intValue();
			if (points >= 1)
				try {
					_terminal.setFontSize(points);
				}
				catch (Exception e) {
				}
		}
		return retval;
	}
}
