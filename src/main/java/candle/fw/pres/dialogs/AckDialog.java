/*
 * Shows a modal dialog for one event model that lets the user acknowledge the event, or resurface
 * it with the remove button, and set when the acknowledgement expires. The constructor shows a
 * please-wait panel and queues updateClientFromModel on the event thread. That method loads the
 * existing acknowledgement with an "EVENTRESULTI" request into a PBasedPanelDataPool shared with
 * the embedded panel, swaps in the real panel and starts a one-second Timer that runs the hub
 * clock in the status line. OK and remove both go through updateModelFromClient, which rebuilds
 * the expiration in hub time, checks it, may ask for confirmation and sends it through
 * sendRequest; cleanup stops the timer and drops the references.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Utility;
import candle.fw.model.PBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedRequest;
import candle.fw.model.RequestFactory;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Dialog to acknowledge or resurface an event. The details load on the event thread behind a
 * please-wait panel, and the hub clock runs in the status line.
 */
public class AckDialog extends DialogAdapter implements KfwIds {

  static Unit unit = null;


/**
This is the delta margin in minutes that will trigger
a IMMINENT EXPIRATION Warning-Confirmation alert when
a user attempts to modify an event and save the change.
*/
private static final long TOO_CLOSE_TO_EXPIRE_TIME = 5L;




/**
 * Delta status codes. The constructor compares the upper-cased first character of
 * ISITSTSH.DELTASTAT against these to pick the dialog title.
 */
public static final char ACK_ACKNOWLEGED    = 'A';
public static final char ACK_RESURFACED    = 'E';
public static final char ACK_EXPIRED    = 'F';

/**
 * String forms passed to updateModelFromClient as _NEWDELTASTAT: OK sends S_ACK_ACKNOWLEGE and the
 * remove button sends S_ACK_RESURFACE.
 */
public static final String S_ACK_ACKNOWLEGE = "A";
public static final String S_ACK_RESURFACE = "E";
public static final String S_ACK_EXPIRE = "F";


private Bundle bundle = null;
private JPanel basePane = null;

/**
 * Handed to the EditButtonPanel in display order, mixing Integer codes with the remove JButton;
 * cleanup clears it.
 */
private Array buttonPanel = null;
private CPanel panel = null;

/**
 * Event being acknowledged. The constructor and sendRequest cast it to PBasedModel, so it must be
 * one.
 */
private Object target = null;
/**
 * Gates both the remove button and the slot-1 button that PoolDataListener enables once the panel
 * is dirty.
 */
private boolean modifyAllowed = false;

/**
 * Set by updateClientFromModel when the loaded result has no "-16551" property. In that case the
 * existing acknowledgement fields are not copied into the update and the remove button stays
 * disabled.
 */
boolean isCreate = false;

private Timer hubTimeTimer = null;

/**
 * Acknowledgement loaded by updateClientFromModel. updateModelFromClient and sendRequest read it
 * again, so both rely on a load that succeeded.
 */
private PBased result = null;

JButton remove = null;

JPanel plsWaitPanel = null;

EditButtonPanel ebp = null;

/**
 * Added once to the pool; it turns panel-dirty events into enabling button slot 1.
 */
private PoolDataListener      thePoolListener = null;
private PBasedPanelDataPool         thePool = null;

/**
 * Also the source of the hub-to-local offset that updateModelFromClient adds to every expiration
 * it computes.
 */
private TimerActionListener      hubTimeListener = null;

private Container frame;


/**
 * Builds the buttons, chooses the title from the event's delta status and shows a centred
 * please-wait panel with a busy cursor. The real load is posted to the event thread, so the
 * constructor returns before any data is loaded.
 */
public AckDialog(Container frame,boolean modifyAllowed,Object target) {
  super(frame,true,0,true) ;

  this.modifyAllowed = modifyAllowed;

  this.target = target;
  this.frame = frame;
  ebp = getButtonPanel();

  bundle = KfwBundle.getBundle() ;


  panel = bundle.getPanel("KFW001",false);
  remove = new JButton(bundle.getString("KFW004"));
  remove.setMnemonic(bundle.getMnemonic("KFWv0005"));

  buttonPanel = new Array() ;

  // Button layout handed to the EditButtonPanel: three Integer codes with the remove button placed
  // between the second and the last.
  buttonPanel.add(new Integer(1));
  buttonPanel.add(new Integer(2));
  buttonPanel.add(remove);
  buttonPanel.add(new Integer(8));

  ebp.setButtonPanel(buttonPanel);


  // Captured as final so the queued runnable can centre the dialog again after the real panel is
  // in.
  final Dimension screenSize = dialog.getToolkit().getScreenSize() ;

  String    title = null;
  boolean   notAcknowledged = true;

  // A missing property defaults to " ", which matches no case and falls to the default title.
  // Example: a DELTASTAT of "a" is upper-cased to 'A', so the title is KFW002 and notAcknowledged
  // becomes false.
  switch ((((String) ((PBasedModel)target).getProperty("ISITSTSH.DELTASTAT"," ")).toUpperCase()).charAt(0)) {

    case ACK_ACKNOWLEGED:

                    title = bundle.getString("KFW002") ;
                    // Only an already acknowledged event clears this flag; the remove button is
                    // enabled later only in that case.
                    notAcknowledged = false;
                    break;

    case ACK_RESURFACED:

                    title = bundle.getString("KFW0023") ;
                    break;

    case ACK_EXPIRED:

                    title = bundle.getString("KFW0024") ;
                    break;

    default:
                    title = bundle.getString("KFW0022") ;
                    break;
  }

  setTitle(title) ;

  setResizable(false) ;

  // The placeholder goes in before pack, so the first pack sizes the dialog to the please-wait
  // panel.
  setPleaseWaitPanel();

  getWindow().pack() ;

  // Centring on the screen, e.g. a 1024-wide screen and a 400-wide window give x = (1024 - 400) /
  // 2 = 312.
  dialog.setLocation((screenSize.width - getWindow().getSize().width) / 2,
      (screenSize.height - getWindow().getSize().height) / 2) ;

  // The busy cursor set here is cleared once the load ends, whether or not the load
  // succeeded.
  UIFeedbackMgr.setForegroundBusy(getWindow(),true,true,false);

  /*
  Load the acknowledgement details later on the event thread, then replace
  the please-wait panel with the real one.
  */
  final boolean isNotAcknowledged = notAcknowledged;
  // Final copies are needed because the anonymous Thread and Runnable below can only read final
  // locals.
  final boolean canModify = this.modifyAllowed;
  final Window window = getWindow();
  final JDialog theDialog = dialog;
  final JPanel clientPane = this.clientPane;
  final EditButtonPanel buttons = ebp;

  // The thread only posts the work with invokeLater; loading and layout both happen on the event
  // thread.
  new Thread() {
    public void run() {


      // The load runs, and the window is laid out and packed, on the event thread.
      SwingUtilities.invokeLater(new Runnable() { public void run() {
      // The load is skipped once cleanup has released the panel.
      final boolean loaded = panel != null && updateClientFromModel();
      // The busy cursor is cleared before the panel check, so it is restored even when cleanup has
      // already run.
      if (window != null) UIFeedbackMgr.setForegroundBusy(window,false,true,false);
      if (panel == null) return;

      // A failed load closes the dialog instead of showing an empty panel.
      if (!loaded) {
        end() ;
        return;
      }

      layoutClientPane() ;
      // Slot 2 is re-enabled here, while slot 1, disabled by setPleaseWaitPanel, waits for
      // PoolDataListener to see a dirty panel.
      buttons.setEnabled(2,true);
      // Remove is offered only for an existing acknowledgement (not create) that is already
      // acknowledged and that the user may modify.
      if (remove != null && !isCreate) remove.setEnabled(!isNotAcknowledged && canModify);

      if (clientPane != null) clientPane.revalidate();
      if (window != null && theDialog != null) {
        // The dialog is moved before it is packed: a move after the resize can bring back its old
        // fixed size.
        theDialog.setLocation((screenSize.width - window.getPreferredSize().width) / 2,
            (screenSize.height - window.getPreferredSize().height) / 2) ;
        window.pack();
      }
      } });
    }
  }.start();
}

/**
 * Puts a centred message between horizontal glue and makes it five times its natural height, e.g.
 * 20 pixels become 100. Buttons 1 and 2 and remove stay disabled until the load finishes.
 */
private void setPleaseWaitPanel() {
  JLabel msg = new JLabel(bundle.getString("KFW0046"));
  JPanel clientPane = getClientPane();
  plsWaitPanel = new JPanel();
  plsWaitPanel.setLayout(new BoxLayout(plsWaitPanel,BoxLayout.X_AXIS));
  plsWaitPanel.add(Box.createHorizontalGlue()) ;
  plsWaitPanel.add(msg) ;
  plsWaitPanel.add(Box.createHorizontalGlue()) ;
  clientPane.add(plsWaitPanel,BorderLayout.CENTER);
  Dimension d = plsWaitPanel.getPreferredSize();
  d.height = d.height * 5;
  plsWaitPanel.setPreferredSize(d);
  ebp.setEnabled(1,false);
  ebp.setEnabled(2,false);

  remove.setEnabled(false);
  setStatus(" ");
}

/**
 * Adds the loaded panel to the centre and then removes the placeholder. The check skips this when
 * cleanup has already released the panel.
 */
final void layoutClientPane() {
  JPanel clientPane = getClientPane();
  if ((panel != null) && (clientPane != null)){
    clientPane.add(panel, BorderLayout.CENTER) ;
    clientPane.remove(plsWaitPanel);
  }
}

/**
 * Runs the update with confirmations under a busy cursor, and closes the dialog only if
 * updateModelFromClient returns true.
 */
public void editOK(EditEvent ee) {

  UIFeedbackMgr.setForegroundBusy(getWindow(),true,true,false);

  boolean bExiting = updateModelFromClient(S_ACK_ACKNOWLEGE,true);

  UIFeedbackMgr.setForegroundBusy(getWindow(),false,true,false);

  if (bExiting)    end();

}

public void editCancel(EditEvent ee) {
  end() ;
}


/**
 * Reacts only to the button whose label matches the remove text. It sends a resurface without
 * confirmations, and updateModelFromClient sends it even when nothing changed.
 */
public void editAction(EditEvent ee) {
  Object ctxt = ee.getContext();

  if (ctxt instanceof JButton) {

    /*
    only send resurface event if this is the REMOVE button
    */
    if (((JButton)ctxt).getText().equals(bundle.getString("KFW004"))) {
      UIFeedbackMgr.setForegroundBusy(getWindow(),true,true,false);

      final boolean bExiting = updateModelFromClient(S_ACK_RESURFACE,false);

      UIFeedbackMgr.setForegroundBusy(getWindow(),false,true,false);

      if (bExiting)     end();
    }
  }
}

/**
 * Loads the dialog's help topic, then forwards the event to the edit adapter for appContext when
 * there is one.
 */
public void editHelp(EditEvent ee) {

  HelpManager.loadTopic("kfw.dialog.acknowledge",null);
  EditAdapter ead = (EditAdapter) getEditAdapter(appContext) ;
  if (ead != null) { ead.editHelp(ee) ; }
}

/**
Dialogs with embedded panels shoud implement this method.
Should return true if transfer OK, otherwise false
@return boolean :
*/
public boolean updateClientFromModel() {

  // A fresh pool on each load; the panel edits it and updateModelFromClient reads its current
  // values.
  thePool = new PBasedPanelDataPool();

  PBasedRequest ac = null;

  if (target instanceof PBasedModel)    {

    PBasedModel pbase = (PBasedModel) target;


    try {

      // The request is keyed by the target's "-2003" value and constrained by its ISITSTSH fields.
      // Exceptions are swallowed; if makeRequest throws, ac stays null, result becomes null and
      // the load returns false.
      ac = RequestFactory.makeRequest("EVENTRESULTI",0,"ACKRESULT",(String) pbase.getProperty("-2003",""));
      ac.putConstraint("ISITSTSH.SITNAME",pbase.getProperty("ISITSTSH.SITNAME",""));
      ac.putConstraint("ISITSTSH.GBLTMSTMP",pbase.getProperty("ISITSTSH.GBLTMSTMP",""));
      ac.putConstraint("ISITSTSH.LCLTMSTMP",pbase.getProperty("ISITSTSH.LCLTMSTMP",""));
      ac.putConstraint("ISITSTSH.ORIGINNODE",pbase.getProperty("ISITSTSH.ORIGINNODE",""));
      ac.putConstraint("ISITSTSH.ATOMIZE",pbase.getProperty("ISITSTSH.ATOMIZE",""));
      ac.putConstraint("ISITSTSH.NODE",pbase.getProperty("ISITSTSH.NODE",""));
      ac.putConstraint("ISITSTSH.DELTASTAT",pbase.getProperty("ISITSTSH.DELTASTAT",""));
      ac.putConstraint("ISITSTSH.TYPE",pbase.getProperty("ISITSTSH.TYPE", new Integer(0)));

      ac.execute() ;
    } catch (Exception ignore) { }

    result = (ac == null) ? null : (PBased) ac.getResult();

  /* ---------------------------------------------------------------------------------
  Nothing to show if no acknowledgement result came back
  --------------------------------------------------------------------------------- */
  if (result == null) return false;

  // Event text example: SITNAME "S1", ATOMIZE "x" and ORIGINNODE "n" give "S1 - x - n"; an empty
  // ATOMIZE gives "S1 - n".
  StringBuffer  apn = new StringBuffer((String)pbase.getProperty("ISITSTSH.SITNAME"));

  final String ATOMIZ = (String)pbase.getProperty("ISITSTSH.ATOMIZE");

  if ((ATOMIZ != null) && (ATOMIZ.length() > 0)) {
    apn.append(" - ");
    apn.append(ATOMIZ);
  }

  apn.append(" - ");
  apn.append((String)pbase.getProperty("ISITSTSH.ORIGINNODE"));

  thePool.setInitialValue("EVENT_TEXT",apn.toString());


  /*
  If the event time is missing, fall back to the global timestamp of the event
  */
  String oEventTime = (String) result.getProperty("-16561");

  if (oEventTime == null) {


    oEventTime = (String) pbase.getProperty("ISITSTSH.GBLTMSTMP","0000000000000000");
  }


  apn = new StringBuffer(FW_Utility.dateStringFromCTTime(oEventTime,0));


  thePool.setInitialValue("EVENT_TIME",new String(apn.toString()));

  /*
  ---------------------------------------------------------------------------------
  If the field -16551 is set , populate The Ack data for the EDIT case
  ---------------------------------------------------------------------------------
  */
  if (result.containsProperty("-16551")) {


    // This branch fills the pool from an existing acknowledgement, formatting both acknowledgement
    // timestamps with dateStringFromCTTime.
    thePool.setInitialValue("-16553",result.getProperty("-16553"));

    apn = new StringBuffer(FW_Utility.dateStringFromCTTime((String) result.getProperty("-16551"),0));
    thePool.setInitialValue("ACK_FIRST_TIME",new String(apn.toString()));

    thePool.setInitialValue("-16554",result.getProperty("-16554"));
    thePool.setCurrentValue("-16554",result.getProperty("-16554"));

    apn = new StringBuffer(FW_Utility.dateStringFromCTTime((String) result.getProperty("-16552"),0));
    thePool.setInitialValue("ACK_LAST_TIME",new String(apn.toString()));



    // Every radio state starts false so that exactly one per group is set true below.
    thePool.setInitialValue("EXP_NEVER_RADIO_STATE",new Boolean(false));
    thePool.setInitialValue("EXP_1HOUR_RADIO_STATE",new Boolean(false));
    thePool.setInitialValue("EXP_2HOURS_RADIO_STATE",new Boolean(false));
    thePool.setInitialValue("EXP_8HOURS_RADIO_STATE",new Boolean(false));
    thePool.setInitialValue("EXP_24HOURS_RADIO_STATE",new Boolean(false));
    thePool.setInitialValue("EXP_CUSTOM_RADIO_STATE",new Boolean(false));
    thePool.setInitialValue("EXP_TIME_RADIO_STATE",new Boolean(false));
    thePool.setInitialValue("EXP_INTVL_RADIO_STATE",new Boolean(false));


    /*
    ---------------------------------------------------------------------------------
    ISOLATE the Attribute -16555 (relative expiration in minutes)
    Set the Panel Button accordingly
    ---------------------------------------------------------------------------------
    */
    int tdmins = ((Number) result.getProperty("-16555",
        new Integer(0))).intValue();

    // Durations other than the four presets select the custom radio. Example: 90 minutes selects
    // custom and sets EXP_DURATION to 5400 seconds.
    if (tdmins == 0)         thePool.setInitialValue("EXP_NEVER_RADIO_STATE",new Boolean(true));
    else if (tdmins == 60)   thePool.setInitialValue("EXP_1HOUR_RADIO_STATE",new Boolean(true));
    else if (tdmins == 120)  thePool.setInitialValue("EXP_2HOURS_RADIO_STATE",new Boolean(true));
    else if (tdmins == 480)  thePool.setInitialValue("EXP_8HOURS_RADIO_STATE",new Boolean(true));
    else if (tdmins == 1440) thePool.setInitialValue("EXP_24HOURS_RADIO_STATE",new Boolean(true));
    else                     thePool.setInitialValue("EXP_CUSTOM_RADIO_STATE",new Boolean(true));

    // Set the default Duration (in seconds)
    thePool.setInitialValue("EXP_DURATION",new Integer(tdmins * 60));


    /*
    ---------------------------------------------------------------------------------
    Decode the secondsRelative Flag, default is false
    ---------------------------------------------------------------------------------
    */
    boolean secondsRelative=false;
    Boolean  isSecondsRel = (Boolean) result.getProperty("-16560");

    if (isSecondsRel != null)        secondsRelative = isSecondsRel.booleanValue();

    /*
    ---------------------------------------------------------------------------------
    Now extract the hardened time: may be null.
    A time field starting with all 0 means there is no hardened time.
    ---------------------------------------------------------------------------------
    */
    String hardenedString = (String) result.getProperty("-16556");
    Calendar hardenedCalendar=null;

    if (hardenedString != null) {
      // Only the first five characters are tested. When they are all zero, no calendar is built
      // and secondsRelative is forced off, so the interval radio is selected.
      if (!hardenedString.substring(0,5).equals("00000")) {
        hardenedCalendar = FW_Utility.calendarFromCTTimeStamp(hardenedString, false);
      } else {
        // Override the passed value if the time field is all 0
        secondsRelative=false;
      }
    }

    // One of the two group radios is set from secondsRelative: the time choice when true, the
    // interval choice otherwise.
    if (secondsRelative)    thePool.setInitialValue("EXP_TIME_RADIO_STATE",new Boolean(true));
    else                    thePool.setInitialValue("EXP_INTVL_RADIO_STATE",new Boolean(true));

    thePool.setInitialValue("EXP_CALENDAR",hardenedCalendar);

    thePool.setInitialValue("-16557",result.getProperty("-16557",new Boolean(false)));

    Object cmt = result.getProperty("-16550");


    // A missing comment becomes "" so the panel always gets a string.
    if (cmt == null)        thePool.setInitialValue("-16550","");
    else                    thePool.setInitialValue("-16550",cmt);

  } else {

    /*
    ---------------------------------------------------------------------------------
    If the data object contains no context dependent info, use default values
    ---------------------------------------------------------------------------------
    */
    isCreate = true;
    // Create defaults: the USER value (or "") as "-16553", the current local time as first time,
    // and a never-expiring interval with no calendar.
    String user = CNPGlobalAppContext.getProperty("USER");

    if (user == null) user = new String("");


    final String DT = FW_Utility.dFormatDOW.format(new Date());
    thePool.setInitialValue("ACK_FIRST_TIME", new String(DT));

    thePool.setInitialValue("-16553",user);

    thePool.setInitialValue("EXP_DURATION",new Integer(0));

    thePool.setInitialValue("EXP_NEVER_RADIO_STATE",new Boolean(true));
    thePool.setInitialValue("EXP_CALENDAR",null);
    thePool.setInitialValue("EXP_INTVL_RADIO_STATE",new Boolean(true));

    thePool.setInitialValue("-16550","");

    if (remove != null) remove.setEnabled(false);
  }

  // Hands the filled pool to the panel before the listener is attached.
  panel.setData(thePool) ;


  /*
  hook-up the (one-time-only) callbacks
  */
  if (thePoolListener == null) {
    thePoolListener = new PoolDataListener();
    thePool.addPBasedListener(thePoolListener);
  }


  /*
    HUB clock
  */

  setStatusFont(new Font(bundle.getString("font0006"), 0, 12));

  // The hub clock starts from the result's "-16558" timestamp and ticks every 1000 ms. Its
  // listener also fixes the hub delta used for expirations.
  hubTimeListener = new TimerActionListener((String) result.getProperty("-16558")) ;
  hubTimeTimer = new Timer(1000, hubTimeListener) ;
  hubTimeTimer.start() ;

  }

  return true;
}


/**
 * Returns false, leaving the dialog open, when the expiration is not in the future or the user
 * declines the expired or the imminent warning. A failed send also returns false.
 */
public boolean updateModelFromClient(final String _NEWDELTASTAT,final boolean doConfirmations){

  // Declining the expired warning clears both flags and skips the imminent warning; bOKToUpdate
  // alone is returned.
  boolean  bOKToUpdateModel = true;
  boolean bOKToUpdate = true;

  // Called before any current value is read from the pool below.
  panel.getData();

  /*
  With an interval chosen, the calendar value does not count as a change
  */
  if ((((Boolean) thePool.getCurrentValue("EXP_INTVL_RADIO_STATE")).booleanValue())) {

    Calendar c = (Calendar) thePool.getCurrentValue("EXP_CALENDAR");
    thePool.setInitialValue("EXP_CALENDAR",c);

  }

  /*
  ---------------------------------------------------------------------------------
  get the data off the panel and setup a request
  Always update if the remove button is pressed
  ---------------------------------------------------------------------------------
  */

  if (thePool.isDirty() || _NEWDELTASTAT.equals(S_ACK_RESURFACE)) {

    // A new model is built for each update; sendRequest adds the event's identifying fields to it.
    PBasedModel ac = new PBasedModel();

    /*
    ---------------------------------------------------------------------------------
    The existing acknowledgement fields are not sent on CREATE
    ---------------------------------------------------------------------------------
    */
    if (!isCreate) {

      // Copies four fields of the existing acknowledgement, each defaulting to "".
      ac.putProperty("-16553",result.getProperty("-16553",""));
      ac.putProperty("-16551",result.getProperty("-16551",""));
      ac.putProperty("-16561",result.getProperty("-16561",""));
      ac.putProperty("-16563",result.getProperty("-16563",""));

    }

    Calendar hardCalendar = null;

    // "-16559" is stamped with the local time, without the hub delta.
    ac.putProperty("-16559",FW_Utility.ctTimeStampFromCalendar(Calendar.getInstance()));

    Object tmp = thePool.getCurrentValue("-16550");

    if (tmp == null)    ac.putProperty("-16550","");
    else                ac.putProperty("-16550",tmp);

    if (((Boolean) thePool.getCurrentValue("EXP_INTVL_RADIO_STATE")).booleanValue()) { // Expiration Interval Radio-Group CHOSEN

      ac.putProperty("-16560", new Boolean(false));

      int tdmins = 0;

      // Minutes come from the first selected radio. For custom, the duration is in seconds, e.g.
      // 5400 / 60 = 90, while 59 seconds truncates to 0, which means never expire.
      if (((Boolean) thePool.getCurrentValue("EXP_NEVER_RADIO_STATE")).booleanValue())        tdmins = 0;
      else if (((Boolean) thePool.getCurrentValue("EXP_1HOUR_RADIO_STATE")).booleanValue())     tdmins = 60;
      else if (((Boolean) thePool.getCurrentValue("EXP_2HOURS_RADIO_STATE")).booleanValue())    tdmins = 120;
      else if (((Boolean) thePool.getCurrentValue("EXP_8HOURS_RADIO_STATE")).booleanValue())    tdmins = 480;
      else if (((Boolean) thePool.getCurrentValue("EXP_24HOURS_RADIO_STATE")).booleanValue())   tdmins = 1440;
      else if (((Boolean) thePool.getCurrentValue("EXP_CUSTOM_RADIO_STATE")).booleanValue())    tdmins = ((Number) thePool.getCurrentValue("EXP_DURATION")).intValue() / 60;
      /*------------------------------------------------------------------------
      A 0 : means never expire
      ------------------------------------------------------------------------*/
      ac.putProperty("-16555", tdmins);

      // Example: 60 minutes with a hub delta of -30 seconds gives local now plus 59 minutes 30
      // seconds, which is the same moment in hub time. With 0 minutes, hardCalendar stays null.
      if (tdmins > 0) {

        // expiration time, translated into HUB time
        hardCalendar = Calendar.getInstance();
        hardCalendar.add(Calendar.MINUTE, tdmins);
        hardCalendar.add(Calendar.SECOND,(int) hubTimeListener.getHUBdelta());
      }
    } else { // This means its a TIME CHOICE RADIO_BTN

      ac.putProperty("-16560", new Boolean(true));

      // In the time branch the pool's calendar is used directly. A false "-16557" flag shifts it
      // by the hub delta on a clone, while a true flag uses it as entered.
      hardCalendar = (Calendar) thePool.getCurrentValue("EXP_CALENDAR");
      Boolean nawFlags = (Boolean) thePool.getCurrentValue("-16557");

      /*
      ---------------------------------------------------------------------------------
      Hard [coded] time now needs to be converted back to CT format
      ---------------------------------------------------------------------------------
      */
      ac.putProperty("-16556", FW_Utility.ctTimeStampFromCalendar(hardCalendar)) ;
      ac.putProperty("-16557", nawFlags.booleanValue()) ;

      if (!nawFlags.booleanValue()) {

       // Translate into HUB time without touching the calendar held by the pool
       Calendar nc = (Calendar) hardCalendar.clone();
       nc.add(Calendar.SECOND, (int) hubTimeListener.getHUBdelta());

       hardCalendar = nc;
      }
    }

    // Previous expiration from the loaded result. If it cannot be parsed, the new expiration
    // stands in for it; if it is absent, it stays null.
    String lastExpireString = (String) result.getProperty("-16556");
    Calendar lastExpireCalendar = null;

    if (lastExpireString != null) {
      try {
        lastExpireCalendar = FW_Utility.calendarFromCTTimeStamp(lastExpireString, false);
      } catch (Exception e) {
        lastExpireCalendar = hardCalendar;
      }
    }

    // All time checks are skipped when there is no calendar, e.g. a never-expiring interval, so
    // the update goes straight to sending.
    if (hardCalendar != null) {

      // current HUB time
      Calendar nowCalendar = Calendar.getInstance();
      nowCalendar.add(Calendar.SECOND,(int) hubTimeListener.getHUBdelta());
      long lNow = nowCalendar.getTime().getTime();

      // An expiration at or before hub now shows an error and returns false without sending.
      if (hardCalendar.getTime().getTime() - lNow <= 0L) {
        showInvalidExpiration();
        return false;
      }

      if (lastExpireCalendar != null) {
        long lLastDelta = lastExpireCalendar.getTime().getTime() - lNow;
        // Asks only when confirmations are on and the previous expiration has already passed in
        // hub time.
        if (doConfirmations && lLastDelta < 0L) {
          bOKToUpdate = bOKToUpdateModel = showExpiredWarning();
        }
      }

      // Whole minutes, truncated. Example: 4 minutes 59 seconds give 4, which triggers the
      // warning; 30 seconds give 0, shown as 1.
      long lDelta = (hardCalendar.getTime().getTime() - lNow) / 60000L;

      /*
      Warn about the IMMINENT EXPIRATION of the Event
      */
      if (bOKToUpdateModel && doConfirmations && lDelta <= TOO_CLOSE_TO_EXPIRE_TIME) {
        bOKToUpdate = showExpiringWarning(lDelta < 1L ? 1L : lDelta);
      }
    }

      // Sends only when no warning was declined; the send result becomes the return value.
      if (bOKToUpdateModel && bOKToUpdate) 	{
        // A failed send leaves the dialog open.
        bOKToUpdate = sendRequest(ac,_NEWDELTASTAT);
      }
    }
    // Also true when the pool is clean and this is not a resurface, so OK with no changes closes
    // without sending anything.
    return bOKToUpdate;
  }


/**
Notify user that form has reset
*/
final void showEventReset() {
  JOptionPane.showMessageDialog(getWindow(), bundle.getString("KFW0045"),bundle.getString("KFW002"),JOptionPane.ERROR_MESSAGE);
}

/**
If HUB clock puts the clock relative-expiration
in the past , this is now illegal to update
*/
private void showInvalidExpiration() {

 // A modal error with the dialog's KFW002 title.
 JOptionPane.showMessageDialog(getWindow(),bundle.getString("KFW0044"),
                                                               bundle.getString("KFW002"),
                                                               JOptionPane.ERROR_MESSAGE) ;


}


