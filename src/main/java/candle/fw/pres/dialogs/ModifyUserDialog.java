/*
 * A modal dialog that shows the panel loaded from the bundle under KFWc0123 and fills it from a
 * PBasedPanelDataPool in the constructor. The constructor also packs the window and places it near
 * the source component, or centers it on the screen when there is none. On OK, the panel's values
 * are copied back into that pool, and callers check okPressed to learn whether that happened.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JPanel;

public class ModifyUserDialog extends DialogAdapter implements KfwIds {
    static Unit unit = null;

    public ModifyUserDialog(Container parent, Component source, String title, PBasedPanelDataPool pool) {
        super(parent, true, 11, false);
        Object tn = null;

        bundle = KfwBundle.getBundle();

        panel = bundle.getPanel("KFWc0123", false);

        // set the model at some point before doing setData to the panel
        this.pool = pool;
        okPressed = false;

        Dimension screenSize = dialog.getToolkit().getScreenSize();

        setTitle(title);
        setResizable(false);

        layoutClientPane();

        dialog.setModal(true);

        // Must come after pool is assigned above, because the panel's setData is handed that
        // field.
        if (updateClientFromModel() != true) {
            end();
        }

        // Packing before placement makes getWindow().getSize() return the real size used for
        // centering.
        getWindow().pack();

        Point location = null;

        // offset from the source component, or center on the screen without one
        if (source != null) {
            // Offsets by a tenth of the source's size from its screen position: a 200x50 source at
            // (100,100) places the dialog at (120,105). Without a source, a 400x300 window on a
            // 1024x768 screen is placed at (312,234).
            Rectangle bounds = source.getBounds();
            int y = bounds.height;
            int x = bounds.width;

            location = new Point(source.getLocationOnScreen());
            location.x += x / 10;
            location.y += y / 10;
        } else {
            location = new Point((screenSize.width - getWindow().getSize().width) / 2,
                                 (screenSize.height - getWindow().getSize().height) / 2);
        }

        setSuitableLocation(location, null);
    }

    /**
     * Focus is set through the panel's handler as a side effect, and null is returned.
     */
    protected Component getInitialFocusComponent() {
        setInitialFocus(0);
        return null;
    }

    // -----------------------------------------------------------------
    // Implementation
    // -----------------------------------------------------------------

    private void setInitialFocus(int labelType) {
        // The cast expects the panel's handler to be a ModifyUserPanelHandler; when there is no
        // handler, the focus call is skipped.
        ModifyUserPanelHandler aCph = (ModifyUserPanelHandler)(panel.getClassHandler());

        if (aCph != null) {
            aCph.setFocus(labelType);
        }
    }

    private void layoutClientPane() {
        Object tn = null;

        if (panel != null) {
            getClientPane().add(panel, BorderLayout.CENTER);
        }
    }

    // -----------------------------------------------------------------
    // Edit event handling
    // -----------------------------------------------------------------

    // see DialogAdapter
    public void editOK(EditEvent event) {
        Object tn = null;
        // The flag is set before the data is copied and the dialog ends, so okPressed reports true
        // once editOK has run; cancelling leaves it false.
        okPressed = true;
        updateModelFromClient();
        end();
    }

    // see DialogAdapter
    public void editCancel(EditEvent event) {
        Object tn = null;
        end();
    }

    // see DialogAdapter
    public void editHelp(EditEvent event) {
        Object tn = null;
        HelpManager.loadTopic("kfw.dialog.createuser", null);
    }

    public boolean okPressed() {
        Object tn = null;
        return okPressed;
    }

    public boolean updateClientFromModel() {
        Object tn = null;
        panel.setData(pool);
        return true;
    }

    public void updateModelFromClient() {
        Object tn = null;
        panel.getData();
    }

    /**
     * Cleans up the panel once, since it is nulled afterwards, and closes the window before
     * dropping the pool, bundle and other references.
     */
    public void cleanup() {
        Object tn = null;
        super.cleanup();

        if (panel != null) {
            panel.cleanup();
            panel = null;
        }

        if (basePane != null) {
            basePane.removeAll();
            basePane = null;
        }

        close();

        pool = null;
        result = null;
        bundle = null;
        frame = null;
    }

    private Bundle bundle = null;
    private JPanel basePane = null;
    private CPanel panel = null;
    private PBased result = null;

    /**
     * False until editOK runs.
     */
    private boolean okPressed;
    private PBasedPanelDataPool pool = null;
    private Container frame;
}
