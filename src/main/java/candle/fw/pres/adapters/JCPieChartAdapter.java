package candle.fw.pres.adapters;

import candle.fw.FW_Utility;
import candle.fw.model.Attribute;
import candle.fw.model.PBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import com.klg.jclass.chart.ChartDataView;
import com.klg.jclass.chart.JCAxis;
import com.klg.jclass.chart.JCChartLabelManager;
import com.klg.jclass.chart.JCChartTypeFormat;
import com.klg.jclass.chart.JCPieChartFormat;
import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.util.List;
import java.util.Vector;

/**
 * This is the adapter for a PieChart, a specialization of JCChart.
 *
 */

public class JCPieChartAdapter extends JCChartAdapter {
   static Unit unit = null;
   static int objCount = 1;

   public JCPieChartAdapter() throws Exception {
      super();
      // Pie charts start flat; set3DEffectFromState may switch the effect on from state.
      setChartType(3);
      effect = false;
      // objCount starts at 1, so after n constructions it holds n+1. It is shared by all
      // instances.
      objCount++;      // increment for every time we make one.
   }

   public void setUp() {
      PBased state = (PBased) getState();

      // Set up the Request Helper to be used, if necessary.
      if (requestHelper == null) {
         // The helper is made once, with the id from state or -1 if absent. Later calls only
         // refresh its scroll pane.
         int pbasedId = ((Integer) state.getProperty("-3005", new Integer(-1))).intValue();
         requestHelper = new RequestHelper(this, pbasedId);
      }
		requestHelper.setScrollPane(scrollPane);

      // Set up the base view, first set properties, then headers, then footers.
      setUpView(0);

      setInfoFromState();

      setHeaderFromState();
      setFooterFromState();

      // Adjust the legend.
      setLegendFromState();
   }

   /**
    * Chart type is applied before the 3-D effect.
    */
   public void setInfoFromState() {
      // Adjust the chart type.
      setChartTypeFromState();

      // Adjust for 3-D if necessary.
      set3DEffectFromState(40, 15, 30);
   }

   public void set3DEffectFromState() {
      // Adjust for 3-D if necessary.
      set3DEffectFromState(40, 15, 30);
   }

   /*
   * Set the threshold value
   */
   public void setThresholdValue(double thresholdVal) {
      ChartDataView cdv = chart.getDataView(0);
      JCChartTypeFormat jcctf = cdv.getChartFormat(11);
      // Nothing happens when the data view's format is not a pie format.
      if (jcctf instanceof JCPieChartFormat) {
         JCPieChartFormat jcpcf = (JCPieChartFormat) jcctf;
         jcpcf.setThresholdValue(thresholdVal);
         jcpcf.setThresholdMethod(1);
      }
   }

   public void suppressOtherSlice() {
      ChartDataView cdv = chart.getDataView(0);
      JCChartTypeFormat jcctf = cdv.getChartFormat(11);
      if (jcctf instanceof JCPieChartFormat) {
         JCPieChartFormat jcpcf = (JCPieChartFormat) jcctf;
         // A threshold of 0 leaves no slice below it to be grouped.
         jcpcf.setThresholdValue(0);
         jcpcf.setThresholdMethod(1);
      }
   }


   /**
    * Registers a property listener on the state.
    */
   public void registerComponentListeners() {
      PBasedModel state = (PBasedModel) this.getState();
      if (state != null) {
         // Each call creates a new listener and keeps it in the field that
         // deregisterComponentListeners removes.
         listener = (ChartPropertyListener) new PieChartPropertyListener();
         state.addPBasedListener(listener);
      }

      super.registerComponentListeners();
   }

   /**
    * Removes the property listener from the state.
    */
   public void deregisterComponentListeners() {
      PBasedModel state = (PBasedModel) this.getState();
      if (state != null) {
         if (listener != null) {
            state.removePBasedListener(listener);
         }
      }

      super.deregisterComponentListeners();
   }

   /** Updates the view when the properties set in the state change.
    */
   public void updateComponentFromState() {
      // Every state change re-runs the whole setUp, including headers, footers and legend.
      setUp();
   }

