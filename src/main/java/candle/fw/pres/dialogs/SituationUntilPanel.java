/*
 * Edits a situation's "until" settings: another situation that ends it, kept in model property
 * -17020, and an expiry duration, kept in -17021 as days:hours:minutes:seconds text. The
 * constructor builds an outer pane around a CPanel whose handler raises change events. activate
 * runs once: it fills a PBasedPanelDataPool with the candidate situation names and the current
 * choice, then hands the pool to the CPanel. Each change event calls updateStateFromComponent,
 * which pulls widget values back into the pool and writes them to the edit model.
 * updateFromEditState goes the other way, loading the pool from the model and turning the stored
 * text back into seconds; the pool's string keys must match the handler's constants.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.InvalidObjException;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.JR_Utility;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;
import candle.kjr.util.Colors;

import com.objectspace.jgl.Array;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 Editing adapter that displays another situations "until" property.
 */
public class SituationUntilPanel extends EditAdapter implements KfwIds, SituationDataChangeListener {
    static Unit unit = null;
    //- private global variables
    private transient JPanel      basePane;
    /**
     * Panel built from a bundle resource; its handler owns the widgets and is the source of the
     * change events this adapter listens to.
     */
    private transient CPanel dataPane;
    /**
     * Set by the first activate call so later calls return at once; updateStateFromComponent also
     * checks it to load the pool from the model when activate never ran.
     */
    private transient boolean    activated;
    /**
     * Shared with dataPane's handler through setData: initial values flow in from the model, and
     * current values come back out after dataPane.getData.
     */
    private transient PBasedPanelDataPool   pool;

    /** constructor */
    public SituationUntilPanel() {
        super();
        // Created before any activate call; cleanup sets it to null and updateFromEditState
        // recreates it when needed.
        pool = new PBasedPanelDataPool();
        layoutEditor();
    }

    /** activate panel */
    public void activate() {
        //- activate once only flag
        if (!activated) {
            // Set before any other work, so any later call skips the whole body.
            activated = true;

            //- activate superclass
            super.activate();
            // Registers with the handler after the superclass has activated; from then on widget
            // changes reach situationDataChanged.
            this.addSyncListeners();

            PBasedModel model = getEditModel();
            if (model != null) {
                Boolean allowAnother = (Boolean)model.getProperty("-1036");
                Boolean modifyAllowed = (Boolean)model.getProperty("SituationPropertiesDialog.situationModifyAllowed");

                // The pane is disabled when either flag is false; both values are unboxed here, so
                // the model must supply both properties.
                if (!allowAnother || !modifyAllowed.booleanValue()) {
                    JR_Utility.setEnabled(basePane,false);
                }
                // Check if the "situations" attribute is valid and selectable
                final String mySit  = (String)model.getProperty("-17020");
                final String myTime = (String)model.getProperty("-17021");
                // The busy indicator stays on while situation names are requested; the finally
                // block clears it on both the normal and the exception path.
                UIFeedbackMgr.setForegroundBusy(basePane, true, true, false);
                try {
                    // When the request throws, the pool is handed to dataPane with only the
                    // current until-situation as a choice.
                    Array sitObjArray = SituationPropertiesDialog.requestSituationNames(model,null,false, false, false, false, true);
                    // Holds each returned object's -1020 property as a display name; a null result
                    // leaves the list empty.
                    Array situationNames = new Array();

                    if (sitObjArray!=null) {
                        Enumeration sits = sitObjArray.elements();
                        while (sits.hasMoreElements()) {
                            situationNames.pushBack((String)((PBased)sits.nextElement()).getProperty("-1020"));
                        }
                    }
                    String mySitName = (String)model.getProperty("-1022");
                    if (mySitName!=null) {
                        // Drops the edited situation's own name (-1022), so it is never offered as
                        // its own until-situation.
                        situationNames.remove(mySitName);
                    }
                    // populate data pool
                    if (mySit!=null && mySit.length()!=0 ) {
                        // A stored until-situation that is not among the choices is unchecked and
                        // also deleted from the model, rather than shown.
                        if (situationNames.contains(mySit)) {
                            pool.setInitialValue("SIT_UNTIL_SIT_CHECKBOX", new Boolean(true));
                            pool.setInitialValue("SIT_UNTIL_SELECTED_SIT", mySit);
                        }
                        else {
                            pool.setInitialValue("SIT_UNTIL_SIT_CHECKBOX", new Boolean(false));
                            model.removeProperty("-17020");
                        }
                    }
                    else {
                        pool.setInitialValue("SIT_UNTIL_SIT_CHECKBOX", new Boolean(false));
                    }
                    pool.setInitialValue("SIT_UNTIL_VALID_SITS", situationNames);
                    // The handler fills the combo box from SIT_UNTIL_VALID_SITS and sets control
                    // enablement from these initial values.
                    dataPane.setData(pool);
                    return;
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Array situationNames = new Array();
                    // On this path the stored name is kept without checking it against any list,
                    // and the checkbox reflects only whether a name was stored.
                    boolean hasSit = mySit!=null && mySit.length()!=0;
                    if (hasSit) {
                        situationNames.pushBack(mySit);
                        pool.setInitialValue("SIT_UNTIL_SELECTED_SIT", mySit);
                    }
                    pool.setInitialValue("SIT_UNTIL_SIT_CHECKBOX", new Boolean(hasSit));
                    pool.setInitialValue("SIT_UNTIL_VALID_SITS", situationNames);
                    dataPane.setData(pool);
                    return;
                }
                finally {
                    UIFeedbackMgr.setForegroundBusy(basePane, false, true, false);
                }
            }
        }
    }

