/*
 * Builds linear gauges and keeps them in step with properties held in a PBasedModel state,
 * covering the scale, needles, tick marks, tick labels and footer. Each JCLinearGaugeComponent
 * builds its gauge from the range and precision of an attribute, or of the state when no attribute
 * is given. updateComponentFromModel merges per-attribute tick settings into the state under
 * -4411, then calls updateComponentFromState, which runs the per-property setters on every gauge
 * in the inherited gauges list. Once registerComponentListeners has run, a
 * LinearGaugePropertyListener sends each changed property key to a no-argument setter; that setter
 * loops over the gauges and calls its one-gauge overload. Every one-gauge setter rereads the state
 * through getState on each call, and cleanup removes the listener.
 */
package candle.fw.pres.adapters;

import candle.fw.model.Attribute;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.kjr.trace.Unit;
import candle.kjr.util.Colors;

import com.klg.jclass.swing.gauge.JCAbstractNeedle;
import com.klg.jclass.swing.gauge.JCAbstractScale;
import com.klg.jclass.swing.gauge.JCIndicatorStyle;
import com.klg.jclass.swing.gauge.JCLinearGauge;
import com.klg.jclass.swing.gauge.JCLinearNeedle;
import com.klg.jclass.swing.gauge.JCLinearScale;
import com.klg.jclass.swing.gauge.JCLinearTick;
import com.klg.jclass.swing.gauge.JCScale;
import com.klg.jclass.swing.gauge.JCTick;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.Border;

/**
 * Fields used here but not declared here, such as gauges, state, filteredMdl, baseGauge and
 * bundle, are inherited. Every element of gauges is cast to JCLinearGaugeComponent, so the list
 * must hold only components made by createGaugeComponent, or nulls.
 */
public class ThermometerAdapter extends GaugeAdapter {
    /**
     * Kept so that deregisterComponentListeners removes the same instance that
     * registerComponentListeners added. It stays null until registration finds a non-null state.
     */
    private LinearGaugePropertyListener linearGaugeListener;

    /**
     * A non-static inner class, so it reads the adapter's getState and the state member while it
     * builds its gauge, and the adapter's setters later reach its baseGauge directly.
     */
    public class JCLinearGaugeComponent extends JCGaugeComponent {
        public JCLinearGaugeComponent(Attribute attribute) {
            Number currentRange = null;
            // The gauge is created before its range is read; the steps below either reuse the
            // scale, needles and ticks the gauge already has, or add new ones.
            baseGauge = new JCLinearGauge(true);
            state = (PBasedModel)getState();
            Double minValue, maxValue;
            Number precision;
            // An attribute, when one is passed, supplies the range and precision under keys
            // -16013, -16014 and -16016; otherwise the state supplies them under the same keys. A
            // stored value of the wrong type makes these casts throw ClassCastException.
            if(attribute != null) {
            	minValue = (Double)attribute.getProperty("-16013");
            	maxValue = (Double)attribute.getProperty("-16014");
            	precision = (Number)attribute.getProperty("-16016");
            } else {
	            minValue = (Double)state.getProperty("-16013");
	            maxValue = (Double)state.getProperty("-16014");
	            precision = (Number)state.getProperty("-16016");
            }
	        // Calculate default increment
	        double min = 0.0;
	        // These defaults cover whatever is missing. For example, with only a maximum of 100
	        // stored, the scale runs from 0 to 100, the increment is worked out below and the
	        // precision is 0. With nothing stored, the scale runs from 0 to 32767 in steps of 10.
	        double max = 32767;
	        double increment = 10;
	        int precisionValue = 0;
	        if (minValue != null)
	            min = minValue.doubleValue();
	        if (maxValue != null)
	            max = maxValue.doubleValue();
	        if (precision != null)
	        	precisionValue = precision.intValue(); 
	        
	        // calcIncrement is used only for a positive span. When max is not above min (say min
	        // 50 and max 20, or both 0), the increment stays at 10.
	        if(max > min)
	            increment = calcIncrement(min, max);

            Color backgroundColor = Color.gray;
            // Gray border around the scale
            Border grayBorder = BorderFactory.createLineBorder(backgroundColor, 15);
            // An existing scale is kept and only recolored. Otherwise a new forward, horizontal
            // scale is created over min..max; the later setters depend on getScale returning this
            // JCLinearScale.
            Object scale = ((JCLinearGauge)baseGauge).getScale();

            if(scale == null) {
                scale = new JCLinearScale((JCLinearGauge)baseGauge, JCAbstractScale.Direction.FORWARD, min, max, JCLinearScale.Orientation.HORIZONTAL, ChartConstants.DEF_GAUGE_SCALE_COLOR);
                ((JCLinearScale)scale).setOrientation(JCLinearScale.Orientation.HORIZONTAL);
            }
            else {
                ((JCLinearScale)scale).setForeground(ChartConstants.DEF_GAUGE_SCALE_COLOR);
            }
            ((JCLinearScale)scale).setBorder(grayBorder);

            ((JCLinearGauge)baseGauge).setScale((JCLinearScale)scale);

	        // A gauge with no needles gets one needle bound to the scale at index 0. Existing
	        // needles keep their other settings and only take the default needle color, and each
	        // of them must be a JCLinearNeedle.
	        Vector newNeedles = baseGauge.getNeedles();
            if(newNeedles == null || newNeedles.size() == 0) {
                JCLinearNeedle needle = new JCLinearNeedle(ChartConstants.DEF_GAUGE_NEEDLE_COLOR, 10.0, (JCLinearScale)scale,
                                                    JCAbstractNeedle.InteractionType.NONE, true, 0.0, 1.0, ChartConstants.DEF_GAUGE_NEEDLE_STYLE, 
                                                    10.0);
                ((JCLinearGauge)baseGauge).addNeedle(needle, 0);
            }
            else {
            	int numNeedles = newNeedles.size();
            	for(int i = 0;i < numNeedles;i++) {
            		JCLinearNeedle needle = (JCLinearNeedle)newNeedles.elementAt(i);
            		needle.setForeground(ChartConstants.DEF_GAUGE_NEEDLE_COLOR);
            	}
            }

            // Set tick label colors
            Vector ticks = ((JCLinearGauge)baseGauge).getTicks();
            // Each existing tick gets default style, default color, visible labels and a new label
            // generator that carries the precision read above.
            if(ticks != null && ticks.size() > 0) {
                for(int i = 0;i < ticks.size();i++) {
                    JCLinearTick tick = (JCLinearTick)ticks.elementAt(i);
                    // Each tick gets its own generator because the label setters later fetch a
                    // tick's generator and change it in place; a shared generator would pass a
                    // change on one tick to every tick.
                    JCGaugeLabelGenerator generator = new JCGaugeLabelGenerator();
                    generator.setLabelColor(ChartConstants.DEF_GAUGE_TICK_LABEL_COLOR);
                    generator.setLabelFont(ChartConstants.DEF_GAUGE_TICK_LABEL_FONT);
                    generator.setPrecision(precisionValue);
                    tick.setLabelGenerator(generator);
                    tick.setTickStyle(ChartConstants.DEF_GAUGE_TICK_TYPE);
                    tick.setDrawLabels(true);
                    tick.setTickColor(ChartConstants.DEF_GAUGE_TICK_COLOR);
                }
            }
            else {
                // With no ticks yet, a single tick set spans min..max in steps of increment. For a
                // stored range of 0..100 that is 0 to 100 by calcIncrement's step, labeled with
                // precisionValue.
                JCLinearTick tick = new JCLinearTick((JCLinearScale)scale, false, min, max, increment, false, 
	                			precisionValue, 14.0, true, true, 0.75, 0.85, 1.0, 
	                			ChartConstants.DEF_GAUGE_TICK_COLOR, ChartConstants.DEF_GAUGE_TICK_TYPE,
	                			ChartConstants.DEF_GAUGE_TICK_LABEL_FONT, ChartConstants.DEF_GAUGE_TICK_LABEL_COLOR);
                // The generator repeats the precision passed to the tick constructor, so labels
                // formatted through the generator use the same precision.
                JCGaugeLabelGenerator generator = new JCGaugeLabelGenerator();
                generator.setLabelColor(ChartConstants.DEF_GAUGE_TICK_LABEL_COLOR);
                generator.setLabelFont(ChartConstants.DEF_GAUGE_TICK_LABEL_FONT);
                generator.setPrecision(precisionValue);
                tick.setLabelGenerator(generator);
                ((JCLinearGauge)baseGauge).addTick(tick);
            }
        }

