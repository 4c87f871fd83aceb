/*
 * Shows one tab that lists every chart series by name and lets the user edit the selected series'
 * label and, for adapter types other than 6 and 8, its color. init must run first, because it
 * reads the state and the adapter type and builds the components; updateComponentFromState then
 * fills the list and the color combo from the Vector of ChartSeries stored in the state. Listener
 * callbacks find the series whose cleaned name equals the selected list entry, write the edit into
 * that series and put the Vector back into the state. Three color sets are shared between methods:
 * the full palette, the colors in use and the palette colors not in use. The combo's choices are
 * built from these sets.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.adapters.ChartConstants;
import candle.fw.pres.adapters.ChartSeries;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;
import candle.kjr.util.Colors;

import com.objectspace.jgl.HashSet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * The <code>ChartLegendLabelPanel</code> class implements a dialog panel which displays
 * the chart's data values and lets the user edit the legend label and color of each series.
 */
public class ChartLegendLabelPanel extends TabbedSettingsPanel
		implements ActionListener, ItemListener, DocumentListener, ListSelectionListener, ChartConstants {
	static Unit unit = null;

	// Basic panes
	private JPanel basePane;
	private JPanel valuePane;
	private JScrollPane scrollPane;
	private JPanel textPane;
	private JPanel colorPane;
	private JPanel rightPane;

	// Editing components
	private JList lstValue;
	/**
	 * Its component name is what actionPerformed uses to send Enter to doLabelText.
	 */
	private JTextField txtText;
	/**
	 * Created only when the adapter type is not 6 or 8, so it stays null for those two types.
	 */
	private JComboBox cboxColor;
	/**
	 * Opens a color chooser so the user can pick a color outside the palette.
	 */
	private JButton btnCustom;

	// Adapter types 6 and 8 have no series colors, so the color controls are left out for them
	private int adapterType;
	/**
	 * Label of the first series after updateComponentFromState, then the field's contents after
	 * each edit.
	 */
	private String text;
	/**
	 * Color of the first series, used as the combo's first selection.
	 */
	private String color;
	/**
	 * Series names with control characters replaced, in the same order as the series Vector; this
	 * is the list's data.
	 */
	private Vector dataValue;

	/**
	 * Palette names from Colors, plus any custom colors added by doMore.
	 */
	private HashSet hsetColor;
	/**
	 * Colors currently held by series, as tracked by the handlers.
	 */
	private HashSet hsetUsed;
	/**
	 * Palette minus used colors; for example, palette {Red, Blue, Green} with used {Red} gives
	 * {Blue, Green}.
	 */
	private HashSet hsetAvailable;

	/**
	 * Builds nothing; init must be called before the panel is shown or filled.
	 */
	public ChartLegendLabelPanel() {
	}

	/**
	 * Builds the panel's components for the given edit definition and tab title.
	 */
	public void init(MutablePBased obj, String titleOfTab) {
		// Fails before any field is set, so a rejected call leaves the panel untouched.
		if (obj == null || titleOfTab == null)
			throw new NullPointerException();

		this.editDef = obj;
		// All later reads and writes of the series go through this model, under property -4220.
		this.state = (PBasedModel) this.editDef.getProperty("-1029");
		this.title = titleOfTab;

		// The property must hold an Integer; if it is missing, unboxing throws a
		// NullPointerException here.
		adapterType = ((Integer) state.getProperty("-4201")).intValue();

		setTabPlacement(JTabbedPane.BOTTOM);
		basePane = new JPanel(new BorderLayout());
		basePane.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		JPanel auxLabelPane = new JPanel();
		auxLabelPane.setLayout(new BoxLayout(auxLabelPane, BoxLayout.Y_AXIS));
		basePane.add(auxLabelPane, BorderLayout.CENTER);
		valuePane = new JPanel(new BorderLayout());
		valuePane.setBorder(
				BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
						bundle.getString("KFWcp0131"), TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION,
						borderTitleFont, Colors.borderTextForeground()));
		lstValue = new JList();
		scrollPane = new JScrollPane(lstValue);
		scrollPane.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		scrollPane.setAlignmentY(JComponent.TOP_ALIGNMENT);
		lstValue.setCellRenderer(new ValueCellRenderer(lstValue));
		lstValue.addListSelectionListener(this);
		String tmpStr = bundle.getString("KFWcp0224");
		String str;
		if (adapterType == 6 || adapterType == 8) {
			str = bundle.getString("KFWcp0133");
		} else {
			str = bundle.getString("KFWcp0132");
		}
		// The tooltip template takes the word chosen above as {0} and the tab title as {1}.
		lstValue.setToolTipText(MessageFormat.format(tmpStr, new String[] { str, title }));
		valuePane.add(scrollPane, BorderLayout.CENTER);
		auxLabelPane.add(valuePane);
		textPane = new JPanel(new BorderLayout());
		textPane.setBorder(
				BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
						bundle.getString("KFWcp0134"), TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION,
						borderTitleFont, Colors.borderTextForeground()));
		// text is still null when init runs, so the field starts empty; doValue fills it when a
		// list entry is selected.
		txtText = new JTextField(text, 18);
		txtText.setName("ChartLegendLabelPanel.txtText");
		tmpStr = bundle.getString("KFWcp0225");
		if (adapterType == 6 || adapterType == 8)
			txtText.setToolTipText(
					MessageFormat.format(tmpStr, new String[] { bundle.getString("KFWcp0133") }));
		else
			txtText.setToolTipText(
					MessageFormat.format(tmpStr, new String[] { bundle.getString("KFWcp0132") }));
		// Enter and every document change both end in doLabelText.
		txtText.addActionListener(this);
		txtText.getDocument().addDocumentListener(this);
		textPane.add(txtText, BorderLayout.CENTER);
		auxLabelPane.add(Box.createVerticalStrut(4));
		auxLabelPane.add(textPane);
		if (!(adapterType == 6 || adapterType == 8)) {
			colorPane = new JPanel(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.weightx = 1.0;
			gbc.weighty = 0.0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.gridx = GridBagConstraints.RELATIVE;
			gbc.insets = new Insets(4, 0, 4, 4);
			colorPane.setBorder(
					BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
							bundle.getString("KFWcp0135"), TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION,
							borderTitleFont, Colors.borderTextForeground()));
			cboxColor = new JComboBox();
			// MyComboUI paints the closed combo's value through ColorCellRenderer, so it shows a
			// swatch, not a name.
			cboxColor.setUI(new MyComboUI(this));
			cboxColor.setName("ChartLegendLabelPanel.cboxColor");
			cboxColor.setEditable(false);
			cboxColor.setToolTipText(bundle.getString("KFWcp0136"));
			cboxColor.setRenderer(new ColorCellRenderer(cboxColor));
			cboxColor.addItemListener(this);
			btnCustom = new JButton(bundle.getString("KFWcp0137"));
			btnCustom.setName("ChartLegendLabelPanel.btnCustom");
			btnCustom.setToolTipText(bundle.getString("KFWcp0138"));
			btnCustom.addActionListener(this);
			colorPane.add(cboxColor, gbc);
			// With gridx RELATIVE, the button sits to the right of the combo and shares its
			// horizontal weight.
			colorPane.add(btnCustom, gbc);
			auxLabelPane.add(Box.createVerticalStrut(4));
			auxLabelPane.add(colorPane);
		}

		// adding basePane to TabbedPane
		addTab(this.title, basePane);
	}

	/**
	 * doMore also uses this pane to find the frame that owns the color chooser.
	 */
	public java.awt.Component getComponent() {
		return basePane;
	}

	/**
	 * Does nothing; edits are written to the state as soon as they are made.
	 */
	public void updateStateFromComponent() {
	}

	/**
	 * Fills the components from the chart series stored in the state.
	 */
	public void updateComponentFromState() {
		String tmpStr = null;
		if (state != null) {
			if (!(adapterType == 6 || adapterType == 8)) {
				hsetColor = new HashSet();
				// Column 0 of each Colors entry is taken as the color's name.
				for (int i = 0; i < Colors.getColorListLength(); i++) {
					tmpStr = Colors.getColor(i, 0);
					hsetColor.add(tmpStr);
				}
				hsetUsed = new HashSet();
			}
			if (state != null) {
				Vector vec;
				int dataSize = 0;
				// A missing Vector means zero series: the loop is skipped and the list stays
				// empty.
				if ((vec = (Vector) state.getProperty("-4220")) != null) {
					dataSize = vec.size();
				}

				ChartSeries chartSerie = null;
				String sName = null;
				String sColor = null;

				dataValue = new Vector();

				for (int iIndex = 0; iIndex < dataSize; iIndex++) {
					chartSerie = (ChartSeries) vec.elementAt(iIndex);
					// Newlines, tabs and carriage returns become spaces, but underscores are kept;
					// the handlers clean names the same way when they match list entries.
					sName = removeControlCharacters(chartSerie.getName(), false);
					dataValue.addElement(sName);
					if (!(adapterType == 6 || adapterType == 8)) {
						sColor = chartSerie.getColor();
						if (sColor != null) {
							hsetUsed.add(sColor);
						}
					}
					// Only the first series sets the starting text and color, matching the
					// setSelectedIndex(0) below.
					if (iIndex == 0) {
						text = new String(chartSerie.getLabel());
						if (!(adapterType == 6 || adapterType == 8))
							color = sColor;
					}
				}
				if (dataSize > 0 && !(adapterType == 6 || adapterType == 8))
					hsetAvailable = hsetColor.difference(hsetUsed);
			} else {
				if (!(adapterType == 6 || adapterType == 8))
					color = new String("Magenta");
				text = new String("");
			}
			if (!(adapterType == 6 || adapterType == 8)) {
				try {
					// A clone is used so that adding the current color does not change
					// hsetAvailable; the combo gets the free colors plus the first series' color.
					// Any exception is swallowed, leaving the combo as filled so far.
					HashSet myHs = (HashSet) hsetAvailable.clone();
					myHs.add(color);
					for (Enumeration e = myHs.elements(); e.hasMoreElements();) {
						String str = (String) e.nextElement();
						cboxColor.addItem(str);
					}
					cboxColor.setSelectedItem(color);
				} catch (Exception e) {
				}
			}
			lstValue.setListData(dataValue);
			// Selecting index 0 fires valueChanged, and doValue then loads the first series' label
			// into the field.
			lstValue.setSelectedIndex(0);
		}
	}

	/**
	 * Calls the handler matching the component that fired the action.
	 */
	public void actionPerformed(ActionEvent e) {
		// Routes by the component names set in init.
		Component component = (Component) e.getSource();
		String str = component.getName();
		if (str.equals("ChartLegendLabelPanel.txtText")) {
			doLabelText(str);
		} else if (str.equals("ChartLegendLabelPanel.btnCustom")) {
			doMore(e);
		} else if (str.equals("ChartLegendLabelPanel.cboxColor")) {
			doColorList(e);
		}
	}

	public void itemStateChanged(ItemEvent e) {
		Component component = (Component) e.getSource();
		String str = component.getName();
		// This local shadows the state field. Only SELECTED events act, so the deselect event that
		// comes with each change is ignored.
		int state = e.getStateChange();
		if ((str.equals("ChartLegendLabelPanel.cboxColor")) && (state == ItemEvent.SELECTED)) {
			doColorChanged(e);
		}
	}

	public void valueChanged(ListSelectionEvent e) {
		Component component = (Component) e.getSource();
		if (component == lstValue) {
			doValue(e);
		}
	}

	public void doValue(ListSelectionEvent e) {

		String tmpStr = null;
		ChartSeries chartSerie = null;
		int dataSize = 0;
		Vector vec;
		int iIndex = 0;
		int maxIndex;
		int minIndex;

		try {
			maxIndex = lstValue.getMaxSelectionIndex();
			minIndex = lstValue.getMinSelectionIndex();
			// Acts only when exactly one entry is selected; an empty selection gives -1 for both
			// indices and is skipped.
			if (maxIndex == minIndex && maxIndex >= 0) {
				tmpStr = null;
				ListModel lmodel = lstValue.getModel();
				if (lmodel != null) {
					tmpStr = (String) lmodel.getElementAt(minIndex);
				}
				String sName = null;
				String lablText = null;
				String sColor = null;

				vec = (Vector) state.getProperty("-4220");
				if (vec != null) {
					dataSize = vec.size();
				}

				chartSerie = null;

				// Linear search by cleaned name; if two series clean to the same name, the first
				// one wins.
				for (iIndex = 0; iIndex < dataSize; iIndex++) {
					chartSerie = (ChartSeries) vec.elementAt(iIndex);
					sName = removeControlCharacters(chartSerie.getName(), false);
					if (tmpStr.equals(sName)) {
						// Underscores are also blanked in the text shown to the user.
						lablText = removeControlCharacters(chartSerie.getLabel(), true);
						if (!(adapterType == 6 || adapterType == 8)) {
							sColor = chartSerie.getColor();
						}
						break;
					}
				}
				// The field is filled with the listener off, so showing a label does not store
				// its blanked form back as the series' label.
				txtText.getDocument().removeDocumentListener(this);
				txtText.setText(lablText);
				txtText.getDocument().addDocumentListener(this);
				if (!(adapterType == 6 || adapterType == 8)) {
					// Swaps colors: the color shown for the previous series is marked used and
					// removed from the combo, and the new series' color is freed, added and
					// selected. For example, with Red shown and a series colored Blue picked, Red
					// joins the used set and Blue leaves it.
					sName = (String) cboxColor.getSelectedItem();
					hsetUsed.add(sName);
					hsetUsed.remove(sColor);
					hsetAvailable = hsetColor.difference(hsetUsed);
					cboxColor.removeItem(sName);
					cboxColor.addItem(sColor);
					cboxColor.setSelectedItem(sColor);
				}
			}
		} catch (Exception ex) {
		}

	}

	/**
	 * The str argument is not read; the selected list entry decides which series changes.
	 */
	public void doLabelText(String str) {
		Vector vec;
		String tmpStr = null;
		ChartSeries chartSerie = null;
		int dataSize = 0;
		int iIndex = 0;
		int jIndex = 0;
		try {
			// This runs on Enter and on every document insert or removal the user makes, so the
			// series label tracks the user's edits.
			text = txtText.getText();
			tmpStr = (String) lstValue.getSelectedValue();
			vec = (Vector) state.getProperty("-4220");
			if (vec != null) {
				dataSize = vec.size();
			}
			chartSerie = null;

			for (; iIndex < dataSize; iIndex++) {
				chartSerie = (ChartSeries) vec.elementAt(iIndex);
				// The label is stored exactly as typed; the underscores blanked for display are
				// not restored.
				if (tmpStr.equals(removeControlCharacters(chartSerie.getName(), false))) {
					chartSerie.setLabel(text);
					jIndex = iIndex;
					break;
				}
			}
			vec.setElementAt(chartSerie, jIndex);
			state.putProperty("-4220", vec);
		} catch (Exception e) {
		}
	}

	public void doColorList(ActionEvent e) {
		String tmpStr = null;
		String sColor = null;
		try {
			sColor = (String) cboxColor.getSelectedItem();
			tmpStr = (String) lstValue.getSelectedValue();
			Vector vec = (Vector) state.getProperty("-4220");
			int dataSize = vec.size();
			ChartSeries cs = null;
			int jIndex = 0;
			for (int iIndex = 0; iIndex < dataSize; iIndex++) {
				cs = (ChartSeries) vec.elementAt(iIndex);
				if (tmpStr.equals(cs.getName())) {
					cboxColor.removeAllItems();
					hsetAvailable = hsetColor.difference(hsetUsed);
					hsetAvailable.add(sColor);
					Enumeration e1 = hsetAvailable.elements();
					String str = null;
					vec = new Vector();
					while (e1.hasMoreElements()) {
						str = (String) e1.nextElement();
						vec.addElement(str);
					}
					cboxColor.setModel((ComboBoxModel) vec);
					jIndex = iIndex;
					return;
				}
			}
		} catch (Exception ex) {
		}
	}

	public void doColorChanged(ItemEvent e) {
		String sColor = null;
		String tmpStr = null;
		int jIndex = 0;
		ChartSeries chartSeries = null;
		String sTmp = null;
		try {
			sColor = (String) cboxColor.getSelectedItem();
			tmpStr = (String) lstValue.getSelectedValue();
			// Nothing is written until both a color and a series are selected.
			if (sColor == null || tmpStr == null)
				return;
			Vector vec = (Vector) state.getProperty("-4220");
			int dataSize = vec.size();
			chartSeries = null;
			for (int iIndex = 0; iIndex < dataSize; iIndex++) {
				chartSeries = (ChartSeries) vec.elementAt(iIndex);
				if (tmpStr.equals(removeControlCharacters(chartSeries.getName(), false))) {
					// The old color is kept so that it can move from the used set to the available
					// set, while the new color is marked used; for example, Red to Green frees Red
					// and uses Green.
					sTmp = chartSeries.getColor();
					chartSeries.setColor(sColor);
					jIndex = iIndex;
					break;
				}
			}
			hsetUsed.remove(sTmp);
			hsetAvailable.add(sTmp);
			hsetUsed.add(sColor);
			vec.setElementAt(chartSeries, jIndex);
			state.putProperty("-4220", vec);
		} catch (Exception ex) {
		}
	}

	public void doMore(ActionEvent e) {
		Color color = null;
		String sColor = null;
		try {
			// The chooser starts at this panel's background color; Cancel returns null and nothing
			// changes.
			if ((color = JColorChooser.showDialog(WindowAdapter.getFrame((javax.swing.JComponent) getComponent()),
					bundle.getString("KFWcp0139"), getBackground())) != null) {
				// The chosen Color is turned into a string and mapped by Colors, then added to the
				// palette and available set so it stays offered. Selecting it fires
				// doColorChanged, which gives it to the selected series.
				sColor = Colors.buildColorString(color);
				sColor = Colors.mapColor(sColor);
				hsetColor.add(sColor);
				hsetAvailable.add(sColor);
				cboxColor.addItem(sColor);
				cboxColor.setSelectedItem(sColor);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Swaps characters one for one, so the length never changes: "Q1_\tNet" gives "Q1_ Net", or
	 * "Q1  Net" when blankOut is true. A null str throws a NullPointerException.
	 */
	public String removeControlCharacters(String str, boolean blankOut) {
		String sTmp = str;
		if (sTmp.indexOf("\n") != -1) {
			sTmp = sTmp.replace('\n', ' ');
		}
		if (sTmp.indexOf("\t") != -1) {
			sTmp = sTmp.replace('\t', ' ');
		}
		if (sTmp.indexOf("\r") != -1) {
			sTmp = sTmp.replace('\r', ' ');
		}
		if (blankOut) {
			if (sTmp.indexOf("_") != -1) {
				sTmp = sTmp.replace('_', ' ');
			}
		}
		return sTmp;
	}

	/**
	 * One opaque label is reused for every cell; a selected cell shows white text on the system
	 * highlight color.
	 */
	static class ValueCellRenderer extends JLabel implements ListCellRenderer {
		public ValueCellRenderer(JList l) {
			setOpaque(true);
		}

		public Component getListCellRendererComponent(JList list, Object value, // value to display
				int index, // cell index
				boolean isSelected, // is the cell selected
				boolean cellHasFocus) // does the cell have focus
		{
			setText(value.toString());
			setBackground(isSelected ? SystemColor.textHighlight : Color.white);
			setForeground(isSelected ? Color.white : Color.black);
			return this;
		}
	}

	/**
	 * Draws a swatch rather than text: the single-space text gives the label height, and the
	 * background comes from parsing the color name.
	 */
	static class ColorCellRenderer extends JLabel implements ListCellRenderer {
		JComboBox jcb = null;

		public ColorCellRenderer(JComboBox cbox) {
			this.jcb = cbox;
			setOpaque(true);
		}

		public Component getListCellRendererComponent(JList list, Object value, // value to display
				int index, // cell index
				boolean isSelected, // is the cell selected
				boolean cellHasFocus) // does the cell have focus
		{
			setText(" ");
			setBackground(Colors.parseColor((value.toString())));
			setBorder(BorderFactory.createEtchedBorder());
			return this;
		}
	}

	static class MyComboUI extends BasicComboBoxUI {
		private final ChartLegendLabelPanel owner;

		public MyComboUI(ChartLegendLabelPanel p) {
			super();
			this.owner = p;
		}

		/**
		 * Paints the selected value with the combo's renderer, using the focus look only while the
		 * popup is closed. Exceptions are swallowed, so a value the renderer cannot handle leaves
		 * the area unpainted.
		 */
		public void paintCurrentValue(Graphics g, Rectangle bounds, boolean hasFocus) {
			Component comp = null;
			try {
				ListCellRenderer renderer = comboBox.getRenderer();

				if (hasFocus && !isPopupVisible(comboBox)) {
					comp = renderer.getListCellRendererComponent(listBox, comboBox.getSelectedItem(), -1, true, false);
				} else {
					comp = renderer.getListCellRendererComponent(listBox, comboBox.getSelectedItem(), -1, false,
							false);
				}

				currentValuePane.paintComponent(g, comp, comboBox, bounds.x, bounds.y, bounds.width, bounds.height);
			} catch (Exception ex) {
			}

		}
	}

	/**
	 * Attribute changes do not alter the text, so no label is written.
	 */
	public void changedUpdate(DocumentEvent e) {
	}

	/**
	 * Each insertion writes the whole field text to the selected series' label.
	 */
	public void insertUpdate(DocumentEvent e) {
		doLabelText(txtText.getName());
	}

	public void removeUpdate(DocumentEvent e) {
		doLabelText(txtText.getName());
	}

	/**
	 * Drops component references, clears the three color sets and nulls the bundle before the
	 * superclass cleanup; the panel cannot be filled again afterwards.
	 */
	public void cleanup() {
		basePane = null;
		valuePane = null;
		scrollPane = null;
		textPane = null;
		colorPane = null;
		rightPane = null;
		lstValue = null;
		txtText = null;
		cboxColor = null;
		btnCustom = null;
		text = null;
		color = null;
		dataValue = null;
		bundle = null;
		if (hsetColor != null) {
			hsetColor.clear();
			hsetColor = null;
		}
		if (hsetUsed != null) {
			hsetUsed.clear();
			hsetUsed = null;
		}
		if (hsetAvailable != null) {
			hsetAvailable.clear();
			hsetAvailable = null;
		}
		super.cleanup();
	}

	/**
	 * Instance initializers run in textual order before the constructor body, so bundle is set
	 * before borderTitleFont reads a font name from it.
	 */
	private Bundle bundle = KfwBundle.getBundle();
	private Font borderTitleFont = new Font(bundle.getString("font0007"), Font.PLAIN, 12);
}
