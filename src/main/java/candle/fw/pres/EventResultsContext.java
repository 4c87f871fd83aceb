/*
 * Replaces the severity filter on table views when a Situation Event table model is set. setModel
 * looks at each child adapter whose "-1021" property names the TableAdapter class. It takes the
 * event severity from the first such adapter whose state has no user-defined threshold filter. It
 * then requests the situation named under "ISITSTSH.SITNAME" in the model request's constraints.
 * From that situation's formula and severity it builds a system-generated ThresholdDefinition and
 * stores it in every matching table state that lacks a user-defined filter. Finally the model goes
 * to the superclass. getThresholdFilter and putThresholdFilter read and write the filter as the
 * "-4055" entry under the state's "-4050" property.
 */
package candle.fw.pres;

import candle.fw.model.ExpressionHelper;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ThresholdDefinition;
import candle.kjr.trace.Unit;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.OrderedMap;
import com.objectspace.jgl.OrderedMapIterator;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.util.Enumeration;

/**
 * EventResultsContext provides a context for Workspace used to present
 * Situation Events retrived for a given Managed Situation.
 */
public class EventResultsContext extends Context {
    /**
     * Threshold ID used when no severity can be found, or when the found severity maps to no
     * threshold.
     */
    public static final String DEFAULT_STATE = "Critical";
    static Unit unit = null;

    public EventResultsContext() {
    }

    public EventResultsContext(ContextGroup parent) {
        super(parent);
    }

    public EventResultsContext(ContextGroup parent, Adapter client) {
        super(parent, client);
    }

    public void setModel(PBasedModel model) {

        Object marker = null;
        // Only a table model with at least one column gets the severity handling; any other model,
        // including null, goes straight to super.setModel.
        if (model != null && model instanceof PBasedTable && ((PBasedTable)model).getColumnCount() > 0) {
            Number severityNumber = null;

            String candleTableClass = new String("candle.fw.pres.adapters.TableAdapter");
            // Ends true only when the loop below breaks on a table adapter with no user filter;
            // with no matching adapter, or only user-filtered ones, it stays or ends false.
            boolean useSitSeverity = false;
            Enumeration takeadaptersList = getAdapters();
            if (takeadaptersList!=null)
            {
                Adapter eventResultsAdapter = null;
                PropertySet constraints = null;
                Object marker1 = null;             
                int count =0;
                while (takeadaptersList.hasMoreElements())
                {
                   eventResultsAdapter = (Adapter)takeadaptersList.nextElement();
                   // Adapters of any other class are skipped in this pass and in the filter pass
                   // further down.
                   if (!((String)eventResultsAdapter.getProperty("-1021")).equals(candleTableClass)) 
                   {
                       continue;
                   }
                       
                   MutablePBased edit = (MutablePBased)eventResultsAdapter.getState();

                   if (edit == null)
                   {
                       continue;
                   }

                   // A filter the user set (not system-generated) takes priority, so that
                   // adapter's severity is not used and its filter is left alone.
                   ThresholdDefinition severityFilter = getThresholdFilter(edit);
                   useSitSeverity = true;
                   if (severityFilter != null && !severityFilter.isSystemGenerated())
                      useSitSeverity = false;

                   if (useSitSeverity) {                    
                       // May be null if the adapter has no workspace or its model has no severity
                       // map; the situation's own severity is tried later.
                       severityNumber = eventSeverity(eventResultsAdapter);

                       break;
                   }
                }
                if (useSitSeverity) {
                    PBasedRequest request = getModelRequest();
                    if (request != null) {
                        constraints = request.getConstraints();
                        if (constraints != null) {
                            PBasedModel model1 = null;
                            // An absent name becomes the empty string, so no situation request is
                            // made and model1 stays null.
                            String sitnameSitSource = new String((String)constraints.getProperty("ISITSTSH.SITNAME", ""));
                            if (sitnameSitSource!= null && sitnameSitSource.length() > 0) 
                            {                    
                                
                                try {
                                    // issue a request to return a situation object
                                    // based upon the sitnameSitSource context name
                                    PBasedRequest sitRequest = RequestFactory.makeRequest("SITUATION", 0, "", sitnameSitSource);
                                                                        
                                    // try to pull the managed system group from the cnp entry
                                    // based upon the one the takenAction context. Use it
                                    // if one is found.
                                    takeadaptersList = getAdapters();
                                    // This block only adds a managed-system constraint to the
                                    // request; the request is executed whether or not one is
                                    // found.
                                    if (takeadaptersList != null) {
                                        Adapter adapter = null;
                                        Workspace ws = null;
                                        PBasedModel takenAction  = null;
                                        PBasedModel msnModel = null;
                                        Object msn = null;

                                        // Uses the first adapter of a fresh enumeration only to
                                        // reach the workspace and navigator.
                                        adapter = (Adapter)takeadaptersList.nextElement();
                                        ws = (Workspace)adapter.getWorkspace();
                                        if (ws != null) {
                                            takenAction  = ws.getModel();                                   
                                            
                                            // climb out and get a the current navigator context which is 
                                            // the parent of the take action context
                                            msnModel = (PBasedModel)ws.getNavigator().getCurrentContext().getModel();
                                            
                                            // The parent lookup only works when the navigator's
                                            // current context holds a tree; the workspace model is
                                            // passed as the child node whose parent is wanted.
                                            if (msnModel instanceof PBasedTree) {
                                                msnModel = (PBasedModel)((PBasedTree)msnModel).getParentNode((Object)takenAction);
                                        
                                                if (msnModel != null) {
                                                    // The parent node's "-1020" value is added as the
                                                    // "-17014" constraint so the situation request is
                                                    // narrowed to it.
                                                    msn = msnModel.getProperty("-1020");
                                                
                                                    if (msn != null) 
                                                        sitRequest.putConstraint("-17014", msn);
                                                }
                                            }
                                        }
                                    }
                                    
                                    sitRequest.execute();
                                    // Any exception from building, constraining or running the
                                    // request is swallowed, leaving model1 null so no filter is
                                    // applied.
                                    Object result = sitRequest.getResult();

                                    // get the object back and set it
                                    // within the situation model and continue processing
                                    model1 = (PBasedModel)result;
                                }
                                catch(Exception e) {
                                }
                            }                             
                            if (model1 != null) {
                                // A situation without a formula yields no threshold, and existing
                                // filters stay unchanged.
                                Sequence formula = (Sequence)model1.getProperty("-17007");
                                if (formula != null) {
                                    Object marker2 = null;
                                    Threshold thresh = null;
                                    // The adapter-derived severity wins; the situation's own
                                    // "-17003" severity is used only when that was null.
                                    if (severityNumber == null) 
                                        severityNumber = (Number)model1.getProperty("-17003");

                                    if (severityNumber == null) 
                                        thresh = ThresholdMap.getThresholdForID(EventResultsContext.DEFAULT_STATE);
                                    else {
                                        // A severity number with no mapped threshold falls back to
                                        // the "Critical" threshold, just as a missing number does.
                                        thresh = ThresholdMap.getThreshold(severityNumber.intValue());
                                        if (thresh == null)
                                            thresh = ThresholdMap.getThresholdForID(EventResultsContext.DEFAULT_STATE);
                                    }

                                    // The threshold's severity level becomes the state value of
                                    // the new definition, which is named after the situation and
                                    // built from its decomposed formula.
                                    Long state = new Long(thresh.severityLevel().intValue());
                                    ExpressionDefinition expr = ExpressionHelper.decomposeFormula(formula);
                                    ThresholdDefinition thrDef = new ThresholdDefinition( sitnameSitSource, expr, state);
                                    // Marking it system-generated lets a later setModel call
                                    // replace it, since only non-system filters are protected.
                                    thrDef.setSystemGenerated(true);
                                    // Second pass over a fresh enumeration, because the first one
                                    // was consumed or stopped early.
                                    takeadaptersList = getAdapters();

                                    while (takeadaptersList.hasMoreElements()) {
                                        eventResultsAdapter = (Adapter)takeadaptersList.nextElement();
                                
                                        if (((String)eventResultsAdapter.getProperty("-1021")).equals(candleTableClass)) {
                                            MutablePBased edit = (MutablePBased)eventResultsAdapter.getState();
                                            if (edit != null) {
                                                ThresholdDefinition severityFilter = getThresholdFilter(edit);
                                                boolean applyFilter = true;
                                                if (severityFilter != null && !severityFilter.isSystemGenerated())
                                                    applyFilter = false;

                                                // Adapters with no filter, or with an earlier
                                                // system-generated one, get the new definition; user
                                                // filters are kept.
                                                if (applyFilter)
                                                    putThresholdFilter(edit, thrDef);
                                            }
                                        }
                                    }
                                }
                            }
                        } // i.e. if (constraints != null)
                    }
                } // i.e. if (useSitSeverity) {
             }
        }
        // Always reached, so the model is stored even when no severity handling applied.
        super.setModel(model);
    }

