/*
 * Gauge-tick page of the scale dialog, built on GaugeScalePanel. Its constructor loads the
 * "KFWz0014" panel from the bundle, and init wires that panel's handler to a new data pool, the
 * state, this panel and the gauge model. updateComponentFromState and cleanup work on the pane and
 * its handler.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.util.FailedOperationException;
import candle.kjr.panel.CPanel;
import candle.kjr.trace.Unit;

import java.awt.Dimension;

public class GaugeTickPanel extends GaugeScalePanel
{
    private static Unit unit = null;

   /**
    * Any exception while loading is rethrown as FailedOperationException, so the page is never
    * left half-built.
    */
   public GaugeTickPanel()
   {

      try
      {
         dataPane = loadPanel();
         setPreferredSize(new Dimension(340, 360));
      }
      catch (Exception e)
      {
         throw new FailedOperationException();
      }
   }

   public CPanel loadPanel()
   {

      // The pane from the bundle replaces whatever dataPane held and is the one returned.
      super.loadPanel();

      dataPane = bundle.getPanel("KFWz0014", false);

      return dataPane;
   }

   /**
    * The pane's handler must be a GaugeTickPanelHandler, since it is cast to one. If dataPane is
    * null, only the fields are stored.
    */
   public void init(MutablePBased def, MutablePBased state, PBasedModel model)
   {

      this.editDef = def;
      this.state = state;
      this.model = model;

      if (dataPane != null)
      {
         panelHandler = dataPane.getClassHandler();
         dataPool = new PBasedPanelDataPool();
         panelHandler.setData(dataPool);
         ((GaugeTickPanelHandler)panelHandler).setState(this.state);
         ((GaugeTickPanelHandler)panelHandler).setPanel(this);
         ((GaugeTickPanelHandler)panelHandler).setModel(this.model);
      }
   }

   public void updateComponentFromState()
   {

      // Fetches the handler when init has not supplied it.
      if (panelHandler == null && dataPane != null)
      {
        panelHandler = dataPane.getClassHandler();
      }
      ((GaugeTickPanelHandler)panelHandler).updateComponentFromState();
   }

   public PBasedModel getGaugeModel()
   {
      return model;
   }

   public void cleanup()
   {

      // This page's pane is cleaned up before super.cleanup runs.
      if (dataPane != null)
      {
         dataPane.cleanup();
         dataPane = null;
      }

      super.cleanup();
   }

   protected PBasedModel model;
}