   /** Updates the view when the table being presented changes.
    *  Without a table, a placeholder table holding a single
    *  value is shown.
    */
   public void updateComponentFromModel(PBasedModel model) {
      JCChartLabelManager labelMgr = chart.getChartLabelManager();

      if ((model != null) && (model instanceof PBasedTable)) {
         // The table returned here is the same object as model, so the row count checked below
         // includes any placeholder row that examineAndUpdateModel added.
         filteredModel = (PBasedTable) updateComponentAndModel((PBasedModel) model);

				if (((PBasedTable) model).getRowCount() > 0) {
               setXAxisTickFontFromState();
         }
         else { 
            if (labelMgr != null) {
               labelMgr.removeAllChartLabels();
            } 
         }
      } else {
         // With no table, a one-column table holding a single row of 100 is built, so the pie
         // draws one full slice instead of nothing. If the bundle is null, the chart is left as it
         // was.
         PBasedModel tmpPBasedModel = new PBasedModel();
         PBasedTable tmpPBasedTable = new PBasedTable();

         Bundle bundle = KfwBundle.getBundle();
         if (bundle != null) {
            tmpPBasedModel.putProperty("-16005", new Long(2));
            tmpPBasedModel.putProperty("-1022", bundle.getString("KFWz001"));
            tmpPBasedModel.putProperty("-16009", (String) bundle.getString("KFWz001"));
            tmpPBasedModel.putProperty("-16002", "dummyTable");
            tmpPBasedModel.putProperty("-16003", "dummyCol");

            if (tmpPBasedModel != null) {
               try {
                  Attribute tmpAtt = new Attribute(tmpPBasedModel);
                  tmpPBasedTable.addColumn(tmpAtt);
                  Sequence dummyRow = new Array();
                  dummyRow.add(hundredObj);
                  tmpPBasedTable.addRow(dummyRow);
               } catch (Exception e) {
               }
            }
            unfilteredModel = tmpPBasedTable;
            isPreview = isPreview();
            JCLabelledChartModel dataSource = new JCLabelledChartModel(
               tmpPBasedTable,
               unfilteredModel, 
               null,
               -1,
               -1,
               null,
               -1,
               -1,
               isPreview);
            chart.getDataView(0).setDataSource(dataSource);
            setSeriesNames(dataSource);

            // Set the legend label.
            if ((Vector) this.getState().getProperty("-4220") == null) {
               // No legend labels found, create the default labels and push to state.
               createStateFromLegendLabel();
               setLegendLabelFromState();
            }
            else {
               // Legend Labels defined in PropertySet, set Legend from State values.
               if (isLegendLabelChanged(tmpPBasedTable)) {
                  // Column names don't match, create the default labels and push to state.
                  updateStateFromLegendLabel();
               }
               else {
                  // Column names match, set Legend from State values.
                  setLegendLabelFromState();
               }
            }

            if ((tmpPBasedTable.getRowCount() != 0) && (!isPreview)) {
               buildFlyOverText(dataSource, chart.getDataView(0));
            }
            else {
               if (labelMgr != null) {
                  labelMgr.removeAllChartLabels();
               } 
               // In preview there are no fly-over labels, so mouse motion is no longer tracked.
               if (isPreview) 
                  chart.removeMouseMotionListener(this);
            }

            // Update the RequestHelper from the model.
            if (requestHelper != null) requestHelper.updateComponentFromModel(tmpPBasedTable);
         }
      }
   }