    /**
     * Returns the first key of the OrderedMap stored as "-1029" on the adapter's workspace model,
     * cast to Integer. It returns null when there is no workspace, no map, or the map is empty.
     */
    private Number eventSeverity(Adapter adapter) {
    //
    //  Obtain the situation event severity.
    //
        Object marker = null;
        Number severityNumber = null;

        if (adapter != null) {
            Workspace takeAction = (Workspace)adapter.getWorkspace();
            if (takeAction != null) {
                PBasedModel takeModel = (PBasedModel)takeAction.getModel();

                OrderedMap map = (OrderedMap)takeModel.getProperty("-1029");
                if (map != null) {
                    OrderedMapIterator ormi = (OrderedMapIterator)map.start();
                    if (!ormi.atEnd()) {
                        severityNumber = (Integer)((Pair)ormi.nextElement()).first;
                    }
                }
            }
        }

        return severityNumber;
    }

    /**
     * Returns null when edit is null, when it has no "-4050" entry, or when that entry has no
     * "-4055" value.
     */
    private ThresholdDefinition getThresholdFilter(MutablePBased edit) {
    //
    //  Retrieve the threshold filter definition from the PBasedRequest property.
    //
        ThresholdDefinition thrDef = null;

        if (edit != null) {
            PBased pbr = (PBased)edit.getProperty("-4050");

            if (pbr != null)
                thrDef = (ThresholdDefinition)pbr.getProperty("-4055");
        }

        return thrDef;
    }

    private void putThresholdFilter(MutablePBased edit, ThresholdDefinition thrDef) {
    //
    //  Store the threshold filter definition into the property set attached to
    //  the PBasedRequest, creating the property set if it does not exist yet.
    //
        if (edit != null) {
            // If no property set exists yet, a new one is attached under "-4050" so the filter has
            // a place to live; an existing one is reused and its "-4055" entry is overwritten.
            PropertySet pset = (PropertySet)edit.getProperty("-4050");

            if (pset == null) {
                pset = new PropertySet();
                edit.putProperty("-4050", pset);
            }

            pset.putProperty("-4055", thrDef);
        }
    }


   /**
    * Release allocated resources so object can be garbage-collected.
    */
   public void cleanup() {
         // Adds no cleanup of its own beyond the superclass.
         super.cleanup();
   }
}