        /**
         * Passing true (no valid value) paints the scale with the bad-status color. Passing false
         * restores the normal scale color.
         */
        public void setInvalidGaugeBackground(boolean invalid) {
        	// The status color goes on the scale's background, while setGaugeScaleColorFromState
        	// and the constructor set the scale's foreground, so the two kinds of change do not
        	// overwrite each other.
        	JCScale scale = baseGauge.getScale();
            if (scale == null || invalid) {
                 ((JComponent)scale).setBackground(ChartConstants.DEF_GAUGE_BAD_STATUS_COLOR);
            }
            else {
                 ((JComponent)scale).setBackground(ChartConstants.DEF_GAUGE_SCALE_COLOR);
            }
        }
    }

    /**
     * Only chartType is set here. Gauge components are made later, one per createGaugeComponent
     * call.
     */
    public ThermometerAdapter() {
        Attribute subscribeAttr = null;
        chartType = 8;
    }

    /**
     * Each call returns a separate linear gauge built from the given attribute, or from the
     * state's range and precision properties when the attribute is null.
     */
    protected GaugeComponent createGaugeComponent(Attribute attribute) {
    	return new JCLinearGaugeComponent(attribute);
    }

    static Unit unit = null;

	/**
	 * Keeps the tick-mark list under -4411 in step with the filtered model. On the first pass it
	 * creates one major tick mark over the model's values. On later passes it copies each old
	 * value's settings onto the new value with the same name, keeps the selected attribute if that
	 * name still exists, and replaces the matching tick on each gauge scale.
	 */
	public void updateTickMarkInfoFromModel() {
		Attribute subscribeAttr = null;

		// Both inherited fields are refreshed here, so code that runs afterwards sees the same
		// filtered model and state.
		filteredMdl = getFilteredModel();
		state = (PBasedModel)getState();

		// Without a state there is nowhere to store the result, and without a filtered model there
		// are no values to build from, so the method leaves everything unchanged.
		if(state ==  null || filteredMdl == null)
		    return;

		Vector<GaugeTickMark> tickMarks = (Vector<GaugeTickMark>)state.getProperty("-4411");
		// First pass: the state holds no tick marks yet.
		if(tickMarks == null) {
				Vector tickMarkValues = null;
				// For thermometer there is always only one tick mark as we can have only one trace
			tickMarkValues = createTickMarkValuesFromModel(filteredMdl);
			String defaultAttr = null;
			// The name of the first entry becomes the selected attribute; a null or empty list
			// leaves the selection null.
			if(tickMarkValues != null && tickMarkValues.size() > 0 && tickMarkValues.elementAt(0) != null)
			    defaultAttr = ((GaugeTickMarkValues)tickMarkValues.elementAt(0)).getName();

			// The major-tick constant passed first here is the same value stored under -4410
			// below, which setGaugeTickVisibleFromState compares against tick-mark names.
			GaugeTickMark gaugeTickMark = new GaugeTickMark(ChartConstants.GAUGE_MAJOR_TICK_MARK_STR, "KFWz001402", ChartConstants.DEF_GAUGE_TICK_COLOR_STR, true,
			                                    ChartConstants.DEF_GAUGE_TICK_LABEL_COLOR_STR, ChartConstants.DEF_GAUGE_TICK_LABEL_FONT, tickMarkValues, defaultAttr, false);

			tickMarks = new Vector<GaugeTickMark>();
			tickMarks.addElement(gaugeTickMark);

			// -4411 and -4413 receive the same Vector instance, so an in-place change made through
			// one key is visible through the other.
			state.putProperty("-4410", ChartConstants.GAUGE_MAJOR_TICK_MARK_STR);
			state.putProperty("-4411", tickMarks);
			state.putProperty("-4413", tickMarks);
		}
		else if(tickMarks != null) {
			// Later passes: a fresh value list built from the model is merged into the tick marks
			// already stored.
			int oldNumTickMarks = tickMarks.size();

			Vector curNames = null;
			String selectedAttr = null, newSelectedAttr = null;
			Attribute currentAttr = null;
			GaugeTickMark currentTickMark = null;
			Vector tickMarkValues = null;
			Vector newTickMarkValues = null;
			int i,j,k;

			newTickMarkValues = createTickMarkValuesFromModel(filteredMdl);
			String defaultAttr = null;
			// Unlike the first pass, this branch calls size() with no null check, so
			// createTickMarkValuesFromModel must return a non-null list here.
			if(newTickMarkValues.size() > 0 && newTickMarkValues.elementAt(0) != null)
			    defaultAttr = ((GaugeTickMarkValues)newTickMarkValues.elementAt(0)).getName();

            Vector validTickMarks = new Vector();

			GaugeTickMark gaugeTickMark = new GaugeTickMark(ChartConstants.GAUGE_MAJOR_TICK_MARK_STR, "KFWz001402", ChartConstants.DEF_GAUGE_TICK_COLOR_STR, true,
			                                    ChartConstants.DEF_GAUGE_TICK_LABEL_COLOR_STR, ChartConstants.DEF_GAUGE_TICK_LABEL_FONT, newTickMarkValues, defaultAttr, false);

			validTickMarks.addElement(gaugeTickMark);
			// -4413 now gets its own one-element list, which holds a new tick mark over the new
			// values and is separate from the -4411 list updated below.
			state.putProperty("-4413", validTickMarks);

			for(i = 0;i < oldNumTickMarks;i++) // This is for each tickMark
			{
				currentTickMark = tickMarks.elementAt(i);
				if(currentTickMark != null)
				{
					tickMarkValues = currentTickMark.getTickMarkValues();
					if(tickMarkValues == null || tickMarkValues.size() == 0)
					{
						// This tick mark does not refer to any attribute. Take the list of attributes
						// from the current model, clone it and store it in the tick mark.
						currentTickMark.setTickMarkValues((Vector)newTickMarkValues.clone());
						currentTickMark.setSelectedAttribute(defaultAttr);
					}
					else if(tickMarkValues != null)
					{
						int numOldValues = tickMarkValues.size();
						int numNewValues = newTickMarkValues.size();

						selectedAttr = currentTickMark.getSelectedAttribute();
						newSelectedAttr = null;

						// compare names of old values and new values to
						// update new values from the model with the old values.
						GaugeTickMarkValues currentOldValue = null, currentNewValue = null;
						String oldValueAttrName, newValueAttrName;
						// For each new value, every old value with the same name copies its five
						// settings onto it. If old names repeat, the last match wins. For example,
						// old {A: 0..50 by 5} with new {A, B} gives A 0..50 by 5, while B keeps
						// whatever the model built.
						for(j = 0;j < numNewValues;j++)
						{
							currentNewValue = (GaugeTickMarkValues)newTickMarkValues.elementAt(j);
							newValueAttrName = currentNewValue.getName();
							for(k = 0;k < numOldValues;k++)
							{
								currentOldValue = (GaugeTickMarkValues)tickMarkValues.elementAt(k);
								if(currentOldValue != null)
								{
									oldValueAttrName = currentOldValue.getName();
									// Old entries need a non-null name here, because equals is
									// called on the old name.
									if(oldValueAttrName.equals(newValueAttrName))
									{
										currentNewValue.setUseDefault(currentOldValue.getUseDefault());
										currentNewValue.setStartValue(currentOldValue.getStartValue());
										currentNewValue.setStopValue(currentOldValue.getStopValue());
										currentNewValue.setIncrementValue(currentOldValue.getIncrementValue());
										currentNewValue.setPrecisionValue(currentOldValue.getPrecisionValue());
										// The tick mark switches to the new list; it also does
										// so after the loop when no name matches.
										currentTickMark.setTickMarkValues(newTickMarkValues);
									}
									// This check runs for every non-null old value, not only for
									// name matches. The old selection therefore survives whenever
									// its name equals some new value's name, and selectedAttr must
									// be non-null at this point.
									if(selectedAttr.equals(newValueAttrName))
									    newSelectedAttr = selectedAttr;
								}
							}
						}
						// This switch always happens, so the tick mark ends up on the new list
						// even when no name matched.
						currentTickMark.setTickMarkValues(newTickMarkValues);
						// The old values Vector is emptied in place, so any other holder of that
						// same Vector sees it empty as well.
						tickMarkValues.removeAllElements();
						tickMarkValues = null;
						// When the earlier selection is gone, the first new value (if the model
						// has one) becomes the selected attribute.
						if(newSelectedAttr == null && numNewValues > 0) {
							GaugeTickMarkValues value = (GaugeTickMarkValues)newTickMarkValues.elementAt(0);
							if(value != null)
								newSelectedAttr = value.getName();
						}
						// When the model now has no values, the selection becomes null.
						currentTickMark.setSelectedAttribute(newSelectedAttr);
					}
				}
				tickMarks.setElementAt(currentTickMark, i);
				// Replace the tick at this index on the scale of every gauge.
				int numGauges = gauges.size();
				JCLinearGauge gauge = null;
				JCLinearScale scale = null;
				JCLinearGaugeComponent thermometerComponent = null;
				for(int countGauges = 0;countGauges < numGauges;countGauges++) {
					thermometerComponent = (JCLinearGaugeComponent)gauges.elementAt(countGauges);
						if(thermometerComponent != null) {
							gauge = (JCLinearGauge)thermometerComponent.baseGauge;

							scale = (JCLinearScale)gauge.getScale();
							// The scale tick at the same index as the tick mark is replaced, so
							// each gauge scale needs at least i+1 ticks.
							JCLinearTick oldScaleTick = (JCLinearTick)scale.getTicks().elementAt(i);
							GaugeTickMarkValues tickMarkVal = null;
							// The value list is indexed by the gauge's position, so gauge n is
							// paired with the model's n-th value, and the list needs at least as
							// many entries as there are gauges.
							if (newTickMarkValues.size() > 0)
							    tickMarkVal = (GaugeTickMarkValues)newTickMarkValues.elementAt(countGauges);
							if (tickMarkVal != null) {
								// The new tick takes start, stop, increment and precision from the
								// stored value, and color, style, font and font color from the
								// tick it replaces. It passes 5 where the constructor passed 14.
								JCLinearTick scaleTick = new JCLinearTick(scale, false, tickMarkVal.getStartValue(), tickMarkVal.getStopValue(), tickMarkVal.getIncrementValue(), false, 
										tickMarkVal.getPrecisionValue(), 5d, true, true, 0.75, 0.85, 1.0, oldScaleTick.getTickColor(), oldScaleTick.getTickStyle(),
	                        			oldScaleTick.getFont(), oldScaleTick.getFontColor());
					                        			
								// The label font then goes back to the default, overriding the
								// font copied from the old tick.
								scaleTick.setFont(ChartConstants.DEF_GAUGE_TICK_LABEL_FONT);
								JCGaugeLabelGenerator generator = new JCGaugeLabelGenerator();
								// Label color and font come from the tick mark, not from the old
								// scale tick, so the tick-mark settings decide how the labels
								// look.
								generator.setLabelColor(Colors.parseColor(currentTickMark.getLabelColor()));
								generator.setLabelFont(currentTickMark.getLabelFont());
								generator.setPrecision(tickMarkVal.getPrecisionValue());
								scaleTick.setLabelGenerator(generator);
					            
	                        	// Removing the old tick and then inserting at i keeps scale ticks
	                        	// in the same order as the tick-mark list. The color, font,
	                        	// orientation and visibility setters rely on that order when they
	                        	// pair ticks with tick marks by index.
	                        	scale.removeTick(oldScaleTick);
								scale.addTick(scaleTick, i);
								gauge.setScale(scale);

								printSitrakaTickMarkInfo(gauge);
							}
						}
					}
				}

			// -4411 is rewritten with the updated list. Unlike on the first pass, -4413 keeps the
			// separate list stored earlier in this branch.
			state.putProperty("-4410", ChartConstants.GAUGE_MAJOR_TICK_MARK_STR);
			state.putProperty("-4411", tickMarks);
		}
	}

