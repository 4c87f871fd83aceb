/*
 * Builds a Swing condition editor made of an operator combo box and a value control beside it. The
 * value control is a plain text field with entry assist, or an editable combo box of allowed
 * values when the attribute carries a set of choices. Rule text takes the form "operator value":
 * setText splits it into the two controls, getText joins them again, and validateEntry checks both
 * parts. Listener, name and focus calls are passed on to whichever inner control can handle them.
 * The nested handler gives the entry-assist dialog a list of attribute names, filtered by category
 * and made distinct when labels collide.
 */
package candle.fw.pres.adapters;

import candle.fw.model.Attribute;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.pres.ResString;
import candle.kjr.swing.AssistedTextComponent;
import candle.kjr.swing.EntryAssistDialog;
import candle.kjr.trace.Unit;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.text.Collator;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * A general purpose comparison test control.
 */
public class CTTextComposite extends JComponent
{
		
	/**
	 * Operator selector; it starts with the six fixed comparison operators that init adds.
	 */
	private JComboBox op1 ;
	/**
	 * Holds a JTextField or an editable JComboBox, chosen once in init; most methods branch on its
	 * runtime type.
	 */
	private JComponent ctrl;

	private Attribute _attr;
	/**
	 * Set only when ctrl is a text field and a table of valid attributes exists at init time;
	 * otherwise it stays null.
	 */
	private AssistedTextComponent assistedText;
	private EntryAssistHandler assistHandler;
	private DocumentListener docListener;

	static Unit unit = null;
	
	/**
	 * Drops the references to the child controls and helpers before the superclass finalizer runs.
	 */
	protected void finalize( ) throws Throwable
	{
		_attr = null;
		ctrl = null;
		op1 = null;
		assistedText = null;
		assistHandler = null;
		docListener = null;
		super.finalize();
	}
	
	/**
	 * init runs here after _attr is set, because init reads the attribute's properties to choose
	 * the value control.
	 */
	public CTTextComposite(Attribute a) 
	{
		super(); 
		this.assistedText = null;
		this.assistHandler = null;
		this._attr = a;
		this.init();
	}

	public Attribute getAttribute()
	{
		return _attr;
	}
	
	/**
	 * Initialize the display
	 *
	 */
	protected void init()
	{
		// If the attribute this condition is built for supports a limited
		// range of values, then create a combo box.
		Vector opChoices = new Vector(7,3);
		// The order here fixes the operator indices that setCombos copies between instances.
		opChoices.addElement(new String("=="));
		opChoices.addElement(new String("!="));
		opChoices.addElement(new String(">"));
		opChoices.addElement(new String(">="));
		opChoices.addElement(new String("<"));
		opChoices.addElement(new String("<="));

		// A non-null value is treated as a PropertySet of allowed values, and that switches the
		// value control to a combo box.
		Object o = _attr.getProperty("-16015");
		Vector vChoices = null;
		
		if (o != null) {
			vChoices = new Vector();	  
			PropertySet ps = (PropertySet)o;
			Enumeration e = ps.propertyNames();
			while(e.hasMoreElements()) {
				String key = (String)e.nextElement();
				Object value = ps.getProperty(key);
				String s = null;
				// Enum entries show their translated text and other values show toString(); a null
				// translation is left out of the list.
				if (value instanceof Attribute.EnumPair) {
					Attribute.EnumPair e1 = (Attribute.EnumPair)value;
					s = e1.getTranslated();
				} else {
					s = value.toString();
				}					
				if (s != null) vChoices.addElement(s);
			}
		}

		GridBagLayout gb = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		this.setLayout(gb);

		// The operator sits in column 1 at its natural size with no stretch.
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0 ;
		gbc.weighty = 0.0 ;

		op1 = new JComboBox(opChoices);
		Rectangle r = new Rectangle(0,0,34,16);
		op1.setBounds(r);
		gb.setConstraints(op1, gbc);
		this.add(op1);
		// Makes sure the operator list starts closed.
		op1.getUI().setPopupVisible(op1, false);

		// The value control spans two columns and takes all the extra width (weightx 1.0,
		// horizontal fill).
		gbc.gridx = 2;
		gbc.gridwidth = 2;
		gbc.weightx = 1.0 ;
		gbc.fill = GridBagConstraints.HORIZONTAL ;
		if (o == null)	{
			ctrl = new JTextField();
			// Entry assist is attached only if the valid-attributes table exists, which
			// EntryAssistHandler.getChoices also depends on.
			if (BasicEditTableAdapter.getValidAttributes() != null) {
				String tip = ResString.getString("ATTRSELECT");
				EntryAssistHandler handler = new EntryAssistHandler(_attr);
				assistedText = new AssistedTextComponent(tip, (JTextField)ctrl, handler);
				assistedText.clearAllTips();
			}
		} else	{
			ctrl = new JComboBox(vChoices);
			((JComboBox)ctrl).setEditable(true);
			((JComboBox)ctrl).getUI().setPopupVisible((JComboBox)ctrl, false);
		}
		gb.setConstraints(ctrl, gbc);
		this.add(ctrl);
		// Must run after both controls exist, because it restyles op1 and ctrl.
		setControlAttributes();
				
	}
	
