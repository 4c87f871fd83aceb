/*
 * Wraps an embedded HTML browser engine (a StormBase subclass) as a presentation adapter: it
 * builds a panel, resolves a home URL from the adapter state, and renders URLs or HTML text into a
 * viewport. Tool bars with back, forward, stop, reload, home and print buttons, plus an optional
 * location field, send commands to actionPerformed. Browser property events pass through
 * BrowserPropertyChangeListener, which updates the location field, the stored location and the
 * history buttons, then republishes each event as an adapter property. The viewportId field is
 * shared by every tool bar, window and listener, so each handler sets it before acting. initialize
 * must run before tool bars are built or content is loaded, because it creates basePane and the
 * browser callbacks.
 */
package candle.fw.pres.adapters;

import candle.fw.FW_Utility;
import candle.fw.FW_i18n;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertyElement;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionAdapterListener;
import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ResImage;
import candle.fw.pres.ResString;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.Workspace;
import candle.fw.pres.dialogs.AuthenticationDialog;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPAppContextMgr;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.help.HelpManager;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import ice.net.Authentication;
import ice.net.AuthenticationEvent;
import ice.net.AuthenticationListener;
import ice.net.AuthenticationManager;
import ice.net.HttpURLConnection;
import ice.net.URLNotFoundException;
import ice.pilots.html4.ThePilot;
import ice.storm.CallbackAdapter;
import ice.storm.ContentLoader;
import ice.storm.HistoryManager;
import ice.storm.Pilot;
import ice.storm.StormBase;
import ice.storm.StormPrinter;
import ice.storm.Viewport;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringBufferInputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class BrowserAdapter extends PresentationAdapter implements
		ActionAdapterListener, AuthenticationListener {

	
	static{
		// Runs once when the class loads, before any BrowserStormBase is constructed, so the
		// system property is already set when the first browser is built.
		System.getProperties().put("ice.pilots.html4.swing.heavy","true");
	}
	static Unit unit = null;

	/**
	 * Resolved once at class load through HelpManager.idToURL; the no-argument constructor uses
	 * it, and resolveHomeURL falls back to defaultHomeURL.
	 */
	static final String DEFAULT_HOME_URL = HelpManager
			.idToURL("kfw.menu.productinfo");
	/**
	 * Schemes that doesProtocolExist accepts as the text before the first colon, compared
	 * case-insensitively.
	 */
	static final String[] WellKnownProtocols = { "http", "file", "https",
			"ftp", "mailto", "gopher", "telnet" };

	static final String DEFAULT_PROTOCOL = "http://";
	static final String FILE_PROTOCOL = "file:";

	/**
	 * Property names compared with PropertyChangeEvent names in
	 * BrowserPropertyChangeListener.propertyChange; every event is also republished under its own
	 * name through putProperty.
	 */
	public static String CONTENT_LOADING = "contentLoading";
	public static String CONTENT_RENDERING = "contentRendering";
	public static String STATUS_UPDATED = "statusLine";
	public static String TITLE_CHANGED = "title";
	public static String LOCATION_CHANGED = "location";
	public static String PILOT_LOADING = "pilotLoading";
	public static String OUTSTANDING_IMAGES = "outstandingImages";
	public static String HISTORY_CHANGED = "history";

	/**
	 * HTML fragments passed to renderText on load errors; the two fragments below also get the
	 * exception message appended.
	 */
	public static String PAGE_NOT_FOUND = "<BODY BGCOLOR='#FFFFEB'>"
			+ KfwBundle.getBundle().getString("KFWq0006") + ".";

	public static String UNKNOWN_HOST = "<BODY BGCOLOR='#FFFFEB'>"
			+ KfwBundle.getBundle().getString("KFWq0007");

	public static String URL_NOT_FOUND = "<BODY BGCOLOR='#FFFFEB'>"
			+ KfwBundle.getBundle().getString("KFWq0008");

	
	/**
	 * The same size is used both to build AuthenticationDialog and to centre it over basePane.
	 */
	static Dimension AuthDialogSize = new Dimension(225, 183);
	
	/**
	 * Created in the constructor so it exists before initialize sets its callbacks; cleanup sets
	 * it to null.
	 */
	private BrowserStormBase browser;
	/**
	 * Cached lazily by getRenderer for whichever viewport is current at the first successful
	 * lookup; only cleanup clears it.
	 */
	private Pilot renderer;
	/**
	 * Root panel returned by getComponent; BrowserCallback hands it out as the container for the
	 * first top-level viewport.
	 */
	private BrowserPanel basePane;
	/**
	 * Resolved from the state by initialize and updateStateFromComponent, and overridden by
	 * setHome; goHome and getCurrentLocation fall back to it.
	 */
	private String startingHomeURL;
	private String defaultHomeURL;
	/**
	 * Set after the first "begin" rendering event attaches mouseListener under basePane, so that
	 * recursive attach runs only once.
	 */
	private boolean mouseListenersAttached = false;
	/**
	 * Set by updateComponentFromModel; isModelRequestSupported returns true only until then.
	 */
	private boolean isAdapterInitialized = false;
	/**
	 * Viewport targeted by navigation, history and printing. It starts as "candle" until
	 * BrowserCallback records the id of the first real viewport.
	 */
	private String viewportId = "candle";
	/**
	 * Computed once at class load; null when the client resource base is not available, and then
	 * relative URLs are loaded without a prefix.
	 */
	public static String RELATIVE_URL_BASE = getRelativeURLBase();
	private StormPrinter stormPrinter;
	/**
	 * The tool bar container built most recently; actionPerformed and the listeners swap their own
	 * tool bar adapter into it before acting.
	 */
	private ToolBarContainer toolBarContainer;
	/**
	 * Title from the last TITLE_CHANGED event; BrowserFrame uses it as the title of pop-up
	 * windows.
	 */
	private String title;
	private BrowserAdapter browserAdapter = this;	
	
	/**
	 * Ids given to each ActionAdapter by ToolBarContainer and dispatched in actionPerformed; any
	 * other id goes to the superclass.
	 */
	public interface Action {
		public static final int BACKWARD = 6000;
		public static final int FORWARD = 6005;
		public static final int STOP = 6010;
		public static final int RELOAD = 6015;
		public static final int HOME = 6020;
		public static final int PRINT = 6025;
	} 
	
	public BrowserAdapter() {
		this(DEFAULT_HOME_URL);
	}

	/**
	 * Only the browser is built here; getComponent returns null until initialize creates the
	 * panel.
	 */
	public BrowserAdapter(String initialHomeURL) {
		String name = null;
		browser = new BrowserStormBase(this);
		browser.setComponentToolkitName("swing");
		this.defaultHomeURL = initialHomeURL;
	}

	public Object initialize(MutablePBased state)
			throws InvalidObjException {

		String methodName = null;
		if (state != null)
			super.initialize(state);
		// The callbacks are set here, not in the constructor, because BrowserCallback hands out
		// basePane, which only exists from this point.
		basePane = new BrowserPanel(this, new BorderLayout());
		basePane.setBorder(BorderFactory.createLoweredBevelBorder());
		browser.setViewportCallback(new BrowserCallback(this));
		browser.setScripterCallback(new BrowserScripterCallback(this));
		// The element under "-5300" is also overwritten with each new URL on LOCATION_CHANGED, so
		// after browsing it holds the last visited location as well as the home.
		PropertyElement home = (PropertyElement) getState().getPropertyElement(
				"-5300");

		startingHomeURL = resolveHomeURL(home);
		return this;
	}

	public Object getComponent() {

		return basePane;
	}

	public String getDefaultHome() {

		return defaultHomeURL;
	}
	
	public void setDefaultHomeURL(String sHomeURL){
		
		defaultHomeURL = sHomeURL;
	}

	public void updateComponentFromState() {
		String methodName = null;
		String sReq[] = (String[]) getState()
				.getProperty("-4009");
		// When "-4009" is present, content comes from updateComponentFromModel instead; an empty
		// resolved home loads nothing.
		if (sReq == null) { // this is a startup situation					
			PropertyElement home = (PropertyElement) getState()
					.getPropertyElement("-5300");
			String hostName = resolveHomeURL(home);
			if (hostName.length() > 0) {
				browser.renderContent(hostName, null, getCurrentViewportId());	
			}
		}
	}

	public void updateStateFromComponent() {
		String methodName = null;
		PropertyElement home = (PropertyElement) getState().getPropertyElement(
				"-5300");
		startingHomeURL = resolveHomeURL(home);
	}

	public void updateComponentFromModel(PBasedModel model) {
		String methodName = null;
		MutablePBased browserState = getState();
		if (browserState != null && model != null) {
			String hnp[] = (String[]) browserState
					.getProperty("-4009");
			if (hnp != null && hnp.length > 0) {
				String host = null;

				for (int i = 0; i < hnp.length; i++) {
					host = (String) model.getProperty(hnp[i]);
					if (host != null) {
						try {
							// The resolved expression replaces the raw value only when it is
							// non-blank; any exception keeps the raw value.
							String val = resolveExpression(host);
							if (val.trim().length() > 0)
								host = val;
						} catch (Exception e) {
						}
					}
				}
				if (host != null && host.trim().length() > 0) {
					// A value with a known scheme is loaded as a URL; anything else is rendered
					// directly as HTML text.
					if (doesProtocolExist(host.trim())) {
						browser.renderContent(host, null, getCurrentViewportId());
					} else {
						renderText(host);
					}

				} else {
					//
					// if no expression resolution available, load the default
					// URL
					//
					String url = (String) getState().getProperty(
							"-5310");
					// The fallback in "-5310" is an id converted by HelpManager.idToURL; if the
					// property is absent, null is passed to renderContent.
					if (url != null) {
						url = HelpManager.idToURL(url);
					}
					browser.renderContent(url, null, getCurrentViewportId());
				}
			}
		}
		// Set even when the state or model is null, so isModelRequestSupported returns false after
		// the first call.
		isAdapterInitialized = true;
	}

	/**
	 * Create and return a tool bar adapter for this Browser.
	 * 
	 */
	public ToolBarAdapter buildToolBar() {

		String methodName = null;
					
		// Passing true adds the location field, and the container constructor navigates to the
		// home URL at once; syncHistory then sets the back and forward buttons for the current
		// viewport.
		toolBarContainer = new ToolBarContainer(this, true);
		syncHistory();
		return (toolBarContainer.getToolBar());
	}

	/**
	 * Create a mini tool bar with back, forward, stop, reload, home and print
	 * buttons for the browser, without a location bar.
	 * 
	 */
	public ToolBarAdapter buildMiniToolBar() {

		String methodName = null;
					
		// No location field and no initial navigation; BrowserFrame uses this for pop-up windows
		// that request a tool bar.
		toolBarContainer = new ToolBarContainer(this);
		syncHistory();
		return (toolBarContainer.getToolBar());
	}

	public void actionPerformed(ActionAdapterEvent ae) {

		String methodName = null;
		
		try {
			// The source is the ToolBarContainer stored on each button through setObject, whose
			// name is a viewport id, so the command acts on that tool bar's viewport. A source of
			// another type throws ClassCastException, which is ignored, and the current viewport
			// stays as it was.
			ToolBarContainer toolBar = (ToolBarContainer) ae.getObjSource();
			setCurrentViewportId(toolBar.getName());
			toolBarContainer.setToolBarAdapter(toolBar.getToolBar());

		} catch (Exception ex) {
			
		}
		switch (ae.getAction()) {
		case BrowserAdapter.Action.BACKWARD:
			browser.getHistoryManager().goBack(getCurrentViewportId());
			syncHistory();
			break;

		case BrowserAdapter.Action.FORWARD:
			browser.getHistoryManager().goForward(getCurrentViewportId());
			syncHistory();
			break;
			
		case BrowserAdapter.Action.STOP:
			((AbstractAction) ae.getSource()).setEnabled(false);
			browser.stopLoading(getCurrentViewportId());
			((AbstractAction) ae.getSource()).setEnabled(true);
			break;

		case BrowserAdapter.Action.RELOAD:
			((AbstractAction) ae.getSource()).setEnabled(false);
			browser.getHistoryManager().reload(getCurrentViewportId());
			syncHistory();
			((AbstractAction) ae.getSource()).setEnabled(true);
			break;
			
		case BrowserAdapter.Action.HOME:			
			((AbstractAction) ae.getSource()).setEnabled(false);
			goHome();
			syncHistory();
			((AbstractAction) ae.getSource()).setEnabled(true);
			break;
			
		case BrowserAdapter.Action.PRINT:		
			// Printing leaves history unchanged, so no syncHistory follows.
			BrowserPrint.browserPrint(browser, getCurrentViewportId());
			break;	
			
		default:			
			super.actionPerformed(ae);
		}
	}

	public void registerComponentListeners() {

		String methodName = null;
		// Registering here lets onAuthenticationEvent answer credential requests;
		// deregisterComponentListeners removes the same listener from the same global manager.
		AuthenticationManager authMgr = HttpURLConnection.getGlobalAuthenticationManager();

		if (authMgr != null) {
			authMgr.addAuthenticationListener(this);
		}
		super.registerComponentListeners();
	}

	public void deregisterComponentListeners() {
		String methodName = null;
					
		AuthenticationManager authMgr = HttpURLConnection
				.getGlobalAuthenticationManager();

		if (authMgr != null) {
			authMgr.removeAuthenticationListener(this);
		}
		// Detaches mouseListener from every component under basePane, where the first rendering
		// event attached it.
		removeEmbeddedMouseListeners(mouseListener, basePane);
		super.deregisterComponentListeners();
	}

	public String getCurrentViewportId() {
		return viewportId;
	}

	public void setCurrentViewportId(String id) {

		this.viewportId = id;
	}
	
	/**
	 * Prefers the history manager's location for the current viewport, then the trimmed location
	 * field text, then startingHomeURL; a field holding only spaces trims to "" and yields
	 * startingHomeURL.
	 */
	public String getCurrentLocation() {
		String methodName = null;
					
		String loc = null;
		String trimmedLocation = null;
		try {
			loc = browser.getHistoryManager().getCurrentLocation(getCurrentViewportId());
		} catch (Exception ex) {

		}
		if (loc != null)
			trimmedLocation = loc;
		else if (toolBarContainer.getLocationBar() != null)
			trimmedLocation = toolBarContainer.getLocationBar().getText().trim();
		if (trimmedLocation == null || trimmedLocation.length() == 0)
			trimmedLocation = startingHomeURL;
		return trimmedLocation;
	}

	public void setWindowTitle(String t) {

		this.title = t;
	}
	public String getWindowTitle() {

		return title;
	}
	
	/**
	 * True only until updateComponentFromModel has run once.
	 */
	public boolean isModelRequestSupported() {
		String methodName = null;
		if (!isAdapterInitialized)
			return true;
		else
			return false;
	}
	
	public void cleanup() {
		String methodName = null;		
		super.cleanup();
		// The tool bar's cleanup removes its property listener from the browser, so it runs
		// before the browser is dropped; a page that finishes loading later then tells no one.
		if (toolBarContainer != null) {
			toolBarContainer.cleanup();
			toolBarContainer = null;
		}
		// BrowserFrame.windowClosing checks browser for null, so pop-ups closed after this skip
		// closeViewport.
		if (browser != null) {
			browser = null;			
			renderer = null;
		}
		basePane = null;
		defaultHomeURL = null;
		startingHomeURL = null;
		defaultHomeURL = null;
		viewportId = null;
		title = null;
	}
	
	/**
	 * Recurses into every child that is a Container, which covers nested Swing components; the
	 * listener goes on the children, not on the container passed in. AWT keeps duplicate listener
	 * registrations, which is why the caller guards this with mouseListenersAttached.
	 */
	protected void addEmbeddedMouseListeners(MouseListener listener, Container container) {
		String methodName = null;
		Component[] clist = container.getComponents();		
		for (int i = 0; i < clist.length; i++) {
			Component c = clist[i];
			c.addMouseListener(listener);
			if (c instanceof Container) {
				addEmbeddedMouseListeners(listener, (Container) c);
			}
		}
	}

	protected void removeEmbeddedMouseListeners(MouseListener listener, Container container) {
		String methodName = null;
		// Null arguments return at once; otherwise this walks the same tree as
		// addEmbeddedMouseListeners.
		if (container == null || listener == null)
			return;
		Component[] clist = container.getComponents();
		for (int i = 0; i < clist.length; i++) {
			Component c = clist[i];
			c.removeMouseListener(listener);
			if (c instanceof Container) {
				removeEmbeddedMouseListeners(listener, (Container) c);
			}
		}
	}	
	
	/**
	 * Reads toolBarContainer without a null check, so it expects buildToolBar or buildMiniToolBar
	 * to have run; it sets each button from canGoBack or canGoForward for the current viewport and
	 * then repaints.
	 */
	protected void syncHistory() {
		
		String methodName = null;
		if(browser != null){
			HistoryManager hmgr = browser.getHistoryManager();
			if(hmgr != null){				
				if (toolBarContainer.getBackButton() != null) {
					if (hmgr.canGoBack(getCurrentViewportId()))
						toolBarContainer.getBackButton().setEnabled(true);
					else
						toolBarContainer .getBackButton().setEnabled(false);
				}
				if (toolBarContainer.getForwardButton() != null) {
					if (hmgr.canGoForward(getCurrentViewportId()))
						toolBarContainer.getForwardButton().setEnabled(true);
					else
						toolBarContainer.getForwardButton().setEnabled(false);
				}				
			}
			forceRepaint();			
		}
	}	
	
	protected Pilot getRenderer() {

		String methodName = null;
					
		// The pilot found for the current viewport stays cached after viewportId changes; when no
		// viewport has that name yet it returns null, and a later call tries again.
		if (renderer == null) {
			Viewport view = browser.findViewportByName(getCurrentViewportId());
			if (view != null)
				renderer = view.getPilot();
		}
		return renderer;

	}

	public void forceRepaint() {
		String methodName = null;
					
		if (this != null)
			repaintComponent();
	}

	public void goHome() {
		String methodName = null;
		String homeURL = this.startingHomeURL;
		// The state is resolved again only when startingHomeURL is null, for example after
		// setHome(null).
		if (homeURL == null) {
			PropertyElement home = (PropertyElement) getState()
					.getPropertyElement("-5300");
			homeURL = resolveHomeURL(home);
		}

		browser.renderContent(homeURL, null, getCurrentViewportId());

	}

	public void setHome(String homeURL) {

		this.startingHomeURL = homeURL;
	}

	public void gotoLocation(String location) {

		String methodName = null;		
		// A location that is blank after trimming is ignored, while null renders the not-found
		// page.
		if (location != null) {
			String renderPath = location.trim();
			if (renderPath.length() > 0) {
				browser.renderContent(renderPath, null, getCurrentViewportId());
			}
		} else
			renderText(PAGE_NOT_FOUND);
	}

	/**
	 * Returns the client resource base URL as a string, or null if it is not
	 * available
	 * 
	 * @return the resource base URL or null if not available
	 */
	public static String getRelativeURLBase() {
		String methodName = null;
		String url = null;
		// Any exception from CNPClientMgr is ignored and null is returned.
		try {
			URL base = CNPClientMgr.getResourceBaseURL(false);
			if (base != null) {
				url = base.toString();
			}

		} catch (Exception ex) {
		}
		return url;
	}

	public void loadRelativeURL(String relativeURL) {
		String methodName = null;
		String url = relativeURL;
		if (url != null) {
			if (url.startsWith(DEFAULT_PROTOCOL)) {
				url = url.substring(DEFAULT_PROTOCOL.length());
			}
		}
		if (RELATIVE_URL_BASE != null) {
			url = RELATIVE_URL_BASE + url;
		}
		browser.renderContent(url, null, getCurrentViewportId());

	}

	public void renderText(String text) {
		
		String methodName = null;
		if (text != null) {
			// StringBufferInputStream keeps only the low eight bits of each char, and the text is
			// passed through FW_i18n.s2Ascii before it is wrapped; the content type is fixed to
			// text/html, and null text does nothing.
			StringBufferInputStream is = new StringBufferInputStream(FW_i18n.s2Ascii(text));
			ContentLoader cl = new ContentLoader(null, is, "text/html");
			browser.renderContent(cl, getCurrentViewportId());
		}
	}

	/**
	 * Handle authentication
	 */
	public void onAuthenticationEvent(AuthenticationEvent ae) {

		String methodName = null;

		Authentication auth = ae.getAuthentication();
		if (auth != null) {
			String userName = CNPGlobalAppContext
					.getProperty("cnp.http.proxy.user");
			String password = CNPGlobalAppContext
					.getProperty("cnp.http.proxy.password");
			if (userName != null && userName.trim().length() > 0) {
				
				auth.setUserName(userName);
				auth.setPassword(password);
				return; // use the configured proxy credentials
			}
			Container dialog = null;
			try {
				// If the class lookup throws, dialog stays null and the prompt path continues.
				dialog = SwingUtilities.getAncestorOfClass(Class
						.forName("java.awt.Dialog"), basePane);
			} catch (Exception ce) {
				
			}
			if (dialog != null) { // no authentication prompt when hosted in a dialog
									
				auth.setGiveUp(true);
				return;
			}
			// this is not proxy authentication, so prompt user for a user name
			// and password
			if (toolBarContainer == null
					|| toolBarContainer.getLocationBar() == null
					|| auth.getLocation().trim().equals(
							toolBarContainer.getLocationBar().getText().trim())) {
				Bundle b = KfwBundle.getBundle();
				String realm = auth.getRealm();

				String msg = b.getString("Kfwau0002");
				String parts[] = new String[1];
				// The realm, or a bundle fallback when it is null, fills the first placeholder of
				// the message pattern.
				if (realm != null) {
					parts[0] = realm;
				} else {
					parts[0] = b.getString("Kfwau0003");
				}
				msg = MessageFormat.format(msg, parts);

				// The centred origin is computed in basePane coordinates and then converted to the
				// frame's; with no frame, parentOrigin stays null.
				Point d = FW_Utility.getCenteredDialogOrigin(basePane
						.getSize(), AuthDialogSize);
				Point parentOrigin = null;

				Frame parentFrame = WindowAdapter.getFrame(basePane);
				if (parentFrame != null) {
					parentOrigin = SwingUtilities.convertPoint(basePane, d,
							parentFrame);
				}

				AuthenticationDialog authDlg = new AuthenticationDialog(
						parentFrame, msg, AuthDialogSize, parentOrigin);

				authDlg.renderComponent();

				// Cancel makes the request give up; otherwise the values the dialog stores under
				// "-1022" and "-12100" become the credentials.
				if (!authDlg.wasDialogCanceled()) {
					
					userName = (String) authDlg
							.getData("-1022");
					password = (String) authDlg
							.getData("-12100");
					auth.setUserName(userName);
					auth.setPassword(password);
				} else {
					auth.setGiveUp(true);
				}
				// end() runs on both the cancel and the accept path.
				authDlg.end();
			}
		}
	}
	
	private MouseListener getMouseListener() {
		return mouseListener;

	}

	private String resolveHomeURL(PropertyElement value) {
		String methodName = null;
		String hr = null;
		if (value != null) {
			String data = (String) value.getValue();
			if (doesProtocolExist(data)) {
				value.removeAttribute(8);
				hr = data;
				if (RELATIVE_URL_BASE != null) {
					if (hr.startsWith(RELATIVE_URL_BASE)) {
						hr = hr.substring(RELATIVE_URL_BASE.length());
					}
				}
			} else if (value
					.hasAttribute(8)) {
				hr = HelpManager.idToURL(data);
			} else {
				hr = defaultHomeURL;
			}
		} else {
			hr = defaultHomeURL;
		}

		return hr;
	}

	private static boolean doesProtocolExist(String var) {

		boolean bOk = false;
		int pos = var.indexOf(':');
		if (pos > -1) {
			for (int i = 0; i < WellKnownProtocols.length; i++) {
				if (pos == WellKnownProtocols[i].length()
						&& var.regionMatches(true, 0, WellKnownProtocols[i], 0, pos)) {
					bOk = true;
					break;
				}
			}
		}
		return bOk;
	}

	/**
	 * Parses var as a URL and resolves its host name with InetAddress.getByName, which can block
	 * on a network lookup; a malformed URL or any failed lookup gives false.
	 */
	public static boolean doesHostExist(String var) {
		String methodName = null;
					
		boolean bOk = true;
		try {

			// try to resolve the host name

			InetAddress h = InetAddress.getByName((new URL(var)).getHost());

		} catch (UnknownHostException u) {
						
			bOk = false;
		} catch (Exception e) {

			bOk = false;
		}
		return bOk;

	}
	
	/**
	 * The panel serves as the identity of a tool bar: its name is the viewport id at construction,
	 * and every button carries it through setObject so actionPerformed can switch to that
	 * viewport.
	 */
	static class ToolBarContainer extends JPanel {
		
		ToolBarAdapter toolBar;
		ActionAdapter backButton, forwardButton, stopButton, reloadButton, homeButton,
				printButton;
		JTextField location;
		ActionListener actionListener;
		MouseListener rightHandler;
		BrowserPropertyChangeListener pl;
		
		private final BrowserAdapter owner;

		public ToolBarContainer(final BrowserAdapter _owner) {

			this(_owner, false);
		}

		public ToolBarContainer(final BrowserAdapter _owner, boolean doLocationBar) {
			this.owner = _owner;

			CNPAppContext appContext = owner.getAppContext();
			if(appContext == null)
				appContext = CNPAppContextMgr.getSafeAppContext();

			// A snapshot of the owner's viewportId at construction; later changes to viewportId do
			// not rename the container.
			setName(owner.getCurrentViewportId()); //for toolbar sync			

			toolBar = new ToolBarAdapter(appContext);
			if (backButton == null) {
				backButton = new ActionAdapter(owner, BrowserAdapter.Action.BACKWARD, ResString
						.getString("BACK_ARROW"), new ImageIcon(ResImage
						.getImage("BACK_ARROW_ICON_S"))); 
			}
			
			// set the toolbar container as the object for the action adapter so that
			// actionPerformed can retrieve the corresponding toolbar container
			backButton.setObject(this);
			toolBar.addAction(backButton);

			if (forwardButton == null) {
				forwardButton = new ActionAdapter(owner, BrowserAdapter.Action.FORWARD, ResString
						.getString("FWD_ARROW"), new ImageIcon(ResImage
						.getImage("FWD_ARROW_ICON_S")));
			}
			forwardButton.setObject(this);
			toolBar.addAction(forwardButton);
			toolBar.addSeparator(null);

			if (stopButton == null) {
				stopButton = new ActionAdapter(owner, BrowserAdapter.Action.STOP, ResString
						.getString("STOP_REQUEST"), new ImageIcon(ResImage
						.getImage("STOP_REQUEST_ICON_S")));
			}
			stopButton.setObject(this);
			toolBar.addAction(stopButton);
			reloadButton = new ActionAdapter(owner, BrowserAdapter.Action.RELOAD, ResString
					.getString("REFRESH"), new ImageIcon(ResImage
					.getImage("REFRESH_ICON_S")));
			reloadButton.setObject(this);
			toolBar.addAction(reloadButton);

			
			homeButton = new ActionAdapter(owner, BrowserAdapter.Action.HOME, ResString
					.getString("HOME"), new ImageIcon(ResImage
					.getImage("HOME_ICON_S")));
			homeButton.setObject(this);
			toolBar.addAction(homeButton);			
			
			if (printButton == null) {
				printButton = new ActionAdapter(owner,
						BrowserAdapter.Action.PRINT, ResString.getString("PRINT"), new ImageIcon(
								ResImage.getImage("PRINT_ICON_L")));
			}
			printButton.setObject(this);
			toolBar.addAction(printButton);
			toolBar.addSeparator();
			if (doLocationBar) {
				JPanel p = new JPanel();
				p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));

				p.add(new JLabel(ResString.getString("LOCATION") + ":"));
				p.add(Box.createHorizontalStrut(3));

				// With a location field, construction navigates to the home URL immediately and
				// shows that URL in the field.
				PropertyElement home = (PropertyElement) owner.getState()
						.getPropertyElement("-5300");
				String homeURL = owner.resolveHomeURL(home);
				owner.browser.renderContent(homeURL, null, owner.getCurrentViewportId());

				location = new JTextField(homeURL);

				location.setMargin(new Insets(0, 0, 0, 0));
				p.add(location);
				toolBar.addComponent(p);

				// a right click selects the whole location text
				rightHandler = new MouseAdapter() {
					public void mouseReleased(MouseEvent e) {
						if (SwingUtilities.isRightMouseButton(e) && location != null) {
							location.requestFocus();
							location.selectAll();
						}
					}
				};

				location.addMouseListener(rightHandler);

				// Created with owner.new so the listener is bound to the owner; its constructor
				// also sets the owner's viewportId to this id.
				actionListener = owner.new BrowserActionListener(owner
						.getCurrentViewportId(), location, toolBar);
				location.addActionListener(actionListener);
			}
			// A property listener is registered for this viewport once per container; cleanup
			// removes it again.
			if (owner.browser != null) {
				if (pl == null) {
					pl = owner.new BrowserPropertyChangeListener(owner
							.getCurrentViewportId(), location, toolBar);
					owner.browser.addPropertyChangeListener(pl, owner
							.getCurrentViewportId());
				}
			}
		}

		public ToolBarAdapter getToolBar() {
			return toolBar;

		}

		public void setToolBarAdapter(ToolBarAdapter adapter) {
			this.toolBar = adapter;

		}

		public ActionAdapter getBackButton() {			
			return backButton;
		}

		public ActionAdapter getForwardButton() {
			return forwardButton;

		}

		public ActionAdapter getStopButton() {
			return stopButton;
		}

		public ActionAdapter getPrintButton() {
			return printButton;
		}

		public ActionAdapter getHomeButton() {

			return homeButton;
		}

		public JTextField getLocationBar() {
			return location;
		}

		/**
		 * Releases the buttons, the browser property listener and the location field listeners;
		 * the tool bar adapter is cleaned but its reference is kept.
		 */
		public void cleanup() {

			String methodName = null;
			if (toolBar != null) {
				toolBar.cleanup();
			}
			if (backButton != null) {
				backButton.cleanup();
				backButton = null;
			}
			if (forwardButton != null) {
				forwardButton.cleanup();
				forwardButton = null;
			}
			if (stopButton != null) {
				stopButton.cleanup();
				stopButton = null;
			}
			if (homeButton != null) {
				homeButton.cleanup();
				homeButton = null;
			}
			if (printButton != null) {
				printButton.cleanup();
				printButton = null;
			}
			if (reloadButton != null) {
				reloadButton.cleanup();
				reloadButton = null;
			}
			if (owner.browser != null) {
				if (pl != null) {
					owner.browser.removePropertyChangeListener(pl, owner.getCurrentViewportId());
					pl = null;
				}
			}
			if (location != null) {
				if (rightHandler != null) {
					location.removeMouseListener(rightHandler);
					rightHandler = null;
				}
				if (actionListener != null) {
					location.removeActionListener(actionListener);
					actionListener = null;
				}
				location = null;
			}
		}
	}

	/**
	 * Returns true for every long-running script query, whatever the viewport or timeout.
	 */
	static class BrowserScripterCallback extends CallbackAdapter {

		private final BrowserAdapter owner;
		BrowserScripterCallback(final BrowserAdapter _owner) {
			this.owner = _owner;
		}		

		public boolean interruptLongRunningScript(Viewport viewport, long timeout) {
			return true;
		}
	}
	
	/**
	 * windows serves as a set of open viewport ids (the values are ""). init must run before
	 * createTopLevelContainer because it creates the table; when the last viewport is disposed,
	 * cleanup clears both fields.
	 */
	static class BrowserCallback extends CallbackAdapter {
		
		private StormBase base;
		private Hashtable windows;	
		private final BrowserAdapter owner;	
 
		BrowserCallback(final BrowserAdapter _owner) {
			this.owner = _owner;
		}

		public void init(StormBase base) {

			this.windows = new Hashtable();
			this.base = base;
		}

		public Container createTopLevelContainer(Viewport viewport) {
			Container panel = null;
			// The first viewport goes into basePane and any later one opens a BrowserFrame; both
			// branches make the new viewport current, so a mini tool bar built by the frame
			// targets it.
			if (windows.isEmpty()) {
				owner.setCurrentViewportId(viewport.getId());
				windows.put(viewport.getId(), "");
				owner.basePane.setName(owner.getCurrentViewportId());
				panel = owner.basePane;

			} else {
				owner.setCurrentViewportId(viewport.getId());
				BrowserFrame bFrame = new BrowserFrame(owner, WindowAdapter
						.getFrame(owner.basePane), base, viewport);
				bFrame.setVisible(true);
				windows.put(viewport.getId(), "");
				panel = bFrame.getPanel();
			}
			return panel;
		}

		public void disposeTopLevelContainer(Viewport viewport) {

			String methodName = null;
			windows.remove(viewport.getId());

			// The callback's references are dropped only when the last open viewport has been
			// disposed.
			if (windows.isEmpty()){			
				cleanup();
			}
		}

		public void cleanup() {
			String methodName = null;
			if (base != null) {
				base = null; 
			}
			if (windows != null) {
				windows = null;
			}
		}
	}	
	/**
	 * A non-modal dialog for an extra viewport, sized 500 by 500 at (0, 0) unless the viewport's
	 * GUI parameters give other values.
	 */
	static class BrowserFrame extends JDialog implements WindowListener {
		
		private JPanel panel;
		private String viewId;
		private final BrowserAdapter owner;
	
		public BrowserFrame(final BrowserAdapter _owner, Frame parent, StormBase base,
				Viewport viewport) {
			super(parent, KfwBundle.getBundle().getString("KFW011"), false);	
			this.owner = _owner;

			String t = owner.getWindowTitle();
			if(t!= null && t.length()>0){
				setTitle(t);
			}			
			int iWidth = 500;
			int iHeight = 500;
			int left = 0;
			int top = 0;
			boolean toolb = false;
			boolean resizable = true;
			if (viewport.getGuiParams() != null) {
				iWidth = viewport.getGuiParams().width;
				iHeight = viewport.getGuiParams().height;
				toolb = viewport.getGuiParams().toolbar;
				left = viewport.getGuiParams().left;
				top = viewport.getGuiParams().top;
				resizable = viewport.getGuiParams().resizable;
			}			
			setSize(iWidth, iHeight);
			setLocation(left, top);
			setResizable(resizable); 
			
			if(toolb){				
				// Built through the owner, so it replaces owner.toolBarContainer with this
				// window's tool bar.
				ToolBarAdapter miniToolbar = owner.buildMiniToolBar();
				JPanel p = new JPanel();
				p.add((Component)miniToolbar.getContainerComponent());
				getContentPane().add(p, BorderLayout.NORTH);
			}	
			viewId = viewport.getId();
			addWindowListener(this);

			panel = new JPanel();
			panel.setName(viewId);

			getContentPane().add(panel, BorderLayout.CENTER);

		}

		public JPanel getPanel() {

			return panel;
		}

		/**
		 * The viewport is closed in the browser before the dialog is hidden and disposed.
		 */
		public void windowClosing(WindowEvent e) {
			if(owner.browser != null)
				owner.browser.closeViewport(viewId);
			setVisible(false);
			dispose();
		}

		public void dispose() {

			if (panel != null) {
				panel = null;
			}
			if (viewId != null) {
				viewId = null;
			}
			// The listener is removed before super.dispose so closing does not call back into this
			// frame.
			removeWindowListener(this);
			super.dispose();
		}

		public void windowClosed(WindowEvent e) {
		}

		public void windowOpened(WindowEvent e) {

		}

		public void windowIconified(WindowEvent e) {
		}

		public void windowDeiconified(WindowEvent e) {
		}

		public void windowActivated(WindowEvent e) {
		}

		public void windowDeactivated(WindowEvent e) {
		}
	}
	
	public void printComponent(Component comp, boolean asWindow) {
		// Components here are named after viewport ids (see BrowserCallback and BrowserFrame), so
		// the name selects the viewport to print.
		setCurrentViewportId(comp.getName());
		if(asWindow){
			BrowserPrint bPrint = new BrowserPrint(WindowAdapter.getFrame(basePane), browser, getCurrentViewportId());
		}
		else{
			BrowserPrint.browserPrint(browser, getCurrentViewportId());
		}
		
	}
	
	/**
	 * Handles Enter in the location field for one viewport and tool bar.
	 */
	class BrowserActionListener implements ActionListener {

		String viewId;
		JTextField locationField;
		ToolBarAdapter toolBar;

		public BrowserActionListener(String id, JTextField locationField,
				ToolBarAdapter toolBar) {

			this.viewId = id; 
			this.locationField = locationField;
			this.toolBar = toolBar;
			setCurrentViewportId(id);

		}

		public void actionPerformed(ActionEvent e) {

			String methodName = null;
			String renderPath = locationField.getText().trim();
			toolBarContainer.setToolBarAdapter(toolBar);
			if (renderPath.length() > 0) {
				if (!doesProtocolExist(renderPath))
					renderPath = DEFAULT_PROTOCOL + renderPath;

				// mark the workspace as changed when the location differs from the stored one
				String startCurr = (String) getState().getProperty(
						"-5300");
				if (startCurr != null) {
					if (startCurr.endsWith("/")) {
						startCurr = startCurr.substring(0, startCurr
								.lastIndexOf('/'));
					}
					if (!startCurr.equals(renderPath)) {
						Workspace ws = getWorkspace();
						if (ws != null) {
							ws.setWorkspaceChanged(true);
						}
					}
				}
				browser.renderContent(renderPath, null, viewId);
			} else {
				// Blank input restores the field from getCurrentLocation and refreshes the cached
				// pilot instead of navigating.
				locationField.setText(getCurrentLocation());
				if (getRenderer() != null) {
					((ThePilot) renderer).refresh();
				}
			} 
		}

		public void cleanup() {
			if (viewId != null) {
				viewId = null;
			}
			if (locationField != null) {
				locationField = null;
			}
			if (toolBar != null) {
				toolBar = null;
			}
		}
	}

	/**
	 * Overrides the string form of renderContent so every load passes through the scheme and host
	 * checks.
	 */
	static class BrowserStormBase extends StormBase {

		private final BrowserAdapter owner;

		BrowserStormBase(BrowserAdapter _owner) {

			owner = _owner;

		}

		
		public void renderContent(String render, String target, Viewport view) {

			String methodName = null;
						
			if (!doesProtocolExist(render)) {
				render = DEFAULT_PROTOCOL + render;
			}

			if (render.startsWith(FILE_PROTOCOL)
					|| (RELATIVE_URL_BASE != null && render.startsWith(RELATIVE_URL_BASE))
					|| doesHostExist(render)) {
				super.renderContent(render, target, view);
			} else {
				owner.loadRelativeURL(render);
			}

		}
	}
	/**
	 * One instance per tool bar container; each event first makes its own viewport current and
	 * swaps its tool bar into toolBarContainer.
	 */
	class BrowserPropertyChangeListener implements PropertyChangeListener {

		private JTextField locationField;
		private ToolBarAdapter toolBar;
		private String id;

		public BrowserPropertyChangeListener(String id,
				JTextField locationField, ToolBarAdapter toolBar) {
			
			setCurrentViewportId(id);
			this.locationField = locationField;
			this.toolBar = toolBar;
			this.id = id;
		}

		public void cleanup() {
			if (locationField != null) {
				locationField = null;
			}
			if (toolBar != null) {
				toolBar = null;
			}
		}

		public void propertyChange(PropertyChangeEvent event) {
			String methodName = null;
						
			setCurrentViewportId(id);	
			String propType = event.getPropertyName();
			Object propData = event.getNewValue();		
			
			toolBarContainer.setToolBarAdapter(toolBar); 
						 
			if (propType.equals(BrowserAdapter.CONTENT_LOADING)) {

				if (propData != null) {
					String evtInfo = (String) propData;

					if (evtInfo.equals("error")) {
						ContentLoader cl = (ContentLoader) event.getOldValue();
						if (cl != null) {
							
							// FileNotFoundException is an IOException, so its branch must come
							// before the generic IOException branch; other exception types render
							// nothing.
							if (cl.getException() instanceof UnknownHostException) {
								renderText(UNKNOWN_HOST
										+ cl.getException().getMessage());
							} else if (cl.getException() instanceof URLNotFoundException) {
								renderText(URL_NOT_FOUND
										+ cl.getException().getMessage());
							} else if (cl.getException() instanceof FileNotFoundException) {
								renderText(PAGE_NOT_FOUND);
							} else if (cl.getException() instanceof IOException) {
								renderText(cl.getException().getMessage());
							}
						}
					} else if (evtInfo.equals("request")) {
					}
				}
			} else if (propType.equals(BrowserAdapter.CONTENT_RENDERING)) {
				
				if (propData != null) {
					String evtInfo = (String) propData;
					if (evtInfo.equals("begin")) {
						if (!mouseListenersAttached) {
							addEmbeddedMouseListeners(getMouseListener(),
									basePane);
							mouseListenersAttached = true;
						}
					}
				}
				
			} else if (propType.equals(BrowserAdapter.STATUS_UPDATED)) {
 
			} else if (propType.equals(BrowserAdapter.TITLE_CHANGED)) {
				setWindowTitle((String) propData);

			} else if (propType.equals(BrowserAdapter.LOCATION_CHANGED)) {
				
				// The history manager's location is preferred, and the event value is used only
				// when getCurrentLocation returns null.
				String url = null;
				if (getCurrentLocation() != null) {
					url = getCurrentLocation();
				} else {
					url = (String) propData;
				}
				if (url != null) {
					if (locationField != null) {
						locationField.setText(url);
					}
					// Stored under "-5300" so resolveHomeURL and the workspace-change check in
					// BrowserActionListener see the latest location.
					getState().putProperty("-5300", url);
				}
				syncHistory();

			} else if (propType.equals(BrowserAdapter.PILOT_LOADING)) {

			}

			else if (propType.equals(BrowserAdapter.OUTSTANDING_IMAGES)) {
			} else if (propType.equals(BrowserAdapter.HISTORY_CHANGED)) {
				String evtInfo = (String) propData;
				if (evtInfo.equals("modified")) {
					syncHistory();
				}
			}
			// Every event is republished, including those with no branch above; a null new value
			// is stored as void.class.
			putProperty(propType, propData != null ? propData : void.class);
		}
	}

	public static class BrowserPanel extends JPanel {
	
		private final BrowserAdapter owner;
	
		public BrowserPanel(BrowserAdapter _owner, LayoutManager lm) {
			super(lm);
			this.owner= _owner;		

		}		
		public BrowserAdapter getAdapter(){
			return owner.browserAdapter;
		}
		public void print(Graphics g) { //similar to BrowserAdapter.printComponent	
			
			 String methodName = null;

			 // Lays out only the first page at the panel's own size with a new printer for the
			 // current viewport and paints it into g.
			 StormPrinter stPrint = owner.browser.findViewportByName(owner.getCurrentViewportId()).getPilot().createPrinter();
			 Dimension d = getSize();
			 stPrint.setPageSize(d.width, d.height);
			 stPrint.layoutNextPage();
			 Component c = BrowserPrint.getPrintComponent(stPrint, d.width, d.height);
			 c.print(g);
		}
	}

}