   /** Updates the view when the table being presented changes.
    *  This allows a viewer to update view-relevant information
    *  in the model, and must return the updated model.
    */
   public PBasedModel updateComponentAndModel(PBasedModel model) {
      PBasedModel result = null;

      if (model != null) {
         if (model instanceof PBasedTable) {
              
            // Set up the toolbar for the component.
            if ((toolBar == null) && (requestHelper != null)) {
               toolBar = requestHelper.buildToolBar();
            }

            PBasedTable f_Table = (PBasedTable) model;

            PBasedTable u_Table = (PBasedTable) getModel();

            try {
               PBasedModel state = (PBasedModel) getState();
               PropertySet columnInfo = (PropertySet) state.getProperty("-4050");
               boolean nullColumnInfo = false;
               boolean nullColumnName = false;

               if (columnInfo == null) nullColumnInfo = true;
               else {
                  String[] columnNames = (String[]) columnInfo.getProperty("-4057");
                  if ((columnNames == null) || (columnNames.length == 0)) {
                     nullColumnName = true;

                     // This writes a one-element array into the column info held by the state, so
                     // the state changes as a side effect.
                     columnInfo.putProperty("-4057", new String[]{""});
                  }
               }

               // Without column info or names, every row and column is dropped.
               // examineAndUpdateModel then treats the table as empty and adds the single 100
               // placeholder.
               if (nullColumnInfo || nullColumnName) {
                  f_Table.clear();    // clear all rows
                  f_Table.getColumns().clear();
               }

               JCAxis axis = chart.getChartArea().getXAxis(0);

               categoryUnfilteredIndex = findCategoryColumnIndex( u_Table );
               categoryFilteredIndex = findCategoryColumnIndex( f_Table );

               // An empty category id is turned into null, so the data source below sees no
               // category column.
               if (categoryColumnId != null) {
                  if (categoryColumnId.length() == 0) {
                     categoryColumnId = null;
                     axis.setAnnotationMethod(0);
                  }
                  else {
                     axis.setAnnotationMethod(3);
                  }
               }
               else {
                  axis.setAnnotationMethod(0);
               }

               ChartDataView cdv = chart.getDataView(0);

               // This is checked before examineAndUpdateModel can add a column.
               if (isLegendLabelChanged(f_Table)) {
                  // Drop the old data source while the columns change.
                  cdv.setDataSource(null);
               }

               // Points equal to the hole value are not drawn. Double.MAX_VALUE keeps ordinary
               // values, zero included, from being treated as holes.
               cdv.setHoleValue(Double.MAX_VALUE);

               isHistorical = isHistorical();
               if (isHistorical) {
                  historyUnfilteredIndex = findHistoryColumnIndex( u_Table );
                  historyFilteredIndex = findHistoryColumnIndex( f_Table );
               }

               // This must run before the data source is built, because it may add a column and,
               // for an empty table, a row.
               f_Table = examineAndUpdateModel(f_Table, categoryColumnId, categoryFilteredIndex, historyFilteredIndex);
               // An inserted column moves the category column one to the right.
               categoryFilteredIndex = findCategoryColumnIndex( f_Table );

               JCLabelledChartModel dataSource;
               isPreview = isPreview();

               dataSource = new JCLabelledChartModel(
                  f_Table, 
                  u_Table, 
                  categoryColumnId, categoryUnfilteredIndex, categoryFilteredIndex, 
                  historyColumnId, historyUnfilteredIndex, historyFilteredIndex,
                  isPreview);

               chart.getDataView(0).setDataSource(dataSource);
               setSeriesNames(dataSource);

               // Set the legend label.
               if ((Vector) state.getProperty("-4220") == null) {
                  // No legend labels found, create the default labels and push to state.
                  createStateFromLegendLabel();
                  setLegendLabelFromState();
               }
               else {
                  // Legend Labels defined in PropertySet, set Legend from State values.
                  if (isLegendLabelChanged(f_Table)) {
                     // Column names don't match, create the default labels and push to state.
                     updateStateFromLegendLabel();
                  }
                  else {
                     // Column names match, set Legend from State values.
                     setLegendLabelFromState();
                  }
               }

               JCChartLabelManager labelMgr = chart.getChartLabelManager();
               if ((f_Table.getRowCount() != 0) && (!isPreview)) {
                  if (isHistorical) {
                     // Time labels are built only when there are rows and this is not a preview,
                     // the same condition as the fly-over text.
                     dataSource.buildHistoricalTimeLabels(f_Table, u_Table, historyUnfilteredIndex);
                  }
                  buildFlyOverText(dataSource, cdv);
               }
               else {
                  if (labelMgr != null) {
                     labelMgr.removeAllChartLabels();
                  } 
                  if (isPreview) 
                     chart.removeMouseMotionListener(this);
               }

               // Update the RequestHelper from the model.
               if (requestHelper != null) requestHelper.updateComponentFromModel(f_Table);
            } catch (Exception e) {
               e.printStackTrace();
            }

            // The table is returned even if an exception was caught above, so it may be only
            // partly updated. A model that is not a table is returned unchanged, and null gives
            // null.
            result = (PBasedModel) f_Table;
            return result;
         } else {
            result = model;
         }
      }

      return result;
   }