	/**
	 * The order of calls matters. The base class updates first, then the tick information is
	 * merged into the state, and only after that are the gauges repainted from the state, so the
	 * setters read the merged tick marks.
	 */
	public void updateComponentFromModel(PBasedModel filteredModel) {
		filteredMdl = filteredModel;

        // Update the model with values from the base class first.
		super.updateComponentFromModel(filteredModel);
		updateTickMarkInfoFromModel();

		// Now update the base gauges from the model.
		updateComponentFromState();
	}

	/**
	 * Applies the state to each non-null gauge in a fixed order. Tick type and color are set
	 * before the label settings, and footer font before footer visibility.
	 * setGaugeTickMarksFromState is not in this sequence, so the set of ticks on each scale is not
	 * rebuilt here.
	 */
	public void updateComponentFromState() {
		super.updateComponentFromState();

		JCLinearGaugeComponent thermometerComponent = null;
		JCLinearGauge thermometerBaseGauge = null;
		if(gauges != null) {
            // Only one level process for Thermometer's baseGauges.
			int count = gauges.size();
			for(int i = 0;i < count;i++) {
			    thermometerComponent = (JCLinearGaugeComponent)gauges.elementAt(i);
                if(thermometerComponent != null) {
                    thermometerBaseGauge = (JCLinearGauge)thermometerComponent.baseGauge;

                    // Apply properties from the model.

                    // Set orientation property of the gauge.
                	setGaugeScaleOrientationFromState(thermometerBaseGauge);

                    // Set Color of the scale
	            	setGaugeScaleColorFromState(thermometerBaseGauge);

	            	// Set style of needles
	            	setGaugeNeedleStyleFromState(thermometerBaseGauge);

	            	// Set Color of Needle
	            	setGaugeNeedleColorFromState(thermometerBaseGauge);

	                // Set Length of the needle
	            	setGaugeNeedleLengthFromState(thermometerBaseGauge);

	                // Set Width of the needle
	            	setGaugeNeedleWidthFromState(thermometerBaseGauge);

	                // Set Tick mark type for major tick mark
	       			setGaugeTickTypeFromState(thermometerBaseGauge);

	       			// Set Color for all tick marks
	       			setGaugeTickColorFromState(thermometerBaseGauge);

	       			// Set default option for showing tick marks visible or not
	       			setGaugeTickVisibleFromState(thermometerBaseGauge);

	       			// Set Label orientation for all tick marks
            		setGaugeTickLabelOrientationFromState(thermometerBaseGauge);

	       			// Set Color for all tick labels
	       			setGaugeTickLabelColorFromState(thermometerBaseGauge);

	       			// Set Font for all tick labels
	       			setGaugeTickLabelFontFromState(thermometerBaseGauge);

	       			// Set footer font
	       			setGaugeFooterFontFromState(thermometerBaseGauge);

                    // Set footer visible or not
	       			setGaugeFooterVisibleFromState(thermometerBaseGauge);
                }
			}
		}
	}

	/**
	 * This adapter's listener is added before the inherited listeners are registered. With no
	 * state, no listener is created and the field keeps its earlier value.
	 */
	public void registerComponentListeners() {
		state = (PBasedModel)getState();
		if (state != null) {
    	    linearGaugeListener = new LinearGaugePropertyListener();
            ((PBasedModel)state).addPBasedListener(linearGaugeListener);
        }
		super.registerComponentListeners();
	}

	/**
	 * Only the instance held in the field is removed. The field is not cleared, so a second call
	 * would pass the same listener to removePBasedListener again.
	 */
	public void deregisterComponentListeners() {
		state = (PBasedModel)getState();
		if (state != null && linearGaugeListener != null) {
            ((PBasedModel)state).removePBasedListener(linearGaugeListener);
        }
		super.deregisterComponentListeners();
	}

	/**
	 * Handles the keys specific to this gauge and passes any other key to the inherited
	 * GaugePropertyListener.
	 */
	public class LinearGaugePropertyListener extends GaugeAdapter.GaugePropertyListener {
		public LinearGaugePropertyListener() {
			super();
		}

