/*
 * Shows a modal dialog around the KFWc0092d panel where the user enters a constraint name and
 * value, read from and written to a caller-supplied data pool. The constructor loads the panel,
 * fills it from the pool, packs the window and places it below the parent component or centered on
 * screen. Callers show it, check okPressed() once it closes, read the pool, then call cleanup().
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

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Modal dialog for entering the name and value of a query constraint.
 */
public class QueryConstraintsDialog extends DialogAdapter implements KfwIds
{
    static Unit unit = null;
    private Bundle bundle = null;
    private JPanel basePane = null;
    private CPanel panel = null;
    private PBased result = null;
    /**
     * Set only by editOK, so Cancel leaves it false and the caller ignores the pool contents.
     */
    private boolean okPressed;
    private PBasedPanelDataPool pool = null;
	private Container frame;
    
    public QueryConstraintsDialog(Container frame, JComponent parent, String caption, PBasedPanelDataPool pool)
    {
        super(frame, true, 11, false);
        bundle = KfwBundle.getBundle();
        panel = bundle.getPanel("KFWc0092d", false);
        this.pool = pool;
        okPressed = false;
        // Screen size is used for centering when no parent component is given.
        Dimension screenSize = dialog.getToolkit().getScreenSize();
        setTitle(caption);
        setResizable(false);
        layoutClientPane();
        dialog.setModal(true);
        if(!updateClientFromModel())
            dialog.setLocation((screenSize.width - getWindow().getSize().width) / 2, (screenSize.height - getWindow().getSize().height) / 2);
        // Packing comes before placement because the centering arithmetic uses the packed window
        // size.
        getWindow().pack();
        Point locationPoint = null;
        // place the dialog just below the parent component, or centered on screen
        if(parent != null)
        {
            // Puts the dialog's top-left at the parent's bottom-left corner, e.g. a parent at
            // (100, 200) with height 25 gives (100, 225); getLocationOnScreen needs the parent to
            // be showing.
            int parentDwrapHeight = parent.getBounds().height;
            Point parentLoc = parent.getLocationOnScreen();
            locationPoint = new Point(parentLoc);
            locationPoint.y += parentDwrapHeight;
        } else
        {
            locationPoint = new Point((screenSize.width - getWindow().getSize().width) / 2, (screenSize.height - getWindow().getSize().height) / 2);
        }
        setSuitableLocation(locationPoint, null);
    }

    protected Component getInitialFocusComponent()
    {
        // Id 0 matches QueryConstraintsPanelHandler.NAME_FIELD, so the name field gets focus
        // first.
        setInitialFocus(0);
        return null;
    }

    private void setInitialFocus(int cId)
    {
        // Assumes the panel's class handler is a QueryConstraintsPanelHandler; any other handler
        // type fails the cast.
        QueryConstraintsPanelHandler ph = (QueryConstraintsPanelHandler)panel.getClassHandler();
        if(ph != null)
            ph.setFocus(cId);
    }

    private void layoutClientPane()
    {
        if(panel != null)
            getClientPane().add(panel, "Center");
    }

    public void editOK(EditEvent e)
    {
        // The flag and the pool update both happen before end(), so they are in place when the
        // caller resumes.
        okPressed = true;
        updateModelFromClient();
        end();
    }

    public void editCancel(EditEvent e)
    {
        end();
    }

    public void editHelp(EditEvent e)
    {
        HelpManager.loadTopic("kfw.dialog.advancedquery", null);
    }

    public boolean okPressed()
    {
        return okPressed;
    }

    public boolean updateClientFromModel()
    {
        panel.setData(pool);
        return true;
    }

    public void updateModelFromClient()
    {
        panel.getData();
    }

    public void cleanup()
    {
        super.cleanup();
        if(panel != null)
        {
            panel.cleanup();
            panel = null;
        }
        if(basePane != null)
        {
            basePane.removeAll();
            basePane = null;
        }
        close();
        pool = null;
        result = null;
        bundle = null;
        frame = null;
    }
}