   /**
    * Looks for rows whose values add up to zero. If there are any, a new column
    * is added holding 100 for those rows and 0 for the others, so that the
    * chart has something to draw. An empty table gets a single new row with
    * 100 in the new column.
    */
   public PBasedTable examineAndUpdateModel(PBasedTable reasonableTable, String categoryColId, //
                                     int reasonableCategoryIndex, int reasonableHistoryIndex) {
      // Only Number cells outside the category and history columns are summed. A row of 5 and -5
      // therefore counts as all zeros, as does a row with no numeric cells.
      int rowCount = reasonableTable.getRowCount();
      int columnCount = reasonableTable.getColumnCount();
      Vector rowsWithAllZerosVector = null;      // of Integer indices
      int rowsWithAllZerosCount = 0;
      int minColumnId = 0;

      // Index for a new column, leaving out the category and history columns.
      int colIndexToUse = (reasonableCategoryIndex < 0) ? columnCount : columnCount-1;

      if ((reasonableHistoryIndex >= 0) && (reasonableHistoryIndex != reasonableCategoryIndex)) {
         colIndexToUse--;
      }

      // An empty table is treated as one all-zero row, so the block below still adds the column.
      // The index stored here is never matched against a row.
      if (rowCount <= 0) {
         // Do the guts of the row check processing with data appropriate for an empty table.
         if (rowsWithAllZerosVector == null) rowsWithAllZerosVector = new Vector();
         rowsWithAllZerosVector.addElement(zeroObj);
         rowsWithAllZerosCount++;
      }
      else {
         for (int row = 0; row < rowCount; row++) {
            // Zero out the running total, 
            double runningTotal = 0.0;
            for (int column = minColumnId; column < columnCount; column++) {
               // not the category or history column
               if ((column != reasonableCategoryIndex) && 
                   (column != reasonableHistoryIndex)) {   
                  Object dataObj = reasonableTable.getCell(row, column);
                  if (dataObj instanceof Number) {
                     runningTotal += ((Number) dataObj).doubleValue();
                  }
               }
            }
            if (runningTotal == 0.0) {
               if (rowsWithAllZerosVector == null) rowsWithAllZerosVector = new Vector();
               rowsWithAllZerosVector.addElement(new Integer(row));
               rowsWithAllZerosCount++;
            }
         }
      }

      // Now what we do depends on the contents of the vector.
      if ((rowsWithAllZerosVector != null) && 
          (rowsWithAllZerosCount > 0) && 
          (reasonableTable instanceof PBasedTable)) {
         // With a null bundle no column is added and the table comes back untouched.
         PBasedModel sampleElement = new PBasedModel();
         Bundle bundle = KfwBundle.getBundle();
         if (bundle != null) {
            sampleElement.putProperty("-16005", new Long(2));
            sampleElement.putProperty("-1022", bundle.getString("KFWz001"));
            sampleElement.putProperty("-16009", (String) bundle.getString("KFWz001"));
            sampleElement.putProperty("-16002", "dummyTable");
            sampleElement.putProperty("-16003", "dummyCol");

            try {
               if (sampleElement != null) {
                  Attribute tmpAtt = new Attribute(sampleElement);
                  int insertColIndex = reasonableCategoryIndex;
                  if (reasonableCategoryIndex == -1) {
                     reasonableTable.addColumn(tmpAtt);
                     insertColIndex = (reasonableTable.getColumnCount() - 1);
                  }
                  else {
                     // Inserting at the category index pushes the category column right. For
                     // example, category at 1 becomes 2 and the new column takes 1.
                     reasonableTable.insertColumn(reasonableCategoryIndex, tmpAtt);

                     insertColIndex = categoryFilteredIndex;

                     // The category column moved one to the right.
                     reasonableCategoryIndex++;
                  }

                  // Set the new value in the new column.
                  int targetColCtr = -1;        // Targets the next entry in Vector, if any

                  // Vector contains all Numbers.
                  int nextRowToUpdate = -1;

                  boolean prevValueSet = true;

                  // The new row is all zeros with 100 in its last cell.
                  if (rowCount <= 0) {
                     // Empty table. Create a new row.
                     int tmpTableColCount = reasonableTable.getColumnCount();
                     Sequence nuRow = new Array();
                     for (int i=0; i<tmpTableColCount-1; i++) nuRow.add(zeroObj);
                     nuRow.add(hundredObj);
                     reasonableTable.addRow(nuRow);
                  }
                  else {
                     // This relies on the vector holding row indices in ascending order, as the
                     // loop above builds them. The next index is fetched only after the previous
                     // one has been matched. Example with 5 rows and zero rows {1, 3}: row 0 gets
                     // 0, row 1 gets 100, row 2 gets 0, row 3 gets 100, and row 4 gets 0, because
                     // the counter runs past the vector and 3 no longer matches.
                     for (int rowCtr = 0; rowCtr < rowCount; rowCtr++) {
                        if (prevValueSet == true) {
                           if (++targetColCtr < rowsWithAllZerosCount) {
                              // Get the next value.
                              Object valObj = rowsWithAllZerosVector.elementAt(targetColCtr);
                              if ((valObj != null) && (valObj instanceof Number)) {
                                 Number valNum = (Number) valObj;
                                 nextRowToUpdate = valNum.intValue();
                              }
                           }
                        }

                        if (nextRowToUpdate == rowCtr) {
                           reasonableTable.setCell(rowCtr, insertColIndex, hundredObj);
                           prevValueSet = true;
                        }
                        else {
                           reasonableTable.setCell(rowCtr, insertColIndex, zeroObj);
                           prevValueSet = false;
                        }
                     }
                  }
               }
            } catch (Exception e) {
               throw new RuntimeException(e.toString());
            }
         }
      }

      return reasonableTable;
   }