  /**
    Ack+Resurf to a historical event:  Put up dialog
  */
private boolean showExpiredWarning() {
  // YES keeps the update. NO or closing the dialog returns false; no break is needed because the
  // switch has no later cases.
  boolean shouldUpdate=true;

  String   s = bundle.getString("KFW0042");

  int ok = JOptionPane.showOptionDialog(getWindow(),
                                        s,
                                        bundle.getString("KFW002"),
                                        JOptionPane.YES_NO_OPTION,
                                        JOptionPane.WARNING_MESSAGE,
                                        null,
                                        null,
                                        null) ;

  switch (ok) {
    case JOptionPane.NO_OPTION:
    case JOptionPane.CLOSED_OPTION:      shouldUpdate = false;
  }

  return shouldUpdate;

}

/**
IMMINENT EXPIRATION of the Event
*/
private boolean showExpiringWarning(long diff) {

  boolean shouldUpdate = true;

  // The minute count is put into the KFW0043 message through MessageFormat.
  String[] objLab = { String.valueOf(diff) };
  String prompt = MessageFormat.format(bundle.getString("KFW0043"), objLab);


  int ok = JOptionPane.showOptionDialog(getWindow(),
                                        prompt,
                                        bundle.getString("KFW002"),
                                        JOptionPane.YES_NO_OPTION,
                                        JOptionPane.WARNING_MESSAGE,
                                        null,
                                        null,
                                        null) ;

  switch (ok) {
    case JOptionPane.NO_OPTION:
    case JOptionPane.CLOSED_OPTION:      shouldUpdate = false;
  }

  return shouldUpdate;

}


