/*
 * Shows a modal dialog that hosts a panel loaded from the resource bundle, fills it from a data
 * pool when opened and reads it back on OK. The constructor lays out the panel, pushes the pool
 * into it while the owner shows busy feedback, then packs the window and places it either just
 * below a given component or centred on the screen. After the dialog ends, callers read
 * okPressed() to learn whether OK finished without an exception. cleanup releases the panel and
 * drops the dialog's references.
 */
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

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class MKTimeDialog extends DialogAdapter implements KfwIds {
    static Unit unit = null;
    private Bundle bundle = null;
    private JPanel basePane = null;
    private CPanel panel = null;
    private PBased result = null;
    private PBasedPanelDataPool pool = null;
    private Container frame;
    private boolean okPressed;

    public MKTimeDialog(Container owner, JComponent adjustToThis, PBasedPanelDataPool
        pool) {
        super(owner, true, 11, false);
             bundle = KfwBundle.getBundle();
             // The second argument is passed as false; layoutClientPane adds the panel only when
             // this lookup returns non-null.
             panel = bundle.getPanel("KFW0125", false);
             this.pool = pool;
             okPressed = false;

		    Toolkit toolkit = dialog.getToolkit();
		    Dimension dmDeviceSize = toolkit.getScreenSize();
			// The dialog is moved off screen while it is built and packed, and is only moved to
			// its final position after that.
			dialog.setLocation(-1000,-1000);
			setTitle(bundle.getString("KFW0126"));
            setResizable(false);
		    layoutClientPane();

            dialog.setModal(true);

		    // push data to dialog
		    UIFeedbackMgr.setForegroundBusy(owner, true, true, false);
		    // The owner's busy feedback is turned on just for the time the pool data is copied
		    // into the panel.
		    boolean fillInDataSuccess = updateClientFromModel();
		    UIFeedbackMgr.setForegroundBusy(owner, false, true, false);

			// The updateClientFromModel shown here always returns true, so end() runs at this
			// point only if an override reports failure.
			if (!fillInDataSuccess)
				end();

               // forces layout
		    getWindow().pack();
                   Point p = null;
                   if (adjustToThis != null) {
                     Rectangle r = adjustToThis.getBounds();
                     int w = r.width,
                         h = r.height;
                     // The dialog's top-left corner starts at the component's screen position and
                     // is shifted down by its height; a component at (200, 100) that is 25 high
                     // gives (200, 125).
                     p = new Point(adjustToThis.getLocationOnScreen());
                     p.y += h;
                   } else {
                     // For example, a 1280-wide screen and a 400-wide window give left = (1280 -
                     // 400) / 2 = 440.
                     int left = (dmDeviceSize.width -
                     getWindow().getSize().width) / 2;
                     int top = (dmDeviceSize.height -
                     getWindow().getSize().height) / 2;
                     // Initialization of location to the
                     // center of the screen

        		    p = new Point(left, top);
                   }
		    setSuitableLocation(p, null);
    }

    private void layoutClientPane() {
        if (panel != null)
            getClientPane().add(panel, "Center");
    }

    //----- From DialogAdapter -----//

    public void editOK(EditEvent e) {
        // okPressed is set first. An IllegalStateException from the panel clears it, beeps and
        // keeps the dialog open. Any other exception still closes it with okPressed false.
        okPressed = true;
    	try
    	{
    		updateModelFromClient();
    	}
    	catch ( IllegalStateException iex ) {
    	    // invalid input, keep the dialog open
    		okPressed = false;
    		Toolkit.getDefaultToolkit().beep();
    		return;
    	}
    	catch (Exception exp) {
    		okPressed = false;
     	}
        end();
    }

    public void editCancel(EditEvent e) {
        end();
    }

    public void editHelp(EditEvent e) {
        HelpManager.loadTopic("kfw.dialog.seltimecomparison_criteria", null);
    }

    /**
     * Returns whether the dialog was closed with OK.
     */
    public boolean okPressed() {
        return okPressed;
    }


    public boolean updateClientFromModel() {
    	  panel.setData(pool);
       return( true );
    }


    public void updateModelFromClient() {
   		// The value returned by getData is not kept; editOK treats an IllegalStateException thrown
   		// here as invalid input.
   		panel.getData();
    }


    public void cleanup() {
        super.cleanup();

        // Each null check lets cleanup run after the panel or pane has already been released.
        if (panel != null) {
            panel.cleanup();
            panel = null;
        }
        if (basePane != null) {
            basePane.removeAll();
            basePane = null;
        }
        setVisible(false);
        close();

        pool = null;
        result = null;
        bundle = null;
        frame = null;

    }
}