    /** build and return resource group */
    public ResourceGroup createResourceGroup() {
       ResourceGroup myRg = new ResourceGroup("SITUNTIL");
       // The group is stored under property -1031 as well as returned.
       putProperty("-1031", myRg);
       return myRg;
    }

    /** visual editor methods */
    public void situationDataChanged(SituationDataChangedEvent event) {
        // Each widget change is written straight to the edit model.
        updateStateFromComponent();
    }
    public void cleanup() {
        super.cleanup();
        setClientAdapter(null);

        //- remove listeners
        removeSyncListeners();

        //- remove references
        pool = null;
        // Runs after removeSyncListeners, because that call reaches the handler through dataPane;
        // nulling the panes first would leave this adapter registered.
        if (basePane != null) {
            basePane.removeAll();
            basePane = null;
        }
        if (dataPane != null) {
            dataPane.cleanup();
            dataPane.removeAll();
            dataPane = null;
        }
    }

    private void layoutEditor() {
        Bundle bundle = KfwBundle.getBundle();
        Font font  = new Font(bundle.getString("font0001"),Font.PLAIN,12);

        //- create base panes
        basePane = new JPanel(new BorderLayout());
        basePane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        // The cast requires the bundle to build this panel as a CPanel, whose handler supplies the
        // change events.
        dataPane = (CPanel)bundle.getPanel("KFWc0080", false);
        dataPane.setBorder(BorderFactory.createTitledBorder(
                             BorderFactory.createEtchedBorder(),
                             bundle.getString("KFWc0081"),
                             TitledBorder.LEFT,
                             TitledBorder.DEFAULT_POSITION,
                             font,
                             Colors.borderTextForeground()));
        // A zero minimum size lets the layout shrink the panel; it is then placed NORTH so it
        // keeps its preferred height at the top of the base pane.
        dataPane.setMinimumSize(new Dimension(0,0));
        //- add panels to base panel
        basePane.add(dataPane,BorderLayout.NORTH);


    }
    protected void removeSyncListeners() {
        // The null check lets cleanup call this after dataPane is cleared; if the handler is not a
        // SituationDataChangeNotifier, nothing is removed.
        if (dataPane != null) {
            CPanelHandler handler = dataPane.getClassHandler();
            if (handler instanceof SituationDataChangeNotifier) {
                ((SituationDataChangeNotifier)handler).removeSituationDataChangeListener(this);
            }
        }
    }
    protected void addSyncListeners() {
        // Unlike removeSyncListeners, this needs dataPane to be set, which the constructor does
        // before any activate.
        CPanelHandler handler = dataPane.getClassHandler();
        if (handler instanceof SituationDataChangeNotifier) {
            ((SituationDataChangeNotifier)handler).addSituationDataChangeListener(this);
        }
    }

    /** custom methods used by the panel */
    public Object getComponent() {
        // Returns the outer padded pane, not dataPane, so the empty border and layout from
        // layoutEditor come with it.
        return basePane;
    }