  /**
  ---------------------------------------------------------------------------------
  Send the update with the new DELTASTAT
  // Requires: target=PBasedModel
  ---------------------------------------------------------------------------------
  */
  private boolean sendRequest(PBasedModel ac,final String _NEWDELTASTAT) {
    // Builds a type-1 request keyed by the result's "-2003" value, copies the target's identifying
    // ISITSTSH fields and the new delta status into ac, and executes it. Any exception returns
    // false.
    PBasedRequest conv = null;
    PBasedModel pbase = (PBasedModel) target;
    boolean sent = true;

      try {

        conv = RequestFactory.makeRequest("EVENTRESULTI",1,"",(String) result.getProperty("-2003",""));

        ac.putProperty("ISITSTSH.SITNAME",pbase.getProperty("ISITSTSH.SITNAME",""));
        ac.putProperty("ISITSTSH.GBLTMSTMP",pbase.getProperty("ISITSTSH.GBLTMSTMP",""));
        ac.putProperty("ISITSTSH.LCLTMSTMP",pbase.getProperty("ISITSTSH.LCLTMSTMP",""));
        ac.putProperty("ISITSTSH.ORIGINNODE",pbase.getProperty("ISITSTSH.ORIGINNODE",""));
        ac.putProperty("ISITSTSH.ATOMIZE",pbase.getProperty("ISITSTSH.ATOMIZE",""));
        ac.putProperty("ISITSTSH.NODE",pbase.getProperty("ISITSTSH.NODE",""));
        ac.putProperty("ISITSTSH.TYPE",pbase.getProperty("ISITSTSH.TYPE", new Integer(0)));


        ac.putProperty("ISITSTSH.DELTASTAT",new String(_NEWDELTASTAT));

        conv.setObject(ac);
        conv.execute() ;
      } catch (Exception ignore) {
        sent = false;
      }

      return sent;
  }