        public void propertyChanged(PBasedEvent pe) {
        	String propertyToChange = null;
            Object newValue = null;

			if(pe != null) {
				// The changed key is read from the event's -15030 element. getPropertyElement must
				// return non-null for this event, and the element's value must be a String or
				// null.
				newValue = pe.getPropertyElement("-15030").getValue();
				propertyToChange = (String)newValue;

				if(propertyToChange == null)
				    return ;
				// Each key maps to one no-argument setter that reapplies that property on every
				// gauge. The three footer-font keys share one setter, because
				// setGaugeFooterFontFromState rereads all three together.
				if (propertyToChange.equals("-4402"))
				    setGaugeScaleOrientationFromState();
			    else if (propertyToChange.equals("-4401"))
					setGaugeScaleColorFromState();
				else if (propertyToChange.equals("-4406"))
				    setGaugeNeedleStyleFromState();
				else if (propertyToChange.equals("-4409"))
				    setGaugeNeedleColorFromState();
				else if (propertyToChange.equals("-4407"))
				    setGaugeNeedleLengthFromState();
				else if (propertyToChange.equals("-4408"))
				    setGaugeNeedleWidthFromState();
				else if (propertyToChange.equals("-4414"))
				    setGaugeTickTypeFromState();
				else if (propertyToChange.equals("-4415"))
				    setGaugeTickColorFromState();
				else if (propertyToChange.equals("-4416"))
				    setGaugeTickVisibleFromState();
				else if (propertyToChange.equals("-4417"))
				    setGaugeTickLabelOrientationFromState();
				else if (propertyToChange.equals("-4418"))
				    setGaugeTickLabelColorFromState();
				else if (propertyToChange.equals("-4419"))
				    setGaugeTickLabelFontFromState();
				else if (propertyToChange.equals("-4209"))
				    setGaugeFooterVisibleFromState();
				else if (propertyToChange.equals("-4211") ||
						 propertyToChange.equals("-4213") ||
						 propertyToChange.equals("-4212"))
				    setGaugeFooterFontFromState();
				else
					super.propertyChanged(pe);
			}
		}
	}

	/**
	 * All the no-argument setters follow this shape: walk gauges, skip null entries and apply the
	 * one-gauge overload to each base gauge. The result is true when at least one non-null
	 * component was visited, whatever the overload returned; a null or empty gauges list gives
	 * false.
	 */
	public boolean setGaugeNeedleStyleFromState() {
		JCLinearGauge thermometerBaseGauge;
		JCLinearGaugeComponent thermometerComponent = null;
		boolean changeStatus = false;
		int count;

		if(gauges != null) {
            // Only one level process for Thermometer's baseGauges.
			count = gauges.size();
			for(int i = 0;i < count;i++) {
			    thermometerComponent = (JCLinearGaugeComponent)gauges.elementAt(i);
                if(thermometerComponent != null) {
                    thermometerBaseGauge = (JCLinearGauge)thermometerComponent.baseGauge;
                    // Apply properties from the model to each gauge component in a loop.
                    setGaugeNeedleStyleFromState(thermometerBaseGauge);
               		changeStatus = true;
                }
			}
		}
		return changeStatus;
	}

	/**
	 * Reads the style string under -4406, with a default when it is absent, and maps it through
	 * mapStringToNeedleStyle. A string that does not map leaves the needles unchanged but still
	 * returns true. Only elements that are JCLinearNeedle are restyled.
	 */
	public boolean setGaugeNeedleStyleFromState(JCLinearGauge gauge) {
        boolean changeStatus = true;
        JCLinearNeedle needle = null;

        // Every one-gauge setter reassigns the inherited state from getState, so it always works
        // against the current state object.
        state = (PBasedModel)getState();

   		if(gauge == null)
		    return false;

   		if(state != null) {
			String needleStyleStr = (String)state.getProperty("-4406", "KFWz001200");
			JCIndicatorStyle needleStyle = null;

			if(needleStyleStr != null) {
			    needleStyle = mapStringToNeedleStyle(needleStyleStr);

				if(needleStyle != null) {
					Vector vectorNeedles =  gauge.getNeedles();
					Object needle_obj = null;
					int count = 0;
					if(vectorNeedles!= null)
						count = vectorNeedles.size();
					for (int i=0; i<count;i++){
						needle_obj = vectorNeedles.elementAt(i);
						if (needle_obj instanceof JCLinearNeedle)
							((JCLinearNeedle)needle_obj).setNeedleStyle(needleStyle);
					}
				}
			}
			else
			    changeStatus = false;
		}
		else
		    changeStatus = false;

	    return changeStatus;
	}

	/**
	 * Same loop and return rule as setGaugeNeedleStyleFromState(); the listener calls it for key
	 * -4409.
	 */
	public boolean setGaugeNeedleColorFromState() {
		JCLinearGauge thermometerBaseGauge;
		JCLinearGaugeComponent thermometerComponent = null;
		boolean changeStatus = false;
		int count;

		if(gauges != null) {
            // Only one level process for Thermometer's baseGauges.
			count = gauges.size();
			for(int i = 0;i < count;i++) {
			    thermometerComponent = (JCLinearGaugeComponent)gauges.elementAt(i);
                if(thermometerComponent != null) {
                    thermometerBaseGauge = (JCLinearGauge)thermometerComponent.baseGauge;
                    // Apply properties from the model to each gauge component in a loop.
                    setGaugeNeedleColorFromState(thermometerBaseGauge);
               		changeStatus = true;
                }
			}
		}
		return changeStatus;
	}

	/**
	 * The color string is parsed once and set as the foreground of each needle. Unlike the style
	 * setter, this one casts every needle to JCLinearNeedle without an instanceof check. A null
	 * needle list changes nothing and still returns true.
	 */
	public boolean setGaugeNeedleColorFromState(JCLinearGauge gauge) {
        boolean changeStatus = true;
        Vector needles = null;

        state = (PBasedModel)getState();

   		if(gauge == null)
		    return false;

   		if(state != null) {
			String color = (String)state.getProperty("-4409", ChartConstants.DEF_GAUGE_NEEDLE_COLOR_STR);
			Color needleColor = null;

			if(color != null) {
                needles = gauge.getNeedles();

                if(needles != null) {
                    int numNeedles = needles.size();
                    needleColor = Colors.parseColor(color);
                    for(int i = 0;i < numNeedles;i++) {
                        JCLinearNeedle needle = (JCLinearNeedle)needles.elementAt(i);
                        needle.setForeground(needleColor);
                    }
                }
			}
			else
			    changeStatus = false;
		}
		else
		    changeStatus = false;

	    return changeStatus;
	}

	/**
	 * Same loop and return rule as the other no-argument setters; the listener calls it for key
	 * -4407.
	 */
	public boolean setGaugeNeedleLengthFromState() {
		JCLinearGauge thermometerBaseGauge;
		JCLinearGaugeComponent thermometerComponent = null;
		boolean changeStatus = false;
		int count;

		if(gauges != null) {
            // Only one level process for Thermometer's baseGauges.
			count = gauges.size();
			for(int i = 0;i < count;i++) {
			    thermometerComponent = (JCLinearGaugeComponent)gauges.elementAt(i);
                if(thermometerComponent != null) {
                    thermometerBaseGauge = (JCLinearGauge)thermometerComponent.baseGauge;
                    // Apply properties from the model to each gauge component in a loop.
                    setGaugeNeedleLengthFromState(thermometerBaseGauge);
               		changeStatus = true;
                }
			}
		}
		return changeStatus;
	}

	/**
	 * If -4407 is missing, 0.65 is still applied to every needle but the method returns false. A
	 * false result here therefore does not mean that the needles were left unchanged.
	 */
	public boolean setGaugeNeedleLengthFromState(JCLinearGauge gauge) {
        boolean changeStatus = true;
        Vector needles = null;

        state = (PBasedModel)getState();

   		if(gauge == null)
		    return false;

   		if(state != null) {
			// The stored length must be a Double, or the cast throws.
			Double needleLength = (Double)state.getProperty("-4407");
   	        double needleLengthDouble;

			if(needleLength != null) {
			    needleLengthDouble = needleLength.doubleValue();

			}
			else {
			    needleLengthDouble = 0.65;
			    changeStatus = false;
			}

   			// Set length to baseGauge's needle objects.
   			needles = gauge.getNeedles();
   			if(needles != null) {
   				int numNeedles = needles.size();
   				for(int i = 0;i < numNeedles;i++) {
   					((JCLinearNeedle)needles.elementAt(i)).setLength(needleLengthDouble);
   				}
   			}
   			else
   			    changeStatus = false;
   		}
		else
		    changeStatus = false;

	    return changeStatus;
	}

