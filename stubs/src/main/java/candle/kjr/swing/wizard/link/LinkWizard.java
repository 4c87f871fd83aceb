/*
 * Stand-in for the runtime library's link wizard: a plain wizard dialog (name, description and
 * target workspace page, summary page, Back/Next/Finish/Cancel) opened for a workplace and a link
 * source. Finish hands the link defined to the source.
 */
package candle.kjr.swing.wizard.link;

import candle.kjr.model.LinkSourcePeer;
import candle.kjr.model.WorkplacePeer;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Modal wizard dialog over the parent's window: showing it returns once the link is made or the
 * wizard cancelled, so that its caller finds the link there.
 */
public class LinkWizard extends JDialog {
    private final CardLayout cards = new CardLayout();
    private final JPanel pages = new JPanel(cards);
    private final JTextField name = new JTextField(20);
    private final JTextField description = new JTextField(20);
    private final JList target;
    private final JLabel summary = new JLabel();
    private final JButton back = new JButton("< Back");
    private final JButton next = new JButton("Next >");
    private final JButton finish = new JButton("Finish");

    /**
     * Creates the wizard over the parent for the workplace and link source; link and applet may
     * be null.
     */
    public LinkWizard(Container parent, WorkplacePeer workplace, LinkSourcePeer source, Object link, Applet applet) {
        super(SwingUtilities.getWindowAncestor(parent), "Link Wizard", ModalityType.APPLICATION_MODAL);
        target = new JList(workplace.getLinkTargets());
        target.setVisibleRowCount(5);
        JPanel fields = new JPanel(new GridLayout(0, 1, 2, 2));
        fields.add(new JLabel("Name"));
        fields.add(name);
        fields.add(new JLabel("Description"));
        fields.add(description);
        fields.add(new JLabel("Target workspace"));
        JPanel first = new JPanel(new BorderLayout());
        first.add(fields, BorderLayout.NORTH);
        first.add(new JScrollPane(target), BorderLayout.CENTER);
        pages.add(first, "name");
        pages.add(summary, "summary");
        JButton cancel = new JButton("Cancel");
        back.addActionListener(e -> showPage(false));
        next.addActionListener(e -> showPage(true));
        finish.addActionListener(e -> {
            source.addLink(name.getText().trim(), description.getText().trim(), (String) target.getSelectedValue());
            dispose();
        });
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(back);
        buttons.add(next);
        buttons.add(finish);
        buttons.add(cancel);
        getContentPane().add(pages, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        name.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { showPage(false); }
            public void removeUpdate(DocumentEvent e) { showPage(false); }
            public void changedUpdate(DocumentEvent e) { }
        });
        target.addListSelectionListener(e -> showPage(false));
        showPage(false);
        pack();
        setLocationRelativeTo(parent);
    }

    /** Shows the summary page (true) or the first page. */
    private void showPage(boolean last) {
        summary.setText("<html>Link: " + name.getText() + "<br>" + description.getText()
            + "<br>Target: " + target.getSelectedValue() + "</html>");
        cards.show(pages, last ? "summary" : "name");
        back.setEnabled(last);
        // a link needs a name and a target
        next.setEnabled(!last && name.getText().trim().length() > 0 && target.getSelectedValue() != null);
        finish.setEnabled(last);
    }
}
