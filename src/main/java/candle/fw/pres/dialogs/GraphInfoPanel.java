package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResString;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.adapters.ChartConstants;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPAppContextMgr;
import candle.kjr.resource.Bundle;
import candle.kjr.resource.ResourceLoaderPeer;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.adapters.ObjectArray;
import com.objectspace.jgl.algorithms.Sorting;
import com.objectspace.jgl.predicates.LessString;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * An <code>IEditPanel</code> which allows editing of the background image
 * used in a <code>Graph</code>.
 */
public class GraphInfoPanel extends TabbedSettingsPanel implements ChartConstants {
	static Unit  unit = null;
	/** The path used for locating css files. */
	public static final String CSS_PATH = "classes/candle/fw/resources/styles";
	/** The character which, if found as the first character in a file
	 * name, causes the <code>MyFilenameFilter</code> to ignore that file. */
	public static final char CSS_HIDDEN_PREFIX = '$';
	/** The file extension associated with css files. */
	public static final String[] CSS_TYPES = new String[] {"css"};
	/** The path used for locating background image files. */
	public static final String IMAGE_PATH = "classes/candle/fw/resources/backgrounds";
	/** The file extensions associated with background image files. */
	public static final String[] IMAGE_TYPES = new String[] {"png", "gif", "jpg", "ivl"};
	/** The path used for locating map files. */
	public static final String MAP_PATH = "classes/candle/fw/resources/maps";
	/** The file extensions associated with map files. */
	public static final String[] MAP_TYPES = new String[] {"ivl"};
	
	/**
	 * These pattern lists go to the chooser's file system view. The plain *_TYPES arrays drive
	 * extension handling.
	 */
	public static final String[] MAP_EXT_TYPES = {
		"*.ivl",
		"user",
	};
	public static final String[] IMAGE_EXT_TYPES = {
		"*.png",
		"*.gif",	// standard background types
		"*.jpg",	// standard background types
		"*.ivl",
		"user",
	};
	public static final String[] CSS_EXT_TYPES = {
		"*.css",
		"user",
	};

	/**
	 * Read once per instance. Field text equal to this means "no background".
	 */
	private String BLANK_BACKGROUND = KfwBundle.getBundle().getString("KFWy0018");

	/** If a map is used for the background then this will be <code>true</code>. */
	private boolean backgroundIsMap;

	private JRadioButton mapCheckBox,
						 bgCheckBox;
	private JCheckBox fitCheckBox;
	private JTextField backgroundNameField;
	private JButton	backgroundNameBrowseButton;

	private JTextField cssNameField;
	private JButton	cssNameBrowseButton;
	
	private JPanel cssBasePane;

	/** Create empty <code>GraphInfoPanel</code> */
	public GraphInfoPanel() {
	}


