/*
 * Stand-in for the runtime library's Swing widgets: the entry assist dialog, a modal list of
 * choices from which the user picks a value to insert into a text field.
 */
package candle.kjr.swing;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

/**
 * Modal dialog listing choices; the chosen one is read with getSelection.
 */
public class EntryAssistDialog extends JDialog {

    /**
     * Supplies the choices for a text component and formats the chosen one for insertion.
     */
    public interface DataHandler {
        /** Returns the choices offered for the component. */
        Vector getChoices(JTextComponent component);

        /** Returns the text inserted for a chosen value. */
        String formatValue(Object value);
    }

    private final JList list;
    private Object selection;

    /**
     * Creates the dialog over the owner window, titled with the tip, listing the choices.
     */
    public EntryAssistDialog(Window owner, String title, Vector choices) {
        super(owner, title, ModalityType.APPLICATION_MODAL);
        list = new JList(choices);
        if (!choices.isEmpty()) {
            list.setSelectedIndex(0);
        }
        JButton ok = new JButton(new AbstractAction("OK") {
            public void actionPerformed(ActionEvent e) {
                choose();
            }
        });
        JButton cancel = new JButton(new AbstractAction("Cancel") {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        list.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    choose();
                }
            }
        });
        getRootPane().setDefaultButton(ok);
        getRootPane().registerKeyboardAction(e -> dispose(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setSize(300, 300);
        setLocationRelativeTo(owner);
    }

    private void choose() {
        selection = list.getSelectedValue();
        dispose();
    }

    /**
     * Returns the chosen value, or null when the dialog was cancelled.
     */
    public Object getSelection() {
        return selection;
    }
}
