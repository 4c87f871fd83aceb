/*
 * Prompts for a script name and a timeout typed in seconds, and keeps them for the caller once
 * both pass validation. Pressing Enter in the name field and the dialog's OK both lead to
 * validateUserInputFields, which checks the timeout first and then the name. The name check asks
 * the TerminalScriptMgr whether that name already exists, and if so asks the user to confirm
 * replacing it. When both checks pass, the name and the timeout in milliseconds are stored and the
 * dialog ends. The caller then reads getScriptName, which is null after a cancel or a rejected
 * name, and getTimeout.
 */
package candle.fw.pres.dialogs;

import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResID;
import candle.fw.pres.StatusReporter;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.adapters.TerminalScriptMgr;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.TerminalBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;
import candle.kjr.util.Colors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class TerminalScriptPrompt extends DialogAdapter implements ActionListener,
        StatusReporter {

    private static final Bundle resBundle = TerminalBundle.getBundle();
    private static final Bundle kfwBundle = KfwBundle.getBundle();
    private static final Dimension WINDOW_SIZE = new Dimension(300, 200);
    private static final Font TextFont = new Font(kfwBundle.getString("font0001"), Font.PLAIN, 12);
    private static final Font BorderTitleFont = new Font(kfwBundle.getString("font0007"), Font.PLAIN, 12);
    /**
     * These limits are in milliseconds, while the field holds seconds multiplied by 1000, so
     * accepted input runs from 1 to 900 seconds.
     */
    private static final int MINIMUM_TIMEOUT = 1000; // 1 second
    private static final int MAXIMUM_TIMEOUT = 900000; // 15 minutes
    private static final int DEFAULT_TIMEOUT = 60000; // 1 minute
    static Unit unit = null;

    /*
     * other private vars
     */
    private JPanel clientPane;
    private JPanel scriptPane;
    private JLabel lblName;
    JTextField tfName;
    private JLabel lblTimeout;
    private JTextField tfTimeout;
    private TerminalScriptMgr adapter;
    private String scriptName;
    private int scriptTimeout;
    private int defaultTimeout;

    public TerminalScriptPrompt(Container cntr, TerminalScriptMgr tma, String title) {
        super(cntr, true, 3, true);
        Unit.Method mtd = null;
        adapter = tma;
        defaultTimeout = DEFAULT_TIMEOUT;

        setTitle(title);
        setResizable(true);

        // client pane setup
        clientPane = getClientPane();
        // part I "script"
        scriptPane = new JPanel(new GridLayout(2, 2, 10, 5));
        scriptPane.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), resBundle.getString("TRM303"),
                TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION, BorderTitleFont,
                Colors.borderTextForeground()));
        lblName = new JLabel(resBundle.getString("TRM304"));
        scriptPane.add(lblName);
        tfName = new JTextField();
        scriptPane.add(tfName);
        // Enter in the name field reaches actionPerformed, which calls editOK(null), so Enter
        // validates just as OK does.
        tfName.addActionListener(this); // ok button emulation
        lblTimeout = new JLabel(resBundle.getString("TRM307"));
        scriptPane.add(lblTimeout);
        // The field shows the default in seconds: 60000 / 1000 = 60.
        tfTimeout = new JTextField((new Integer(defaultTimeout / 1000)).toString());
        scriptPane.add(tfTimeout);
        clientPane.add(scriptPane, BorderLayout.CENTER);
        // Keeps the preferred height but narrows the preferred width to the minimum width, so pack
        // sizes the window to the narrowest layout.
        clientPane.setPreferredSize(new java.awt.Dimension(clientPane.getMinimumSize().width,
                clientPane.getPreferredSize().height));

        // pack
        getWindow().pack();

        setStatus(" ");

        // center on screen
        Toolkit tk = dialog.getToolkit();
        Dimension ss = tk.getScreenSize();
        // Centres the packed window, for example (1920 - 300) / 2 = 810 on a 1920-pixel-wide
        // screen.
        dialog.setLocation((ss.width - getWindow().getSize().width) / 2,
                (ss.height - getWindow().getSize().height) / 2);
        dialog.addWindowListener(new WindowAdapter() {

            public void windowOpened(WindowEvent we) {
            }
        });
    }
    /*
     *
     * BEGIN defines and implements PresComponent interface
     *
     */
    public void renderComponent() { // PresComponent
        Unit.Method mtd = null;
        // Focus goes to the name field before the base class renders, so the user can type the
        // name straight away.
        tfName.requestFocus();
        super.renderComponent();
    }

    public void refresh() { // PresComponent
        renderComponent();
    }

    /*
     *
     * END defines and implements PresComponent interface
     *
     */

    /*
     *
     * BEGIN defines and implements EditListener interface
     *
     */
    public void editOK(EditEvent evt) { // implements EditListener
        Unit.Method mtd = null;
        validateUserInputFields();
    }

    public void editCancel(EditEvent ee) { // implements EditListener
        Unit.Method mtd = null;
        // Clearing the name makes getScriptName return null, which tells the caller that no script
        // was chosen.
        scriptName = null;
        end();
    }

    public void cleanup() {
        Unit.Method mtd = null;
        setVisible(false);
        // The dialog is hidden before this block, and any exception raised while removing the
        // listener, dropping the adapter or closing is swallowed.
        try {
            tfName.removeActionListener(this);
            adapter = null;
            super.cleanup();
            close();
        } catch (Exception e) {
        } // to be super safe
    }

    /*
     *
     * END defines and implements EditListener interface
     *
     */

    public void actionPerformed(ActionEvent ae) {
        Unit.Method mtd = null;
        if (ae.getSource() == tfName) {
            editOK(null); // ok button emulation
        }
    }

    public void validateUserInputFields() {
        Unit.Method mtd = null;
        boolean valid = true;
        String name = tfName.getText();
        int timeout = 0;
        try {
            // Integer.decode also accepts hex ("0x1E" gives 30 seconds) and leading-zero octal
            // ("010" gives 8 seconds), and any text it cannot parse, including empty text, becomes
            // 0 and fails the range check.
            timeout = Integer.decode(tfTimeout.getText()).intValue() * 1000;
        } catch (NumberFormatException ex) {
            timeout = 0;
        }
        // An out-of-range timeout resets the field to the default 60, focuses it and skips the
        // name check, so only one error is reported at a time.
        if (timeout < MINIMUM_TIMEOUT || timeout > MAXIMUM_TIMEOUT) {
            valid = false;
            setStatus(resBundle.getString("TRM308"));
            UIFeedbackMgr.setForegroundBusy((Component) getComponent(), false, false, false);
            tfTimeout.setText((new Integer(defaultTimeout / 1000)).toString());
            tfTimeout.requestFocus();
        }
        // The name is checked only after a valid timeout, and a rejected name also clears any
        // earlier accepted name.
        if (valid && !validName(name)) {
            scriptName = null;
            valid = false;
            setStatus(resBundle.getString("TRM305"));
            UIFeedbackMgr.setForegroundBusy((Component) getComponent(), false, false, false);
            tfName.setText("");
            tfName.requestFocus();
            return;
        }
        // Both values are stored only together here, so getTimeout matches the name that was
        // accepted.
        if (valid) {
            scriptName = name;
            scriptTimeout = timeout;
            setStatus(" ");
            end();
        }
    }

    /**
     * An empty name is rejected, but whitespace-only text is not empty and passes. An existing
     * name passes only if the user answers Yes, while No or closing the confirmation rejects it.
     */
    private boolean validName(String name) {
        boolean valid = true;
        if (name.equals("")) {
            valid = false;
        } else {
            // an existing script may only be replaced after confirmation
            if (adapter.getScript(name) != null) {
                int dr = JOptionPane.showConfirmDialog(dialog,
                        resBundle.getString("TRM306"),
                        resBundle.getString("TRM415"), JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE, null);
                switch (dr) {
                    case JOptionPane.CLOSED_OPTION:
                    case JOptionPane.NO_OPTION:
                        valid = false;
                        break;
                    default:
                        break;
                }
            }
        }
        return valid;
    }

    public void reportStatus(ResID resid) {
    } // not implemented

    public void reportStatus(String msg) {
        setStatus(msg);
    }

    public void reportStatus(int msgID) {
    } // not implemented

    public JPanel getClientPane() {
        return super.getClientPane();
    }

    public String getScriptName() {
        return scriptName;
    }

    /**
     * The value is in milliseconds and stays 0 until a validation succeeds.
     */
    public int getTimeout() {
        return scriptTimeout;
    }

}