	/** Initialize the panel so it is ready to use. */
	public void init(MutablePBased ed, String title, PBasedModel pd) {
		Unit   unit = null;
		if (ed == null) throw new NullPointerException();

		// editDef must be set before state, because state is the model held under "-1029" in
		// editDef.
		editDef = ed;	// do this first...for all PBasedPanels
		state = (PBasedModel)editDef.getProperty("-1029");

		// set the title
		if (title != null)
			this.title = title;
		else
			this.title = "";

		// Every added, removed or changed property on state re-runs updateComponentFromState, so
		// the controls follow changes made elsewhere.
		addPropertyListener((PBasedModel)state);

		mapCheckBox = new JRadioButton(kfwBundle.getString("KFWy0015"));
		mapCheckBox.setName("GraphInfoPanel.mapCheckBox");
		mapCheckBox.setToolTipText(kfwBundle.getString("KFWy0016"));
		mapCheckBox.setSelected(false);
		mapCheckBox.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					doMap(ev);
				}
			}
		);
		// The two radio buttons are kept exclusive by these listeners rather than a ButtonGroup.
		// Selecting one clears the other, but clearing one never selects the other.
		mapCheckBox.addChangeListener(
			new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					if (mapCheckBox.isSelected())
						bgCheckBox.setSelected(false);
				}
			}
		);

		bgCheckBox = new JRadioButton(kfwBundle.getString("KFWy0019"));
		bgCheckBox.setName("GraphInfoPanel.bgCheckBox");
		bgCheckBox.setToolTipText(kfwBundle.getString("KFWy0020"));
		bgCheckBox.setSelected(false);
		bgCheckBox.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					// doMap decides from mapCheckBox alone. A toggle button changes its selection
					// before firing its action, so bgCheckBox's change listener has already
					// cleared mapCheckBox by the time this runs.
					doMap(ev);	// functionally the same...
				}
			}
		);
		bgCheckBox.addChangeListener(
			new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					if (bgCheckBox.isSelected())
						mapCheckBox.setSelected(false);
				}
			}
		);

		fitCheckBox = new JCheckBox(kfwBundle.getString("KFWy0016a"));
		fitCheckBox.setName("GraphInfoPanel.fitCheckBox");
		fitCheckBox.setToolTipText(kfwBundle.getString("KFWy0016b"));
		fitCheckBox.setSelected(false);
		fitCheckBox.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					doFit(ev);
				}
			}
		);

		backgroundNameField = new JTextField();
		backgroundNameField.setName("GraphInfoPanel.backgroundNameField");
		backgroundNameField.setToolTipText(kfwBundle.getString("KFWy0017"));
		backgroundNameField.addFocusListener(
			new FocusListener() {
				public void focusLost(FocusEvent ev) {
					doBackgroundName(ev);
				}

				public void focusGained(FocusEvent ev) {
					;
				}
			}
		);

		backgroundNameBrowseButton = new JButton(ResString.getString("MAINPA01"));
		backgroundNameBrowseButton.setName("GraphInfoPanel.backgroundNameBrowseButton");
		backgroundNameBrowseButton.setToolTipText(ResString.getString("MAINPA02"));
		backgroundNameBrowseButton.addActionListener(
			new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent ev) {
					doBackgroundNameBrowse(ev);
				}
			}
		);

		// css name field

		cssNameField = new JTextField();	
		cssNameField.setName("GraphInfoPanel.cssNameField");
		cssNameField.setToolTipText(kfwBundle.getString("KFWy0011"));
		cssNameField.addFocusListener(
			new FocusListener() {
				public void focusLost(FocusEvent ev) {
					doCssName(ev);
				}

				public void focusGained(FocusEvent ev) {
					;
				}
			}
		);

		cssNameBrowseButton = new JButton(ResString.getString("MAINPA01"));
		cssNameBrowseButton.setName("GraphInfoPanel.cssNameBrowseButton");
		cssNameBrowseButton.setToolTipText(ResString.getString("MAINPA02"));
		cssNameBrowseButton.addActionListener(
			new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent ev) {
					doCssNameBrowse(ev);
				}
			}
		);


		// layout panels ...
		JPanel panel = new JPanel(),
			   p1;
		cssBasePane = panel;
		panel.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		// top grouping...
		p1 = new JPanel();
		p1.setLayout(new BoxLayout(p1, BoxLayout.Y_AXIS));

		JPanel tb = new JPanel();
		tb.setLayout(new BoxLayout(tb, BoxLayout.X_AXIS));

		tb.add(bgCheckBox);
		tb.add(Box.createHorizontalStrut(4));
		tb.add(fitCheckBox);
		tb.add(Box.createHorizontalStrut(4));
		tb.add(new JPanel());
		
		JPanel tb1 = new JPanel();
		tb1.setLayout(new BoxLayout(tb1, BoxLayout.X_AXIS));
		
		tb1.add(mapCheckBox);		
		tb1.add(Box.createHorizontalStrut(4));
		tb1.add(new JPanel());

		p1.add(tb1);
		p1.add(tb);

		// background name field w/ browse button
		JPanel p = new JPanel(new GridBagLayout());
		p.setBorder(BorderFactory.createTitledBorder(kfwBundle.getString("KFWy0014")));
		GridBagConstraints con = new GridBagConstraints();
		con.gridx = GridBagConstraints.RELATIVE;
		con.gridy = 0;
		con.weightx = 1.0;
		con.fill = GridBagConstraints.HORIZONTAL;
		con.insets = new Insets(4,0,4,4);
		p.add(p1, con);
		con.gridy = 1;
		p.add(backgroundNameField, con);
		con.fill =  GridBagConstraints.NONE;
		con.weightx = 0.0;
		p.add(backgroundNameBrowseButton, con);

		panel.add(p);

		// css name field w/ browse button
		p = new JPanel(new GridBagLayout());
		p.setBorder(BorderFactory.createTitledBorder(kfwBundle.getString("KFWy0010")));
		con = new GridBagConstraints();	// get a new one
		con.gridx = GridBagConstraints.RELATIVE;
		con.gridy = 0;
		con.weightx = 1.0;
		con.fill = GridBagConstraints.HORIZONTAL;
		con.insets = new Insets(4,0,4,4);
		p.add(cssNameField, con);
		con.fill =  GridBagConstraints.NONE;
		con.weightx = 0.0;
		p.add(cssNameBrowseButton, con);

		panel.add(p);
		
		setTabPlacement(JTabbedPane.BOTTOM);

		addTab(kfwBundle.getString("KFWy0012"), panel);

		this.setPreferredSize(new Dimension(300, 220));
	}
	
	/** Update the state persistent object to be in synch with<BR>
	 * this panel's gui component states. */
	public void updateStateFromComponent() {
		// not implemented
		return;
	}


	/** Update the gui components to be in sych with the<BR>
	 * state persistent object state. */
	public void updateComponentFromState() {
		Unit   unit = null;
		if (editDef != null) {
			// state is read again on every sync instead of reusing the reference taken in init.
			state = (PBasedModel)editDef.getProperty("-1029");
		
			try {
				// The background property has the form "<type>:<name>", e.g. "-5115:default.ivl"
				// gives type "-5115" and name "default.ivl". A missing property or one without ':'
				// throws here and is handled by the catch below.
				String filename = (String)state.getProperty("-3000");
				int index = filename.indexOf(":");
				String type = filename.substring(0, index);
				filename = filename.substring(index + 1);
	
				// The extension is dropped only for a type with exactly one extension. A map name
				// shows as "default", while image names keep their extension because IMAGE_TYPES
				// has four entries.
				if ((type.equals("-5115") && MAP_TYPES.length == 1)
						|| (type.equals("-3000") && IMAGE_TYPES.length == 1)) {
					// a background specification of the form <type>:<name>.<extension>
					// for map and image types with only one extension value
					// the type and extension can be suppressed...
					index = filename.lastIndexOf(".");
					if (index >= 0)
						filename = filename.substring(0,  index);
				}
				backgroundNameField.setText(filename);
	
				if (type.equals("-5115")) {
					mapCheckBox.setSelected(true);
					bgCheckBox.setSelected(false);
				} else {
					mapCheckBox.setSelected(false);
					bgCheckBox.setSelected(true);
				}
			} catch (Exception e) {
				// Any unreadable background value shows the placeholder and selects the background
				// button, not the map button.
				backgroundNameField.setText(BLANK_BACKGROUND);
				mapCheckBox.setSelected(false);
				bgCheckBox.setSelected(true);
			}

			// backgroundIsMap is taken from the buttons after they are synced. It decides which
			// path, extensions and type prefix the browse and update methods use.
			backgroundIsMap = mapCheckBox.isSelected();

			try {
				Boolean b = (Boolean)state.getProperty("-4258", Boolean.FALSE);
				fitCheckBox.setSelected(b.booleanValue());
			} catch (Exception e) {
				// attribute unusable, set it to something
				fitCheckBox.setSelected(false);
			}

			// A map always forces fit on and locks the checkbox, overriding any stored "-4258"
			// value.
			if (backgroundIsMap) {
				// a map background is always fitted
				fitCheckBox.setSelected(true);
				fitCheckBox.setEnabled(false);
			} else
				fitCheckBox.setEnabled(true);

			try {
				String cssFilename = (String)state.getProperty("-4274");
				// A missing css property gives null text here. A value of the wrong type throws
				// and clears the field instead.
				cssNameField.setText((cssFilename));
			} catch (Exception e) {
				cssNameField.setText("");	// no css attribute
			}

		}
	}


	/** Called when the map or background radio button is clicked. */
	private void doMap(ActionEvent ev) {
		Unit   unit = null;
		try {
			JRadioButton clicked = (JRadioButton)ev.getSource();
			if (!clicked.isSelected()) {	// a click on the selected button keeps it selected
				clicked.setSelected(true);
				return;
			}
			backgroundIsMap = mapCheckBox.isSelected();
			if (backgroundIsMap) {
				// Switching kind replaces any current name with a default of the first extension,
				// e.g. "-5115:default.ivl" or "-3000:default.png". Fit is then stored from the
				// checkbox state set here.
				state.putProperty("-3000", "-5115"+":"+"default."+MAP_TYPES[0]);
				fitCheckBox.setSelected(true);
				fitCheckBox.setEnabled(false);
			} else {
				state.putProperty("-3000", "-3000"+":"+"default."+IMAGE_TYPES[0]);
				fitCheckBox.setSelected(false);
				fitCheckBox.setEnabled(true);
			}
			state.putProperty("-4258", Boolean.valueOf(fitCheckBox.isSelected()));
		} catch (Exception e) {;}
	}

	/** Called when the <em>Fit</em> checkbox is clicked. */
	private void doFit(ActionEvent ev) {
		Unit   unit = null;
		state.putProperty("-4258", Boolean.valueOf(fitCheckBox.isSelected()));
	}

	/** Called when the user leaves the background name textField. */
	private void doBackgroundName(FocusEvent ev) {
		Unit   unit = null;
		updateBackgroundName();
	}

	/** Called when the chooser button is pressed next to the background name.<BR>
	 * Bring up the <code>ResourceFileChooser</code>. */
	private void doBackgroundNameBrowse(ActionEvent ev) {
		Unit   unit = null;
		if (backgroundIsMap)
			chooseFile(kfwBundle.getString("KFWy0013"), MAP_PATH, MAP_EXT_TYPES, BLANK_BACKGROUND, backgroundNameField);
		else
			chooseFile(kfwBundle.getString("KFWy0013"), IMAGE_PATH, IMAGE_EXT_TYPES, BLANK_BACKGROUND, backgroundNameField);
		updateBackgroundName();
	}

	/** Update the background property. */
	private void updateBackgroundName() {
		Unit   unit = null;
		try {
			String b = backgroundNameField.getText();
			// The placeholder text or a blank name removes the background property instead of
			// storing it.
			if (b.equals(BLANK_BACKGROUND) || b.trim().equals(""))
				state.removeProperty("-3000");
			else if (backgroundIsMap) {
				// An extension is added only when the name has no '.' and the type allows a single
				// extension. Map "world" is stored as "-5115:world.ivl", but image "sky" is stored
				// as "-3000:sky" unchanged.
				if (b.lastIndexOf(".") == -1 && MAP_TYPES.length == 1)
					b = b + "." + MAP_TYPES[0];

				state.putProperty("-3000", "-5115"+":"+b);
			} else {
				if (b.lastIndexOf(".") == -1 && IMAGE_TYPES.length == 1)
					b = b + "." + IMAGE_TYPES[0];
				
				state.putProperty("-3000", "-3000"+":"+b);
			}
		} catch (Exception e) { ;}
	}


	/** Called when the user leaves the css name textField. */
	private void doCssName(FocusEvent ev) {
		Unit   unit = null;
		updateCssName();
	}

	/** Called when the chooser button is pressed next to the cssNameField.<BR>
	 * Bring up the <code>ResourceFileChooser</code>. */
	private void doCssNameBrowse(ActionEvent ev) {
		Unit   unit = null;
		chooseFile(kfwBundle.getString("KFWy0013"), 
				   CSS_PATH, 
				   CSS_EXT_TYPES, 
				   null,	// no blank css entry
				   cssNameField);
		updateCssName();
	}

	/** Update the css filename property. */
	private void updateCssName() {
		Unit   unit = null;
		String name = cssNameField.getText();

		// Empty text leaves the previously stored css name in place. A name without '.' gets the
		// css extension, so "dark" becomes "dark.css".
		if (!name.equals("")) {	// never store empty text
			if (name.lastIndexOf(".") == -1)
				state.putProperty("-4274", name + "." + CSS_TYPES[0]);	// 0 ok only thing there
			else
				state.putProperty("-4274", name);
		}
	}


	/** Bring up a <code>ResourceFileChooser</code> and use the result to update<BR>
	 * the given <code>JTextField</code>. */
	private void chooseFile(String title, String basePath, String[] extensions, String defaultName, JTextField theField) {
		Unit   unit = null;
		Frame parent = WindowAdapter.getFrame(cssBasePane);
		boolean ownParent = (parent == null);
		if (ownParent)
			parent = new JFrame();	// when running standalone...

		// if the current entry is user let user delete
		// an entry else not...
		boolean allowDelete = true;	// start out allowing delete...
		// Delete is offered unless the current text starts with "user", in any letter case.
		String backgroundStyle = theField.getText();
		if (backgroundStyle.toLowerCase().startsWith("user"))
			allowDelete = false;

		ResourceFileChooser   chooser = new ResourceFileChooser(new ResourceFileSystemView(extensions, basePath, defaultName),
																title, allowDelete);
		if (theField != null)
			chooser.setSelectedFile(new File(theField.getText()));

		int ok = 
		chooser.showOpenDialog(parent);
		if (ownParent)
			parent.dispose();

		String name = null;
			if (chooser.getSelectedFile() != null) {
				 // A file picked inside a directory whose path ends in "user" is stored as
				 // "user/<name>", e.g. "user/my.png". Any other file is stored as its bare name.
				 if (chooser.getCurrentDirectory().toString().toLowerCase().endsWith("user"))
					 name = "user" +"/"+ chooser.getSelectedFile().getName();
				 else
					 name = chooser.getSelectedFile().getName();
			}
		// A field changes only when the dialog is approved and a file is selected. Cancelling
		// leaves the text as it was, but callers still run their update afterwards.
		if (ok == JFileChooser.APPROVE_OPTION && name != null) {
			// The target field is chosen by comparing basePath with CSS_PATH, not from theField.
			// theField only supplies the initial selection and the delete rule.
			if (basePath.equals(CSS_PATH)) {
				cssNameField.setText(name);
			}
			else {
				backgroundNameField.setText(name);
			}
		}
	}

	/** A mechanism for reflecting properties from a <code>PBasedEvent</code>.<BR>
	 * In this case reflecting style changes. */
	private void addPropertyListener(PBasedModel model) {
		model.addPBasedListener(new PropertyListener());
	}

	/** Listens for <code>PBasedEvent</code>s and causes gui state to reflect<BR>
	 * the <code>PBasedEvent</code> style changes. */
	private class PropertyListener implements PBasedModel.Listener {
		public void propertyAdded(PBasedEvent evt) {
			Unit   unit = null;
			if (evt != null)								// only if the event has an object
				updateComponentFromState();
		}
		public void propertyRemoved(PBasedEvent evt) {
			Unit   unit = null;
			if (evt != null)								// only if the event has an object
				updateComponentFromState();
		}
		public void propertyChanged(PBasedEvent evt) {
			Unit   unit = null;
			if (evt != null)								// only if the event has an object
				updateComponentFromState();
		}
	}

	private class MyFilenameFilter implements FilenameFilter {
		String[] validTypes;

		MyFilenameFilter(String[] validTypes) {
			this.validTypes = validTypes;
		}

		protected void finalize() {
			validTypes = null;
		}

		public boolean accept(File chooser, String file) {
			// Names starting with '$' are hidden from the chooser.
			if (file == null || file.charAt(0) == CSS_HIDDEN_PREFIX)
				return false;

			// The extension after the last '.' must be one of validTypes
			int index = file.lastIndexOf('.');
			if (index >= 0) {
				// The extension is compared in lower case, so "A.PNG" passes for "png". A name
				// with no '.' is rejected.
				String ext = file.substring(index + 1).toLowerCase();
				for (int i=0; i<validTypes.length; i++)
					if (validTypes[i].equals(ext)) {
						return true;
					}
			}
			return false;
		}
	}
	/** Simple <code>DialogAdapter</code> used to display a chooser which mimics <BR>
	 * the behavior of the <code>JFileChooser</code>. */
	static class MyFileChooser extends DialogAdapter {

		private JList theList;
		private JTextField field;
		private DefaultListModel theModel;
		private String[] files;
		private MouseAdapter mouser;
		private final GraphInfoPanel owner;	// need access to BLANK_BACKGROUND

		/** Create a <code>MyFileChooser</code> with the given properties. */
		private MyFileChooser(GraphInfoPanel panel,
							  Container parentContainer,
							  String title,
							  String[] filenames,
							  JTextField theField) {
			super(parentContainer, true, 3, false);
			owner = panel;

			setTitle(title);
			field = theField;
			files = filenames;

			// Sorting runs before layoutClientPane, which fills the list from files in array
			// order.
			Sorting.sort(new ObjectArray(files), new LessString());

			layoutClientPane();

			Dimension screenSize = dialog.getToolkit().getScreenSize();
				// The dialog is centered using the size set by the pack in layoutClientPane, so
				// layout must come first.
				dialog.setLocation((screenSize.width - this.getWindow().getSize().width) / 2,
					   			   (screenSize.height - this.getWindow().getSize().height) / 2);
		}

		private void layoutClientPane() {
			Unit   unit = null;
			JPanel pane = getClientPane();

			pane.setLayout(new BorderLayout());
			theModel = new DefaultListModel();
			int selected = 0;
			String value = field.getText();
			if (value == null) value = new String(owner.BLANK_BACKGROUND);
				value.toLowerCase();
			for (int i=0; i<files.length; i++) {
				// The list shows lowercased names, but matching uses the original case. With no
				// exact match the first row stays selected.
				theModel.addElement(files[i].toLowerCase());
				if (files[i].equals(value))	// case dependent
					selected = i;
			}
			theList = new JList(theModel);
			theList.setSelectedIndex(selected);
			theList.setVisibleRowCount(10);

			mouser = new FileListMouser(this);
			theList.addMouseListener(mouser);
			pane.add(new JScrollPane(theList), BorderLayout.CENTER);

			this.getWindow().pack();
		}

		/** Called when <code>DialogAdapter.OK_BUTTON</code> pressed. */
		public void editOK(EditEvent ev) {
			// The lowercased list value is written back. A double click reaches here with a null
			// event.
			field.setText((String)theList.getSelectedValue());
			end();
		}

		/** Tries locating resources to clean up. */
		public void cleanup() {
			setVisible(false);
			theList.removeMouseListener(mouser);
			theList = null;
			mouser = null;
			theModel.removeAllElements();
			close();
			super.cleanup();
		}

		/** Called when <code>DialogAdapter.CANCEL_BUTTON</code> pressed. */
		public void editCancel(EditEvent ev) {
			end();
		}
	}

	/** Accepts the list selection of a <code>MyFileChooser</code> on double click. */
	static class FileListMouser extends MouseAdapter {
		private final MyFileChooser chooser;

		FileListMouser(MyFileChooser chooser) {
			this.chooser = chooser;
		}

		public void mouseClicked(MouseEvent ev) {
			if (ev.getClickCount() == 2)
				chooser.editOK(null);
		}
	}

	private class FileLoader implements ResourceLoaderPeer {

		public FileLoader() {
		}

		public InputStream getFile(String dir, String filename) {
			Unit   unit = null;
			InputStream fIn = null;
			try {
				fIn = getFile("/" + dir + "/" + filename);	// calls local method...
			}
			catch (Exception ex) {;}
			return fIn;
		}

		public InputStream getFile(String resource) {
			Unit   unit = null;
			InputStream fIn = null;
			// A leading '/' makes getResourceAsStream resolve from the classpath root instead of
			// this class's package.
			if (resource != null && !resource.startsWith("/"))
				resource = "/" + resource;

			try {
				// Lookup order is the name as given, then lowercase, then uppercase, then the
				// applet code base. The result is null if every step fails.
				fIn = getClass().getResourceAsStream(resource);
				if (fIn == null) {
					String lowercase = resource.toLowerCase();
					fIn = getClass().getResourceAsStream(lowercase);
					if (fIn == null) {
						String uppercase = resource.toUpperCase();
						fIn = getClass().getResourceAsStream(uppercase);
						if (fIn == null) {
							try {
								Applet applet = CNPAppContextMgr.getSafeApplet();
								// The leading '/' is dropped so the URL resolves relative to the
								// code base.
								String relpath = resource.substring(1);
								if (applet != null) {
									URL remote = new URL(applet.getCodeBase(), relpath);
									fIn = remote.openStream();
								}
							} catch (MalformedURLException ex) {
							} catch (Exception e) {
							}
						}
					}
				}
			}
			catch (Exception ex) {;}
			return fIn;
		}

		/** Interface defined method. */
		public Object load(Bundle bundle, Object identifier, Class desired) {
			InputStream fIn = null;	// have to return something...
			try {
				// A stream is returned only when Properties can be assigned to the desired type
				// and the identifier is a String. Otherwise the result is null.
				if (bundle != null && desired.isAssignableFrom(Class.forName("java.util.Properties")))
					if (identifier instanceof String)
						fIn = getFile(bundle.getResourceBase(), (String)identifier);
			}
			catch (Exception ex) {;}
			return fIn;
		}

    }
	/**
	 * This is set at construction, before init reads it.
	 */
	private Bundle    kfwBundle = KfwBundle.getBundle();

}
