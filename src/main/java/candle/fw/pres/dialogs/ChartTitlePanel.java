/*
 * Builds one tab of the chart edit dialog for a header, footer or value title, picked by the title
 * string given to init, and keeps its check boxes, text field and text-style pane in step with a
 * property model. init stores the edited definition and the nested state model under "-1029", then
 * builds the components; it must run before updateComponentFromState, which loads stored values
 * into them. The action, document and text-style listeners write each user edit straight into the
 * state model, and for header text into editDef as well. cleanup drops the component references
 * before calling the superclass cleanup.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.pres.adapters.ChartConstants;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.TextStyleChangeEvent;
import candle.kjr.swing.TextStyleChangeListener;
import candle.kjr.swing.TextStylePane;
import candle.kjr.trace.Unit;
import candle.kjr.util.Colors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

 /**
  * This class implements the chart edit <b>title</b> property panel.
  * Each of the header, footer and value panels are built with this class.<p>
  * <code>init(...)</code> is called to establish the correct context.<p>
  */
 
 public class ChartTitlePanel extends TabbedSettingsPanel
                              implements DocumentListener,
                                         ActionListener, 
                                         ChartConstants,
                                         TextStyleChangeListener
 {
     static Unit unit = null;

    private JPanel             basePane = null;
    private JPanel             optionsPane = null;
    private JPanel             titlePane = null;
    private JPanel             textPane = null;
    private JPanel             fontPane = null;
    private JPanel             sizePane = null;
    private JPanel             stylePane = null;

    private JCheckBox          chkShowTitle = null;
    private JCheckBox          chkShowBorder = null;
    private JLabel             lblText = null;
    private JTextField         txtText = null;
    private TextStylePane      textStylePane = null;

    /**
     * Read from state key "-4201" in init and again in updateComponentFromState; types 6 and 8
     * change the tooltips and, except on the header tab, leave out the text box.
     */
    private int     adapterType;
    /**
     * When false, chkShowBorder is never created, so every use of it is guarded by this flag or
     * only reachable through its own events.
     */
    private boolean borderOption;
    /**
     * showTitle, showBorder, text and theFont cache what updateComponentFromState read from the
     * models before it pushes the values into the components.
     */
    private boolean showTitle;
    private boolean showBorder;
    private String  text;
    private Font    theFont;

        /**
         *  Construct a ChartTitlePanel with null content.
         */
        public ChartTitlePanel()
        {
        }

      public void init( MutablePBased editDef,
                        String        title,
                        boolean       borderOption
                      )
      {
        // The title is compared with HEADER_STR, FOOTER_STR and VALUE_STR throughout, so both
        // arguments are required.
        if ( editDef == null || title == null )
        {
          throw new NullPointerException();
        }

        this.editDef      = editDef;
        this.state        = (PBasedModel)this.editDef.getProperty("-1029");
        this.title        = title;
        this.borderOption = borderOption;
        // The value under "-4201" must be an Integer, or this cast fails.
        this.adapterType  = ((Integer)this.state.getProperty("-4201")).intValue();

        setTabPlacement(SwingConstants.BOTTOM);

        // Construct the base pane, shown as a tab named after the title.

        basePane = new JPanel();
        basePane.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        basePane.setLayout(new BorderLayout());

        JPanel  vBox = new JPanel();
        vBox.setLayout(new BoxLayout(vBox, BoxLayout.Y_AXIS));
        basePane.add(vBox, BorderLayout.NORTH);

        // Build the options panel; [ ] Show Title or/and [ ] Show Border.

        optionsPane = new JPanel();
        optionsPane.setLayout(new BoxLayout(optionsPane, BoxLayout.X_AXIS));
        optionsPane.setBorder(
           BorderFactory.createTitledBorder(
              BorderFactory.createEtchedBorder(),
              bundle.getString("KFWcp0100"), TitledBorder.LEFT,
              TitledBorder.DEFAULT_JUSTIFICATION,
              borderTitleFont, Colors.borderTextForeground())
                      );

        String  displayText = bundle.getString("KFWcp0143");
        String  args[] = { this.title };
        // The bundle pattern receives the title as argument {0}.
        displayText = java.text.MessageFormat.format( displayText, args );

        chkShowTitle = new JCheckBox(displayText);
        chkShowTitle.setName("ChartTitlePanel.chkShowTitle");

        displayText = bundle.getString("KFWcp0232");
        // Slot 0 is filled below with a bundle string chosen by title and adapter type, and slot 1
        // carries the title.
        String  toolTip[] = { "", this.title};

        // For example, the header tab with adapter type 6 gets "KFWcp0133", the footer with type 3
        // gets "KFWcp0132", and the value tab always gets "KFWcp0133".
        if ( this.title.equals(HEADER_STR) == true ||
             this.title.equals(FOOTER_STR) == true
            )
        {
          if ( this.adapterType == 6 ||
               this.adapterType == 8
             )
            toolTip[0] = bundle.getString("KFWcp0133");
          else
            toolTip[0] = bundle.getString("KFWcp0132");
        }
        else
            toolTip[0] = bundle.getString("KFWcp0133");

        chkShowTitle.setToolTipText( java.text.MessageFormat.format(
                                        displayText, toolTip) );
        chkShowTitle.addActionListener(this);
        optionsPane.add(chkShowTitle);

        if ( borderOption == true )
        {
          displayText = bundle.getString("KFWcp0228");
          String tip[] = { this.title};

          chkShowBorder = new JCheckBox(bundle.getString("KFWcp0229"));
          chkShowBorder.setName("ChartTitlePanel.chkShowBorder");

          chkShowBorder.setToolTipText( java.text.MessageFormat.format(
                                           displayText, tip));
          chkShowBorder.addActionListener(this);

          optionsPane.add(Box.createHorizontalStrut(4));
          optionsPane.add(chkShowBorder);
        }

        // The glue takes up extra width, so the check boxes stay at the left.
        optionsPane.add(Box.createHorizontalGlue());
        vBox.add(optionsPane);

        // Build the title panel.

        titlePane = new JPanel( new GridBagLayout() );
        titlePane.setBorder(
                BorderFactory.createTitledBorder(
                     BorderFactory.createEtchedBorder(),
                        bundle.getString("KFWcp0144"), TitledBorder.LEFT,
                        TitledBorder.DEFAULT_JUSTIFICATION,
                        borderTitleFont, Colors.borderTextForeground())
                           );

        // Add the text-style panel.
        GridBagConstraints  gBC = new GridBagConstraints();

        // Starts with the header default font (DEF_HEADER_FONT, bold, 14);
        // updateComponentFromState later replaces it with the stored font.
        Font initFont = new Font(DEF_HEADER_FONT, Font.BOLD, 14);
        textStylePane = new TextStylePane(initFont, null, null,
                                          false, false, true);
        textStylePane.setFontNameList(fontNameList);
        // Registering here routes each style change to fontChanged, which stores it in the state
        // model.
        textStylePane.addTextStyleChangeListener(this);

        // In this branch lblText and txtText stay null and titlePane is never added, which is why
        // updateComponentFromState checks txtText for null.
        if ( (this.adapterType == 6 ||
              this.adapterType == 8) &&
             this.title.equals(HEADER_STR)==false
           )
        {
          // Only the text style pane, without a text box.
          gBC.gridwidth = 4;
          vBox.add(textStylePane, gBC);
        }
        else
        {
          // and the "Text" label and text box.

          lblText = new JLabel(bundle.getString("KFWcp0103"));
          lblText.setName("ChartTitlePanel.lblText");
      
          // this.text is still unset here, so the field starts empty until
          // updateComponentFromState fills it.
          txtText = new JTextField(this.text, 21);
          txtText.setName("ChartTitlePanel.txtText");

          displayText = bundle.getString("KFWcp0233");
          toolTip[0] = "";
          // This branch runs only when the adapter type is not 6 or 8 or the tab is the header, so
          // "KFWcp0133" is used only for the header with type 6 or 8.
          toolTip[0] = bundle.getString("KFWcp0132");
          if ( this.adapterType == 6 ||
               this.adapterType == 8
             )
            toolTip[0] = bundle.getString("KFWcp0133");

          txtText.setToolTipText(java.text.MessageFormat.format(
                                    displayText, toolTip ) );
          txtText.addActionListener(this);
          // Enter fires actionPerformed and every insert or removal fires the document listener;
          // both call doTitleText, so the state follows each keystroke.
          txtText.getDocument().addDocumentListener(this);

          // LabelText and TextBox

          gBC.gridy     = 0;
          gBC.gridx     = 0;
          gBC.weightx   = 1.0f;
          gBC.weighty   = 0.0f;
          gBC.fill      = GridBagConstraints.HORIZONTAL;
          gBC.anchor    = GridBagConstraints.NORTHWEST;
          gBC.insets    = new Insets(0, 4, 4, 4);
          gBC.gridwidth = 3;

          gBC.insets        = new Insets(0, 4, 2, 4);
          // gridy is incremented before each add, so the label lands in row 1, the field in row 2
          // and the style pane in row 3; the insets set just above replace those set earlier.
          gBC.gridy++;
          titlePane.add(lblText, gBC);

          gBC.gridy++;
          gBC.insets        = new Insets(0, 4, 4, 4);
          titlePane.add(txtText, gBC);

          gBC.gridy++;
          gBC.gridwidth = 4;
          titlePane.add(textStylePane, gBC);

          vBox.add(Box.createVerticalStrut(4));
          vBox.add(titlePane);
          vBox.add(Box.createVerticalGlue());
        }

        addTab(this.title, basePane);
      }

      /**
       *  Set component values from the current state.
       */
      public void updateComponentFromState()
      {
        String  fontName;
        int     fontSize;
        int     fontStyle;

        // Nothing is loaded before init has supplied editDef.
        if ( editDef == null )
          return;

        // Fetching the state again picks up a nested model that was replaced since init.
        state = (PBasedModel)editDef.getProperty("-1029");
        this.adapterType = ((Integer)this.state.getProperty("-4201")).intValue();

        // Header values come from "-4203" to "-4208" in state, but the text comes from editDef
        // "-1022". Defaults are shown, no border, empty text, and DEF_HEADER_FONT bold 14. A title
        // matching none of the three branches keeps the previous cached values.
        if ( this.title.equals(HEADER_STR) == true )
        {
          this.showTitle = ((Boolean) state.getProperty(
                  "-4203", new Boolean(true))).booleanValue();
          this.showBorder = ((Boolean) state.getProperty(
                  "-4204", new Boolean(false))).booleanValue();
          this.text = (String)editDef.getProperty( "-1022",
                                                   new String("") );
          fontName = (String)state.getProperty( "-4206",
                                     new String(DEF_HEADER_FONT) );
          fontSize = ((Integer)state.getProperty( "-4207",
                                     new Integer(14))).intValue();
          fontStyle = ((Integer)state.getProperty( "-4208",
                                     new Integer(Font.BOLD))).intValue();

          this.theFont = new Font( fontName, fontStyle, fontSize);
        }
        else if ( this.title.equals(FOOTER_STR) == true )
        {
          // Footer defaults are shown, empty text, and DEF_FOOTER_FONT plain 12.
          this.showTitle = ((Boolean) state.getProperty(
                       "-4209", new Boolean(true))).booleanValue();
          this.text = (String) state.getProperty(
                       "-4210", new String(""));
          fontName = (String)state.getProperty( "-4211",
                                     new String(DEF_FOOTER_FONT) );
          fontSize = ((Integer)state.getProperty( "-4212",
                                     new Integer(12))).intValue();
          fontStyle = ((Integer)state.getProperty( "-4213",
                                     new Integer(Font.PLAIN))).intValue();

          this.theFont = new Font( fontName, fontStyle, fontSize);
        }
        else if ( this.title.equals(VALUE_STR) == true )
        {
          // Value uses the same keys as the footer, "-4209" to "-4213", so a change on either tab
          // shows on both; its text, which doTitleText stores under "-4210", is loaded back too.
          this.showTitle = ((Boolean) state.getProperty(
                       "-4209", new Boolean(true))).booleanValue();
          this.text = (String) state.getProperty(
                       "-4210", new String(""));

          fontName = (String)state.getProperty( "-4211",
                                     new String(DEF_FOOTER_FONT) );
          fontSize = ((Integer)state.getProperty( "-4212",
                                     new Integer(12))).intValue();
          fontStyle = ((Integer)state.getProperty( "-4213",
                                     new Integer(Font.PLAIN))).intValue();

          this.theFont = new Font( fontName, fontStyle, fontSize);
        }

        // setSelected fires no action event, so doShowTitle is not run by this load.
        chkShowTitle.setSelected(this.showTitle);
        if ( this.borderOption == true )
          chkShowBorder.setSelected(this.showBorder);

        textStylePane.setFont(this.theFont);

        // Setting the text fires the document listener, so doTitleText writes the loaded text back
        // into the models.
        if ( txtText != null )
          txtText.setText(this.text);
      }

      public void updateStateFromComponent()
      {
      }

      // Implementation of the ActionListener interface ....

      /**
       * Invoked when an action occurs.  This method
       * figures out the action source and dispatches the
       * action to action handlers based on the action source.
       *
       * @see doShowTitle
       * @see doShowBorder
       */
      public void actionPerformed(ActionEvent  event)
      {
        String      name = null;

        // Dispatch relies on the names set in init; a source with any other name is ignored.
        name = ((Component)event.getSource()).getName();
        if ( name.equals("ChartTitlePanel.chkShowTitle") == true )
        {
          doShowTitle(event);
        }
        else if ( name.equals("ChartTitlePanel.chkShowBorder") == true )
        {
          doShowBorder(event);
        }
        else if ( name.equals("ChartTitlePanel.txtText") == true )
        {
          doTitleText();
        }
      }

      /**
       * Font style has changed.
       */
      public void fontChanged(TextStyleChangeEvent  event)
      {
        Font    font = event.font();
        String  fontName;
        int     fontSize;
        int     fontStyle;

        fontName = font.getName();
        fontSize = font.getSize();
        fontStyle = font.getStyle();

        // For example, choosing a bold 16-point font on the value tab stores its name, 16 and
        // Font.BOLD under the footer keys "-4211" to "-4213".
        if ( this.title.equals(HEADER_STR) == true )
          {
            state.putProperty("-4206", fontName);
            state.putProperty("-4207", fontSize);
            state.putProperty("-4208", fontStyle);
          }
          else if ( this.title.equals(FOOTER_STR) == true ||
                    this.title.equals(VALUE_STR) == true
                  )
          {
            state.putProperty("-4211", fontName);
            state.putProperty("-4212", fontSize);
            state.putProperty("-4213", fontStyle);
          }
      }

      /**
       * foreground color has changed.
       */
      public void fgColorChanged(TextStyleChangeEvent  event)
      {
      }

      /**
       * background color has changed.
       */
      public void bgColorChanged(TextStyleChangeEvent  event)
      {
      }

      /**
       * Handles show/hide title state changes.
       */
      public void doShowTitle(ActionEvent  event)
      {
        String    name;
        boolean   showFlag;

        name = ((Component)event.getSource()).getName();
        showFlag = chkShowTitle.isSelected();

        // The header stores its flag under "-4203"; the footer and value tabs share "-4209".
        if ( this.title.equals(HEADER_STR) == true )
          state.putProperty("-4203", showFlag);
        else if ( this.title.equals(FOOTER_STR) == true ||
                  this.title.equals(VALUE_STR) == true
                )
          state.putProperty("-4209", showFlag);
      }

      /**
       * Handles show/hide border state changes.
       */
      public void doShowBorder(ActionEvent  event)
      {
        showBorder = chkShowBorder.isSelected();
        // "-4204" is read back only on the header tab.
        state.putProperty("-4204", showBorder);
      }

      /**
       * Handles title text changes.
       */
      public void doTitleText()
      {
        if ( editDef == null )
          return;

        try
        {
          // The whole field is read on each call, so every keystroke rewrites the full string.
          text = txtText.getText();

          if ( text != null )
          {
            Font      theFont = null;

            if ( textStylePane != null )
              theFont = textStylePane.getFont();

            if ( title.equals(HEADER_STR) == true )
            {
              // The header text goes to both "-4205" in state and "-1022" in editDef;
              // updateComponentFromState reads back only "-1022".
              state.putProperty("-4205", text);
              editDef.putProperty( "-1022", text );
            }
            else if ( title.equals(FOOTER_STR) == true )
            {
              // set both text and font properties.

              state.putProperty("-4210", text);
              // The footer also stores the style pane's font name under "-4211", the key
              // fontChanged fills.
              state.putProperty("-4211", theFont.getName());
            }
            else if ( title.equals(VALUE_STR) == true )
            {
              state.putProperty("-4210", text);
            }
          }
        }
        catch( Exception e )
        {
        }
      }

      public void doAttributes(ActionEvent  event)
      {
      }

      /**
       * Attribute changes do not alter the plain text, so there is nothing to store.
       */
      public void changedUpdate(DocumentEvent  event)
      {
      }

      public void insertUpdate(DocumentEvent  event)
      {
        doTitleText();
      }

      public void removeUpdate(DocumentEvent  event)
      {
        doTitleText();
      }

      public void cleanup()
      {
        basePane = null;
        optionsPane = null;
        titlePane = null;
        textPane = null;
        fontPane = null;
        sizePane = null;
        stylePane = null;
        chkShowTitle = null;
        chkShowBorder = null;
        lblText = null;
        txtText = null;
        textStylePane = null;
        this.text = null;
        this.theFont = null;
        bundle = null;
        // The references are cleared first, then the superclass releases its own resources.
        super.cleanup();
    }

  /**
   * Field initializers and instance initializer blocks run in textual order, so bundle must stay
   * declared before the block that reads it.
   */
  private Bundle bundle = KfwBundle.getBundle();
  private Font borderTitleFont;
        
  {
    // A plain 12-point font named by a bundle entry is used for the titles of both etched borders.
    borderTitleFont  = new Font(bundle.getString("font0007"), Font.PLAIN, 12);
  }
 }