	/**
	 * Same loop and return rule as the other no-argument setters; the listener calls it for key
	 * -4408.
	 */
	public boolean setGaugeNeedleWidthFromState() {
		JCLinearGauge thermometerBaseGauge;
		JCLinearGaugeComponent thermometerComponent = null;
		boolean changeStatus = false;
		int count;

		if(gauges != null) {
            // Only one level process for Thermometer's baseGauges.
			count = gauges.size();
			for(int i = 0;i < count;i++) {
			    thermometerComponent = (JCLinearGaugeComponent)gauges.elementAt(i);
                if(thermometerComponent != null) {
                    thermometerBaseGauge = (JCLinearGauge)thermometerComponent.baseGauge;
                    // Apply properties from the model to each gauge component in a loop.
                    setGaugeNeedleWidthFromState(thermometerBaseGauge);
               		changeStatus = true;
                }
			}
		}
		return changeStatus;
	}

	/**
	 * If -4408 is missing, a width of 12 is still applied to every needle but the method returns
	 * false, just as the length setter does with 0.65.
	 */
	public boolean setGaugeNeedleWidthFromState(JCLinearGauge gauge) {
        boolean changeStatus = true;
        Vector needles = null;

        state = (PBasedModel)getState();

   		if(gauge == null)
		    return false;

   		if(state != null) {
			// The stored width must be an Integer, or the cast throws.
			Integer needleWidth = (Integer)state.getProperty("-4408");
   	        int needleWidthInt;

			if(needleWidth != null) {
			    needleWidthInt = needleWidth.intValue();

			}
			else {
			    needleWidthInt = 12;
			    changeStatus = false;
			}

   			// Set width to baseGauge's needle objects.
   			needles = gauge.getNeedles();
   			if(needles != null) {
   				int numNeedles = needles.size();
   				for(int i = 0;i < numNeedles;i++) {
   					((JCLinearNeedle)needles.elementAt(i)).setNeedleWidth(needleWidthInt);
   				}
   			}
   			else
   			    changeStatus = false;
   		}
		else
		    changeStatus = false;

	    return changeStatus;
	}

	/**
	 * Same loop and return rule as the other no-argument setters; the listener calls it for key
	 * -4402.
	 */
	public boolean setGaugeScaleOrientationFromState() {
		JCLinearGauge thermometerBaseGauge;
		JCLinearGaugeComponent thermometerComponent = null;
		boolean changeStatus = false;
		int count;

		if(gauges != null) {
            // Only one level process for Thermometer's baseGauges.
			count = gauges.size();
			for(int i = 0;i < count;i++) {
			    thermometerComponent = (JCLinearGaugeComponent)gauges.elementAt(i);
                if(thermometerComponent != null) {
                    thermometerBaseGauge = (JCLinearGauge)thermometerComponent.baseGauge;
                    // Apply properties from the model to each gauge component in a loop.
                    setGaugeScaleOrientationFromState(thermometerBaseGauge);
               		changeStatus = true;
                }
			}
		}
		return changeStatus;
	}

	/**
	 * Only the two orientation strings checked below change the scale. Any other string leaves the
	 * scale as it is and still returns true.
	 */
	public boolean setGaugeScaleOrientationFromState(JCLinearGauge gauge) {
        boolean changeStatus = true;
        JCLinearScale scale = null;

        state = (PBasedModel)getState();

   		if(gauge == null)
		    return false;

   		if(state != null) {
			String oriStr = (String)state.getProperty("-4402", "KFWz001309");
			JCLinearScale.Orientation oriGeo = null;

            if(oriStr != null) {
                if(oriStr.equals("KFWz001309"))
                    oriGeo = JCLinearScale.Orientation.HORIZONTAL;
                else if(oriStr.equals("KFWz001310"))
                    oriGeo = JCLinearScale.Orientation.VERTICAL;

				if(oriGeo != null) {
				    // getScale must return a JCLinearScale, which the constructor provides for
				    // every gauge it builds.
				    scale = (JCLinearScale)gauge.getScale();
				    scale.setOrientation(oriGeo);

	                // refresh ticks
				    Vector ticks = scale.getTicks();
				    if(ticks != null) {
				        // Each tick is given back its own label generator and redrawn, so the
				        // ticks repaint against the scale's new orientation.
				        for(int i = 0;i < ticks.size();i++) {
				            JCLinearTick tick = (JCLinearTick)ticks.elementAt(i);
				            JCGaugeLabelGenerator gen = (JCGaugeLabelGenerator)tick.getLabelGenerator();
				            tick.setLabelGenerator(gen);
				            tick.redraw();
				        }
		            }
				}
            }
            else
                changeStatus = false;
		}
		else
		    changeStatus = false;

	    return changeStatus;
	}

	/**
	 * Same loop and return rule as the other no-argument setters; the listener calls it for key
	 * -4401.
	 */
	public boolean setGaugeScaleColorFromState() {
		JCLinearGauge thermometerBaseGauge;
		JCLinearGaugeComponent thermometerComponent = null;
		boolean changeStatus = false;
		int count;

		if(gauges != null) {
            // Only one level process for Thermometer's baseGauges.
			count = gauges.size();
			for(int i = 0;i < count;i++) {
			    thermometerComponent = (JCLinearGaugeComponent)gauges.elementAt(i);
                if(thermometerComponent != null) {
                    thermometerBaseGauge = (JCLinearGauge)thermometerComponent.baseGauge;
                    // Apply properties from the model to each gauge component in a loop.
                    setGaugeScaleColorFromState(thermometerBaseGauge);
               		changeStatus = true;
                }
			}
		}
		return changeStatus;
	}

	/**
	 * Sets the parsed -4401 color as the scale's foreground and sets the scale back on the gauge.
	 * A scale that is not a JCLinearScale is skipped, but the result is still true.
	 */
	public boolean setGaugeScaleColorFromState(JCLinearGauge gauge) {
        boolean changeStatus = true;
        JCScale scale = null;

        state = (PBasedModel)getState();

   		if(gauge == null)
		    return false;

   		if(state != null) {
			String color = (String)state.getProperty("-4401", ChartConstants.DEF_GAUGE_SCALE_COLOR_STR);
			Color scaleColor = null;

			if(color != null) {
			    scale = gauge.getScale();
			    if(scale instanceof JCLinearScale) {
				    scaleColor = Colors.parseColor(color);
					((JCLinearScale)scale).setForeground(scaleColor);
					gauge.setScale((JCLinearScale)scale);
			    }
			}
			else
			    changeStatus = false;
		}
		else
		    changeStatus = false;

	    return changeStatus;
	}

	/**
	 * Same loop and return rule as the other no-argument setters.
	 */
	public boolean setGaugeTickMarksFromState() {
		JCLinearGauge thermometerBaseGauge;
		JCLinearGaugeComponent thermometerComponent = null;
		boolean changeStatus = false;
		int count;

		if(gauges != null) {
            // Only one level process for Thermometer's baseGauges.
			count = gauges.size();
			for(int i = 0;i < count;i++) {
			    thermometerComponent = (JCLinearGaugeComponent)gauges.elementAt(i);
                if(thermometerComponent != null) {
                    thermometerBaseGauge = (JCLinearGauge)thermometerComponent.baseGauge;
                    // Apply properties from the model to each gauge component in a loop.
                    setGaugeTickMarksFromState(thermometerBaseGauge);
               		changeStatus = true;
                }
			}
		}
		return changeStatus;
	}