  /*
  ---------------------------------------------------------------------------------
  Stop the HUB clock, unhook model references and release the panel
  ---------------------------------------------------------------------------------
  */
  public void cleanup() {
    // The dialog is hidden and closed first, and the timer is stopped so it makes no more status
    // updates.
    setVisible(false);
    close();

    if (hubTimeTimer != null) {
      hubTimeTimer.stop();
      hubTimeTimer = null;
    }

    // Kill the refs
    panel.cleanup();
    // A null panel makes a still-queued load runnable skip its load and layout.
    panel = null;

    if (thePoolListener != null) {

      thePool.removePBasedListener(thePoolListener);
      thePoolListener = null;

    }

    thePool = null;
    result = null;
    bundle = null;
    buttonPanel.clear();
    buttonPanel = null;

    plsWaitPanel = null;
    ebp = null;

    super.cleanup();

  }

  /**
  HUB TimerActionListener:   Runs HUB in 1 sec intervals,
  has the autoColon-Flash feature: Also has HUBDelta (seconds) feature
  */
  private class TimerActionListener implements ActionListener {
    /**
     * Advanced one second per timer tick rather than read from the system clock.
     */
    private Calendar hubDate ;
    private String  timeLabel       = "";
    private boolean altTick         = true;
    private char    blinker;

