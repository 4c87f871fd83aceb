package candle.fw.pres.dialogs;

import candle.fw.model.PBasedPanelDataPool;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelComponentProducer;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.panel.CPanelTreeNode;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import com.klg.jclass.util.swing.JCSpinNumberBox;

import javax.swing.JComponent;

/**
 ** Handler for the <code>Persist</code> subsection.
 */
public class PersistPanelHandler extends CPanelBaseHandler
                                    implements KfwIds {

   private static Unit unit = null;
   
   private static final Bundle bundle = KfwBundle.getBundle();

   private CPanel cPanel = null;

   private JCSpinNumberBox persist = null;

   private PBasedPanelDataPool thePool;

   public PersistPanelHandler()
   { 
   }

   /**
    ** This method is implemented and called by the framework. Delegates
    ** call to <CODE>super.beforePanelBuilt()</CODE>
    */
   public void beforePanelBuilt(CPanelDialog pdlg)
   {
      super.beforePanelBuilt(pdlg);
      
      //
      // Delegate responsibility for creating the JCSpinBox to the producer. 
      pdlg.add(new JCSpinnerProducer(this), "JCNumericSpinnerBox");
   }

   /**
    ** Assigns persist components and finalizes rendering.
    */
   public void afterPanelBuilt()
   {
      super.afterPanelBuilt();

      // assign embedded panel
      cPanel = tPanel();

      // assign persist components...
      persist = (JCSpinNumberBox)cPanel.getComponent("SPINNER_BOX");
   }

   /**
    ** This method is implemented and called by the framework. It
    ** delegates <CODE>super.setData(Object)</CODE>. It also populates
    ** the spinner with the persist value from the data pool,
    ** defaulting to 1.
    */
   public void setData(Object data)
   {
      if (data instanceof PBasedPanelDataPool) {
         thePool = (PBasedPanelDataPool)data;
         super.setData(data);
                  
         // "-17026" holds the persist value. A missing value defaults to 1, the spinner's lower
         // bound.
         Number value = 
            (Number)thePool.getInitialValue("-17026");
         if (value == null) {
            value = new Integer(1);
         }
         persist.setValue(value);
      }
   }

   /**
    ** This method is implemented and called by the framework. It
    ** delegates call to <CODE>super.getData()</CODE>. It also
    ** stores the spinner value in the data pool.
    */
   public void getData() {
      super.getData();
      // The value is always stored as an Integer, whatever Number subtype the spinner returns.
      thePool.setCurrentValue("-17026", 
                              new Integer(persist.getValue().intValue()));
   }

   /**
    ** Performs all clean up operations for this components and all
    ** of it's subcomponents.
    */
   public void cleanup()
   {
      super.cleanup();
      // cPanel is null if afterPanelBuilt never ran.
      if (cPanel != null)
      {
         cPanel.cleanup();
         cPanel = null;
      }
      thePool = null;
      persist = null;
   }

   
   //-------------------------------------------------------------------------

   
   /**
    * Creates JCSpinners.
    */
   private static class JCSpinnerProducer 
                          extends      CPanelComponentProducer {
      private final PersistPanelHandler outer;
      
      /**
       * Sets the produced component's name and stores the owning handler.
       */
      public JCSpinnerProducer(PersistPanelHandler handler) {
         this.outer = handler;
         // This name must match the key passed to pdlg.add in beforePanelBuilt.
         this.name = "JCNumericSpinnerBox";
      }
      
      /**
       * Build a new JCSpinBox for us.
       */
      public JComponent build(CPanelTreeNode tn, CPanelDialog dlg,
                              boolean root, CPanel parent) {
         return new JCNumericSpinner(outer);
      }
   }

   /**
    * Simple extension of {@link JCSpinNumberBox} that configures itself.
    */
   private static class JCNumericSpinner extends JCSpinNumberBox {
      private final PersistPanelHandler outer;
      
      public JCNumericSpinner(PersistPanelHandler handler) {
         this.outer = handler;
         
         // configuration
         setValueRange(new Integer(1), new Integer(999));
         setContinuousScroll(true);
         setEditable(false);
      }
   }
}
