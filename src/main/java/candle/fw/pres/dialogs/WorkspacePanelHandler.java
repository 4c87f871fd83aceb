package candle.fw.pres.dialogs;

import candle.fw.model.UserManager;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * PanelHandler for the workspace properties panel.
 *
 */
public class WorkspacePanelHandler extends CPanelBaseHandler implements KfwIds
{
	
static private Unit unit = null;
private Bundle bundle;
private CPanel cPanel;
private JTextField tfName;
private JTextArea taDescription;
private JCheckBox cbDefaultOption;
private JCheckBox cbHomeOption;
private JCheckBox cbEditableOption;
private JCheckBox cbLinkTargetOption;
private JCheckBox cbProductProvidedOption; 
private ActionListener optionsListener;

/**
 * WorkspacePanelHandler constructor.
 */
public WorkspacePanelHandler()
{
    /* Set up to use the current resource bundle */
    bundle = KfwBundle.getBundle();
}

/** 
 * Method called immediately after this panel has been built
 * and starts running.
 */
@Override
public void afterPanelBuilt()
{
    super.afterPanelBuilt();

    /* Save off the panel for later reference. */
    cPanel = tPanel();

    /* Save pointers to children so we don't need to keep looking
     * them up later.
     */
    tfName = (JTextField)cPanel.getComponent("WS_NAME");
    // Each name must resolve to a component of the cast type, or a ClassCastException is thrown
    // here.
    taDescription = (JTextArea)cPanel.getComponent("WS_DESCRIPTION");
    cbDefaultOption = (JCheckBox)cPanel.getComponent("WS_ASSIGN_AS_DEFAULT_OPTION");
    cbHomeOption = (JCheckBox)cPanel.getComponent("WS_HOME_OPTION");
    cbEditableOption = (JCheckBox)cPanel.getComponent("WS_EDITABLE_OPTION");
    cbLinkTargetOption = (JCheckBox)cPanel.getComponent("WS_LINK_OPTION");

    // For now, the "Home Workspace" option is never enabled
    //
    cbHomeOption.setEnabled(false);

    // Only a user who has administration permission and is in
    // CANDLE mode may modify the workspace's "Product Provided"
    // property.  Otherwise, remove the option from the panel.
    //
    if (UserManager.getCurrentUser().isPermitted("KFW/WORKSPACE/*/ADMINMODE")) {
        if (UserManager.getCurrentUser().isPermitted("KFW/WORKSPACE/*/ADMINMODE") &&
                CNPGlobalAppContext.isCandleModeEnabled()) {
            // cbProductProvidedOption stays null unless both checks pass, which is why listener
            // registration and removal test it for null.
            cbProductProvidedOption = (JCheckBox)cPanel.getComponent("WS_PRODUCT_PROVIDED_OPTION");
        }
        else {
            removeCandleOption();
        }
    }
    else {
        removeCandleOption();
    }

    /* Size information */
    taDescription.setColumns(40);
    taDescription.setRows(3);
    taDescription.setLineWrap(true);
    taDescription.setWrapStyleWord(true);

    // Must run after cbProductProvidedOption has been decided, since registration skips that box
    // when it is null.
    registerComponentListeners();
}
/**
 * Register listeners for our components.
 */
private void registerComponentListeners()
{
    // Register a listener for the check boxes.
    //
    if (optionsListener == null) {
        // One shared instance is created so deregisterComponentListeners removes exactly the
        // object that was added; the null check keeps repeated calls from adding it twice.
        optionsListener = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
			}
        };
        cbDefaultOption.addActionListener(optionsListener);
        cbHomeOption.addActionListener(optionsListener);
        cbEditableOption.addActionListener(optionsListener);
        cbLinkTargetOption.addActionListener(optionsListener);
        if (cbProductProvidedOption != null)
            cbProductProvidedOption.addActionListener(optionsListener);
    }
}
/**
 * Deregister listeners for our components.
 */
private void deregisterComponentListeners()
{
    // Remove the listener from the check boxes.
    //
    if (optionsListener != null) {
        // optionsListener is left set after removal, so a later registerComponentListeners call
        // will not add it again.
        cbDefaultOption.removeActionListener(optionsListener);
        cbHomeOption.removeActionListener(optionsListener);
        cbEditableOption.removeActionListener(optionsListener);
        cbLinkTargetOption.removeActionListener(optionsListener);
        if (cbProductProvidedOption != null)
            cbProductProvidedOption.removeActionListener(optionsListener);
    }
}

/**
 * The user is not currently in CANDLE mode or does not have
 * permission to indicate that the Workspace is Provided by
 * CANDLE.  Remove this option from the panel.
 */
private void removeCandleOption()
{
    // Any failure here, such as a missing component or a layout that is not a GridBagLayout, is
    // swallowed and leaves the options panel as it was.
    try {
        JComponent optionsPanel;

        // Get the options panel and remove the "CandleProvided"
        // check box.
        //
        optionsPanel = cPanel.getComponent("WS_OPTIONS_PANEL");
        // This relies on the product-provided check box being the last child: after its removal,
        // the child at getComponentCount() - 1 is taken as the one that sat just above it.
        optionsPanel.remove(cPanel.getComponent("WS_PRODUCT_PROVIDED_OPTION"));

        // Modify the layout constraints to add an additional
        // bottom inset for the component just above where the
        // check box once was.
        //
        Component comp = optionsPanel.getComponent(optionsPanel.getComponentCount() - 1);
        GridBagLayout gbl = (GridBagLayout)optionsPanel.getLayout();
        // GridBagLayout.getConstraints returns a copy, so the changed inset takes effect only once
        // setConstraints writes it back.
        GridBagConstraints gbc = gbl.getConstraints(comp);
        gbc.insets.bottom = 4;
        gbl.setConstraints(comp, gbc);
        // Re-lays out the options panel after the removal and the inset change.
        optionsPanel.validate();
    }
    catch (Exception e) {
    }
}

} /* End of "public class WorkspacePanelHandler" */
