/*
 * Stand-in for the runtime library's Swing widgets: attaches entry assist to a text component.
 * Ctrl+Space (or a double click) opens an EntryAssistDialog with the handler's choices and
 * inserts the formatted choice at the caret.
 */
package candle.kjr.swing;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Entry assist on a text component. Its tip shows as the component's tool tip until assist
 * has been used once for that tip.
 */
public class AssistedTextComponent {
    /** Tips whose assist the user has already used. */
    private static final Set usedTips = new HashSet();

    private final String tip;
    private final JTextComponent text;
    private final EntryAssistDialog.DataHandler handler;

    /**
     * Attaches assist with the given tip and choice handler to the text component.
     */
    public AssistedTextComponent(String tip, JTextComponent text, EntryAssistDialog.DataHandler handler) {
        this.tip = tip;
        this.text = text;
        this.handler = handler;
        text.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, KeyEvent.CTRL_DOWN_MASK), "entryAssist");
        text.getActionMap().put("entryAssist", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                assist();
            }
        });
        text.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    assist();
                }
            }
        });
        updateTip();
    }

    /**
     * Forgets which tips were used, so every assisted component shows its tip again.
     */
    public void clearAllTips() {
        usedTips.clear();
        updateTip();
    }

    private void updateTip() {
        text.setToolTipText(usedTips.contains(tip) ? null : tip);
    }

    /** Opens the choice dialog and inserts the formatted choice. */
    private void assist() {
        Vector choices = handler.getChoices(text);
        if (choices == null || choices.isEmpty()) {
            return;
        }
        EntryAssistDialog dialog = new EntryAssistDialog(SwingUtilities.getWindowAncestor(text), tip, choices);
        dialog.setVisible(true);
        Object chosen = dialog.getSelection();
        if (chosen != null) {
            text.replaceSelection(handler.formatValue(chosen));
            usedTips.add(tip);
            updateTip();
        }
        text.requestFocus();
    }
}