   public void setXAxisTickFontFromState() {
      // Set X Axis point labels from state. The font and style are
      // applied to the point labels through HTML tags.

      // Step 1.  Retrieve Font and Style.
      PBasedModel state = (PBasedModel) this.getState();
      String xAxisTickFontName = (String) state.getProperty("-4229");
      // A missing -4231 or -4230 reads as -1 or 0, so the check below skips relabelling. A
      // non-negative style index must be valid for fontStyleMap.
      Object xAxisTickFontStyleObj = state.getProperty("-4231");
      Object xAxisTickFontSizeObj = state.getProperty("-4230");
      int xAxisTickFontStyleIndex = (xAxisTickFontStyleObj != null) ? ((Integer) xAxisTickFontStyleObj).intValue() : -1;
      int xAxisTickFontSize = (xAxisTickFontSizeObj != null) ? ((Integer) xAxisTickFontSizeObj).intValue() : 0;
      String xAxisTickFontStyle = (xAxisTickFontStyleIndex >= 0) ? fontStyleMap[xAxisTickFontStyleIndex] : null;

      ChartDataView cdv = chart.getDataView(0);

      // Step 2.  Go through each point label and redo it w/ new
      // font and style.
      if ((xAxisTickFontName != null) && 
          (xAxisTickFontStyleIndex >= 0) && 
          (xAxisTickFontSize > 0)) {
         List labelList = cdv.getPointLabels();
         if (labelList != null) {
            int numLabels = cdv.getNumPointLabels();
            String h1 = new String("<html><p style=\"font-family:'");
            String h2 = new String("';font-size:");
            String h3 = new String("pt\">");
            String h4 = new String("</style></html>");
            String label;

            // Information now to translate Bold and Italic.
            String k_Bold = xAxisTickFontStyle.substring(0, 1);
            String bold1 = new String();
            String bold2 = new String();
            String italic1 = new String();
            String italic2 = new String();
            String kItalicsFontStyle = new String(fontStyleMap[2]);

            if ((k_Bold != null) && (k_Bold.length() >= 1)) {
               // A style name starting with 'b' or 'B' adds bold tags. A name containing the map's
               // entry at index 2 adds italic tags.
               if (k_Bold.toLowerCase().charAt(0) == 'b') {
                  bold1 = new String("<b>");
                  bold2 = new String("</b>");
               }

               if (xAxisTickFontStyle.indexOf(kItalicsFontStyle) != -1) {
                  italic1 = new String("<i>");
                  italic2 = new String("</i>");
               }
            }

            String newLabel = null;
            for (int i=0; i<numLabels; i++) {
               // Old tags are stripped first, so calling this again does not nest one HTML wrapper
               // inside another.
               label = removeHTMLTags((String) labelList.get(i));
               // Example: font Serif, size 10, bold, label Q1 gives <html><p
               // style="font-family:'Serif';font-size:10pt"><b>Q1</b></style></html>.
               newLabel = new String(h1 + xAxisTickFontName + h2 + 
                           xAxisTickFontSize + h3 + bold1 + italic1 + 
                           label + 
                           italic2 + bold2 + h4);
               cdv.setPointLabel(i, newLabel);
            }
         }
      }
   }