    private int     colon     = -1;
    private long    hubDelta  =  0;


    /**
     * Parses the hub timestamp, falling back to local now. The hub delta is whole seconds of hub
     * minus local, e.g. a hub 90 seconds ahead gives 90.
     */
    public TimerActionListener(String tz) {
      String    label = null ;
      Date start = null;
      try {
        hubDate = FW_Utility.calendarFromCTTimeStamp(tz, false) ;
      } catch (Exception e) {
        hubDate = Calendar.getInstance() ;
      }

      start = new Date();

      hubDelta = (hubDate.getTime().getTime() - start.getTime()) / 1000L;

      timeLabel = bundle.getString("KFW0041");

      try {
        label = FW_Utility.dFormatDOW.format(hubDate.getTime());
        setStatus(timeLabel + label) ;

        // Finds the last ':' to blink. If none is found at index 1 or later, the last '.' is used.
        // If that is also missing, colon stays -1 and blinking is off.
        colon = label.lastIndexOf(":");

        if (colon < 1) { // formats that separate the time with '.'
          colon = label.lastIndexOf(".");
          blinker = '.';
        } else {
          blinker = ':';
        }

      }
      catch (Exception ignore) { }
    }

    public Calendar getCurrentHubTime() { return hubDate; }

    public long getHUBdelta() { return hubDelta; }