	/**
	 * Rebuilds a scale's ticks from the state. It removes the current ticks, then, for each tick
	 * mark, adds one tick per value whose name equals the gauge header's text. For example, header
	 * text A with values {A, B} adds one tick from A's start to its stop by its increment, and B
	 * is ignored.
	 */
	public boolean setGaugeTickMarksFromState(JCLinearGauge gauge) {
        boolean changeStatus = true;
        Vector currentTicks = null;

        state = (PBasedModel)getState();

   		if(gauge == null)
		    return false;

   		if(state != null) {
			Vector tickMarks = (Vector)state.getProperty("-4411");
   	 		int numTickMarks;
   	 		int i;
			if(tickMarks != null) {
			    // Delete all old ticks from the scale.
			    JCLinearScale scale = null;
	 			// getScale must be a JCLinearScale with a non-null tick list.
	 			scale = (JCLinearScale)gauge.getScale();
	 			currentTicks = scale.getTicks();
		 		numTickMarks = currentTicks.size();

		 		for(i = 0;i < numTickMarks;i++) {
		 			scale.removeTick((JCTick)currentTicks.elementAt(i));
		 		}
		 		// From here on the loop counts the state's tick marks, not the scale's ticks.
		 		numTickMarks = tickMarks.size();
				Vector tickMarkValues = null;
				int NumValues, countValues;
				GaugeTickMarkValues tickValues = null;
				GaugeTickMark gaugeTickMark = null;

		 		// Add a tick for each value set whose attribute matches the gauge header.
		 		for(i = 0;i < numTickMarks;i++) {
                	gaugeTickMark =  (GaugeTickMark)tickMarks.elementAt(i);
                	tickMarkValues = gaugeTickMark.getTickMarkValues();
                	// The header must be a JLabel or null. A gauge with no header label gets no
                	// ticks from this pass.
                	JLabel hdr = (JLabel)gauge.getHeader();
                	if (tickMarkValues!= null && hdr != null){
                		NumValues = tickMarkValues.size();
                		String attrName = hdr.getText();
                		for(countValues = 0;countValues < NumValues;countValues++) {
                			tickValues = (GaugeTickMarkValues)tickMarkValues.elementAt(countValues);
                			if (attrName.equals(tickValues.getName())){
            							// The new tick takes its color and label color from the
            							// tick mark and its style through mapStringToTickType. Its
            							// label font is always the default, and the tick mark's
            							// showLabel flag decides whether labels are drawn.
            							scale.addTick(new JCLinearTick(scale, false, tickValues.getStartValue(),
	                 	                tickValues.getStopValue(), tickValues.getIncrementValue(),
	                 	                true, tickValues.getPrecisionValue(), 14d, gaugeTickMark.getShowLabel(),
	                 	                true, 0.75, 0.85, 1d, Colors.parseColor(gaugeTickMark.getColor()),
	                 	                mapStringToTickType(gaugeTickMark.getType()), ChartConstants.DEF_GAUGE_TICK_LABEL_FONT,
	                 	                Colors.parseColor(gaugeTickMark.getLabelColor())));
                			}
                		}
                	}
                }   	   		 	
		        // The method returns true even when -4411 is absent and nothing was rebuilt.
		        gauge.setScale((JCLinearScale)scale);
            }
   		}
		else
		    changeStatus = false;

	    return changeStatus;
	}

	/**
	 * Same loop and return rule as the other no-argument setters; the listener calls it for key
	 * -4414.
	 */
	public boolean setGaugeTickTypeFromState() {
		JCLinearGauge thermometerBaseGauge;
		JCLinearGaugeComponent thermometerComponent = null;
		boolean changeStatus = false;
		int count;

		if(gauges != null) {
            // Only one level process for Thermometer's baseGauges.
			count = gauges.size();
			for(int i = 0;i < count;i++) {
			    thermometerComponent = (JCLinearGaugeComponent)gauges.elementAt(i);
                if(thermometerComponent != null) {
                    thermometerBaseGauge = (JCLinearGauge)thermometerComponent.baseGauge;
                    // Apply properties from the model to each gauge component in a loop.
                    setGaugeTickTypeFromState(thermometerBaseGauge);
               		changeStatus = true;
                }
			}
		}
		return changeStatus;
	}

	/**
	 * Applies the single style under -4414 to every tick of the gauge, whatever the number of tick
	 * marks in the state. gauge.getTicks() must be non-null here.
	 */
	public boolean setGaugeTickTypeFromState(JCLinearGauge gauge) {
        boolean changeStatus = true;
        JCLinearScale scale = null;

        state = (PBasedModel)getState();

   		if(gauge == null)
		    return false;

   		if(state != null) {
			String tickTypeStr = (String)state.getProperty("-4414", "KFWz001402");

			if(tickTypeStr != null) {
                 JCLinearScale linearscale = (JCLinearScale)gauge.getScale();
                 Vector ticks = gauge.getTicks();
                 int numTicks = ticks.size();
                 for(int i = 0; i<numTicks;i++){
                         JCLinearTick linearTick = (JCLinearTick)ticks.elementAt(i);
                         linearTick.setTickStyle(mapStringToTickType(tickTypeStr));
                 }
			}
			else
			    changeStatus = false;
		}
		else
		    changeStatus = false;

	    return changeStatus;
	}

	/**
	 * Same loop and return rule as the other no-argument setters; the listener calls it for key
	 * -4415.
	 */
	public boolean setGaugeTickColorFromState() {
		JCLinearGauge thermometerBaseGauge;
		JCLinearGaugeComponent thermometerComponent = null;
		boolean changeStatus = false;
		int count;

		if(gauges != null) {
            // Only one level process for Thermometer's baseGauges.
			count = gauges.size();
			for(int i = 0;i < count;i++) {
			    thermometerComponent = (JCLinearGaugeComponent)gauges.elementAt(i);
                if(thermometerComponent != null) {
                    thermometerBaseGauge = (JCLinearGauge)thermometerComponent.baseGauge;
                    // Apply properties from the model to each gauge component in a loop.
                    setGaugeTickColorFromState(thermometerBaseGauge);
               		changeStatus = true;
                }
			}
		}
		return changeStatus;
	}

	/**
	 * Gives each scale tick the color of the tick mark at the same index, and does so only when
	 * the two counts match; for example, 2 scale ticks against 1 tick mark changes nothing.
	 * Whenever the gauge and state exist the result is true, even if nothing changed.
	 */
	public boolean setGaugeTickColorFromState(JCLinearGauge gauge) {
        boolean changeStatus = true;
        JCLinearScale scale = null;

        state = (PBasedModel)getState();

   		if(gauge == null)
		    return false;

   		if(state != null) {
			Vector tickMarks = (Vector)state.getProperty("-4411");
  			if(tickMarks != null) {
   	 			Vector currentTicks = null;
   	 			JCLinearTick jcTick = null;
		 		int numTickMarks, numDefinedTicks, countTicks;
   	 			GaugeTickMark gaugeTickMark;

   	 			currentTicks = ((JCLinearScale)gauge.getScale()).getTicks();
   	 			if(currentTicks != null) {
                    numDefinedTicks = currentTicks.size();
                    numTickMarks = tickMarks.size();

		 		    // Only when the gauge ticks match the tick marks in the model.
		 		    if(numDefinedTicks == numTickMarks) {
		 		        // Iterate through each tick mark and set its color.
		 		        for(int i = 0; i<numTickMarks;i++){
                            jcTick = (JCLinearTick)currentTicks.elementAt(i);
                            gaugeTickMark = (GaugeTickMark)tickMarks.elementAt(i);
                            // Each tick mark's color string is parsed separately; the state holds
                            // no shared tick color for this setter to use.
                            jcTick.setTickColor(Colors.parseColor(gaugeTickMark.getColor()));
                        }
		 		   }
		 		}
			}
		}
		else
		    changeStatus = false;

	    return changeStatus;
	}

	/**
	 * Same loop and return rule as the other no-argument setters; the listener calls it for key
	 * -4417.
	 */
	public boolean setGaugeTickLabelOrientationFromState() {
		JCLinearGauge thermometerBaseGauge;
		JCLinearGaugeComponent thermometerComponent = null;
		boolean changeStatus = false;
		int count;

		if(gauges != null) {
            // Only one level process for Thermometer's baseGauges.
			count = gauges.size();
			for(int i = 0;i < count;i++) {
			    thermometerComponent = (JCLinearGaugeComponent)gauges.elementAt(i);
                if(thermometerComponent != null) {
                    thermometerBaseGauge = (JCLinearGauge)thermometerComponent.baseGauge;
                    // Apply properties from the model to each gauge component in a loop.
                    setGaugeTickLabelOrientationFromState(thermometerBaseGauge);
               		changeStatus = true;
                }
			}
		}
		return changeStatus;
	}

