package candle.fw.pres.adapters;

import candle.fw.model.Attribute;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.pres.PresentationAdapter;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import com.klg.jclass.swing.gauge.JCCircularTick;
import com.klg.jclass.swing.gauge.JCGauge;
import com.klg.jclass.swing.gauge.JCIndicatorStyle;
import com.klg.jclass.swing.gauge.JCLinearTick;
import com.klg.jclass.swing.gauge.JCTick;
import com.klg.jclass.swing.gauge.JCTickStyle;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public abstract class GaugeAdapter extends PresentationAdapter implements ChartConstants
{

	static Unit unit = null;

	protected JPanel		basePane;
	protected JPanel		gaugePane;
	protected JPanel		headerPane;
	protected Vector		gauges;
	protected	JLabel		lblHeader;
	protected GaugePropertyListener listener			= null;
	protected GaugePropertyListener gaugePropListener	= null;
	protected int			chartType;
	protected MutablePBased state;
	protected PBasedModel	filteredMdl = null;
	
	public GaugeAdapter() 
	{
		this.gauges   = new Vector();

		//Do basePane layout in BorderLayout
		basePane = new JPanel(new BorderLayout());

		gaugePane = new JPanel();

		//Put the header in a separate JPanel
		headerPane = new JPanel();
		lblHeader = new JLabel(new String(""), 
			SwingUtilities.CENTER);
		lblHeader.setName("GaugeAdapter.lblHeader");
		headerPane.add(lblHeader, BorderLayout.CENTER);

		//Put the header in north spot and the gauges panel in center
		basePane.add(headerPane, BorderLayout.NORTH);
		basePane.add(gaugePane, BorderLayout.CENTER);
		
	}

	/**
	 * The component related to this adaptor
	 */
	public Object getComponent()
	{
		return basePane;
	}

	/**
	 * Register listeners with the adapter in preparation of all properties
	 * of the component having been set up.
	 */
	public void registerComponentListeners() 
	{
		// Connect the state model to the property listener. 
		PBasedModel	mdl = (PBasedModel)getState();
		// Listeners are attached only when a state model exists: one on the state model and one on
		// the adapter itself.
		if(mdl != null)
		{
			mdl.addPBasedListener(listener = new GaugePropertyListener());
			addPBasedListener(gaugePropListener = new GaugePropertyListener());
		}
		
		// Register the superclass listeners last. 
		super.registerComponentListeners();
	}

	/**
	 * Deregister listeners with the adapter in preparation of the component 
	 * being shutdown.
	 */
	public void deregisterComponentListeners() 
	{
		// Disconnect the model from the state listener. 
		PBasedModel	mdl = (PBasedModel)getState();
		if(mdl != null && listener != null)
			mdl.removePBasedListener(listener);

		if(gaugePropListener != null)
			removePBasedListener(gaugePropListener);

		// Removing the gauges here also detaches the shared key and mouse listeners from every
		// gauge component.
		removeGaugesFromPanel();

		// Deregister all contained listeners before superclass listeners 
		// deregistered. 
		super.deregisterComponentListeners();
	}

	public void setInfoFromState() 
	{
		PBasedModel	mdl = (PBasedModel)getState();
		chartType 		= ((Integer)mdl.getProperty("-4201", true)).intValue();
	}

	public void setHeader(String text, String fontNameS, int fontStyle, int fontSize)
	{
		//Set the header label's text
		if (text != null)
		{
			String expandedText = resolveExpression(text);
			// An expression that resolves to null clears the header instead of leaving old text.
			if (expandedText == null)
				expandedText = "";
			lblHeader.setText(expandedText);
		}
		else
		{
			//No header text given
			lblHeader.setText("");
		}

		//Center the header text horizontally.
		basePane.getWidth();
		lblHeader.setHorizontalTextPosition(SwingUtilities.CENTER);

		//Set the header font if one specified.
		if (fontNameS != null && fontSize >= 0 && fontSize >= 0)
		{
			//Create the font object and set it into the header label
			Font font = new Font(fontNameS, fontStyle, fontSize);
			lblHeader.setFont(font);
		}
	}

	//=======================================================
	//	Handle updates to the gauge
	//=======================================================

	public void setGaugeHeaderFromState()
	{
		String fontNameS = null;
		Integer fontStyle = null;
		Integer fontSize  = null;

		if (gauges != null)
		{
			PBasedModel	mdl = (PBasedModel)getState();

			//Check for gauge header text; if not specified, set it to ""
			String header = (String) getProperty("-1022", true);
			if (header == null)
				header = new String("");

			//Check for header font name and style; if not specified, use the defaults
			fontNameS = (String)mdl.getProperty("-4206", true);
			if (fontNameS == null)
				fontNameS = new String(ChartConstants.DEF_HEADER_FONT);

			fontStyle = (Integer)mdl.getProperty("-4208", true);
			// Style 1 is Font.BOLD.
			if (fontStyle == null)
				fontStyle = new Integer(1);

			//Check for header font size; if not specified, set it to 14
			fontSize = (Integer)mdl.getProperty("-4207", true);
			if (fontSize == null)
				fontSize = new Integer(14);

			setHeader(header, fontNameS, fontStyle.intValue(), fontSize.intValue());
		}
	}


	public boolean setGaugeHeaderVisibleFromState()
	{
		boolean result = true;

		//Check the "show header" property - If set to false, don't show it.
		state = (PBasedModel) getState();
		if (state != null)
		{
			Boolean show = (Boolean) state.getProperty("-4203");
			boolean showHeader = true;
			if (show != null)
				showHeader = show.booleanValue();

			lblHeader.setVisible(showHeader);
		}

		return result;
	}

	public boolean setGaugeHeaderBorderFromState()
	{
		boolean result = true;

		//Check the "show header border" property - If set to true, show a border.
		state = (PBasedModel) getState();
		if (state != null)
		{
			Boolean show  = (Boolean) state.getProperty("-4204");
			boolean showBorder = false;
			if (show != null)
				showBorder = show.booleanValue();

			if (lblHeader != null)
			{
				if (showBorder)
					lblHeader.setBorder(ChartConstants.HEADER_BORDER_TYPE);
				else
					lblHeader.setBorder(null);
			}
		}

		return result;
	}


	public void setGaugeLegendLabelFromState()
	{
		if (gauges != null)
		{
			// If the entered number of labels is not the same as the number of
			// gauges, ignore it.
			Vector legendLabels = (Vector)((PBasedModel)getState()).getProperty(
						"-4220", true);
			if (legendLabels != null)
			{
				int i;
				int labelCnt  = legendLabels.size();
				// Labels are applied only when there is exactly one per gauge. On a mismatch the
				// method returns before repainting.
				if (labelCnt != gauges.size())
					return;

				String text = null;
				ChartSeries chartSeries = null;
				GaugeComponent gauge = null;
				for(i = 0; i < labelCnt;i++)
				{
					//Get the next legend label
					chartSeries = (ChartSeries)legendLabels.elementAt(i);
					text = ChartUtility.removeControlCharacters(chartSeries.getLabel(), true);
					gauge = (GaugeComponent) gauges.elementAt(i);
					gauge.setHeader(new javax.swing.JLabel(text));
				}
			}
			repaintComponent();
		}

	}

	public void updateComponentFromState()
	{
		// Gauges are created before the header and label steps, because
		// setGaugeLegendLabelFromState needs the gauge count.
		if (gauges == null || gauges.size() == 0)
		{
			//No gauges yet, so build the gauge panel
			createGaugePanel();
		}
		
		//Now we have to handle the changes in the properties of the 
		//gauges component
		setGaugeHeaderFromState();
		setGaugeHeaderBorderFromState();
		setGaugeHeaderVisibleFromState();
		setGaugeLegendLabelFromState();
			
	}
	
	public void updateComponentFromModel(PBasedModel mdl)
	{
		filteredMdl = mdl;
		// Gauges are rebuilt only when there are none, the labels changed, or the column count
		// differs from the gauge count; otherwise the existing gauges just get new values.
		if(mdl != null && mdl instanceof PBasedTable)
		{
			boolean repopulatingGauge = false;

			//The gauges have to be re-created if there are none yet, if the
			//legend labels changed or if the number of columns changed.
			if (gauges == null || gauges.size() == 0)
				repopulatingGauge = true;
			else if (isLegendLabelChanged(mdl))
				repopulatingGauge = true;
			else if (((PBasedTable)mdl).getColumnCount() != gauges.size())
				repopulatingGauge = true;

			//Now we have to handle the changes in the model data
			if (repopulatingGauge)
			{
				removeGaugesFromPanel();
				if (createGaugePanel() == 0)
					return;
			}

			//Now update the gauge with the new data
			updateGauges(mdl, repopulatingGauge);
			repaintComponent();
		}
		else
		{
			//There's no model or model isn't a table, so reset
			//every gauge to zero
			if (gauges != null)
			{
				int size = gauges.size();
				for(int i = 0; i < size;i++)
				{
					GaugeComponent gauge = (GaugeComponent) gauges.elementAt(i);
					gauge.setValue(0.0);
					JLabel footerlbl = (JLabel) gauge.getFooter();
					if (footerlbl == null)
						footerlbl = new JLabel( Double.toString(0));
					else
						footerlbl.setText( Double.toString(0));
					footerlbl.setVisible( true);
					gauge.setFooter( footerlbl);

					gauge.setInvalidGaugeBackground(false);
				}
				repaintComponent();
			}
		}


	}

	/**
	 * Gauges are matched to table columns by position, so the gauges Vector must hold at least one
	 * gauge per column. updateComponentFromModel rebuilds the panel whenever the column count and
	 * gauge count differ.
	 */
	protected void updateGauges(PBasedModel mdl, boolean populatingDataset)
	{
		ChartSeries chartSeries = null;

		if (mdl == null)
		{
			if (gauges != null)
			{
				int size = gauges.size();
				for(int i = 0; i < size;i++)
				{
					((GaugeComponent) gauges.elementAt(i)).setInvalidGaugeBackground(true);
				}
			}
		}
		else if(mdl != null && mdl instanceof PBasedTable)
		{
			MutablePBased state = getState();

			//Get the Table Data Model
			PBasedTable tableDataModel = (PBasedTable)mdl;

			//Get the columns and the number of columns
			Sequence tableArrayList = tableDataModel.getColumns();
			int numColumns = tableDataModel.getColumnCount();

			//Get the legend labels
			Vector legendLabels = (Vector) state.getProperty(
						"-4220", true);
			// Rebuilding the labels also replaces the "-4220" property in the state, so the labels
			// stay one per column after the gauges are recreated.
			if (legendLabels == null || legendLabels.size() == 0 || populatingDataset == true)
			{
				legendLabels = buildLegendLabels(state, tableArrayList);
			}

			//Iterate on the table model data and the number of columns
			int colCnt = 0;
			if (tableArrayList != null && numColumns > 0)
			{
				Enumeration It = tableArrayList.elements();
				while (It.hasMoreElements() && colCnt < gauges.size())
				{
					GaugeComponent	gage  = (GaugeComponent) gauges.elementAt(colCnt);
					PBased		attr = (PBased)It.nextElement();
					Double 			gval = (Double) attr.getProperty("-16013");
					Double 			pkval = (Double) attr.getProperty("-16014");
					Number digits = (Number) attr.getProperty("-16016");
					long  lval = 0L;
					Number num = null;
					
					double minValue = 0.0D;
					double maxValue = 0.0D;
					double value = 0.0D;
					int    precision = 0;

					// Only row 0 is shown. An empty table marks the gauge invalid and leaves its
					// range and value untouched.
					if (tableDataModel.getRowCount() <= 0)
					{
						//Then there is actually no value
						gage.setInvalidGaugeBackground(true);
					}
					else
					{
						Object obj = tableDataModel.getCell(0, colCnt);
						if (obj instanceof Number)
						{
							gage.setInvalidGaugeBackground(false);
							num = (Number)obj;
							// The configured range is widened to include the value. For example,
							// min 10, max 100 and value 120 become min 10, max 120, with ticks
							// every 11.
							value = calcValue((Attribute) attr, num);
		
							minValue = gval.doubleValue();
							maxValue = pkval.doubleValue();
							if(value > maxValue)
								maxValue = value;
							if(value < minValue)
								minValue = value;
							// When the bounds are equal, neither range nor value is updated, so
							// the gauge keeps its previous reading.
							if(maxValue > minValue)
							{
								// Range and ticks are in their own try block, so a failure there
								// still lets the value and footer below be set.
								try
								{
									gage.setMinimum(minValue);
									gage.setMaximum(maxValue);
									double incBy = calcIncrement(minValue, maxValue);

									((JCGaugeComponent)gage).setIncrement(incBy);
									if(digits != null)
										precision = digits.intValue();

									//Let's set the tick style
									JCGauge			gauge = (JCGauge) gage.getComponent();
									JCTick			tick   = null;
									Vector v = gauge.getTicks();
									if(v != null)
									{
										for(int i = 0, sz = v.size(); i < sz; i++)
										{
											tick = (JCTick) v.elementAt(i);
											tick.setStartValue(minValue);
											tick.setStopValue(maxValue);
											tick.setPrecision(precision);
											JCGaugeLabelGenerator gen = (JCGaugeLabelGenerator)tick.getLabelGenerator();
											gen.setLabelColor(DEF_GAUGE_TICK_LABEL_COLOR);
											gen.setLabelFont(DEF_GAUGE_TICK_LABEL_FONT);
											gen.setPrecision(precision);
											tick.setLabelGenerator(gen);
											if(tick instanceof JCCircularTick)
												((JCCircularTick)tick).redraw();
											else if(tick instanceof JCLinearTick)
												((JCLinearTick)tick).redraw();
										}
									}
								}
								catch(Exception ex) {}
								
								try
								{
									gage.setValue(value);
									JLabel footerlbl = (JLabel)gage.getFooter();
									String val = numberToNonScientificNotationString(value, precision);
									if(footerlbl == null)
										footerlbl = new JLabel(val);
									else
										footerlbl.setText(val);
									footerlbl.setVisible(true);
									gage.setFooter(footerlbl);
	
								}
								catch(Exception ex) {}
							} //End of maxValue > minValue

						}
						else // obj not instanceof Number
						{
							// A non-numeric cell skips the header update for that column. colCnt
							// must still advance, or every later column would drive the wrong
							// gauge.
							colCnt++;
							continue;
						}

						//Only consider the first row!
						chartSeries = (ChartSeries)legendLabels.elementAt(colCnt);
	
						if(chartSeries != null)
						{
							gage.setInvalidGaugeBackground(false);
							String oldAttrName = chartSeries.getName();
							String lbl = chartSeries.getLabel();
							if(lbl.equals(oldAttrName))
							{
								lbl = ChartUtility.removeControlCharacters(oldAttrName, true);
								gage.setHeader(new javax.swing.JLabel(lbl));
							}
							else 
							{
								lbl = ChartUtility.removeControlCharacters(lbl, true);
								gage.setHeader(new javax.swing.JLabel(lbl));
	
							}
						}
					}
					
					colCnt++; //Increment to the next column
				} //End of while
			}
		}
	} // End of updateGauges

	/**
	 * The value is the attribute's formatted text parsed back as a double. If formatting or
	 * parsing fails, for example on text with grouping separators, 0.0 is returned.
	 */
	public static double calcValue(Attribute attr, Number val)
	{
		String text  = null;
		double value = 0.0D;

		try
		{
			text  = attr.formatNumber(val, false, false, false);
			value = Double.parseDouble(text);
		}	
		catch( Exception ex) { 
		}
		return value;
	}
	
	/**
	 * Returns false when no labels are configured. Otherwise it returns true when the label count,
	 * column count and gauge count differ, or when any column's "-1022" name differs from the
	 * label name at the same position.
	 */
	protected boolean isLegendLabelChanged(PBasedModel mdl)
	{
		boolean labelChanged = false;

		// Compare the current modeled data and properties against the legend 
		// labels from the properties to determine if these have been changed.

		Vector cfgLabels = (Vector)getState().getProperty(
					"-4220", true);
		if (cfgLabels == null)
			labelChanged = false;
		else if (cfgLabels.size() == 0)
			labelChanged = false;
		else
		{
			if(mdl instanceof PBasedTable)
			{
				//The number of legend labels must be same as the number of series
				PBasedTable tableDataModel = (PBasedTable) mdl;
				Sequence tableArrayList = tableDataModel.getColumns();
				int numSeries = tableDataModel.getColumnCount();

				int	cfgLabelCnt = cfgLabels.size();
				int numGauges = 0;
				if(gauges != null)
					numGauges = gauges.size();

				if(numSeries != cfgLabelCnt)
					labelChanged = true;
				else if(numGauges != numSeries)
					labelChanged = true;
				else
				{
					if (tableArrayList != null)
					{
						Enumeration It = tableArrayList.elements();
						int i = 0;
						while (It.hasMoreElements())
						{
							//Next Attribute
							PBased attr = (PBased)It.nextElement();
							String oldAttrName = (String) attr.getProperty("-1022");
							if(oldAttrName == null || oldAttrName.length() == 0)
								oldAttrName = (String) attr.getProperty("-16009");
							ChartSeries series = (ChartSeries) cfgLabels.elementAt(i++);
							if(!oldAttrName.equals(series.getName()))
							{
								labelChanged = true;
								break;
							}
						} //End of while
					}
				}
			}
		}
		return labelChanged;
	}



	/**
	 * Uses exactly i fraction digits and no grouping, so large values never use exponent form. For
	 * example, 1234.5 with i = 2 gives "1234.50", and 1.0E7 gives "10000000.00". Separators follow
	 * the default locale.
	 */
	public String numberToNonScientificNotationString(double d, int i){
		DecimalFormat df = null;
		df = new DecimalFormat();
			//Set the maximum decimal digits
		df.setMaximumFractionDigits(i);
			//Set the minimum decimal digits
		df.setMinimumFractionDigits(i);
		df.setGroupingUsed( false);
		return df.format(d);
	}

	public Number numberToNonScientificNotationNumber(double d, int i){
		DecimalFormat df = null;
		df = new DecimalFormat();
		df.setMaximumFractionDigits(i);
		df.setMinimumFractionDigits(i);
		df.setGroupingUsed( false);
		Double dubl = new Double( df.parse( df.format( d), new ParsePosition( 0)).doubleValue());
		return dubl;
	}	
	
	
		
	/**
	 * References are dropped before super.cleanup(), so nothing here may be used after cleanup.
	 */
	public void cleanup()
	{
		//Get rid of the objects

		basePane = null;
		gaugePane = null;
		gauges = null;
		lblHeader = null;
		listener = null;
		gaugePropListener = null;

		super.cleanup();
	}

	/**
	 * Returns rows in width and columns in height, matching the GridLayout(rows, cols) call in
	 * createGaugePanel. Panels at least 1.5 times wider than tall, and panels near square, get few
	 * rows; panels 1.5 times taller than wide get one row per gauge. Because GridLayout ignores
	 * the column count when rows is non-zero, 5 gauges on a 600x300 pane give Dimension(2,5), laid
	 * out as 2 rows of 3. On 300x600 they give Dimension(5,2), laid out as 5 rows of 1. A count of
	 * 0 falls to the default branch.
	 */
	protected Dimension calculateRows(int numComponentsToLayout, Dimension availablePanelSpace)
	{
		Dimension retDim;
		double panelAspect;
		panelAspect = 1.5;

		//Switch on the number of components, so we'll know how many columns
		switch(numComponentsToLayout)
		{
			case 1:
			case 2:
			case 3:
			//If the width of the panel is at least 1.5 times the height,
			//then arrange in horizontal rows; if the height is at least
			//1.5 times the width, arrange vertically.
			if (availablePanelSpace.width >= (availablePanelSpace.height * panelAspect))
				retDim = new Dimension(1, numComponentsToLayout);
			else if (availablePanelSpace.height >= (availablePanelSpace.width * panelAspect))
				retDim = new Dimension(numComponentsToLayout,1);
			else
				retDim = new Dimension(1, numComponentsToLayout);
			break;

			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			if (availablePanelSpace.width >= (availablePanelSpace.height * panelAspect))
				retDim = new Dimension(2, numComponentsToLayout);
			else if (availablePanelSpace.height >= (availablePanelSpace.width * panelAspect))
				retDim = new Dimension(numComponentsToLayout,2);
			else
				retDim = new Dimension(2, numComponentsToLayout);
			break;

			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			if (availablePanelSpace.width >= (availablePanelSpace.height * panelAspect))
				retDim = new Dimension(3, numComponentsToLayout);
			else if (availablePanelSpace.height >= (availablePanelSpace.width * panelAspect))
				retDim = new Dimension(numComponentsToLayout,3);
			else
				retDim = new Dimension(3, numComponentsToLayout);
			break;

			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			if (availablePanelSpace.width >= (availablePanelSpace.height * panelAspect))
				retDim = new Dimension(4, numComponentsToLayout);
			else if (availablePanelSpace.height >= (availablePanelSpace.width * panelAspect))
				retDim = new Dimension(numComponentsToLayout,4);
			else
				retDim = new Dimension(4, numComponentsToLayout);
			break;

			default:
			if (availablePanelSpace.width >= (availablePanelSpace.height * panelAspect))
				retDim = new Dimension(5, numComponentsToLayout);
			else if (availablePanelSpace.height >= (availablePanelSpace.width * panelAspect))
				retDim = new Dimension(numComponentsToLayout,5);
			else
				retDim = new Dimension(5, numComponentsToLayout);
			break;
		}

		return retDim;
	}

	/**
	 * This method builds the Vector of ChartSeries objects, defined from the model based data against the legend labels set by the end user.
	 */
	private Vector buildLegendLabels(MutablePBased state, Sequence tableArrayList)
	{
		ChartSeries series = null;
		Vector retLabels = null;
		Vector defLabels = (Vector)state.getProperty("-4220", true);

		//Build the Vector for the legend labels
		retLabels = new Vector();
		int i = 0;
		Enumeration It = tableArrayList.elements();
		while (It.hasMoreElements())
		{
			//Next Attribute
			PBased attr = (PBased)It.nextElement();
			String name = null;
			if(attr != null)
				name = (String) attr.getProperty("-1022");

			// Add in the legend label to the Vector containing all other legend labels for this dataset
			String lbl = (String) attr.getProperty("-16009");
			String attrName = name;
			if(attrName == null || attrName.length() == 0)
				attrName = lbl;


			if(defLabels != null)
			{
				for(int labelIdx = 0; labelIdx < defLabels.size(); labelIdx++)
				{
					//Look up the user's label for this column
					series = (ChartSeries) defLabels.elementAt(labelIdx);
		
					//Stop once the label is found
					if(attrName.equals(series.getName()))
					{
						lbl = series.getLabel();
						break;
					}
				}
			}
			lbl = ChartUtility.removeControlCharacters(lbl, true);
			series = new ChartSeries(attrName, lbl, null);
			retLabels.addElement(series);
		} //End of while

		// The previous Vector is emptied in place before being replaced, so anything still holding
		// it sees no labels.
		if(defLabels != null)
		{
			defLabels.removeAllElements();
			defLabels = null;
		}

		//Store the new legend labels in the state
		state.putProperty("-4220", retLabels);
			
		//Return the legend label Vector
		return retLabels;
	}

	/**
	 * Key and mouse listeners are detached before each gauge is disposed. Gauges are taken from
	 * the front until the Vector is empty.
	 */
	protected void removeGaugesFromPanel()
	{
		Component comp = null;
		if(gaugePane != null)
			gaugePane.removeAll();
		if(gauges != null)
		{
			GaugeComponent gaugeComp = null;
			while(!gauges.isEmpty())
			{
				gaugeComp = (GaugeComponent)gauges.firstElement();
				//Get the internal component and remove the listeners
				comp = gaugeComp.getComponent();
				if(comp != null)
				{
					comp.removeKeyListener(keyListener);
					comp.removeMouseListener(mouseListener);
				}
				gaugeComp.dispose();
				gauges.removeElementAt(0);
			}
		}
	}

	/**
	 * Rebuilds one gauge per column of the filtered model and returns how many were built. A
	 * column whose gauge fails to build is skipped silently, so the result can be smaller than the
	 * column count. Zero tells updateComponentFromModel to stop before updating values.
	 */
	protected int createGaugePanel()
	{
		Component comp = null;

		//Calculate number of rows, cols
		//Create the appropriate new GridLayout for the chartPanel and set it in
		//the chartPanel
		PBasedModel state = (PBasedModel)getState();
		int cnt = 0;
		PBased dp = null;
		String[] hdrs = null;
		boolean emptyDataModel = false;

		if(state != null)
		{
			dp = (PBased) state.getProperty("-4050", true);
			if(dp != null)
			{
				hdrs = (String[]) dp.getProperty("-4057");
				if(hdrs != null)
				{
					cnt = hdrs.length;
				}
				
				if(cnt <= 0)
				{
					emptyDataModel = true;
					cnt = 1; //Lay out a single gauge
				}
				else if(cnt == 1 && (hdrs[0] == null || hdrs[0].length() == 0))
				{
					emptyDataModel = true;
					cnt = 1; //Lay out a single gauge
				}
			}
		}

		//	Calculate the number of rows/columns required to best fit in the
		//	container's available space.
		Dimension rows = calculateRows(cnt, gaugePane.getSize());

		//Set the gridLayout based on the number of rows/columns
		if(gaugePane != null)
			gaugePane.setLayout(new GridLayout(rows.width, rows.height, 10, 10));

		if(this.gauges == null)
			this.gauges = new Vector();
		else
			removeGaugesFromPanel();

		if(mouseListener == null)
			mouseListener = new AdapterMouseListener();

		//Initialize the component's key listener; it catches user key events.
		if(keyListener == null)
			keyListener = new AdapterKeyListener(this);


		int numCreated = 0;
		// filteredMdl is the model that updateComponentFromModel stored just before calling here,
		// so gauges match the newest table.
		filteredMdl = getFilteredModel();
		if(filteredMdl != null && filteredMdl instanceof PBasedTable)
		{
			PBasedTable tableDataModel = (PBasedTable)filteredMdl;

			//Get the columns and the number of columns
			Sequence tableArrayList = tableDataModel.getColumns();
			Attribute attr = null;
			int numColumns = tableDataModel.getColumnCount();
			if (tableArrayList != null && numColumns > 0)
			{
				//Iterate on the table model data and the number of columns
				GaugeComponent gauge = null;
				Enumeration It = tableArrayList.elements();

				while (It.hasMoreElements())
				{
					//Next Attribute
					attr     = (Attribute)It.nextElement();
	
					String oldAttrName = (String) attr.getProperty("-1022");
	
					try
						{
						//Create the gauge for this column
						gauge = createGaugeComponent(attr); 
						gauge.setInvalidGaugeBackground(emptyDataModel);
	
						//Add a key listener to process selection of additional components
						//via the keyboard.
						comp = gauge.getComponent();
						comp.addKeyListener(keyListener);
						comp.addMouseListener(mouseListener);
	
						//Add the new gauge to the collection of gauges,
						//and add it to the gauge panel.
						this.gauges.addElement(gauge);
						gaugePane.add(comp);
	
						//Default header font
						String fontNameS = new String(DEF_HEADER_FONT);
						Integer fontStyle = new Integer(1);
						Integer fontSize = new Integer(14);
	
						// Each column name is written to the adapter header in turn, so the header
						// shows the last column's name. It keeps that until
						// setGaugeHeaderFromState runs, which updateComponentFromState does right
						// after creating the panel.
						setHeader(oldAttrName, fontNameS, fontStyle.intValue(), fontSize.intValue());
	
						JLabel footerlbl = (JLabel) gauge.getFooter();
						if (footerlbl == null)
							footerlbl = new JLabel( Double.toString(0));
						else
							footerlbl.setText( Double.toString(0));
						footerlbl.setVisible( true);
						gauge.setFooter( footerlbl);
	
						numCreated++;
					}
					catch(Exception e) {}
				}
			}
		}

		return numCreated;
	}

	/**
	 * Each of \n, \t and \r becomes a space, and so does _ when the flag is true; the length is
	 * unchanged. For example, "a_b\nc" becomes "a b c". A null text throws.
	 */
	public static String removeControlCharacters(String text, boolean replaceDataSeparatorW_Space)
	{
		if(text.indexOf("\n") != -1)
			text = text.replace('\n', ' '); //Replace \n with space

		if(text.indexOf("\t") != -1)
			text = text.replace('\t', ' ');

		if(text.indexOf("\r") != -1)
			text = text.replace('\r', ' ');

		if(replaceDataSeparatorW_Space == true && text.indexOf("_") != -1)
			text = text.replace('_', ' ');

		return text;
	}

	/**
	 * Defaults to 0 when "-16013" is absent.
	 */
	public double getMinFromState()
	{
		double min = 0.0D;
		Double val = (Double) state.getProperty("-16013");
		if(val != null)
			min = val.doubleValue();
		return min;
	}

	public double getMaxFromState()
	{
		// Defaults to 32767 when "-16014" is absent.
		double max = 32767.0D;
		Double val = (Double) state.getProperty("-16014");
		if(val != null)
			max = val.doubleValue();
		return max;
	}

	/**
	 * One tenth of the span, so min 0 and max 50 give ticks every 5. Callers only pass max > min,
	 * so the result is positive.
	 */
	public static double calcIncrement(double minValue, double maxValue)
	{
		double incBy = 0.0D;
		incBy = (maxValue - minValue) / 10.0D;
		return incBy;
	}

	/**
	 * Inverts each channel, so (200, 50, 0) becomes (55, 205, 255). Alpha is not carried over.
	 */
	public Color getComplimentaryColor( Color color )
	{
		int r = color.getRed();
		int g = color.getGreen();
		int b = color.getBlue();
		return( new Color( 0xff - r, 0xff - g, 0xff - b ) );
	}

	public static JCTickStyle mapStringToTickType(String tickType)
	{
		// An unrecognised string keeps the default style.
		JCTickStyle tType = ChartConstants.DEF_GAUGE_TICK_TYPE;
		if (tickType.equals("KFWz001400"))
			tType = JCTickStyle.CIRCLE;
		else if (tickType.equals("KFWz001401"))
			tType = JCTickStyle.DIAMOND;
		else if (tickType.equals("KFWz001402"))
			tType = JCTickStyle.LINE;
		else if (tickType.equals("KFWz001403"))
			tType = JCTickStyle.RECTANGLE;
		else if (tickType.equals("KFWz001404"))
			tType = JCTickStyle.REVERSE_TRIANGLE;
		else if (tickType.equals("KFWz001405"))
			tType = JCTickStyle.TRIANGLE;

		return tType;
	}

	public static String mapTickTypeToString(JCTickStyle tickType)
	{
		// An unrecognised style yields the same string as LINE.
		String retStr = "KFWz001402";
		if (tickType.equals(JCTickStyle.CIRCLE))
			retStr = "KFWz001400";
		else if (tickType.equals(JCTickStyle.DIAMOND))
			retStr = "KFWz001401";
		else if (tickType.equals(JCTickStyle.LINE))
			retStr = "KFWz001402";
		else if (tickType.equals(JCTickStyle.RECTANGLE))
			retStr = "KFWz001403";
		else if (tickType.equals(JCTickStyle.REVERSE_TRIANGLE))
			retStr = "KFWz001404";
		else if (tickType.equals(JCTickStyle.TRIANGLE))
			retStr = "KFWz001405";

		return retStr;
	}

	public static JCIndicatorStyle mapStringToNeedleStyle(String needleStyle)
	{
		// An unrecognised string keeps the default needle style.
		JCIndicatorStyle iStyle = ChartConstants.DEF_GAUGE_NEEDLE_STYLE;
		if (needleStyle.equals("KFWz001200"))
			iStyle = JCIndicatorStyle.ARROW;
		else if (needleStyle.equals("KFWz001201"))
			iStyle = JCIndicatorStyle.CIRCLE;
		else if (needleStyle.equals("KFWz001202"))
			iStyle = JCIndicatorStyle.POINTER;
		else if (needleStyle.equals("KFWz001203"))
			iStyle = JCIndicatorStyle.RECTANGLE;
		else if (needleStyle.equals("KFWz001204"))
			iStyle = JCIndicatorStyle.TAILED_ARROW;
		else if (needleStyle.equals("KFWz001205"))
			iStyle = JCIndicatorStyle.TAILED_POINTER;
		else if (needleStyle.equals("KFWz001206"))
			iStyle = JCIndicatorStyle.TRIANGLE;

		return iStyle;
	}

	public static String mapNeedleStyleToString(JCIndicatorStyle needleStyle)
	{
		// An unrecognised style yields the same string as ARROW.
		String retStr = "KFWz001200";
		if (needleStyle.equals(JCIndicatorStyle.ARROW))
			retStr = "KFWz001200";
		else if (needleStyle.equals(JCIndicatorStyle.CIRCLE))
			retStr = "KFWz001201";
		else if (needleStyle.equals(JCIndicatorStyle.POINTER))
			retStr = "KFWz001202";
		else if (needleStyle.equals(JCIndicatorStyle.RECTANGLE))
			retStr = "KFWz001203";
		else if (needleStyle.equals(JCIndicatorStyle.TAILED_ARROW))
			retStr = "KFWz001204";
		else if (needleStyle.equals(JCIndicatorStyle.TAILED_POINTER))
			retStr = "KFWz001205";
		else if (needleStyle.equals(JCIndicatorStyle.TRIANGLE))
			retStr = "KFWz001206";

		return retStr;
	}

	public PBasedModel getFilteredModel()
	{
		return filteredMdl;
	}

	public void printSitrakaTickMarkInfo(JCGauge theGauge)
	{
	}

	/**
	 * Also stores mdl as the filtered model. Produces one entry per numeric column in row 0 whose
	 * widened range has max > min. With no rows, obj stays null and nothing is added.
	 */
	public Vector createTickMarkValuesFromModel(PBasedModel mdl)
	{
		Vector ticks = new java.util.Vector();
		this.filteredMdl = mdl;

		//Get the Table Data Model
		PBasedTable tableDataModel = (PBasedTable)this.filteredMdl;
		if(tableDataModel != null)
		{
			//Get the columns and the number of columns
			Sequence tableArrayList = tableDataModel.getColumns();
			int numColumns = tableDataModel.getColumnCount();
	
			//Iterate on the table model data and the number of columns
			int colCnt = 0;
			PBased attr = null;
			Object obj = null;
			double min = 0.0D;
			double max = 0.0D;
			double val = 0.0D;
			Number digits = null;
			int precision = 0;

			if (tableArrayList != null && numColumns > 0)
			{
				Enumeration It = tableArrayList.elements();
				while (It.hasMoreElements())
				{
					//Next Attribute
					attr = (PBased)It.nextElement();
					String name = (String) attr.getProperty("-1022");
					if(tableDataModel.getRowCount() > 0)
						obj = tableDataModel.getCell(0, colCnt++);
					if (obj instanceof Number)
					{
						Double  gval = (Double) attr.getProperty("-16013");
						Double pkval = (Double) attr.getProperty("-16014");
						min = gval.doubleValue();
						max = pkval.doubleValue();
						val = calcValue((Attribute) attr, (Number) obj);
						digits = (Number) attr.getProperty("-16016");
						if(digits != null)
							precision = digits.intValue();

						if(val > max)
							max = val;
						if(val < min)
							min = val;
						if(max > min)
						{
							double incBy = GaugeAdapter.calcIncrement(min, max);
							ticks.addElement(new GaugeTickMarkValues(name, true, min, max, incBy, precision));
						}
					}
				} //End of while
			}
		}
		return ticks;
	}

	protected abstract GaugeComponent createGaugeComponent( Attribute attr );

	/**
	 * Dispatches on the key name carried in the event's "-15030" element. Additions and removals
	 * are handled exactly like changes.
	 */
	public class GaugePropertyListener implements PBasedModel.Listener
	{
		public void propertyChanged(PBasedEvent evt)
		{
			String propKey = null;

			if(evt != null)
			{
				propKey = (String)evt.getPropertyElement("-15030").getValue();
				//Check to see if it is the header text or font
				if(propKey.equals("-1022")
					|| propKey.equals("-4206")
					|| propKey.equals("-4207")
					|| propKey.equals("-4208"))
				{
					setGaugeHeaderFromState();
				}
				else if(propKey.equals("-4203"))
				{
					setGaugeHeaderVisibleFromState();
				}
				else if(propKey.equals("-4204"))
				{
					setGaugeHeaderBorderFromState();
				}
				else if(propKey.equals("-4220"))
				{
					setGaugeLegendLabelFromState();
				}
			}
		}

		public void propertyAdded(PBasedEvent evt)
		{
			propertyChanged(evt);
		}
		public void propertyRemoved(PBasedEvent evt)
		{
			propertyChanged(evt);
		}
	}

	protected static Bundle bundle = KfwBundle.getBundle();

}
