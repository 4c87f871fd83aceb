/*
 * Hosts an export panel loaded from the resource bundle inside a dialog and wires its OK, Cancel
 * and Help buttons to this class. The constructor builds the panel, hands the panel's handler the
 * adapter's model request, then sizes, titles and shows the dialog. On OK, the work is delegated
 * to the handler's export; the dialog closes when that returns true, or else when the user answers
 * yes to a confirmation.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.PBasedRequest;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.PresentationAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public class ExportToDiskDialog extends DialogAdapter implements KfwIds, ActionListener
{
	static Unit unit = null;

	private JButton okButton = null;
	private JButton cancelButton = null;
	private JButton helpButton = null;
    /**
     * Set only when the bundle panel's handler is an ExportToDiskPanelHandler; OK delegates the
     * export to it.
     */
    private ExportToDiskPanelHandler etdph = null;

    private Bundle bundle = KfwBundle.getBundle();
	private String dialogTitle = bundle.getString("EXPORT_TO_DISK_DIALOG_TITLE");
    /**
     * Used as the confirmation message, while noFileName2 becomes that confirmation's title.
     */
    private String noFileName1 = bundle.getString("EXPORT_TO_DISK_NO_FILE_NAME1");
    private String noFileName2 = bundle.getString("EXPORT_TO_DISK_NO_FILE_NAME2");
    
    public ExportToDiskDialog(PresentationAdapter pa, Container parent, Object[] closeListeners)
    {
    	super(parent, true, 11, true);

		CPanel panel = bundle.getPanel("EXPORT_TO_DISK_PANEL", false);
        CPanelHandler cPanelHandler = panel.getClassHandler();

        if (cPanelHandler instanceof ExportToDiskPanelHandler)
        {
            etdph = (ExportToDiskPanelHandler) cPanelHandler;

            // The handler receives the request from the adapter's context before the panel is
            // shown.
            PBasedRequest modelRequest = pa.getContext().getModelRequest();
            etdph.setModelRequest(modelRequest, pa);
        }

		getClientPane().add(panel, BorderLayout.CENTER);
		
		EditButtonPanel epb = getButtonPanel();
			
		// Without a button panel the button fields stay null, so no event source in
		// actionPerformed can match them.
		if (epb != null)
        {
			okButton = epb.getButton(1);
			okButton.addActionListener(this);
			
			cancelButton = epb.getButton(2);
			cancelButton.addActionListener(this);
			
			helpButton = epb.getButton(8);
			helpButton.addActionListener(this);
        }

        dialog.setSize(550, 550);

        // append the adapter's "-1022" property to the title, if present
        Object obj = pa.getProperty("-1022");
        if (obj != null)
        {
            // For a title "Export" and a property "abc", the result is "Export --- abc".
            dialogTitle = dialogTitle + " --- " + obj.toString();
    	}

        dialog.setTitle(dialogTitle);

		// Showing the dialog comes last so its size and title are already set.
		dialog.setVisible(true);
	}
	
    
    /**
     * event processing
     *
     * @param e the action event object
     */
    public void actionPerformed(ActionEvent e)
    {
        Object obj = e.getSource();

        if (obj == okButton)
        {
            // The boolean result of export decides whether the dialog closes right away.
            if (etdph.export())
            {
                dialog.setVisible(false);
            }
            else
            {
                // export did not succeed, ask the user whether to close the dialog anyway
				int returnCode = JOptionPane.showConfirmDialog(dialog, noFileName1, noFileName2, JOptionPane.YES_NO_OPTION);

                // if they click yes, close the dialog
                if (returnCode == JOptionPane.YES_OPTION)
					dialog.setVisible(false);
            }
        }
        
        // Buttons are matched by identity against the fields stored in the constructor.
        if (obj == cancelButton)
            dialog.setVisible(false);

        if (obj == helpButton)
            HelpManager.loadTopic("kfw.export.to.disk", null);
    }
}