	/**
	 * Looks up the orientation string under -4417 in bundle and sets the result on each tick's
	 * label generator. Counts must match, as for tick color. With no tick marks and no scale ticks
	 * both counts are 0, so nothing changes and the result is still true.
	 */
	public boolean setGaugeTickLabelOrientationFromState(JCLinearGauge gauge) {
        boolean changeStatus = true;
        JCLinearScale scale = null;
		String oriStr = null;

        state = (PBasedModel)getState();

   		if(gauge == null)
		    return false;

   		if(state != null) {
			Vector tickMarks = (Vector)state.getProperty("-4411");
			String defaultTickMarkName = (String)state.getProperty("-4410");

   	 		// There is default orientation for all labels. Get it and
			// use it to restore the default orientation.
   	 		oriStr = (String)state.getProperty("-4417", "KFWz001414");

            if(oriStr == null)
                changeStatus = false;
			else {
	   	 		// The list of tick objects comes from the gauge scale
	   	 		// and not from the tick marks.
	   	 		Vector currentTicks = ((JCLinearScale)gauge.getScale()).getTicks();
   	 			JCLinearTick jcTick = null;
		 		int numTickMarks, numDefinedTicks, countTicks;
   	 			GaugeTickMark gaugeTickMark;

                numTickMarks = 0;
                numDefinedTicks = 0;

                if(tickMarks != null)
                    numTickMarks = tickMarks.size();
                if(currentTicks != null)
                    numDefinedTicks =  currentTicks.size();

                // Change values only when the number of ticks and
                // tick marks is the same.
                if(numTickMarks == numDefinedTicks) {
   	  		        // Iterate through each tick mark and change the orientation.
		 		    for(int i = 0; i<numTickMarks;i++){
                        jcTick = (JCLinearTick)currentTicks.elementAt(i);
						if(jcTick != null) {
						    // Ticks without a label generator are skipped. The generator must be a
						    // JCGaugeLabelGenerator, which the constructor and the tick
						    // replacement in updateTickMarkInfoFromModel both attach.
						    JCGaugeLabelGenerator gen = (JCGaugeLabelGenerator)jcTick.getLabelGenerator();
							if(gen != null)	{
								gen.setLabelOrientation(bundle.getString(oriStr));
								jcTick.setLabelGenerator(gen);
								jcTick.redraw();
							}
	   	 				}
	   	 			}
   	 			}
	   	 	}
		}
		else
		    changeStatus = false;

	    return changeStatus;
	}

	/**
	 * Same loop and return rule as the other no-argument setters; the listener calls it for key
	 * -4418.
	 */
	public boolean setGaugeTickLabelColorFromState() {
		JCLinearGauge thermometerBaseGauge;
		JCLinearGaugeComponent thermometerComponent = null;
		boolean changeStatus = false;
		int count;

		if(gauges != null) {
            // Only one level process for Thermometer's baseGauges.
			count = gauges.size();
			for(int i = 0;i < count;i++) {
			    thermometerComponent = (JCLinearGaugeComponent)gauges.elementAt(i);
                if(thermometerComponent != null) {
                    thermometerBaseGauge = (JCLinearGauge)thermometerComponent.baseGauge;
                    // Apply properties from the model to each gauge component in a loop.
                    setGaugeTickLabelColorFromState(thermometerBaseGauge);
               		changeStatus = true;
                }
			}
		}
		return changeStatus;
	}

	/**
	 * A tick mark's own label color takes priority; the state-wide -4418 color, or its default, is
	 * used only for tick marks whose label color is null. Null tick marks are skipped, and their
	 * ticks keep their current color.
	 */
	public boolean setGaugeTickLabelColorFromState(JCLinearGauge gauge) {
        boolean changeStatus = true;
        JCLinearScale scale = null;
		String color = null;

        state = (PBasedModel)getState();

   		if(gauge == null)
		    return false;

   		if(state != null) {
			Vector tickMarks = (Vector)state.getProperty("-4411");
			String defaultTickMarkName = (String)state.getProperty("-4410");

   	 		// There is default label color for all labels. Get it and
			// use it to restore the default color.
   	 		color = (String)state.getProperty("-4418",
   	 		                                   ChartConstants.DEF_GAUGE_TICK_LABEL_COLOR_STR);

            if(color == null)
                changeStatus = false;
			else {
	   	 		// The list of tick objects comes from the gauge scale
	   	 		// and not from the tick marks.
	   	 		Vector currentTicks = ((JCLinearScale)gauge.getScale()).getTicks();
   	 			JCLinearTick jcTick = null;
		 		int i, numTickMarks, numDefinedTicks, countTicks;
   	 			GaugeTickMark gaugeTickMark;

                numTickMarks = 0;
                numDefinedTicks = 0;

                if(tickMarks != null)
                    numTickMarks = tickMarks.size();
                if(currentTicks != null)
                    numDefinedTicks =  currentTicks.size();

                // Change values only when the number of ticks and
                // tick marks is the same.
                if(numTickMarks == numDefinedTicks) {
   	  		        // Iterate through each tick mark and change the color.
		 		    for(i = 0; i<numTickMarks;i++){
						gaugeTickMark =  (GaugeTickMark)tickMarks.elementAt(i);
						if(gaugeTickMark != null) {
	   	 		            // Use the label color of this tick mark if it is set, else use
	   	 		            // the default label color.
	   	 		            String labelColor = gaugeTickMark.getLabelColor();
	   	 		            if(labelColor == null) {
	           	   	 		    labelColor = color;
		              		}

	                        jcTick = (JCLinearTick)currentTicks.elementAt(i);
							if(jcTick != null) {
							    JCGaugeLabelGenerator gen = (JCGaugeLabelGenerator)jcTick.getLabelGenerator();
								if(gen != null)	{
									gen.setLabelColor(Colors.parseColor(labelColor));
									jcTick.setLabelGenerator(gen);
									jcTick.redraw();
								}
		   	 				}
						}
	   	 			}
   	 			}
	   	 	}
		}
		else
		    changeStatus = false;

	    return changeStatus;
	}

	/**
	 * Same loop and return rule as the other no-argument setters; the listener calls it for key
	 * -4419.
	 */
	public boolean setGaugeTickLabelFontFromState() {
		JCLinearGauge thermometerBaseGauge;
		JCLinearGaugeComponent thermometerComponent = null;
		boolean changeStatus = false;
		int count;


		if(gauges != null) {
            // Only one level process for Thermometer's baseGauges.
			count = gauges.size();
			for(int i = 0;i < count;i++) {
			    thermometerComponent = (JCLinearGaugeComponent)gauges.elementAt(i);
                if(thermometerComponent != null) {
                    thermometerBaseGauge = (JCLinearGauge)thermometerComponent.baseGauge;
                    // Apply properties from the model to each gauge component in a loop.
                    setGaugeTickLabelFontFromState(thermometerBaseGauge);
               		changeStatus = true;
                }
			}
		}
		return changeStatus;
	}

	/**
	 * Unlike the color and orientation setters, this one returns false when either list is missing
	 * or the counts differ. The font always comes from each tick mark, since the state holds no
	 * fallback font for this setter, and a tick mark's null font is passed to setFont as it is.
	 */
	public boolean setGaugeTickLabelFontFromState(JCLinearGauge gauge) {
        boolean changeStatus = true;
        JCLinearScale scale = null;

        state = (PBasedModel)getState();

   		if(gauge == null)
		    return false;

   		if(state != null) {
			Vector tickMarks = (Vector)state.getProperty("-4411");

			Vector currentTicks = ((JCLinearScale)gauge.getScale()).getTicks();

	       if(tickMarks != null  && currentTicks != null) {
                   // Change values only when the number of ticks and
                   // tick marks is the same.
                  int numTickMarks = tickMarks.size();
	              int numDefinedTicks = currentTicks.size();

	              if(numDefinedTicks == numTickMarks) {
	                   // Iterate through each tick mark and set its label font.
	                   GaugeTickMark gaugeTickMark;
	             		for(int i = 0; i<numTickMarks;i++){
						gaugeTickMark =  (GaugeTickMark)tickMarks.elementAt(i);
           				if (gaugeTickMark != null) {
               				Font font = gaugeTickMark.getLabelFont();
               				JCLinearTick jcTick = (JCLinearTick)currentTicks.elementAt(i);
						if (jcTick != null) {
                   					jcTick.setFont(font);
               					}
        				}
	             		}
	             }
                  else {
                     changeStatus = false;
                  }
               }
               else {
                  changeStatus = false;
               }
         }
         else {
            changeStatus = false;
         }

	    return changeStatus;
	}