	/**
	 * Document listeners reach only the text-field form; with the combo form the call does
	 * nothing.
	 */
	public void addDocumentListener(DocumentListener pdl) {
		if (ctrl instanceof JTextField) {
			((JTextField)ctrl).getDocument().addDocumentListener(pdl);			
		}
	}
	
	public void removeDocumentListener(DocumentListener pdl) {
		if (ctrl instanceof JTextField) {
			((JTextField)ctrl).getDocument().removeDocumentListener(pdl);	
		}
	}
	
	/**
	 * Key listeners likewise go only to the text field.
	 */
	public void addKeyListener(KeyListener kl) {
		if (ctrl instanceof JTextField) {
			ctrl.addKeyListener(kl);
		}
	}
	
	public void removeKeyListener(KeyListener kl) {
		if (ctrl instanceof JTextField) {
			ctrl.removeKeyListener(kl);
		}
	}
	
	/**
	 * Item listeners always watch the operator, and the value control too when it is a combo box.
	 */
	public void addItemListener(ItemListener il) {
		op1.addItemListener(il);
		if (ctrl instanceof JComboBox) {
			((JComboBox)ctrl).addItemListener(il);
		}
	}
	
	public void removeItemListener(ItemListener il) {
		op1.removeItemListener(il);
		if (ctrl instanceof JComboBox) {
			((JComboBox)ctrl).removeItemListener(il);
		}
	}
	
	/**
	 * Focus listeners are attached to both inner controls, so a listener can fire for each one.
	 */
	public void addFocusListener(FocusListener f) {
		op1.addFocusListener(f);
		ctrl.addFocusListener(f);
	}

	public void removeFocusListener(FocusListener f) {
		op1.removeFocusListener(f);
		ctrl.removeFocusListener(f);
	}
	
	/**
	 * Focus goes to the value control, not the operator.
	 */
	public void requestFocus() {
		ctrl.requestFocus();
	}
	
	/**
	 * Copies the operator index only if rhs has a selection (index >= 0); the value index is
	 * copied as-is when ctrl is a combo box.
	 */
	public void setCombos(CTTextComposite rhs) {
		int selIndex = rhs.op1.getSelectedIndex();
		if (selIndex >= 0) { op1.setSelectedIndex(selIndex); }
		if (ctrl instanceof JComboBox) {
			selIndex = ((JComboBox)rhs.ctrl).getSelectedIndex();
			((JComboBox)ctrl).setSelectedIndex(selIndex);
		}
	}
	
	/**
	 * Both children share one name, and getName reads it back from ctrl.
	 */
	public void setName(String pName) {
		ctrl.setName(pName);
		op1.setName(pName);
	}
	
	public String getName() {
		return ctrl.getName();
	}
	
	public void setCaretPosition(int caretPosition) {
		if (ctrl instanceof JTextField) {
			((JTextField)ctrl).setCaretPosition(caretPosition);
		}
	}
	
