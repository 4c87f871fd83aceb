/*
 * Drives a two-page Swing panel that edits gauge tick mark settings kept in a shared MutablePBased
 * state. afterPanelBuilt looks up the named components of the built CPanel, fills the combos and
 * registers this object as their only listener. itemStateChanged, actionPerformed and focusGained
 * dispatch by component name to the doXXX methods, which write edits back into the tick mark
 * Vector under "-4411" and the selection name under "-4410". The initial page shows type, color,
 * label and label color for the tick mark picked with the major/minor radios. The advanced page
 * shows start, stop and increment for one attribute. setState must come first: several methods do
 * nothing without a state, while populateAdvancedPageFromState and the radio handlers use it
 * directly.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.adapters.ChartConstants;
import candle.fw.pres.adapters.GaugeTickMark;
import candle.fw.pres.adapters.GaugeTickMarkValues;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;
import candle.kjr.util.Colors;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * One instance is the item, action and focus listener for every control it finds, so each
 * dispatcher tells events apart only by the component name given in afterPanelBuilt.
 */
public class GaugeTickPanelHandler extends CPanelBaseHandler
	implements KfwIds,	
	ItemListener,
	ActionListener, 
	FocusListener 
	{
	private static Unit unit=null;
	/**
	 * Localizes tooltips and tick types; the type combo holds the bundle text for each
	 * ChartConstants.tickTypes key, and the stored type is mapped back by comparing with the same
	 * text.
	 */
	protected static Bundle bundle=KfwBundle.getBundle();

	/**
	 * Built panel from tPanel(), fetched again before each color chooser opens so the dialog gets
	 * a current owner frame.
	 */
	protected CPanel cPanel;

	protected JPanel pnRoot=null, 
		pnTick=null, 
		pnType=null,
		pnColor=null,
		pnLabelColor=null,
		pnValues=null,
		pnAttributes=null,
		pnButton=null,
		pnSelection=null;

	protected JCheckBox chkbxShowMinorTick=null, 
		chkbxShowLabel=null,
		chkbxUseDefault=null;

	protected JRadioButton rbtnMajorTick=null,
		rbtnMinorTick=null;

	protected JComboBox cbbType=null,
		cbbColor=null,
		cbbLabelColor=null,
		cbbAttributes=null;
		
	protected JTextField jtxtStart=null,
		jtxtStop=null,
		jtxtIncrement=null,
		jtxtPrecision=null;

	protected JLabel lblPrecision=null;
	protected JButton btnCustomColor=null,
		btnLabelCustomColor=null,
		btnValues=null,
		btnBack=null;
	/**
	 * Shared property holder that all edits go to; null until setState is called.
	 */
	protected MutablePBased state=null;
	/**
	 * doRefreshAdvancedPage compares the two to decide whether the advanced page must be rebuilt.
	 */
	protected PBasedModel filteredMdl=null, oldFilteredMdl=null;
	protected GaugeTickPanel gaugeTickPanel=null;	//the calling class
	protected PBasedPanelDataPool dataPool=null;

	// flags
	protected boolean initialPage=true;
	protected boolean showMinorTick=false;

	/**
	 * Tick mark name the immediate-write handlers (type, color, label, label color) update; taken
	 * from the radios or from "-4410".
	 */
	protected String selectedTickMark=null;
	/**
	 * Tick mark that was on screen when the page was filled; updateStateFromComponent writes into
	 * this one, so it must only change after the page's values are saved.
	 */
	protected String oldSelectedTickMark=null;

	// misc
	protected String controlName=null;
	/**
	 * Last tick mark list read by populateInitialPageFromState; the other methods read "-4411"
	 * from the state again instead.
	 */
	protected Vector tickMarks=null;
	
	public GaugeTickPanelHandler() {
    super();
  }
  /**
   * Must run once after the panel is built and before any populate method, since every other
   * method dereferences the fields assigned here.
   */
  public void afterPanelBuilt()
	  {
		  // Initialize the environment and/or persistent objects
		  super.afterPanelBuilt();
		  cPanel = tPanel();
		  pnRoot = (JPanel)cPanel.getComponent("Root");
		  pnTick = (JPanel)cPanel.getComponent("GT_TICK_PANE");
		  pnType = (JPanel)cPanel.getComponent("GT_TYPE_PANE");
		  pnColor = (JPanel)cPanel.getComponent("GT_COLOR_PANE");
		  pnLabelColor = (JPanel)cPanel.getComponent("GT_LABEL_PANE");
			pnValues = (JPanel)cPanel.getComponent("GT_VALUES_PANE");
			pnAttributes = (JPanel)cPanel.getComponent("GT_ATTRIBUTES_PANE");

		  chkbxShowMinorTick = (JCheckBox)cPanel.getComponent("GT_SHOW_MINOR_TICK_CHKBX");
			pnSelection = (JPanel)cPanel.getComponent("GT_SELECTION_PANE");
		  rbtnMajorTick = (JRadioButton)cPanel.getComponent("GT_MAJOR_TICK_RADIO");
		  rbtnMinorTick = (JRadioButton)cPanel.getComponent("GT_MINOR_TICK_RADIO");
		  cbbType = (JComboBox)cPanel.getComponent("GT_TYPE_COMBO");
		  cbbColor = (JComboBox)cPanel.getComponent("GT_COLOR_COMBO");
		  btnCustomColor = (JButton)cPanel.getComponent("GT_CUSTOM_COLOR_BUTTON");
		  chkbxShowLabel = (JCheckBox)cPanel.getComponent("GT_SHOW_LABEL_CHKBX");
		  cbbLabelColor = (JComboBox)cPanel.getComponent("GT_LABEL_COLOR_COMBO");
		  btnLabelCustomColor = (JButton)cPanel.getComponent("GT_LABEL_CUSTOM_COLOR_BUTTON");

		  cbbAttributes = (JComboBox)cPanel.getComponent("GT_ATTRIBUTES_COMBO");
		  chkbxUseDefault = (JCheckBox)cPanel.getComponent("GT_USE_DEFAULT_CHKBX");
		  jtxtStart = (JTextField)cPanel.getComponent("GT_START_TEXT");
		  jtxtStop = (JTextField)cPanel.getComponent("GT_STOP_TEXT");
		  jtxtIncrement = (JTextField)cPanel.getComponent("GT_INCREMENT_TEXT");
		  lblPrecision = (JLabel)cPanel.getComponent("GT_PRECISION_LABEL");
		  jtxtPrecision = (JTextField)cPanel.getComponent("GT_PRECISION_TEXT");
     	btnValues = (JButton)cPanel.getComponent("GT_VALUES_BUTTON");
			btnBack = (JButton)cPanel.getComponent("GT_BACK_BUTTON");

			// If any control in this list is missing, the method returns before naming, filling or
			// wiring anything, so the panel shows but no handler ever runs.
			if( chkbxShowMinorTick == null ||
				rbtnMajorTick==null ||
				rbtnMinorTick==null ||
				cbbType==null ||
				cbbColor==null ||
				btnCustomColor==null ||
				chkbxShowLabel==null ||
				cbbLabelColor==null ||
				btnLabelCustomColor==null ||
				cbbAttributes==null ||
				chkbxUseDefault==null ||
				jtxtStart==null ||
				jtxtStop==null ||
				jtxtIncrement==null ||
				lblPrecision==null ||
				jtxtPrecision==null ||
				btnValues==null ||
				btnBack==null )
			{
				return ;
			}		  

		  // The dispatchers compare event sources by getName(), so these names must match the
		  // strings tested in itemStateChanged, actionPerformed and focusGained.
		  pnRoot.setName( "Root" );
		  pnTick.setName( "GT_TICK_PANE" );
		  chkbxShowMinorTick.setName( "GT_SHOW_MINOR_TICK_CHKBX" );
			pnSelection.setName( "GT_SELECTION_PANE" );
		  rbtnMajorTick.setName( "GT_MAJOR_TICK_RADIO" );
		  rbtnMinorTick.setName( "GT_MINOR_TICK_RADIO" );
		  cbbType.setName( "GT_TYPE_COMBO" );
		  cbbColor.setName( "GT_COLOR_COMBO" );
		  btnCustomColor.setName( "GT_CUSTOM_COLOR_BUTTON" );
		  chkbxShowLabel.setName( "GT_SHOW_LABEL_CHKBX" );
		  cbbLabelColor.setName( "GT_LABEL_COLOR_COMBO" );
		  btnLabelCustomColor.setName( "GT_LABEL_CUSTOM_COLOR_BUTTON" );
		  cbbAttributes.setName( "GT_ATTRIBUTES_COMBO" );
		  chkbxUseDefault.setName( "GT_USE_DEFAULT_CHKBX" );
		  jtxtStart.setName( "GT_START_TEXT" );
		  jtxtStop.setName( "GT_STOP_TEXT" );
		  jtxtIncrement.setName( "GT_INCREMENT_TEXT" );
		  lblPrecision.setName( "GT_PRECISION_LABEL" );
		  jtxtPrecision.setName( "GT_PRECISION_TEXT" );
     	btnValues.setName( "GT_VALUES_BUTTON" );
			btnBack.setName( "GT_BACK_BUTTON" );
		  
			// Tooltips are set for the initial-page controls only.
			cbbType.setToolTipText( bundle.getString( "KFWz001407" ) );
			cbbColor.setToolTipText( bundle.getString( "KFWz001408" ) );
			btnCustomColor.setToolTipText( bundle.getString( "KFWz001409" ) );
			chkbxShowLabel.setToolTipText( bundle.getString( "KFWz001410" ) );
			cbbLabelColor.setToolTipText( bundle.getString( "KFWz001412" ) );
			btnLabelCustomColor.setToolTipText( bundle.getString( "KFWz001413" ) );

			// Each color combo gets its own UI instance so the closed combo paints the selected
			// entry as a swatch through the cell renderer.
			cbbColor.setUI( new MyComboUI(this) );
			cbbLabelColor.setUI( new MyComboUI(this) );
			
			// The minor radio starts disabled; only doShowMinorTickMark enables it, when the
			// show-minor box is checked.
			chkbxShowMinorTick.setSelected( false );
			rbtnMajorTick.setSelected(true);
			rbtnMinorTick.setSelected(false);
			rbtnMinorTick.setEnabled(false);

			// add types to cbbType
			if( bundle != null )
			{
				int i=0;
				
				i=ChartConstants.tickTypes.length;
				for(int j=0; j<i; j++ )
				{
					cbbType.addItem( bundle.getString(ChartConstants.tickTypes[j]) );
				}
			}

			{
				int i=0;
				i=ChartConstants.DefaultGaugeColors.length;
				
				for(int j=0; j<i; j++ )
				{
					cbbColor.addItem( ChartConstants.DefaultGaugeColors[j] );
				}
			}

			{
				int i=0;
				i=ChartConstants.DefaultGaugeColors.length;
				
				for(int j=0; j<i; j++ )
				{
					cbbLabelColor.addItem( ChartConstants.DefaultGaugeColors[j] );
				}

			}
			
			// Renderers paint each color string as a blank swatch filled with the parsed color.
			cbbColor.setRenderer( new ColorCellRenderer(cbbColor) );
			cbbLabelColor.setRenderer( new ColorCellRenderer(cbbColor) );

			// Listeners are attached only after all items are added, so filling the combos above
			// triggers no handler and no state write.
			registerComponentListeners();
		}

/**
 * Each add here has a matching remove in deregisterComponentListeners; adding a control to one
 * list means adding it to the other. The attributes combo is the only one with both a focus and an
 * item listener.
 */
private void		registerComponentListeners()
				{
					cbbAttributes.addFocusListener( this );
					chkbxShowMinorTick.addActionListener( this );
					rbtnMajorTick.addActionListener( this );
					rbtnMinorTick.addActionListener( this );
					cbbType.addItemListener( this );
					cbbColor.addItemListener( this );
					btnCustomColor.addActionListener( this );
					chkbxShowLabel.addActionListener( this );
					cbbLabelColor.addItemListener( this );
					btnLabelCustomColor.addActionListener( this );
					cbbAttributes.addItemListener( this );
					chkbxUseDefault.addActionListener( this );
					jtxtStart.addActionListener( this );
					jtxtStop.addActionListener( this );
					jtxtIncrement.addActionListener( this );
					jtxtPrecision.addActionListener( this );
     			btnValues.addActionListener( this );
					btnBack.addActionListener( this );
				}

/**
 * Detaches exactly the listeners registered above, in the same order.
 */
private void		deregisterComponentListeners()
				{
					cbbAttributes.removeFocusListener( this );
					chkbxShowMinorTick.removeActionListener( this );
					rbtnMajorTick.removeActionListener( this );
					rbtnMinorTick.removeActionListener( this );
					cbbType.removeItemListener( this );
					cbbColor.removeItemListener( this );
					btnCustomColor.removeActionListener( this );
					chkbxShowLabel.removeActionListener( this );
					cbbLabelColor.removeItemListener( this );
					btnLabelCustomColor.removeActionListener( this );
					cbbAttributes.removeItemListener( this );
					chkbxUseDefault.removeActionListener( this );
					jtxtStart.removeActionListener( this );
					jtxtStop.removeActionListener( this );
					jtxtIncrement.removeActionListener( this );
					jtxtPrecision.removeActionListener( this );
     			btnValues.removeActionListener( this );
					btnBack.removeActionListener( this );
				}


	/**
	 * Fills whichever page initialPage names; the flag changes only in doAdvancedPage and
	 * doInitialPage.
	 */
	public void		updateComponentFromState() {
		if( initialPage )
		{
			populateInitialPageFromState();
		}
		else
		{
			populateAdvancedPageFromState();
		}
	}

/**
 * Resets the initial-page controls without reading state: major radio on, minor off and disabled,
 * default type text for bundle key KFWz001402, default tick and label colors, labels shown. With
 * listeners attached, each combo change fires its handler, which may write into the state.
 */
public void		populateDefaultTickMarksInfo()
			{
				chkbxShowMinorTick.setSelected( false );
				rbtnMajorTick.setSelected(true);
				rbtnMinorTick.setSelected(false);
				rbtnMinorTick.setEnabled(false);

				cbbType.setSelectedItem( bundle.getString("KFWz001402") );
				cbbColor.setSelectedItem( ChartConstants.DEF_GAUGE_TICK_COLOR_STR );
				chkbxShowLabel.setSelected( true );
				cbbLabelColor.setSelectedItem( ChartConstants.DEF_GAUGE_TICK_LABEL_COLOR_STR );
			}

/**
 * Fills the value fields from the default tick mark list in "-4413", checks use-default and
 * disables the four fields. A null attribute falls back to the first attributes item, then to the
 * name of the first values entry met. The search runs over every tick mark, so when two tick marks
 * both hold attribute "A" the fields end up with the second one's numbers.
 */
public void		populateDefaultTickMarkValues(String selAttribute)
			{

				if( state != null )
				{
					Vector tickmarks = (Vector)state.getProperty( "-4413" );
					if( selAttribute==null )
						selAttribute = (String)cbbAttributes.getItemAt(0);

					if( tickmarks != null )
					{
						int j=tickmarks.size();
						for( int i=0; i<j; ++i )
						{
							GaugeTickMark gt = (GaugeTickMark)tickmarks.elementAt( i );
							if( gt != null )
							{
								Vector values = gt.getTickMarkValues();
								if( values != null  )
								{
									GaugeTickMarkValues gtv;
									int actSize = values.size();
								
									for(int k=0; k<actSize; ++k )
									{
										gtv = (GaugeTickMarkValues)values.elementAt( k );
										if( gtv != null )
										{
											// Only the entry at index 0 may supply the attribute
											// name, and only while none was given.
											if(selAttribute == null)
											{
												if( k == 0 )
												{
													selAttribute = (String)gtv.getName();
												}
											}

											if(selAttribute.equals(gtv.getName()))
											{
												chkbxUseDefault.setSelected( true );
												
												jtxtStart.setText( Double.toString( gtv.getStartValue() ) );
												jtxtStop.setText( Double.toString( gtv.getStopValue() ) );
												jtxtIncrement.setText( Double.toString( gtv.getIncrementValue() ) );
												// Precision is shown through Double.toString, so a
												// stored 2 appears as "2.0";
												// updateStateFromComponent parses it back with a
												// cast to int.
												jtxtPrecision.setText( Double.toString( gtv.getPrecisionValue() ) );

												
												jtxtStart.setEnabled( false );
												jtxtStop.setEnabled( false );
												jtxtIncrement.setEnabled( false );
												jtxtPrecision.setEnabled( false );
												// Setting k to the size ends the inner loop after
												// the first matching entry of this tick mark; the
												// outer loop still goes on.
												k=actSize;
											}
										}
									}
								}
							}

						}

					}

				}
			}

/**
 * Shows the type, color and label color panes and hides the tick, values pane and both navigation
 * buttons. With no state or no "-4411" list, the defaults are applied instead. oldSelectedTickMark
 * is set to the loaded selection so the next updateStateFromComponent writes into the tick mark
 * shown here. If no tick mark has the selected name, the controls keep their previous values.
 */
public void		populateInitialPageFromState()
				{
					pnTick.setVisible(false);
					pnType.setVisible(true);
					pnColor.setVisible(true);
					pnLabelColor.setVisible(true);
					pnValues.setVisible(false);
					btnValues.setVisible(false);
					btnBack.setVisible(false);

					if( state == null )
					{
						// get default values.
						populateDefaultTickMarksInfo();
					}
					else
					{
						tickMarks = (Vector)state.getProperty( "-4411" );
						selectedTickMark = (String)state.getProperty( "-4410" );
						oldSelectedTickMark = selectedTickMark;

						if( tickMarks == null )
						{
							// if null, use default values
							populateDefaultTickMarksInfo();
						}
						else
						{
							int len=tickMarks.size();
							printTickMarks();

							for( int i=0; i<len; ++i )
							{
								GaugeTickMark tm = (GaugeTickMark)tickMarks.elementAt( i );
								if( tm != null )
								{
									if( tm.getName()!= null && tm.getName().equals( selectedTickMark ) )
									{
										// update components with tm info.
										
										//type
										String sel=tm.getType();
										// The stored type is a bundle key, so its localized text
										// is what the combo selects; a null type falls back to the
										// KFWz001402 text.
										if( sel != null )
										{
											cbbType.setSelectedItem( bundle.getString( sel ) );
										}
										else
											cbbType.setSelectedItem( bundle.getString("KFWz001402") );

										//color
										sel=tm.getColor();
										// A missing color falls back to the default tick color
										// string, which is one of the combo items.
										if( sel == null )
											sel = ChartConstants.DEF_GAUGE_TICK_COLOR_STR;
										cbbColor.setSelectedItem( sel );

										// label show/hide
										boolean b = tm.getShowLabel();
										chkbxShowLabel.setSelected( b );

										// label color
										sel=tm.getLabelColor();
										if( sel == null )
											sel = ChartConstants.DEF_GAUGE_TICK_LABEL_COLOR_STR;
										cbbLabelColor.setSelectedItem( sel );
									}
								}
							}
						}
					}
				}

/**
 * Hides the initial-page panes and shows the values pane and back button; precision label and
 * field are always hidden on this page. state is used without a null check here, so setState must
 * have been called. The attribute list is rebuilt first so the selected name can be read from it.
 */
public void		populateAdvancedPageFromState()
				{
					pnTick.setVisible(false);
					pnType.setVisible(false);
					pnColor.setVisible(false);
					pnLabelColor.setVisible(false);
					pnValues.setVisible(true);
					btnValues.setVisible(false);
					btnBack.setVisible(true);

					lblPrecision.setVisible(false);
					jtxtPrecision.setVisible(false);

					// Sets the same flag that populateTickMarkValues sets.
					state.putProperty( "-4412", true );
					{
						Vector tickMarks = (Vector)state.getProperty( "-4411" );
	
						// populate the attributes combo box
						populateAttributeList();
						
						// populate the values for the selected attribute
						String attributeName=(String)cbbAttributes.getSelectedItem();
						// If the combo has no selection, the first item is used; with an empty
						// combo the name stays null and populateTickMarkValues falls back to each
						// tick mark's stored selected attribute.
						if( attributeName == null )
							attributeName = (String)cbbAttributes.getItemAt(0);
						populateTickMarkValues( attributeName );
					}
				}

/**
 * Rebuilds the attributes combo from the names of the first tick mark's values only, so attribute
 * names of other tick marks are not listed. Null values entries are skipped; a null name is added
 * as an item. Without state or tick marks the combo is left as it was, or emptied if the list is
 * empty.
 */
public void		populateAttributeList()
				{
					if( state == null )
					{
					}
					else
					{
						if( cbbAttributes.getItemCount() > 0 )
							cbbAttributes.removeAllItems();

						Vector tickMarks = (Vector)state.getProperty(  "-4411" );

						if( tickMarks == null || tickMarks.size() <= 0 )
						{
							
						}
						else
						{
							GaugeTickMark gt = (GaugeTickMark)tickMarks.elementAt(0);
							Vector vValues = gt.getTickMarkValues();
							Vector names = new Vector();	// names shown in the attributes combo box
							
							
							int j=vValues.size();
							for( int i=0; i<j; ++i )
							{
								GaugeTickMarkValues v = (GaugeTickMarkValues)vValues.elementAt(i);
								if( v != null )
								{
									names.addElement( v.getName() );
								}
							}
							// A new model replaces the items in one step rather than adding them
							// one at a time.
							DefaultComboBoxModel cbm = new DefaultComboBoxModel( names );
							cbbAttributes.setModel( cbm );
							cbbAttributes.setSelectedIndex(0);
						}
					}
			  }

/**
 * Applies the same control defaults as populateDefaultTickMarksInfo; neither method reads the
 * state.
 */
public void		populateTickMarksInfo()
		{
				chkbxShowMinorTick.setSelected( false );
				rbtnMajorTick.setSelected(true);
				rbtnMinorTick.setSelected(false);
				rbtnMinorTick.setEnabled(false);

				cbbType.setSelectedItem( bundle.getString("KFWz001402") );
				cbbColor.setSelectedItem( ChartConstants.DEF_GAUGE_TICK_COLOR_STR );
				chkbxShowLabel.setSelected( true );
				cbbLabelColor.setSelectedItem( ChartConstants.DEF_GAUGE_TICK_LABEL_COLOR_STR );
		}

/**
 * Sets "-4412", forces the major radio on and refills the attributes combo, then fills the value
 * fields for the given attribute. Values marked use-default are taken from the "-4413" defaults
 * with the fields disabled; others come from the stored values with the fields enabled. A null
 * attribute is replaced by the current tick mark's stored selected attribute.
 */
public void		populateTickMarkValues(String attribute)
		{
			if( state == null )
			{
			}
			else
			{
				state.putProperty( "-4412", true );
				Vector tickmarks = (Vector)state.getProperty( "-4411" );

				if( tickmarks != null )
				{
					int j=tickmarks.size();
					GaugeTickMark gt;
					Vector values=null;

					// Only the radio controls change here; selectedTickMark and the state
					// selection are left as they were.
					rbtnMajorTick.setSelected(true);
					rbtnMinorTick.setSelected(false);

					// The item listener is removed while the list is rebuilt so removeAllItems and
					// addItem do not call doAttributes, which would call this method again.
					cbbAttributes.removeItemListener( this );
					for( int i=0; i<j; ++i )
					{
						gt = (GaugeTickMark)tickmarks.elementAt( i );
						values = gt.getTickMarkValues();
						if( attribute==null )
							attribute = gt.getSelectedAttribute();

						int k=0;
	
						if( values != null )
							k=values.size();

						// The combo is cleared for each tick mark, so it ends up holding the names
						// of the last tick mark in the list.
						cbbAttributes.removeAllItems();

						for( int ii=0; ii<k; ++ii )
						{
							GaugeTickMarkValues label = (GaugeTickMarkValues)values.elementAt( ii );

							String tAtt = (String)label.getName();
							cbbAttributes.addItem( tAtt );
							
							if( tAtt != null && tAtt.equals(attribute) )
							{
								if( label.getUseDefault())
								{
									populateDefaultTickMarkValues(attribute);
								}
								else
								{
									chkbxUseDefault.setSelected( false );
			
									jtxtStart.setText( Double.toString( label.getStartValue() ) );
									jtxtStop.setText( Double.toString( label.getStopValue() ) );
									jtxtIncrement.setText( Double.toString( label.getIncrementValue() ) );
									jtxtPrecision.setText( Double.toString( label.getPrecisionValue() ) );
			
									jtxtStart.setEnabled( true );
									jtxtStop.setEnabled( true );
									jtxtIncrement.setEnabled( true );
									jtxtPrecision.setEnabled( true );
								}
							}

						}

					}
					// The attribute is selected again after the rebuild, while the listener is
					// still detached, so this selection triggers no handler.
					if( attribute != null )
						cbbAttributes.setSelectedItem( attribute );
					cbbAttributes.addItemListener( this );
				}

			}
		}

/**
 * Returns the major or minor name constant from the radios, checking major first, or null when
 * neither radio is selected.
 */
public String		findOutSelectedTickMark()
		{
			boolean flg = rbtnMajorTick.isSelected();
			String name=null;
			if( flg )
			{
				name = ChartConstants.GAUGE_MAJOR_TICK_MARK_STR;
			}
			else if( flg=rbtnMinorTick.isSelected() )
			{
				name = ChartConstants.GAUGE_MINOR_TICK_MARK_STR;
			}
			return name;
		}

/**
 * Sets selectedTickMark from the argument, or from "-4410" when the argument is null, falling back
 * to the major name. Then sets each radio according to that name; it writes nothing to the state.
 */
public void		setSelectedTickMarkRadioButton( String tick )
		{
			if( tick==null )
			{
				selectedTickMark = (String)state.getProperty( "-4410" );
				if( selectedTickMark==null )
					selectedTickMark=ChartConstants.GAUGE_MAJOR_TICK_MARK_STR;
			}
			else
			{
				selectedTickMark = tick;
			}

			if( selectedTickMark == ChartConstants.GAUGE_MAJOR_TICK_MARK_STR )
			{
				rbtnMajorTick.setSelected( true );
			}
			else
				rbtnMajorTick.setSelected( false );

			if( selectedTickMark == ChartConstants.GAUGE_MINOR_TICK_MARK_STR )
			{
				rbtnMinorTick.setSelected( true );
			}
			else
				rbtnMinorTick.setSelected( false );

			
		}
		
	/**
	 * Copies the initial-page controls and the advanced-page value fields into the tick mark named
	 * by oldSelectedTickMark. When the stored list has no tick mark with that name, nothing is
	 * written.
	 */
	public void		updateStateFromComponent() {
		Object sel;
		String type=null, color=null, labelColor=null;
		int h;
		boolean show;

			if( state != null )
			{
				sel=cbbType.getSelectedItem();

				h=ChartConstants.tickTypes.length;
				for( int i=0; i<h; i++ )
				{
					// Maps the localized combo text back to its tickTypes key; with no match, type
					// stays null and null is what gets stored.
					if( ((String)sel).equals(bundle.getString(ChartConstants.tickTypes[i])) )
					{
						type=ChartConstants.tickTypes[i];
						break;
					}
				}
				
				// An empty selection falls back to the first item, which is null when the combo is
				// empty.
				sel = cbbColor.getSelectedItem();
				if( sel==null  )
				{
					sel=cbbColor.getItemAt(0);
				}

				color=(String)sel;

				show = chkbxShowLabel.isSelected();

				sel=cbbLabelColor.getSelectedItem();
				if( sel==null )
				{
					sel=cbbLabelColor.getItemAt(0);
				}

				labelColor=(String)sel;
					
				// The loop ends at the first tick mark whose name matches.
				Vector tickMarks = (Vector)state.getProperty( "-4411" );
				if( tickMarks != null )
				{
					int j=tickMarks.size();
				
					boolean found=false;
					for( int i=0; found==false && i<j; ++i )
					{
						GaugeTickMark tm = (GaugeTickMark)tickMarks.elementAt( i );

						// Edits are written into the tick mark named by oldSelectedTickMark, not
						// by the radio buttons. The radio handlers call this before switching, so
						// the page's values land on the tick mark that was shown.
						// A missing oldSelectedTickMark falls back to the major tick mark.
						if( oldSelectedTickMark==null )
							oldSelectedTickMark=ChartConstants.GAUGE_MAJOR_TICK_MARK_STR;
						if( oldSelectedTickMark.equals(tm.getName() ) )
						{
							tm.setType( type );
							tm.setColor( color );
							tm.setShowLabel( show );
							tm.setLabelColor( labelColor );
							tm.setChanged( true );
							tickMarks.setElementAt( tm, i );
							
							// change values together if they exist
							
							Vector values=tm.getTickMarkValues();
							GaugeTickMarkValues gtv;
							int actSize = values.size();
							for(int k=0; k<actSize; ++k )
							{
								gtv = (GaugeTickMarkValues)values.elementAt( k );
								// Only the values entry whose name equals the selected attribute
								// is updated, and the loop stops after it.
								String att = (String)cbbAttributes.getSelectedItem();
								if( att != null )
								{
									if( att.equals(gtv.getName() ) )
									{
										// All four values must parse as double; precision is
										// stored as int. A NumberFormatException here leaves
										// type, colors and label flag already written to the tick
										// mark.
										gtv.setStartValue( Double.parseDouble(jtxtStart.getText()) );
										gtv.setStopValue( Double.parseDouble(jtxtStop.getText()) );
										gtv.setIncrementValue( Double.parseDouble(jtxtIncrement.getText()) );
										// The cast truncates toward zero, so "3.9" stores 3 and
										// "-1.5" stores -1.
										gtv.setPrecisionValue( (int)Double.parseDouble(jtxtPrecision.getText()) );
										values.setElementAt( gtv, k);
										break;
									}
								}
							}

							tm.setTickMarkValues( values );
							tickMarks.setElementAt( tm, i);
							
							found=true;
							// Both keys are written back so other readers of the state see the
							// edited list and the selection it belongs to.
							state.putProperty( "-4410", oldSelectedTickMark );
							state.putProperty( "-4411", tickMarks );
						}
					}
				}
				else	//tickMarks is null, create it with the selected one and save it
				{
					// With no stored tick marks, one is built from the current controls: a single
					// values entry for the selected attribute when the value fields parse, the
					// default font and a final true flag.
					tickMarks = new Vector();
					Vector tmValues = new Vector();
					GaugeTickMarkValues gtm=null;
					String attName;
					boolean useDef;
					double start,stop,increments;
					int precision;
					

					// Falls back to the first item; with an empty combo the new values entry is
					// named null.
					attName = (String)cbbAttributes.getSelectedItem();
					if( attName==null )
						attName = (String)cbbAttributes.getItemAt(0);
					
					useDef=chkbxUseDefault.isSelected();
					try
					{
					start=Double.parseDouble(jtxtStart.getText());
					stop=Double.parseDouble(jtxtStop.getText());
					increments= Double.parseDouble(jtxtIncrement.getText());
					precision=(int)Double.parseDouble(jtxtPrecision.getText());
						gtm=new GaugeTickMarkValues( attName,
														useDef,
														start,
														stop,
														increments,
														precision);
					tmValues.addElement( gtm );
					}
					catch( NumberFormatException e )
					{
					}
					
					// The new tick mark takes the name of the one that was shown and records
					// attName as its selected attribute.
					GaugeTickMark gaugeTickMark = new GaugeTickMark( oldSelectedTickMark,
																	type,
																	color,
																	show,
																	labelColor,
																	ChartConstants.DEF_GAUGE_TICK_LABEL_FONT,
																	tmValues,
																	attName,
																	true );
					tickMarks.addElement( gaugeTickMark );
					state.putProperty( "-4410", oldSelectedTickMark );
					state.putProperty( "-4411", tickMarks );
				}
			}
		}
// series of doXXXXX() methods are for panel
// called by itemStateChanged() and actionPerformed()

public void doTickType( ItemEvent event )
		{
			// Maps the selected type text to its key and stores it on the tick mark named by
			// selectedTickMark, then saves "-4410", "-4411" and "-4414". Unlike the color and
			// label handlers, nothing at all is saved when no tick mark has that name.
			Object sel=cbbType.getSelectedItem();
			String type=null;
		
			if( state == null )
				return;

			int h=ChartConstants.tickTypes.length;
			for( int i=0; i<h; i++ )
			{
				if( sel.equals(bundle.getString(ChartConstants.tickTypes[i])) )
				{
					type=ChartConstants.tickTypes[i];
					break;
				}
			}

			// A missing selection is recovered from the state, defaulting to major, and the radios
			// are updated to match.
			if( selectedTickMark == null )
			{
				selectedTickMark = (String)state.getProperty( "-4410" );
				if( selectedTickMark==null )
					selectedTickMark=ChartConstants.GAUGE_MAJOR_TICK_MARK_STR;

				rbtnMajorTick.setSelected( selectedTickMark == ChartConstants.GAUGE_MAJOR_TICK_MARK_STR );
				rbtnMinorTick.setSelected( selectedTickMark == ChartConstants.GAUGE_MINOR_TICK_MARK_STR );
			}

			Vector tickMarks = (Vector)state.getProperty( "-4411" );
			if( tickMarks != null )
			{
				int j=tickMarks.size();
			
				GaugeTickMark tm;
				String name;
				boolean found=false;
				for( int i=0; found==false &&  i<j; ++i )
				{
					tm = (GaugeTickMark)tickMarks.elementAt( i );
					name = tm.getName();
					if( selectedTickMark.equals(name) )
					{
						tm.setType( type );
						tm.setChanged( true );

						tickMarks.setElementAt( tm, i );
					
						state.putProperty( "-4410", selectedTickMark );
						state.putProperty( "-4411", tickMarks );
						state.putProperty( "-4414", type );
						found=true;
					}
				}
			}

		}

		// called when color is changed from combo
public void doTickColor( ItemEvent event )
		{
			// Writes the selected color into the selected tick mark and saves it with the list and
			// selection under "-4415", "-4411" and "-4410".
			if( cbbColor == null )
				return ;
				
			Object sel=cbbColor.getSelectedItem();
			String color=null;

			if( sel==null )
			{
				sel = cbbColor.getItemAt(0);
			}

			color=(String)sel;

			// add it to the combo list if it is not there yet
			int i=cbbColor.getItemCount();
			boolean found=false;

			for( int j=0; found == false && j<i; ++j )
			{
				Object o = cbbColor.getItemAt( j );
				found = o.equals(color);
			}
				
			if( found == false )
			{
				cbbColor.insertItemAt( color, 0 );
				cbbColor.setSelectedItem( color );
			}
			else
			{
				cbbColor.setSelectedItem( color );
			}

			if( state != null )
			{
				// The radios decide the target tick mark; if neither is selected, the name stored
				// in the state is used, defaulting to major.
				selectedTickMark = findOutSelectedTickMark();
				if( selectedTickMark==null )
					setSelectedTickMarkRadioButton( null );

				Vector tickMarks = (Vector)state.getProperty( "-4411" );
				if( tickMarks != null )
				{
					int j=tickMarks.size();
				
					GaugeTickMark tm;
					String name;
					boolean found1=false;
					for( int k=0; found1==false &&  k<j; ++k )
					{
						tm = (GaugeTickMark)tickMarks.elementAt( k );
						name = tm.getName();
						if( selectedTickMark.equals(name) )
						{
							tm.setColor( color );
							tm.setChanged( true );
							tickMarks.setElementAt( tm, k );
							found1=true;
						}
					}
	
	
					// These keys are written whenever the list exists, even when no tick mark had
					// the selected name.
					state.putProperty( "-4410", selectedTickMark );
					state.putProperty( "-4411", tickMarks );
					state.putProperty( "-4415", color );
				}
			}
		}

/**
 * Stores the show-label checkbox value on the tick mark picked by the radios, then saves it with
 * the list and selection; "-4416" gets the flag.
 */
public void doShowLabel( ActionEvent event )
		{
			if( cbbColor == null )
				return ;

			boolean show = chkbxShowLabel.isSelected();

			if( state != null )
			{
				selectedTickMark = findOutSelectedTickMark();
				if( selectedTickMark==null )
					setSelectedTickMarkRadioButton( null );

				Vector tickMarks = (Vector)state.getProperty( "-4411" );
				if( tickMarks != null )
				{
					int j=tickMarks.size();
				
					GaugeTickMark tm;
					String name;
					boolean found1=false;
					for( int k=0; found1==false &&  k<j; ++k )
					{
						tm = (GaugeTickMark)tickMarks.elementAt( k );
						name = tm.getName();
						if( selectedTickMark.equals(name) )
						{
							tm.setShowLabel( show );
							tm.setChanged( true );
							tickMarks.setElementAt( tm, k );
							found1=true;
						}
					}
	
	
					state.putProperty( "-4410", selectedTickMark );
					state.putProperty( "-4411", tickMarks );
					state.putProperty( "-4416", show );
				}
			}
		}
		
		// called when labels color is changed from combo
public void doLabelColor( ItemEvent event )
		{
			if( cbbColor == null )
				return ;
				
			Object sel=cbbLabelColor.getSelectedItem();
			String labelColor=null;

			if( sel==null )
			{
				sel = cbbLabelColor.getItemAt(0);
			}

			labelColor=(String)sel;

			// add it to the combo list if it is not there yet
			int i=cbbLabelColor.getItemCount();
			boolean found=false;

			for( int j=0; found == false && j<i; ++j )
			{
				Object o = cbbLabelColor.getItemAt( j );
				found = o.equals(labelColor);
			}
				
			if( found == false )
			{
				cbbLabelColor.insertItemAt( labelColor, 0 );
				cbbLabelColor.setSelectedItem( labelColor );
			}
			else
			{
				cbbLabelColor.setSelectedItem( labelColor );
			}

			if( state != null )
			{
				selectedTickMark = findOutSelectedTickMark();
				if( selectedTickMark==null )
					setSelectedTickMarkRadioButton( null );

				Vector tickMarks = (Vector)state.getProperty( "-4411" );
				if( tickMarks != null )
				{
					int j=tickMarks.size();
				
					GaugeTickMark tm;
					String name;
					boolean found1=false;
					for( int k=0; found1==false &&  k<j; ++k )
					{
						tm = (GaugeTickMark)tickMarks.elementAt( k );
						name = tm.getName();
						if( selectedTickMark.equals(name) )
						{
							tm.setLabelColor( labelColor );
							tm.setChanged( true );
							tickMarks.setElementAt( tm, k );
							found1=true;
						}
					}
	
	
					state.putProperty( "-4410", selectedTickMark );
					state.putProperty( "-4411", tickMarks );
					state.putProperty( "-4418", labelColor );
				}
			}
		
		}

/**
 * Does not call updateStateFromComponent first, because the initial-page handlers have already
 * written each change as it was made.
 */
public void doAdvancedPage( ActionEvent event )
		{
			initialPage = false;
			populateAdvancedPageFromState();
		}

/**
 * Saves the advanced-page fields before the initial page is reloaded; in the other order the
 * reload would replace the edited values with the stored ones.
 */
public void doInitialPage( ActionEvent event )
		{
			initialPage = true;
			updateStateFromComponent();
			populateInitialPageFromState();
		}

/**
 * Called when the attributes combo gains focus on the advanced page. Without a calling panel
 * filteredMdl keeps its value and nothing is rebuilt. If both models are null, nothing happens; if
 * the old one is null and a new one arrives, the page is rebuilt.
 */
public void doRefreshAdvancedPage( FocusEvent event )
		{
			// repopulate the page when the gauge model has changed
			oldFilteredMdl = filteredMdl;
			if( gaugeTickPanel != null )
				filteredMdl = gaugeTickPanel.getGaugeModel();

			// The page is rebuilt only when the gauge model from the calling panel differs from
			// the last one.
			if( oldFilteredMdl == null ? filteredMdl != null : !oldFilteredMdl.equals(filteredMdl) )
			{
				populateAdvancedPageFromState();
			}
		}

/**
 * Checking the box only enables the minor radio. Unchecking forces major on; if minor was showing,
 * doMajorTickMark saves the minor edits and loads the major tick mark.
 */
public void doShowMinorTickMark( ActionEvent event )
		{
			boolean showMinor= chkbxShowMinorTick.isSelected();
			if( showMinor )
			{
				rbtnMinorTick.setEnabled( showMinor );
			}
			else
			{
				// Read before the radios change, because afterwards minor is always unselected.
				boolean wasMinor = rbtnMinorTick.isSelected();
				rbtnMinorTick.setEnabled( false );
				rbtnMinorTick.setSelected( false );
				rbtnMajorTick.setSelected( true );
				if( wasMinor && state != null )
					doMajorTickMark( event );
			}
		}

/**
 * Saves the page into the tick mark that was shown, then makes the other radio the opposite of
 * major and reloads the page for the new selection. state is dereferenced without a check, so
 * setState must have been called.
 */
public void doMajorTickMark( ActionEvent event )
		{
			updateStateFromComponent();
			boolean showMinor = rbtnMajorTick.isSelected();
			// toggle minor tickmark
			rbtnMinorTick.setSelected( !showMinor );

			if( showMinor )
			{
				selectedTickMark = ChartConstants.GAUGE_MAJOR_TICK_MARK_STR;
			}
			else
			{
				selectedTickMark = ChartConstants.GAUGE_MINOR_TICK_MARK_STR;
			}	
			// Both names are set together so the next save goes to the tick mark about to be
			// shown.
			oldSelectedTickMark = selectedTickMark;
			state.putProperty( "-4410", selectedTickMark );
			populateInitialPageFromState();
		}

/**
 * Mirror of doMajorTickMark for the minor radio; it also sets "-4425" to true in the state.
 */
public void doMinorTickMark( ActionEvent event )
		{
			updateStateFromComponent();
			boolean showMinor = rbtnMinorTick.isSelected();
			// toggle major tickmark
			rbtnMajorTick.setSelected( !showMinor );

			if( showMinor )
			{
				selectedTickMark = ChartConstants.GAUGE_MINOR_TICK_MARK_STR;
			}
			else
			{
				selectedTickMark = ChartConstants.GAUGE_MAJOR_TICK_MARK_STR;
			}	
			oldSelectedTickMark = selectedTickMark;
			state.putProperty( "-4410", selectedTickMark );
			state.putProperty( "-4425", true );
			populateInitialPageFromState();
		}

/**
 * Falls back to the first item when nothing is selected, then reloads the value fields for that
 * attribute.
 */
public void doAttributes( ItemEvent event )
		{
			// show/populate the values of the selected attribute.
			String selattribute = (String)cbbAttributes.getSelectedItem();
			if( selattribute == null )
				selattribute = (String)cbbAttributes.getItemAt(0);
				
			populateTickMarkValues(selattribute);
		}

/**
 * Parses the field first, so bad text throws NumberFormatException before the state is touched.
 * Sets the start value on the selected attribute in every tick mark that has it. With major and
 * minor both holding attribute "A", both start values change, and both get "A" as their selected
 * attribute.
 */
public void doTickStartValue( ActionEvent event )
		{
			controlName = ((Component)event.getSource()).getName();
			double val = Double.parseDouble( jtxtStart.getText() );

			if( state == null )
			{
			}
			else
			{
				Vector tickmarks = (Vector)state.getProperty( "-4411" );

				if( tickmarks != null )
				{
					int j=tickmarks.size();
					GaugeTickMark gt;
					Vector values=null;

					GaugeTickMarkValues label=null;
					int k=0;
					boolean found=false;

					for( int i=0; i<j; ++i )
					{
						gt = (GaugeTickMark)tickmarks.elementAt( i );
						values = gt.getTickMarkValues();
						found=false;

						if( values != null )
						{
							k=values.size();

							for( int ii=0; found==false && ii<k; ++ii )
							{
								label = (GaugeTickMarkValues)values.elementAt( ii );

								if( label != null )
								{
									String tAtt = (String)label.getName();
									String selAtt = (String)cbbAttributes.getSelectedItem();
									
									if( tAtt != null && tAtt.equals(selAtt) )
									{
										label.setStartValue(val);
										values.setElementAt( label, ii);
										found = true;
										gt.setSelectedAttribute(selAtt);
									}
								}
							}
							gt.setTickMarkValues( values );
						}
						tickmarks.setElementAt( gt, i );
						// The list is written back after each tick mark, not once at the end.
						state.putProperty( "-4411", tickmarks );
					}
				}
				
			}
		}

/**
 * Same steps as doTickStartValue, for the stop value.
 */
public void doTickStopValue( ActionEvent event )
		{
			controlName = ((Component)event.getSource()).getName();
			double val = Double.parseDouble( jtxtStop.getText() );

			if( state == null )
			{
			}
			else
			{
				Vector tickmarks = (Vector)state.getProperty( "-4411" );

				if( tickmarks != null )
				{
					int j=tickmarks.size();
					GaugeTickMark gt;
					Vector values=null;

					GaugeTickMarkValues label=null;
					int k=0;
					boolean found=false;

					for( int i=0; i<j; ++i )
					{
						gt = (GaugeTickMark)tickmarks.elementAt( i );
						values = gt.getTickMarkValues();
						found=false;

						if( values != null )
						{
							k=values.size();

							for( int ii=0; found==false && ii<k; ++ii )
							{
								label = (GaugeTickMarkValues)values.elementAt( ii );

								if( label != null )
								{
									String tAtt = (String)label.getName();
									String selAtt = (String)cbbAttributes.getSelectedItem();
									
									if( tAtt != null && tAtt.equals(selAtt) )
									{
										label.setStopValue(val);
										values.setElementAt( label, ii);
										found = true;
										gt.setSelectedAttribute(selAtt);
									}
								}
							}
							gt.setTickMarkValues( values );
						}
						tickmarks.setElementAt( gt, i );
						state.putProperty( "-4411", tickmarks );
					}
				}
				
			}
		}

/**
 * Same steps as doTickStartValue, for the increment value.
 */
public void doTickIncrementValue( ActionEvent event )
		{
			controlName = ((Component)event.getSource()).getName();
			double val = Double.parseDouble( jtxtIncrement.getText() );

			if( state == null )
			{
			}
			else
			{
				Vector tickmarks = (Vector)state.getProperty( "-4411" );

				if( tickmarks != null )
				{
					int j=tickmarks.size();
					GaugeTickMark gt;
					Vector values=null;

					GaugeTickMarkValues label=null;
					int k=0;
					boolean found=false;

					for( int i=0; i<j; ++i )
					{
						gt = (GaugeTickMark)tickmarks.elementAt( i );
						values = gt.getTickMarkValues();
						found=false;

						if( values != null )
						{
							k=values.size();

							for( int ii=0; found==false && ii<k; ++ii )
							{
								label = (GaugeTickMarkValues)values.elementAt( ii );

								if( label != null )
								{
									String tAtt = (String)label.getName();
									String selAtt = (String)cbbAttributes.getSelectedItem();
									
									if( tAtt != null && tAtt.equals(selAtt) )
									{
										label.setIncrementValue(val);
										values.setElementAt( label, ii);
										found = true;
										gt.setSelectedAttribute(selAtt);
									}
								}
							}
							gt.setTickMarkValues( values );
						}
						tickmarks.setElementAt( gt, i );
						state.putProperty( "-4411", tickmarks );
					}
				}
				
			}
		}

/**
 * Records the source name; in this class the precision reaches the state only through
 * updateStateFromComponent.
 */
public void doTickPrecisionValue( ActionEvent event )
		{
			controlName = ((Component)event.getSource()).getName();
			// only parsed; the precision is not stored in the state
			double dval = Double.parseDouble( jtxtPrecision.getText() );
		}

/**
 * Enables the four fields only when use-default is unchecked, and stores the flag on the selected
 * attribute in every tick mark that has it. The field text is not replaced here;
 * populateTickMarkValues loads the default values when the attribute is shown again.
 */
public void doUseDefaultValues( ActionEvent event )
		{
			boolean b = chkbxUseDefault.isSelected();
			jtxtStart.setEnabled(!b);
			jtxtStop.setEnabled(!b);
			jtxtIncrement.setEnabled(!b);
			jtxtPrecision.setEnabled(!b);

			if( state == null )
			{
			}
			else
			{
				Vector tickmarks = (Vector)state.getProperty( "-4411" );

				if( tickmarks != null )
				{
					int j=tickmarks.size();
					GaugeTickMark gt;
					Vector values=null;

					GaugeTickMarkValues label=null;
					int k=0;
					boolean found=false;

					for( int i=0; i<j; ++i )
					{
						gt = (GaugeTickMark)tickmarks.elementAt( i );
						values = gt.getTickMarkValues();
						found=false;

						if( values != null )
						{
							k=values.size();

							for( int ii=0; found==false && ii<k; ++ii )
							{
								label = (GaugeTickMarkValues)values.elementAt( ii );

								if( label != null )
								{
									String tAtt = (String)label.getName();
									String selAtt = (String)cbbAttributes.getSelectedItem();
									
									if( tAtt != null && tAtt.equals(selAtt) )
									{
										label.setUseDefault(b);
										values.setElementAt( label, ii);
										found = true;
										gt.setSelectedAttribute(selAtt);
									}
								}
							}
							gt.setTickMarkValues( values );
						}
						tickmarks.setElementAt( gt, i );
						state.putProperty( "-4411", tickmarks );
					}
				}
				
			}
		}

/**
 * Opens a modal color chooser, owned by the panel's frame and starting from the panel background;
 * cancel returns null and changes nothing. Any exception from the dialog or the color conversion
 * is caught and ignored.
 */
public void doCustomColor( ActionEvent event ) {
 	try
 	{
		controlName = ((Component)event.getSource()).getName();
		cPanel = tPanel();

		Color c = JColorChooser.showDialog( WindowAdapter.getFrame(cPanel),
										 "Custom Color for Tick Foreground",
										 cPanel.getBackground() );
											   
		if( c != null )
		{
			// The chosen Color is converted with Colors.buildColorString, then passed through
			// Colors.mapColor; that result is what the combo and the state hold.
			String infColor=Colors.buildColorString(c);
			infColor = Colors.mapColor(infColor);
			// Selecting the new entry fires itemStateChanged and so doTickColor, which is the path
			// that writes the color into the state. A color the list holds already isn't added again.
			boolean found = false;
			for( int i = 0; i < cbbColor.getItemCount() && !found; i++ )
				found = cbbColor.getItemAt( i ).equals( infColor );
			if( !found )
				cbbColor.insertItemAt( infColor, 0 );
			cbbColor.setSelectedItem( infColor );
		}	
	}
	catch( Exception e )
	{
	}

}

/**
 * Label-color counterpart of doCustomColor; selecting the entry fires doLabelColor, which writes
 * the label color into the state.
 */
public void doLableCustomColor( ActionEvent event ) {
 	try
 	{
		controlName = ((Component)event.getSource()).getName();
		cPanel = tPanel();

		Color c = JColorChooser.showDialog( WindowAdapter.getFrame(cPanel),
										 "Custom Color for Tick Label Foreground",
										 cPanel.getBackground() );
											   
		if( c != null )
		{
			String infColor=Colors.buildColorString(c);
			infColor = Colors.mapColor(infColor);
			boolean found = false;
			for( int i = 0; i < cbbLabelColor.getItemCount() && !found; i++ )
				found = cbbLabelColor.getItemAt( i ).equals( infColor );
			if( !found )
				cbbLabelColor.insertItemAt( infColor, 0 );
			cbbLabelColor.setSelectedItem( infColor );
		}	
	}
	catch( Exception e )
	{
	}

}


/**
 * Acts only on SELECTED events, so a selection change runs its handler once and the DESELECTED
 * event that comes with it is ignored. The local int named state hides the state field inside this
 * method.
 */
public void  itemStateChanged(ItemEvent event)
		{
			// components: combo
			String controlName = ((Component)event.getSource()).getName();
			int state=event.getStateChange();
			
			if( controlName != null )
			{
				if( controlName.equals("GT_TYPE_COMBO")  &&  state == ItemEvent.SELECTED )
				{
					doTickType( event );
				}
				else if( controlName.equals("GT_COLOR_COMBO") && state == ItemEvent.SELECTED )
				{
					doTickColor( event );
				}
				else if( controlName.equals("GT_LABEL_COLOR_COMBO") && state == ItemEvent.SELECTED )
				{
					doLabelColor( event );
				}
				else if( controlName.equals("GT_ATTRIBUTES_COMBO") && state == ItemEvent.SELECTED )
				{
					doAttributes( event );
				}
			}
		}

		/**
		 * Dispatches by component name; text fields fire here when Enter is pressed in them.
		 * Sources with an unknown or null name are ignored.
		 */
		public void		actionPerformed( ActionEvent event)
		{
			// components: button, checkbox, radio button, text field
			String controlName = ((Component)event.getSource()).getName();
			
			if( controlName != null )
			{
				if( controlName.equals("GT_BACK_BUTTON") )
				{
					doInitialPage( event );
				}
				else if( controlName.equals("GT_VALUES_BUTTON") )
				{
					doAdvancedPage( event );
				}
				else if( controlName.equals("GT_SHOW_MINOR_TICK_CHKBX") )
				{
					doShowMinorTickMark( event );
				}
				else if( controlName.equals("GT_MAJOR_TICK_RADIO") )
				{
					doMajorTickMark( event );
				}
				else if(controlName.equals("GT_MINOR_TICK_RADIO") )
				{
					doMinorTickMark( event );
				}
				else if(controlName.equals("GT_SHOW_LABEL_CHKBX") )
				{
					doShowLabel( event );
				}
				else if( controlName.equals("GT_CUSTOM_COLOR_BUTTON") )
				{
					doCustomColor( event );
				}
				else if( controlName.equals("GT_LABEL_CUSTOM_COLOR_BUTTON") )
				{
					doLableCustomColor( event );
				}
				else if( controlName.equals("GT_USE_DEFAULT_CHKBX") )
				{
					doUseDefaultValues( event );
				}
				else if( controlName.equals("GT_START_TEXT") )
				{
					doTickStartValue( event );
				}
				else if( controlName.equals("GT_STOP_TEXT") )
				{
					doTickStopValue( event );
				}
				else if( controlName.equals("GT_INCREMENT_TEXT") )
				{
					doTickIncrementValue( event );
				}
				else if( controlName.equals("GT_PRECISION_TEXT") )
				{
					doTickPrecisionValue( event );
				}
			}
		}

		/**
		 * Only the attributes combo gaining focus on the advanced page leads to a refresh; other
		 * focus events are ignored.
		 */
		public void		focusGained( FocusEvent event )
		{
			String controlName = ((Component)event.getSource()).getName();
			
			if( controlName != null )
			{
				if( controlName.equals("GT_ATTRIBUTES_COMBO") && !initialPage )
				{
					doRefreshAdvancedPage( event );
				}
			}
		}

			
/**
 * Only stores the reference; the controls show the new state after the next
 * updateComponentFromState.
 */
protected void 		setState( MutablePBased mtrs ) {
	state = mtrs;
}

/**
 * The calling panel supplies the gauge model compared in doRefreshAdvancedPage.
 */
protected void 		setPanel( GaugeTickPanel gtp) {
			gaugeTickPanel=gtp;
}

/**
 * The stored model is the baseline for the next comparison in doRefreshAdvancedPage.
 */
protected void  setModel( PBasedModel model )
				{
					filteredMdl = model;
				}

 
public void				printTickMarks()
						{
					}




/**
 * Renders each color string as a swatch: the label text is one space and the background is the
 * color from Colors.parseColor. A null item is parsed as a single space.
 */
static class ColorCellRenderer extends JLabel
										implements ListCellRenderer
{
					JComboBox combo;

					public ColorCellRenderer(JComboBox originator) 
					{
						combo = originator;
						setOpaque(true);
					}

					/**
					 * The same label instance is returned for every row, so its text and
					 * background must be set on every call.
					 */
					public Component getListCellRendererComponent(JList list,
																				 Object value,
																				 int index,
																				 boolean isSelected,
																				 boolean cellHasFocus)
					{
						String id = value == null ? " " : value.toString();
						setText(" ");
						Color bg = Colors.parseColor(id);
						setBackground(bg);
						// keep the color of a selected row visible
						if( isSelected == true )
						{
							list.setSelectionBackground(bg);
						}
						return this;
					}
				}

/**
 * Paints the closed combo's current value through its renderer, so the color combos show the
 * selected color rather than its string.
 */
static class MyComboUI extends BasicComboBoxUI 
{
					private final GaugeTickPanelHandler handler;

					public MyComboUI(GaugeTickPanelHandler handler) 
					{
						this.handler = handler;
					}

					@Override
					public void paintCurrentValue(Graphics g, Rectangle bounds, boolean hasFocus) {
					  try
					  {
						ListCellRenderer renderer = comboBox.getRenderer();
						if (renderer != null) 
						{
							Component c;
		
							// The selected flag is passed only while the combo has focus and its
							// popup is closed, which lets the renderer set the list selection
							// color to the item's color.
							if (hasFocus && !isPopupVisible(comboBox)) 
							{
								c = renderer.getListCellRendererComponent(
									 listBox, comboBox.getSelectedItem(), -1, true, false);
							} 
							else
							{
								c = renderer.getListCellRendererComponent(
										listBox, comboBox.getSelectedItem(), -1, false, false);
							}
							// Draws the renderer component into the current-value area; any
							// exception while painting is caught, and that paint of the value is
							// skipped.
							currentValuePane.paintComponent(
								g, c, comboBox, bounds.x, bounds.y, bounds.width, bounds.height);
						}
					  }
					  catch( Exception e )
					  {
					  }
			  }
}

}