	/**
	 * Same loop and return rule as the other no-argument setters; the listener calls it for key
	 * -4416.
	 */
	public boolean setGaugeTickVisibleFromState() {
		JCLinearGauge thermometerBaseGauge;
		JCLinearGaugeComponent thermometerComponent = null;
		boolean changeStatus = false;
		int count;

		if(gauges != null) {
            // Only one level process for Thermometer's baseGauges.
			count = gauges.size();
			for(int i = 0;i < count;i++) {
			    thermometerComponent = (JCLinearGaugeComponent)gauges.elementAt(i);
                if(thermometerComponent != null) {
                    thermometerBaseGauge = (JCLinearGauge)thermometerComponent.baseGauge;
                    // Apply properties from the model to each gauge component in a loop.
                    setGaugeTickVisibleFromState(thermometerBaseGauge);
               		changeStatus = true;
                }
			}
		}
		return changeStatus;
	}

	/**
	 * Only the first tick mark whose name equals the name stored under -4410 is changed; its tick
	 * at the same index then shows or hides its labels. If -4416 is absent nothing happens and the
	 * result is true. When tick marks exist, -4410 must be non-null.
	 */
	public boolean setGaugeTickVisibleFromState(JCLinearGauge gauge) {
        boolean changeStatus = true;
        JCLinearScale scale = null;

        state = (PBasedModel)getState();

   		if(gauge == null)
		    return false;

   		if(state != null) {
			Vector tickMarks = (Vector)state.getProperty("-4411");
			String defaultTickMarkName = (String)state.getProperty("-4410");
			Boolean tickVisibleObj = (Boolean)state.getProperty("-4416");

			if(tickVisibleObj != null) {
		 		// The list of tick objects comes from the gauge scale
		 		// and not from the tick marks.
		 		Vector ticks = ((JCLinearScale)gauge.getScale()).getTicks();
				boolean showLabels = tickVisibleObj.booleanValue();
	   	 		JCLinearTick jcTick = null;
			 	int i, numTickMarks, numDefinedTicks;
	   	 		GaugeTickMark gaugeTickMark;

	            numTickMarks = 0;
	            numDefinedTicks = 0;

	            if(tickMarks != null)
	                numTickMarks = tickMarks.size();
	            if(ticks != null)
	                numDefinedTicks = ticks.size();

	            // Change values only when the number of ticks and
	            // tick marks is the same.
	            if(numTickMarks == numDefinedTicks) {
	                // Show or hide the labels of the default tick mark.
				 	for(i = 0; i<numTickMarks;i++){
					    gaugeTickMark =  (GaugeTickMark)tickMarks.elementAt(i);
		                if(defaultTickMarkName.equals(gaugeTickMark.getName())) {
		                    // The flag is also written back to the tick mark, so
		                    // setGaugeTickMarksFromState, which reads getShowLabel when it
		                    // rebuilds ticks, keeps the same visibility.
		                    gaugeTickMark.setShowLabel(showLabels);
		                    jcTick = (JCLinearTick)ticks.elementAt(i);
				 	        if(jcTick != null) {
				 	            jcTick.setDrawLabels(showLabels);
				 	        }
							break;
				 	    }
					}
	            }
			}
		}
		else
		    changeStatus = false;

	    return changeStatus;
	}

	/**
	 * Same loop and return rule as the other no-argument setters; the listener calls it for key
	 * -4209.
	 */
	public boolean setGaugeFooterVisibleFromState() {
		JCLinearGauge thermometerBaseGauge;
		JCLinearGaugeComponent thermometerComponent = null;
		boolean changeStatus = false;
		int count;
		
		if(gauges != null) {
            // Only one level process for Thermometer's baseGauges.
			count = gauges.size();
			for(int i = 0;i < count;i++) {
			    thermometerComponent = (JCLinearGaugeComponent)gauges.elementAt(i);
                if(thermometerComponent != null) {
                    thermometerBaseGauge = (JCLinearGauge)thermometerComponent.baseGauge;
                    // Apply properties from the model to each gauge component in a loop.
                    setGaugeFooterVisibleFromState(thermometerBaseGauge);
               		changeStatus = true;
                }
			}
		}
		return changeStatus;
	}

	/**
	 * A missing -4209 shows the footer. The footer must be a JLabel or null, and a gauge without
	 * one is left unchanged but still returns true.
	 */
	public boolean setGaugeFooterVisibleFromState(JCLinearGauge gauge) {
        boolean changeStatus = true;

        state = (PBasedModel)getState();

   		if(gauge == null)
		    return false;

   		if(state != null) {
			Boolean footerVisibleObj = (Boolean)state.getProperty("-4209");
			boolean showFooter = true;

			if(footerVisibleObj != null)
			    showFooter = footerVisibleObj.booleanValue();
			JLabel footerLabel = (JLabel)gauge.getFooter();
            if(footerLabel != null)
                footerLabel.setVisible(showFooter);
		}
		else
		    changeStatus = false;

	    return changeStatus;
	}

	/**
	 * Same loop and return rule as the other no-argument setters; the listener calls it for any of
	 * the keys -4211, -4212 and -4213.
	 */
	public boolean setGaugeFooterFontFromState() {
		JCLinearGauge thermometerBaseGauge;
		JCLinearGaugeComponent thermometerComponent = null;
		boolean changeStatus = false;
		int count;

		if(gauges != null) {
            // Only one level process for Thermometer's baseGauges.
			count = gauges.size();
			for(int i = 0;i < count;i++) {
			    thermometerComponent = (JCLinearGaugeComponent)gauges.elementAt(i);
                if(thermometerComponent != null) {
                    thermometerBaseGauge = (JCLinearGauge)thermometerComponent.baseGauge;
                    // Apply properties from the model to each gauge component in a loop.
                    setGaugeFooterFontFromState(thermometerBaseGauge);
               		changeStatus = true;
                }
			}
		}
		return changeStatus;
	}

	/**
	 * Builds the footer font from family -4211, style -4213 and size -4212, filling in
	 * DEF_FOOTER_FONT, bold and 12 for whatever is missing. For example, with only a size of 10
	 * stored the footer gets a bold 10-point font in the default family.
	 */
	public boolean setGaugeFooterFontFromState(JCLinearGauge gauge) {
        boolean changeStatus = true;

        state = (PBasedModel)getState();

   		if(gauge == null)
		    return false;

   		if(state != null) {
			JLabel footerLabel = (JLabel)gauge.getFooter();
            if(footerLabel != null) {
	    		String fontFamily = (String)state.getProperty("-4211");
		    	Integer fontStyle = (Integer)state.getProperty("-4213");
		    	Integer fontSize = (Integer)state.getProperty("-4212");

	       		if(fontFamily == null)
		        	fontFamily = ChartConstants.DEF_FOOTER_FONT;
	       		int style = Font.BOLD;
		    	if(fontStyle != null)
		        	style = fontStyle.intValue();
	    	   	int size = 12;
    		   	if(fontSize != null)
                   size = fontSize.intValue();

	           	// A negative style or size leaves the footer font unchanged, and so does a null
	           	// DEF_FOOTER_FONT when no family is stored.
	           	if(fontFamily != null && style >= 0 && size >= 0) {
	               footerLabel.setFont(new Font(fontFamily, style, size));
	           	}
            }			
		}
		else
		    changeStatus = false;

	    return changeStatus;
	}

	/**
	 * The listener is removed before the inherited cleanup runs, so the state stops notifying this
	 * adapter before the rest of the teardown.
	 */
	public void cleanup() {
		deregisterComponentListeners();
		super.cleanup();
	}
}