	/**
	 * The combo-box form has no caret and reports 0.
	 */
	public int getCaretPosition() {
		if (ctrl instanceof JTextField) {
			return ((JTextField)ctrl).getCaretPosition();
		}
		return 0;
	}
	
	/**
	 * Makes both controls bold while keeping their current face, style and size. Any exception
	 * leaves the remaining fonts as they were.
	 */
	void setControlAttributes() 
	{
		Font op1Font = null;
		Font ctrlFont = null;
		try
		{
			op1Font = op1.getFont();
			op1Font = new Font(op1Font.getName(),op1Font.getStyle()|Font.BOLD , op1Font.getSize());
			op1.setFont(op1Font);
			
			ctrlFont = ctrl.getFont();
			ctrlFont = new Font(ctrlFont.getName() , ctrlFont.getStyle()|Font.BOLD , ctrlFont.getSize());
			ctrl.setFont(ctrlFont);
			// An editable combo box draws its text with a separate editor component, which needs
			// the bold font set on it too.
			if (ctrl instanceof JComboBox) {
				((JComboBox)ctrl).getEditor().getEditorComponent().setFont(ctrlFont); 
			}
	    }
		catch (Exception exc)
		{
		}	
	}
	
	/**
	 * Is the argument one of the valid operators of this condition?
	 *
	 * @param op the op to be tested
	 * @return true if op is one of the ops supported by this control.
	 */
	public boolean isValidOp(String op)
	{
		boolean b = true;
		// An empty operator counts as valid; otherwise it must match one of op1's items exactly.
		if (op.length() > 0)
		{
			b = false;
			int count = op1.getItemCount();
			for (int i = 0; i < count; i++) 
			{
				String s = (String)op1.getItemAt(i);
				if (s.equals(op)) {
					b = true;
					break;
				}
			}
		}
		return b;
	}
	
	/**
	 * Sets op1 to a fixed size: the widest operator string plus 20 pixels of padding, at
	 * box.height. For example, a widest width of 14 gives 34 by box.height.
	 */
	void fixOpSize(Rectangle box)
	{
		FontMetrics opFM = op1.getFontMetrics(op1.getFont());
		int maxWidth = 0;	
		int itemCount = op1.getItemCount();
		for (int idx = 0; idx < itemCount; idx++) 
		{
			String sCh = (String)op1.getItemAt(idx);
			int stringWidth = opFM.stringWidth(sCh);
			if (stringWidth > maxWidth)
			{
				maxWidth = stringWidth;
			}
		}	
		Dimension boxDim = new Dimension(maxWidth + 20, box.height);
		op1.setMinimumSize(boxDim);
		op1.setMaximumSize(boxDim);
		// Setting minimum, maximum and preferred size to the same value stops GridBagLayout from
		// resizing the operator.
		op1.setPreferredSize(boxDim);
		Rectangle r = new Rectangle(boxDim);	
		op1.setBounds(r);
		// Forces a new layout pass so the changed size takes effect right away.
		invalidate();
		validate();
		repaint();
	}

	/**
	 * Subclasses are to override this method.
	 * @param val is the value being tested.
	 * @return true if val is a valid value for this control
	 */
	public boolean isValidValue(String val)
	{
		return true;
	}

	/**
	 * Validate component data.  Returns true if the data is valid,
	 * false otherwise.
	 */
	public boolean validateEntry()
	{
		boolean b = true;
		String op = (String)op1.getSelectedItem();
		b = this.isValidOp(op);
		if (b)
		{
			String val = this.getValueText();
			// An empty value passes without calling isValidValue, so only the operator is checked.
			if (val.length() > 0)
			{
				b = this.isValidValue(val);
			}
		}
		return b;
	}

	/**
	 * Set the choices for the operator combo box.
	 * @param v a vector of strings which are the operator choices.
	 */
	public void setOperatorChoices(Vector v)
	{
		try
		{
			// Replaces the whole operator list; this can change the indices that setCombos relies
			// on.
			op1.removeAllItems();
			Enumeration e = v.elements();
			while(e.hasMoreElements())
			{
				String o = (String)e.nextElement();
				op1.addItem(o);
			}
		}
		catch (Throwable t)
		{
			throw t;
		}
	}

