package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.pres.ResString;
import candle.fw.pres.adapters.ChartConstants;
import candle.fw.pres.adapters.TextAreaAdapter;
import candle.kjr.swing.TextStyleChangeEvent;
import candle.kjr.swing.TextStyleChangeListener;
import candle.kjr.swing.TextStylePane;
import candle.kjr.trace.Unit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The tabbed panel for setting the appearance (fonts, colors, layout)
 * or info_panel.
 */
public class TextAreaInfoPanel extends TabbedSettingsPanel
			implements ChartConstants,
				   TextStyleChangeListener
{
   private JPanel             basePane;
   private TextStylePane      textStylePane;
   private Font               theFont;

   static Unit unit = null;

   /* Construct an empty TextAreaInfoPanel.  Call init to load
    * initial values.
    */
   public TextAreaInfoPanel()
   {
   }


   public void init(MutablePBased editDef)
   {
      // Without an editDef, state keeps its inherited value and must already be set before
      // updateComponentFromState.
      if (editDef != null)                      // check if this panel is in the context of an editor
      {
				     //get any initial data from the edit definition
         this.editDef = editDef;
         state = (PBasedModel)editDef.getProperty("-1029");
         if (state == null)                     // make sure state is instantiated
	    state = new PBasedModel(); //ensure the state is instantiated
      }

		    //the tabs
      setTabPlacement(JTabbedPane.BOTTOM);
      basePane = new JPanel();
      basePane.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
      basePane.setLayout(new BorderLayout());
      JPanel topPanel = new JPanel(new BorderLayout());
      basePane.add(topPanel, BorderLayout.NORTH);
				 // Unlike the terminal panel, all three callbacks here write to state: font,
				 // foreground and background.
				 textStylePane = new TextStylePane(true, true);
      textStylePane.addTextStyleChangeListener(this);
      topPanel.add(textStylePane, BorderLayout.CENTER);
      addTab(ResString.getString("TEXT_AREA_TAB"), basePane);
      setPreferredSize(new Dimension(340, 265));

   } //end init()


   /*
    * Get the source of the updates for this panel from the model.
    */
   public void updateComponentFromState()
   {
               //update the text style panel
      String name  = (String)state.getProperty("-5400", new String(bundle.getString("font0002")));
      // Missing values fall back to a bundle font, size 12 and plain style.
      int    size  = ((Integer)state.getProperty("-5401", new Integer(12))).intValue();
      int    style = ((Integer)state.getProperty("-5402", new Integer(Font.PLAIN))).intValue();

      theFont = new Font(name, style, size);

      // Colors default to the TextAreaAdapter defaults; a stored packed RGB int overrides each one
      // on its own.
      Color fg = TextAreaAdapter.defaultFColor;
      Color bg = TextAreaAdapter.defaultBColor;

      Integer fgVal = (Integer)state.getProperty("-3003");
      if (fgVal != null)
	 fg = new Color(fgVal.intValue());

      Integer bgVal = (Integer)state.getProperty("-3002");
      if (bgVal != null)
	 bg = new Color(bgVal.intValue());
				 //sync the text style pane with the values
				// from the above store
      textStylePane.setFont(theFont);
      textStylePane.setFGColor(fg);
      textStylePane.setBGColor(bg);

   } //end updateComponentFromState


   /*
    * Put the data from this panel back into the model.
    */
   public void updateStateFromComponent()
   {
   }


   /*
    * Trap font change events.
    */
   public void fontChanged(TextStyleChangeEvent e)
   {
      // Name, size and style are all stored, matching the three keys read in
      // updateComponentFromState.
      Font f = e.font();
				 //save them locally
      String name = f.getName();
      int size = f.getSize();
      int style = f.getStyle();
				 //update the model
      state.putProperty("-5400", name);
      state.putProperty("-5401", new Integer(size));
      state.putProperty("-5402", new Integer(style));
   }

   /*
    * Trap foreground color events.
    */
   public void fgColorChanged(TextStyleChangeEvent e)
   {
	       //store color in state
      state.putProperty("-3003", e.fgColor().getRGB());
   }


   /*
    * Trap background color events.
    */
   public void bgColorChanged(TextStyleChangeEvent e)
   {
			//store color in state
      state.putProperty("-3002", e.bgColor().getRGB());
   }

}  //end class TextAreaInfoPanel
