/*
 * Stand-in for the runtime library's Swing widgets: a panel to pick a message (a command with
 * "{n}" parameters), edit its text, pick destinations and send it.
 */
package candle.kjr.swing;

import candle.kjr.model.Named;
import candle.kjr.model.ParameterizedMessage;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Message chooser, message text, destination list and send button. The send button tells the
 * action listeners; choosing a message tells the message listeners, whose answer is shown.
 */
public class MessageSenderPanel extends JPanel {
    private final JLabel headerLabel = new JLabel();
    private final JLabel messageLabel = new JLabel();
    private final JLabel textLabel = new JLabel();
    private final JComboBox messageBox = new JComboBox();
    private final JTextArea messageText = new JTextArea(4, 30);
    private final JList destinations = new JList();
    private final JPanel buttonPanel = new JPanel(new BorderLayout());
    private final Vector messageListeners = new Vector();
    private final Vector actionListeners = new Vector();
    private final ActionListener sendListener = e -> fireSend();
    private JButton sendButton;
    private Vector messages = new Vector();
    private boolean loading;

    /**
     * Creates an empty panel with a "Send" button.
     */
    public MessageSenderPanel() {
        super(new GridBagLayout());
        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        headerLabel.setFont(headerLabel.getFont().deriveFont(Font.BOLD));
        messageBox.setEditable(true);
        messageBox.addActionListener(e -> chosen());
        messageText.setLineWrap(true);
        destinations.setCellRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                Object shown = value instanceof Named ? ((Named) value).getName() : value;
                return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
            }
        });
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 2;
        add(headerLabel, c);
        c.gridwidth = 1;
        c.gridy = 1;
        add(messageLabel, c);
        c.gridx = 1;
        c.weightx = 1;
        add(messageBox, c);
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 0;
        add(textLabel, c);
        c.gridx = 1;
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        add(new JScrollPane(messageText), c);
        c.gridx = 0;
        c.gridy = 3;
        c.weightx = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(new JLabel("Destinations"), c);
        c.gridx = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.BOTH;
        add(new JScrollPane(destinations), c);
        c.gridy = 4;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        add(buttonPanel, c);
        setSendButton(new JButton("Send"));
    }

    /**
     * Sets the header, the two labels, the messages and the destinations.
     */
    public void initialize(String header, String messageTitle, String textTitle, Vector messages, Vector targets) {
        headerLabel.setText(header);
        messageLabel.setText(messageTitle);
        textLabel.setText(textTitle);
        setMessages(messages);
        setTargets(targets);
    }

    /**
     * Replaces the send button.
     */
    public void setSendButton(JButton button) {
        if (sendButton != null) {
            sendButton.removeActionListener(sendListener);
            buttonPanel.remove(sendButton);
        }
        sendButton = button;
        sendButton.addActionListener(sendListener);
        buttonPanel.add(sendButton, BorderLayout.CENTER);
        revalidate();
    }

    /**
     * Lists the messages (ParameterizedMessage) by name, without telling the listeners.
     */
    public void setMessages(Vector messages) {
        this.messages = messages;
        loading = true;
        messageBox.removeAllItems();
        for (int i = 0; i < messages.size(); i++) {
            messageBox.addItem(((ParameterizedMessage) messages.elementAt(i)).getName());
        }
        loading = false;
    }

    /**
     * Sets the tool tip of the message chooser.
     */
    public void setMessageTip(String tip) {
        messageBox.setToolTipText(tip);
    }

    /**
     * Lists the destinations; Named ones show their names.
     */
    public void setTargets(Vector targets) {
        destinations.setListData(new Vector(targets));
    }

    /**
     * Returns the message text as edited by the user.
     */
    public String getMessage() {
        return messageText.getText();
    }

    /**
     * Returns the destinations the user selected.
     */
    public Object[] getSelectedDestinations() {
        return destinations.getSelectedValuesList().toArray();
    }

    /** Adds a listener told when a message is chosen. */
    public void addMessageListener(MessageListener l) {
        messageListeners.addElement(l);
    }

    /** Removes a message listener. */
    public void removeMessageListener(MessageListener l) {
        messageListeners.removeElement(l);
    }

    /** Adds a listener told when the send button is pressed. */
    public void addActionListener(ActionListener l) {
        actionListeners.addElement(l);
    }

    /** Removes a send listener. */
    public void removeActionListener(ActionListener l) {
        actionListeners.removeElement(l);
    }

    /**
     * Enables or disables the panel and all its controls.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        messageBox.setEnabled(enabled);
        messageText.setEnabled(enabled);
        destinations.setEnabled(enabled);
        sendButton.setEnabled(enabled);
    }

    /**
     * Drops the listeners and the messages.
     */
    public void cleanup() {
        sendButton.removeActionListener(sendListener);
        messageListeners.removeAllElements();
        actionListeners.removeAllElements();
        messages = new Vector();
    }

    /** A listed message was selected or a text typed: tells the listeners and shows the text. */
    private void chosen() {
        if (loading) {
            return;
        }
        int index = messageBox.getSelectedIndex();
        ParameterizedMessage message = null;
        if (index >= 0 && index < messages.size()) {
            message = (ParameterizedMessage) messages.elementAt(index);
        } else if (messageBox.getSelectedItem() != null && messageBox.getSelectedItem().toString().trim().length() > 0) {
            message = new DefaultParameterizedMessage(messageBox.getSelectedItem().toString().trim());
        }
        if (message == null) {
            return;
        }
        Object[] copy = messageListeners.toArray();
        for (int i = 0; i < copy.length; i++) {
            message = ((MessageListener) copy[i]).messageChosen(message);
        }
        messageText.setText(format(message));
    }

    /** Replaces each "{n}" of the pattern with the value of parameter n (a Pair of symbol and value). */
    private static String format(ParameterizedMessage message) {
        String text = message.getPattern();
        Array parms = message.getParameters();
        for (int i = 0; parms != null && i < parms.size(); i++) {
            Object value = ((Pair) parms.at(i)).second;
            text = text.replace("{" + i + "}", value != null ? value.toString() : "");
        }
        return text;
    }

    private void fireSend() {
        ActionEvent evt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "send");
        Object[] copy = actionListeners.toArray();
        for (int i = 0; i < copy.length; i++) {
            ((ActionListener) copy[i]).actionPerformed(evt);
        }
    }
}