	/**
	 * Set the choices for the value combo box if it exists.
	 * @param v a vector of strings which are the value choices.
	 */
	public void setValueChoices(Vector v)
	{
		try
		{
			// Value choices apply only in the combo-box form; with a text field the vector is
			// ignored.
			if (ctrl instanceof JComboBox)
			{
				JComboBox cb = (JComboBox)ctrl;
				cb.removeAllItems();

				Enumeration e = v.elements();
				while(e.hasMoreElements())
				{
					String o = (String)e.nextElement();
					cb.addItem(o);
				}
			}
		}
		catch (Throwable t)
		{
			throw t;
		}
	}

	/**
	 * get the rule text
	 * @return the current value of the condition
	 */
	public String getText()
	{
		String s = null;
		int count = this.getComponentCount();
		String val = this.getValueText();
		s = "";
		// An empty value gives "" whatever operator is chosen; otherwise the result is e.g. "==
		// 5".
		if (val.length() > 0)
		{
			String op = (String)op1.getSelectedItem();
			StringBuffer buf = new StringBuffer(op);
			buf.append(" ");
			buf.append(val);
			s = buf.toString();
		}
		return s;
	}	

	/**
	 * set the rule text
	 * @param s is the current value of the condition
	 */
	public void setText(String s)
	{
		String op = null;
		String val = null;
		s = s.trim();
		// The split is at the first space after trimming. "== 5" gives op "==" and val "5"; ">= a
		// b" gives val "a b".
		int index = s.indexOf(' ', 0);
		if (index > 0)
		{
            op = s.substring(0,index);
            val = s.substring(index+1);
		}
		else
		{
			// Text with no space, such as "5", sets op to "=" and clears the value.
			op = new String("=");
			val = new String("");
		}
		// Makes sure an empty operator is replaced by "=".
		if (op.equals(""))
		{
			op = "=";
		}
		op1.setSelectedItem(op);
		this.setValueText(val);
	}	

	/**
	 * @return the contents of the text field (if it's enabled)
	 */
	public String getValueText()
	{
		String s = "";
		if (ctrl instanceof JTextField)
		{
			JTextField t = (JTextField)ctrl;
			s = t.getText();
		}
		else
		{
			// In the combo-box form the text comes from the editor, so typed text that is not in
			// the list is returned as well.
			s = (String)((JComboBox)ctrl).getEditor().getItem();
		}
		return s;
	}

	/**
	 * Set the text
	 * @param text a string to set the text
	 */
	public void setValueText(String text)
	{
		// Mirrors getValueText: it writes to the text field or to the combo box editor.
		if (ctrl instanceof JTextField)
		{
			JTextField t = (JTextField)ctrl;
			t.setText(text);
		}
		else
		{
			((JComboBox)ctrl).getEditor().setItem(text);
		}
	}
	
	/**
	 * Set the Horizontal alignment
	 */
	public void setHorizontalAlignment(int alignment) {
		if (ctrl instanceof JTextField) {
			((JTextField)ctrl).setHorizontalAlignment(alignment);
		}	
	}
	
	/**
	 * Inner class, so it can read the enclosing _attr as well as its own attr.
	 */
	class EntryAssistHandler implements EntryAssistDialog.DataHandler
	{
		private Attribute attr = null;

		public EntryAssistHandler(Attribute a)
		{
			attr = a;
		}

