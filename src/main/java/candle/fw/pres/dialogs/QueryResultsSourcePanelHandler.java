package candle.fw.pres.dialogs;

import candle.fw.model.PBasedPanelDataPool;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 ** Specifies the handler to populate the fields in
 ** the &quot;Query Results Source&quot; panel.
 */
public class QueryResultsSourcePanelHandler
                                          extends DistributionPanelHandler
                                          implements KfwIds,
                                                     ActionListener,
                                                     DistributionPanelListener {
   
   private static Unit unit = null;    

   /* CPT ID's */
   public static final String IMPLICIT_SELECTION = "SYSTEM_DECIDES";
   public static final String EXPLICIT_SELECTION = "USER_DECIDES";
   public static final String SHOW_ALL = "SHOW_ALL";
   public static final String SELECTION_MODE = "SELECTION_MODE";
   

   /* Event types */
   private final static int FIRE_IMPLICIT = 0;
   private final static int FIRE_EXPLICIT = 1;
   private final static int FIRE_ASSIGNEDLISTCHANGED = 3;

   private CPanel cPanel = null;
   private Bundle bundle;
   private JPanel basePane;

   private JRadioButton implicitButt;
   private JRadioButton explicitButt;
   private Array panelListeners;
   /**
    * True only while setData applies the stored mode, so the doClick calls there reach
    * actionPerformed without notifying panel listeners.
    */
   private boolean skipEventFire = false;

   private PBasedPanelDataPool thePool;

   /**
    ** No-argument constructor
    */
   public QueryResultsSourcePanelHandler()
   {

      bundle = KfwBundle.getBundle();

      panelListeners = new Array();
      
      setAltListMode(true);

   }

   /**
    ** Adds the specified QueryResultsPanelListener.
    */
   public void addQueryResultPanelListener(QueryResultsPanelListener listener)
   {

      // The parameter type already matches, so this check only rejects null.
      if (listener instanceof QueryResultsPanelListener)
      {

         panelListeners.add(listener);

      }

   }

   /**
    ** Removes the specified QueryResultsPanelListener .
    */
   public void removeQueryResultPanelListener(QueryResultsPanelListener
                                                 listener)
   {

      if (listener instanceof QueryResultsPanelListener)
      {

         panelListeners.remove(listener);

      }

   }

   /**
    ** Propagates events to any listeners.
    */
   private void fireQueryResultsListeners(int type, Array assignedList)
   {

      QueryResultsPanelListener currListener = null;
      Enumeration curr = null;

      // While suppressed, nothing is sent and assignedList is not cleared.
      if (!skipEventFire)
      {

         curr = panelListeners.elements();

         while (curr.hasMoreElements())
         {

            currListener = (QueryResultsPanelListener) curr.nextElement();

            // A listener that throws is skipped so the remaining listeners still get the event.
            try
            {

               switch (type)
               {

                  case FIRE_IMPLICIT:

                     currListener.implicitSelectionMode(true);
                     break;

                  case FIRE_EXPLICIT:

                     // Explicit mode sends two calls to each listener, in this order.
                     currListener.explicitSelectionMode(true);
                     currListener.showAllForApplication(true);
                     break;

                  case FIRE_ASSIGNEDLISTCHANGED:

                     currListener.assignedListModified(assignedList);
                     break;

               }

            }
            catch (Exception e)
            {

            }

         }

         if (assignedList != null)
         {

            // The list is emptied after every listener has seen it, so a listener that needs its
            // contents later must copy them.
            assignedList.clear();

         }

      }

   }   

   /**
    ** This method is implemented and called by the framework. Delegates
    ** call to <CODE>super.beforePanelBuilt()</CODE>
    */
   public void beforePanelBuilt(CPanelDialog pdlg)
   {

      // invoke super  before panel built method.
      super.beforePanelBuilt(pdlg);

   }

   /**
    ** This method is implemented and called by the framework. It
    ** delegates <CODE>super.afterPanelBuilt()</CODE>. It also assigns
    ** the <CODE>Use Implicit Selection</CODE> and <CODE>Use Explicit
    ** Selection</CODE> abstract buttons.
    */
   public void afterPanelBuilt()
   {

      ButtonGroup bg = null;

      // invoke super afterPanelBuilt() method.
      super.afterPanelBuilt();

      // assign the panel to a temp var
      cPanel = tPanel();

      // assign the base panel
      basePane = (JPanel) cPanel.getComponent("BASE_PANE");

      // assign radio buttons
      implicitButt = (JRadioButton) cPanel.getComponent(IMPLICIT_SELECTION);
      implicitButt.addActionListener(this);

      explicitButt = (JRadioButton) cPanel.getComponent(EXPLICIT_SELECTION);
      explicitButt.addActionListener(this);

      // create a mutually exclusive button group
      bg = new ButtonGroup();
      // add buttons created for the panel
      bg.add(implicitButt);
      // The group allows only one of the two buttons to be selected at a time.
      bg.add(explicitButt);

      // listen for distribution panel events
      addDistributionPanelListener(this);
     
   }


   /**
    ** This method is implemented and called by the framework. It
    ** delegates <CODE>super.setData(Object)</CODE>. It also selects
    ** the implicit or explicit selection button from the data pool.
    */
   public void setData(Object data)
   {

      Boolean selectionMode = null;

      if (data instanceof PBasedPanelDataPool)
      {

         thePool = (PBasedPanelDataPool) data;

         // let DistributionPanelHandler parse the data
         super.setData(data);

         // suppress listener notification while the initial selection
         // is applied
         skipEventFire = true;

         implicitButt.setEnabled(true);
         explicitButt.setEnabled(true);
         
         // A missing entry means implicit selection.
         selectionMode = (Boolean) thePool.getInitialValue(IMPLICIT_SELECTION);

         if (selectionMode != null) {

            if (selectionMode.booleanValue() == true) {
               // doClick fires actionPerformed at once, which writes READ_ONLY into the pool.
               // Listeners are not told because skipEventFire is set.
               implicitButt.doClick();
            }
            else {

               explicitButt.doClick();

            }
         }
         else {
            implicitButt.doClick();
         }

         // reset event firing
         skipEventFire = false;

      }
   }

   /**
    ** This method is implemented and called by the framework. It
    ** delegates call to <CODE>super.getData()</CODE>.
    */
   public void getData() {
      super.getData();
   }

   /**
    ** Method to handle <CODE>DistributionPanelEvent</CODE>. This
    ** method notifies the listeners that the assignment list has changed.
    */
   public void assignedListModified(Array assignedList)
   {

      fireQueryResultsListeners(FIRE_ASSIGNEDLISTCHANGED, assignedList);

   }   

   /**
    ** Method to handle <CODE>ActionEvent</CODE> messages from the
    ** listed components being watched. Propagates the events to
    ** any listeners by delegating call to <CODE>fireQueryResultsListeners()
    ** </CODE>. In turn, this method sets the mode based on the user's
    ** selection.
    */
   public void actionPerformed(ActionEvent ae)
   {
      int lOption;
      Object source = ae.getSource();

      if(source == implicitButt)
      {
         // Implicit selection marks the pool READ_ONLY true; explicit marks it false.
         thePool.setInitialValue("READ_ONLY", new Boolean(true));
         lOption = FIRE_IMPLICIT;
      } else
      if(source == explicitButt)
      {
         thePool.setInitialValue("READ_ONLY", new Boolean(false));
         lOption = FIRE_EXPLICIT;
      } else
      {
         // Events from any other source go to DistributionPanelHandler.
         super.actionPerformed(ae);
         return;
      }
      fireQueryResultsListeners(lOption, null);
   }

   /**
    ** Performs all clean up operations for this components and all of it's
    ** subcomponents.
    */
   public void cleanup()
   {

      // Requires afterPanelBuilt to have run, since both buttons are used below.
      panelListeners.clear();
      panelListeners = null;

      implicitButt.removeActionListener(this);
      implicitButt = null;

      explicitButt.removeActionListener(this);
      explicitButt = null;

      removeDistributionPanelListener(this);

      super.cleanup();

   }
}
