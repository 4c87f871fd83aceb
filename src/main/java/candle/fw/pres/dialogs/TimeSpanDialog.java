package candle.fw.pres.dialogs;

import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A DialogAdapter for selecting a time span.
 */
public class TimeSpanDialog extends DialogAdapter implements KfwIds
{
  private CPanel          panel = null;
  private PBased           result = null;
  private PBasedPanelDataPool pool = null;
  private Bundle bundle = null;
  private JPanel basePane = null;
  private Container frame;
  private boolean okPressed;

   static Unit unit = null;


/*
* TimeSpanDialog: uses CPanel interface to hold the time span panel
*/

   public TimeSpanDialog(Container frame, JComponent nextTo, PBasedPanelDataPool pool)
   {
      super(frame, true, 11, false);
      bundle = KfwBundle.getBundle();
      panel = (CPanel)bundle.getPanel("KFW012", false);
      this.pool = pool;
      okPressed = false;
      Dimension screensize = dialog.getToolkit().getScreenSize();

      // Parked off screen until the final location is computed, so the dialog never shows at a
      // default spot.
      dialog.setLocation(-1000, -1000);

      setTitle(bundle.getString("KFW0120"));
      setResizable(false);
      layoutClientPane();
      dialog.setModal(true);
                              //inform the world that we are doing a
                              // potentially time consuming operation
      UIFeedbackMgr.setForegroundBusy(frame, true, true, false);

      // The busy indicator covers only the data load and is switched off right after it.
      boolean ok = updateClientFromModel();

      UIFeedbackMgr.setForegroundBusy(frame, false, true, false);

      if (!ok)
	 end();

      // Pack before positioning, because the centering below reads the packed window size.
      getWindow().pack();

      Point location = null;

      if (nextTo != null)
      {
        Rectangle bounds = nextTo.getBounds();
        int mw = bounds.width;
        int mh = bounds.height;
        //place the dialog just below the component
        location = new Point(nextTo.getLocationOnScreen());
        // The dialog's top edge meets the component's bottom edge; getLocationOnScreen requires
        // nextTo to be showing.
        location.y = location.y + mh;
      }
      else
      {
      // Centered on the screen; for example, a 1280x1024 screen and a 400x300 window give (440,
      // 362).
      location = new Point((screensize.width -
                     getWindow().getSize().width) / 2,
                                (screensize.height -
                     getWindow().getSize().height) / 2);
      }
      setSuitableLocation(location, null);
   }

/*
* layoutClientPane: add the panel to the center of the base pane
*/
   private void layoutClientPane()
   {
     if (panel != (CPanel)null)
     {
	getClientPane().add(panel, BorderLayout.CENTER);
     }
   }

/*
* editOK: the OK button has been pressed
*/
   public void editOK(EditEvent e)
   {
      // Set before updating so a successful update leaves it true; an IllegalStateException means
      // the input was rejected, so the flag is reset, a beep sounds and the dialog stays open.
      okPressed = true;
      try {
         updateModelFromClient();
      } catch (IllegalStateException  exc) {
         okPressed = false;
         Toolkit.getDefaultToolkit().beep();
         return;
      } catch (Exception exc) {
                        //other failures are ignored
      }
      end();
   }

/*
* editCancel: close the window
*/
   public void editCancel(EditEvent e)
   {
     end();
   }

/*
   * editHelp: display help for the window
   */
  public void editHelp(EditEvent e)
  {
    HelpManager.loadTopic("kfw.dialog.seltimespan", null);
  }

  /**
   * True only after editOK finished without IllegalStateException; cancel leaves it false.
   */
  public boolean okPressed()
  {
     return okPressed;
  }

/*
* updateClientFromModel: set the panel data
* returns: true
*/
  public boolean updateClientFromModel()
  {
                        //set the data for the panel
     panel.setData(pool);
     return true;
  }

/*
* updateModelFromClient: get the panel data
*/
  public void updateModelFromClient()
  {
     panel.getData();
  }

/*
* cleanup: cleanup routine
*/
  public void cleanup()
  {
   super.cleanup();
   if (panel != null)
   {
      panel.cleanup();
      panel = null;
   }
   if (basePane != null)
   {
      basePane.removeAll();
      basePane = null;
   }
   // Hidden and closed only after the panel has been released.
   setVisible(false);
   close();

   pool = null;
   result = null;
   bundle = null;
   frame = null;

  }

} // end TimeSpanDialog