		/**
		 * Keeps the valid attributes whose category matches this one, then builds one display name
		 * per kept attribute, in the same order.
		 */
		public Vector getChoices(JTextComponent component)
		{
			PBasedTable attributes = BasicEditTableAdapter.getValidAttributes();
			Vector tmp = new Vector();
			Enumeration e = attributes.columnElements();
			Attribute a = null;
			// A fixed category value (allDateCategory) on this attribute accepts every attribute;
			// otherwise the categories must be equal.
			Long thisDateCategory = (Long)attr.getProperty("-16005");
			Long allDateCategory  = new Long(4294967295L);
			Long rangeDateCategory = new Long(2L);
			
			while(e.hasMoreElements())
			{
				a = (Attribute)e.nextElement();
				Long attrDateCategory = (Long)a.getProperty("-16005");
				if (thisDateCategory.equals(allDateCategory) || thisDateCategory.equals(attrDateCategory))
				{
					// For the range category (2), the values under the two further keys must also
					// be equal. When a key is missing, its default is used on both sides.
					if (thisDateCategory.equals(rangeDateCategory))
					{
						Double thisROT     = (Double)attr.getProperty("-16013",new Double(Double.MIN_VALUE));
						Double thisMaxDate = (Double)attr.getProperty("-16014",new Double(Double.MAX_VALUE));
						Double attrROT     = (Double)a.getProperty("-16013",new Double(Double.MIN_VALUE));
						Double attrMaxDate = (Double)a.getProperty("-16014",new Double(Double.MAX_VALUE));
						// A mismatch in either value skips the candidate.
						if (attrROT.doubleValue() != thisROT.doubleValue() || attrMaxDate.doubleValue() != thisMaxDate.doubleValue()) continue;
					}					
					tmp.addElement(a);
				}
			}
			Vector rv = new Vector();
			// An empty filter result gives an empty list, so the trailing "last element" step
			// never runs on nothing.
			if (tmp.isEmpty()) return(rv);
			e = tmp.elements();

			String attrName = null;
			// A name derived from attrName that can be used if the user defines a
			// new attribute
			String derivedName = null;
			// Do the two attributes have the same label
			boolean sameLabel = false;
			// Prefix placed in front of each derived name
			String baseName = new String();
			String tk1stBodyName = (String)_attr.getProperty("-16000");
		
			// PRIMARY strength ignores case and accents, so "Name" and "name" count as the same
			// label.
			Collator c = Collator.getInstance();
			c.setStrength(Collator.PRIMARY);		
			if (e.hasMoreElements())
			{
				a = (Attribute)e.nextElement();
				attrName = (String)a.getProperty("-16009");
				sameLabel = false;
			}
			// Walks adjacent pairs: a is the current attribute, b the next, and each pass emits
			// the name for a.
			while(e.hasMoreElements())
			{
				Attribute b = (Attribute)e.nextElement();
				String a1BodyName = (String)b.getProperty("-16009");
				String b1AttrName = (String)a.getProperty("-16000");
				
				derivedName = baseName + attrName;

				// An attribute whose group value differs from the enclosing attribute's is always
				// shown qualified as "label.group".
				if (!b1AttrName.equals(tk1stBodyName))
				{
					derivedName = derivedName + "." + b1AttrName;
				}
				else
				{
					// With the same group, a label equal to the next one is qualified and sets
					// sameLabel. The next pass then qualifies that second attribute and clears the
					// flag, so both get e.g. "Name.X" and "name.X".
					if (c.compare(attrName, a1BodyName) == 0)
					{
						derivedName = derivedName + "." + b1AttrName;
						sameLabel = true;
					}
					else if (sameLabel)
					{
						derivedName = derivedName + "." + b1AttrName;
						sameLabel = false;
					}
				}

				rv.addElement(derivedName);
				// Moves forward: b becomes the current attribute for the next pass.
				a = b;
				attrName = a1BodyName;
				baseName = new String();
			}
			// Do it for the last element
			derivedName = baseName + attrName;
			if (sameLabel) 
			{
				attrName =  (String)a.getProperty("-16000");
				derivedName = derivedName + "." + attrName;
			}
			rv.addElement(derivedName);
			attrName   = null;
			derivedName = null;
			tmp.removeAllElements();
			tmp = null;
			return(rv);
		}

		public String formatValue(Object o)
		{
			String choice = (String)o;
			String formatted = null;
			// Swaps the parts around the first dot: "Name.X" becomes "X.Name". A choice with no
			// dot is returned unchanged.
			int index = choice.indexOf('.');
			if (index >= 0)
			{
				StringBuffer sb = new StringBuffer();
				formatted = new String(choice.substring(index+1));
				sb.append(formatted);
				sb.append(".");
				sb.append(choice.substring(0,index));
				formatted = sb.toString();
				sb = null;
			}
			else
			{
				formatted = new String(choice);
			}
			return(formatted);
		}
	}

}
