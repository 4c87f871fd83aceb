package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.pres.Adapter;
import candle.fw.pres.ResString;
import candle.fw.pres.adapters.ChartConstants;
import candle.fw.pres.adapters.TerminalEmulatorAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.TerminalBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.TextStyleChangeEvent;
import candle.kjr.swing.TextStyleChangeListener;
import candle.kjr.swing.TextStylePane;
import candle.kjr.trace.Unit;
import candle.kjr.util.Colors;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

/**
 * The tabbed panel for setting the appearance (fonts, colors, layout)
 * properties for the Terminal Emulator.
 */
public class TerminalStylePanel extends TabbedSettingsPanel
			implements ChartConstants,
				   TextStyleChangeListener,
				   ActionListener
{
   /**
    * Widgets built by init; updateComponentFromState and the listeners assume init has already
    * run.
    */
   private JPanel             basePane;
   private TextStylePane      textStylePane;
   private JCheckBox          cbKeyPad;
   private JCheckBox          cbBlockCursor;
   private JCheckBox          cbRuler;
   private Font               theFont;

   static Unit unit = null;

                              //get the resources for this panel
   static final Bundle resBundle = TerminalBundle.getBundle();
   static final Bundle kfwBundle = KfwBundle.getBundle();
   /**
    * Fallback font name and size used when the state holds no font values.
    */
   static final String DEFAULT_FONT = kfwBundle.getString("font0006");
   static final int    DEFAULT_FONT_SIZE = 12;
   static final Font   BorderTitleFont =
      new Font(kfwBundle.getString("font0007"), Font.PLAIN, 12);


   /**
    * Construct an empty TerminalStylePanel. Call init to load
    * initial values.
    */
   public TerminalStylePanel()
   {
   }


   /**
    * Initalize the TerminalStylePanel.
    */
   public void init(MutablePBased        editDef,
		    candle.fw.pres.Adapter adapter)
   {
      // With a null editDef, state keeps the value it already had, and the font fallback below
      // reads from it, so it must already be set.
      if (editDef != null)
      {
	 this.editDef = editDef;
				 //get any initial data from the edit definition
         state = (PBasedModel)editDef.getProperty("-1029");
         // A missing state model is replaced with an empty one, so later reads get their supplied
         // defaults.
         if (state == null)
	    state = new PBasedModel(); //ensure the state is instantiated
      }

      String[] fontNames = null;

      // The cast accepts only a TerminalEmulatorAdapter or null; any other Adapter throws
      // ClassCastException here.
      this.adapter = (TerminalEmulatorAdapter)adapter;
      if (this.adapter != null)
	 fontNames = this.adapter.getFontList();

      // Without an adapter font list, the chooser offers only the single name stored in state.
      if (fontNames == null)	//if no adapter provided a font list, use the
      {				// font name stored in the state
	fontNames = new String[1];
	fontNames[0] = (String)state.getProperty("-5400", DEFAULT_FONT);
      }
		    //the tabs
      setTabPlacement(JTabbedPane.BOTTOM);
      basePane = new JPanel();
      basePane.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
      basePane.setLayout(new BorderLayout());
      addTab(ResString.getString("TEXT_AREA_TAB"), basePane);
				 //the font pane
      JPanel topPanel = new JPanel(new BorderLayout());
      basePane.add(topPanel, BorderLayout.NORTH);

      textStylePane = new TextStylePane(false, true, false);
      textStylePane.setFontNameList(fontNames);
      // Font changes are written to state; the foreground and background color callbacks below do
      // nothing.
      textStylePane.addTextStyleChangeListener(this);
      topPanel.add(textStylePane, BorderLayout.WEST);

				 //the terminal emulator info pane
      JPanel infoPanel = new JPanel(new BorderLayout());
      basePane.add(infoPanel, BorderLayout.SOUTH);

      infoPanel.setBorder(BorderFactory.createTitledBorder(
               BorderFactory.createEtchedBorder(),
               resBundle.getString("TRM016"), TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION, BorderTitleFont, Colors.borderTextForeground()));

			//check button for the visibility of the keypad
      cbKeyPad = new JCheckBox(resBundle.getString("TRM010"));
      // Check boxes start unselected; updateComponentFromState sets their real values from state.
      cbKeyPad.setSelected(false);
      // Each check box reports to actionPerformed, which writes its value straight into state.
      cbKeyPad.addActionListener(this);
      infoPanel.add(cbKeyPad, BorderLayout.NORTH);

			//check button for the shape of the cursor
      cbBlockCursor = new JCheckBox(resBundle.getString("TRM014"));
      cbBlockCursor.setSelected(false);
      cbBlockCursor.addActionListener(this);
      infoPanel.add(cbBlockCursor, BorderLayout.CENTER);

			//check button for the visibility of the ruler display
			// on top of the terminal image
      cbRuler = new JCheckBox(resBundle.getString("TRM015"));
      cbRuler.setSelected(false);
      cbRuler.addActionListener(this);
      infoPanel.add(cbRuler, BorderLayout.SOUTH);

      setPreferredSize(new Dimension(340, 265));

   } //end init()


   /**
    * Get the source of the updates for this panel from the model.
    */
   public void updateComponentFromState()
   {
				 //update the text style panel
      fontName  = (String)state.getProperty("-5400", new String(DEFAULT_FONT));
      fontSize  = ((Integer)state.getProperty("-5401", new Integer(DEFAULT_FONT_SIZE))).intValue();
      fontStyle = ((Integer)state.getProperty("-5402", new Integer(Font.PLAIN))).intValue();
      // Style is read from state, but fontChanged writes back only name and size.
      theFont = new Font(fontName, fontStyle, fontSize);
		    //sync the text style pane with the values from the above store
      textStylePane.setFont(theFont);

      // Colors are stored as packed RGB ints; a missing foreground defaults to blue, a missing
      // background to the table background color.
      int fg = ((Integer)state.getProperty("-3003", new Integer(Color.blue.getRGB()))).intValue();
      int bg = ((Integer)state.getProperty("-3002", new Integer(Colors.tableBackground().getRGB()))).intValue();
      // new Color(int) ignores the alpha byte, so stored colors load fully opaque.
      Color fgColor = new Color(fg);
      Color bgColor = new Color(bg);

      textStylePane.setFGColor(fgColor);
      textStylePane.setBGColor(bgColor);
				 //update the emulator panel
				 //load the show keypad check button
      Boolean b =
	 ((Boolean)state.getProperty("-5207", new Boolean(false)));
      // setSelected fires no ActionEvent, so loading a check box does not write the value back to
      // state.
      keyPadVisible = b.booleanValue();
      cbKeyPad.setSelected(keyPadVisible);

			 //load the block cursor check button
      b = ((Boolean)state.getProperty("-5208", new Boolean(false)));
      blockCursor = b.booleanValue();
      cbBlockCursor.setSelected(blockCursor);

			 //load the show ruler check button
      b = ((Boolean)state.getProperty("-5209", new Boolean(false)));
      ruler = b.booleanValue();
      cbRuler.setSelected(ruler);

   } //end updateComponentFromState


   /**
    * Put the data from this panel back into the model.
    */
   public void updateStateFromComponent()
   {
   }


   /**
    * Trap font change events.
    */
   public void fontChanged(TextStyleChangeEvent event)
   {
      // Only the font's name and size go into the local fields and into state.
      Font f = event.font();
				 //save them locally
      fontName = f.getName();
      fontSize = f.getSize();
				 //update the model
      state.putProperty("-5400", fontName);
      state.putProperty("-5401", new Integer(fontSize));
   }
   /**
    * Trap foreground color events.
    */
   public void fgColorChanged(TextStyleChangeEvent e)
   {
			//not used for terminal emulator
   }


   /**
    * Trap background color events.
    */
   public void bgColorChanged(TextStyleChangeEvent e)
   {
			//not used for terminal emulator
   }


   /**
    * Trap ActionListener events.
    */
   public void actionPerformed(ActionEvent e)
   {
      Object src = e.getSource();
      // Sources are matched by identity against the three check boxes; events from any other
      // source are ignored.
      if (src == cbKeyPad)
      {
	 // Stored as a Boolean object, the type updateComponentFromState casts it back to.
	 Boolean b = new Boolean(cbKeyPad.isSelected());
      				//update the model
	 state.putProperty("-5207", b);
      }

      else if (src == cbBlockCursor)
      {
	 Boolean b = new Boolean(cbBlockCursor.isSelected());
      				//update the model
	 state.putProperty("-5208", b);
      }

      else if (src == cbRuler)
      {
	 Boolean b = new Boolean(cbRuler.isSelected());
      				//update the model
	 state.putProperty("-5209", b);
      }
   }


   private String[]            fontList = null;

   private TerminalEmulatorAdapter adapter;

   private String fontName;
   private int    fontStyle;
   private int    fontSize;

   private boolean keyPadVisible;
   private boolean blockCursor;
   private boolean ruler;

}  //end class TerminalStylePanel