   /**
    * Removes every complete <...> span. For example, "<b>Q1</b>" becomes "Q1". From the first '<'
    * with no later '>', the rest is kept as it is, so "a<b" stays "a<b". The label must not be
    * null, because the StringBuffer constructor throws on null.
    */
   public String removeHTMLTags(String label) {
      StringBuffer tmpLabel = new StringBuffer(label);
      String returnString = null;
      int idx1 = -1;
      int idx2 = -1;
      int lLen = -1;

      if (tmpLabel != null) {
         returnString = tmpLabel.toString();

         while ((idx1 = returnString.indexOf('<')) >= 0) {
            idx2 = returnString.indexOf('>', idx1);
            if (idx2 < 0) break;   // unclosed tag
            lLen = returnString.length();
            if ((idx1 < idx2) && (idx2 < lLen)) {
               tmpLabel = tmpLabel.delete(idx1, idx2+1);
               if (tmpLabel != null) returnString = tmpLabel.toString();
            }
         }
         if (tmpLabel != null) returnString = tmpLabel.toString();
      }

      return returnString;
   }

//**********************************
//* ** Inner Class PieChartPropertyListener
//* **********************************
   public class PieChartPropertyListener extends ChartPropertyListener {
      public PieChartPropertyListener() {
         super();
      }

      /** Active notification callback.
      */
      public void propertyChanged(PBasedEvent evt) {
         if (evt != null) {
            // The event must carry a -15030 element with a String value. Chart type and 3-D keys
            // are handled here, and all other keys go to the parent listener.
            String tmpStr = (String) evt.getPropertyElement("-15030").getValue();
            if (tmpStr.equals("-4201")) setChartTypeFromState();
            else if (tmpStr.equals("-4202")) set3DEffectFromState();
            else super.propertyChanged(evt);   
         }
      }

      /** ADDS notification callback.
      */
      public void propertyAdded(PBasedEvent evt) {
         // Additions and removals are handled exactly like changes.
         propertyChanged(evt);
      }

      /** REMOVED notification callback.
      */
      public void propertyRemoved(PBasedEvent evt) {
         propertyChanged(evt);
      }
   }

   public void cleanup() {
      super.cleanup();
      listener = null;
      // setXAxisTickFontFromState must not be called after cleanup, since it reads fontStyleMap.
      fontStyleMap = null;
   }

   private static final Integer hundredObj = new Integer(100);
   private static final Integer zeroObj = new Integer(0);

   private ChartPropertyListener listener;
   private String[] fontStyleMap = FW_Utility.getFontStyleMap();

}