    public void updateStateFromComponent() {
        // If activate never ran, the pool is first loaded from the model so its current values are
        // defined.
        if (!activated) {
            updateFromEditState();
        }
        PBasedModel model = getEditModel();
        if (model != null) {
               // Copies widget values into the pool; the handler writes the combo choice only
               // while the situation checkbox is selected.
               dataPane.getData();
            // Checked stores the chosen name as -17020; unchecked removes the property.
            if ((Boolean)pool.getCurrentValue("SIT_UNTIL_SIT_CHECKBOX")) {
                 model.putProperty("-17020", pool.getCurrentValue("SIT_UNTIL_SELECTED_SIT"));
            }
            else {
                 model.removeProperty("-17020");
            }

            if ((Boolean)pool.getCurrentValue("SIT_UNTIL_TIME_CHECKBOX")) {
                // Splits the spinner's seconds by repeated division and remainder: 93784 gives 1
                // day with 7384 left, then 2 hours with 184 left, then 3 minutes and 4 seconds,
                // stored as "1:02:03:04".
                int timeInSecs = ((Integer)pool.getCurrentValue("SIT_UNTIL_EXPIRE_DURATION")).intValue();
                StringBuffer duration = new StringBuffer();

                // timeInSecs / (60 * 60 * 24)
                Integer days = new Integer(timeInSecs/(60 * 60 * 24));
                timeInSecs   = timeInSecs % (60 * 60 * 24);


                Integer hours = new Integer(timeInSecs/(60 * 60));
                timeInSecs    = timeInSecs % (60 * 60);

                Integer minutes = new Integer(timeInSecs / 60);
                timeInSecs      = timeInSecs % 60;
                Integer seconds = new Integer(timeInSecs);

                String daysStr = days.toString();
                String hoursStr = hours.toString();
                String minutesStr = minutes.toString();
                String secondsStr = seconds.toString();

                // Hours, minutes and seconds are padded to two digits but days are not, so 900
                // seconds becomes "0:00:15:00".
                if (hoursStr.length() == 1) hoursStr = "0" + hoursStr;
                if (minutesStr.length() == 1) minutesStr = "0" + minutesStr;
                if (secondsStr.length() == 1) secondsStr = "0" + secondsStr;

                duration = duration.append(daysStr).append(":").append(hoursStr).append(":").append(minutesStr).append(":").append(secondsStr);
                model.putProperty("-17021", duration.toString());
            }
            else {
                model.removeProperty("-17021");
            }
        }
    }

    /**
     * Empty body, so no input is ever rejected here.
     */
    public void validate() throws InvalidObjException {
    }

    public void updateFromEditState() {
        // Recreates the pool if cleanup cleared it.
        if (pool == null) pool = new PBasedPanelDataPool();
        PBasedModel model = getEditModel();
        if (model != null) {
            // Check if the "situations" field is populated
            String  mySit     = (String)model.getProperty("-17020");
            String  myTime    = (String)model.getProperty("-17021");


            // populate data pool
            if (mySit!=null && mySit.length()!=0 ) {
                pool.setInitialValue("SIT_UNTIL_SIT_CHECKBOX", new Boolean(true));
                pool.setInitialValue("SIT_UNTIL_SELECTED_SIT", mySit);
            }
            else {
                pool.setInitialValue("SIT_UNTIL_SIT_CHECKBOX", new Boolean(false));
            }

            // Turns the stored text back into seconds: four colon-separated fields are
            // days:hours:minutes:seconds and three are hours:minutes:seconds, so "1:02:03:04"
            // gives 86400+7200+180+4 = 93784 and "02:03:04" gives 7384.
            if (myTime!=null && myTime.length()!=0 ) {
                pool.setInitialValue("SIT_UNTIL_TIME_CHECKBOX", new Boolean(true));
                Integer myDur = null;
                StringTokenizer st = new StringTokenizer(myTime, ":");
                int n = st.countTokens();
                // With fewer than three fields myDur stays null, so the checkbox is set but no
                // duration enters the pool; a non-numeric field makes Integer.valueOf throw
                // NumberFormatException.
                if (n >= 3) {
                    int days=0;
                    if (n == 4) days    = Integer.valueOf(st.nextToken()).intValue();
                        int hours   = Integer.valueOf(st.nextToken()).intValue();
                        int minutes = Integer.valueOf(st.nextToken()).intValue();
                        int seconds = Integer.valueOf(st.nextToken()).intValue();
                        myDur = new Integer(seconds + (minutes * 60) + (hours * 60 * 60) + (days * 60 * 60 * 24));
                }
                if (myDur!=null) {
                    pool.setInitialValue("SIT_UNTIL_EXPIRE_DURATION", myDur);
                }
            }
            else {
                pool.setInitialValue("SIT_UNTIL_TIME_CHECKBOX", new Boolean(false));
            }
        }
        // Copies initial values into current ones, so updateStateFromComponent sees the model's
        // state before any widget change.
        pool.setCurrentValuesFromInitial();
    }
}