    public void actionPerformed(ActionEvent ae) {

      hubDate.add(Calendar.SECOND,1);

      String  label = FW_Utility.dFormatDOW.format(hubDate.getTime());
      StringBuffer label1 = new StringBuffer(label);

      if (colon < 0) { }
      else {
        // Alternate ticks show the separator or a space (char 32), so it flashes once every two
        // seconds.
        if (altTick == true) label1.setCharAt(colon,blinker);
        else                 label1.setCharAt(colon,(char) 32);
        altTick = !altTick ;
      }
      setStatus(timeLabel + label1.toString()) ;
    }
  }



  /**
   * All three model callbacks go to setDirty(event), which alone decides what counts as a change.
   */
  private class PoolDataListener implements PBasedModel.Listener {

    private boolean isDirty = false;

    // PBasedModel.Listener

    public void propertyAdded(PBasedEvent event) {
            setDirty(event);
    }

    public void propertyRemoved(PBasedEvent event) {
            setDirty(event);
    }

    public void propertyChanged(PBasedEvent event) {
            setDirty(event);
    }

    public boolean isDirty() {
            return isDirty;
    }

    public void setDirty(boolean b) {
            isDirty = b;
    }


    /**
     * Only events whose "-15030" property is "PANEL_DIRTY" mark the pool changed and enable slot
     * 1, and only when modifyAllowed is true. The listener never clears the flag itself.
     */
    private void setDirty(PBasedEvent event) {

/**
ONLY ENABLE IF THE EVENT WAS CHANGED
*/
      String s = (String) event.getProperty("-15030");

      if (s.equals("PANEL_DIRTY")) {
        isDirty =  true;

        getButtonPanel().setEnabled(1,true&modifyAllowed);
      }

    }

  }



}
