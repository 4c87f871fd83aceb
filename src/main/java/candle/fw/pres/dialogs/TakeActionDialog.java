/*
 * Shows a TakeActionAdapter in a dialog. The constructor reads the workspace from the property
 * table, sizes the dialog and centers it on screen; loadPanel then builds the adapter from a model
 * it creates, uses one button of the button panel as the send button and registers the adapter's
 * listeners. OK and Cancel both end and close the dialog. cleanup deregisters the listeners and
 * releases the adapter and workspace.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.PBasedModel;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.TakeActionAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.util.FailedOperationException;
import candle.kjr.help.HelpManager;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.Hashtable;

public class TakeActionDialog extends DialogAdapter
{

    private static Unit unit = null;

    public TakeActionDialog(Container parent, String title,
        Hashtable propertyHashtable)
    {
        super(parent, true, 11,
            false);

        // The workspace must be stored before loadPanel runs, because loadPanel hands it to the
        // adapter; a missing WORKSPACE key passes null.
        workspace = (Workspace)propertyHashtable.get("WORKSPACE");

        setTitle(title);
        setSize(new Dimension(500, 450));
        setResizable(true);

        // loadPanel throws FailedOperationException itself on setup errors; this check covers an
        // adapter that returns no layout component.
        Component panel = loadPanel();
        if (panel == null)
        {
            //this is not a recoverable error, we should fail immediately.
            throw new FailedOperationException();
        }

        getClientPane().add(panel, BorderLayout.CENTER);

        // place in the center of the screen
        Dimension dim = dialog.getToolkit().getScreenSize();
        // Centers the window using its size after setSize; example: a 1920x1080 screen and a
        // 500x450 window give (710, 315).
        dialog.setLocation((dim.width - getWindow().getSize().width) / 2,
            (dim.height - getWindow().getSize().height) / 2);

    }

    public void editOK(EditEvent e)
    {
        // OK behaves like cancel
        editCancel(e);
    }

    public void editCancel(EditEvent e)
    {
        end();
        close();
    }

    public void editHelp(EditEvent e)
    {
        HelpManager.loadTopic("kfw.dialog.takeaction", null);
    }

    public void cleanup()
    {
        super.cleanup();

        if (adapter != null)
        {
            // Listeners are deregistered before the adapter is cleaned up, the reverse of the
            // order loadPanel uses.
            adapter.deregisterComponentListeners();
            adapter.cleanup();
            adapter = null;
        }
        workspace = null;
    }

    private Component loadPanel()
    {
        Component panel = null;

        adapter = new TakeActionAdapter();
        try
        {
            adapter.setWorkspace(workspace);
            adapter.setHeader(null);

            // Button 1 of the inherited button panel serves as the adapter's send button.
            adapter.setSendButton(buttonPanel.getButton(1));

            PBasedModel tadm = new PBasedModel(
                "candle.fw.pres.adapters.TakeActionAdapter");
            // The model gets a name, a type id and an empty nested model before initialize reads
            // it.
            tadm.putProperty("-1022", "TakeAction");
            tadm.putProperty("-1021A", "kfw.TakeActionAdapter");
            tadm.putProperty("-1029", new PBasedModel());

            adapter.initialize(tadm);
            adapter.setPopupEnabled(false);
            // Listeners are registered only after the adapter has been initialized.
            adapter.registerComponentListeners();

        }
        catch (Exception ex)
        {
            throw new FailedOperationException();
        }
        panel = (Component)adapter.getLayoutComponent();

        return panel;
    }

    private transient Bundle bundle = KfwBundle.getBundle();

    private transient Workspace workspace;
    private transient TakeActionAdapter adapter;
}
