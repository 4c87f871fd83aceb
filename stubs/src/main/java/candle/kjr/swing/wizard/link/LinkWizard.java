/*
 * Stand-in for the runtime library's link wizard: a plain wizard dialog (name and description
 * page, summary page, Back/Next/Finish/Cancel) opened for a workplace and a link source. It lets
 * the code that opens it run; it defines no link.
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
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Modeless wizard dialog over the parent's window.
 */
public class LinkWizard extends JDialog {
    private final CardLayout cards = new CardLayout();
    private final JPanel pages = new JPanel(cards);
    private final JTextField name = new JTextField(20);
    private final JTextField description = new JTextField(20);
    private final JLabel summary = new JLabel();
    private final JButton back = new JButton("< Back");
    private final JButton next = new JButton("Next >");
    private final JButton finish = new JButton("Finish");

    /**
     * Creates the wizard over the parent for the workplace and link source; link and applet may
     * be null.
     */
    public LinkWizard(Container parent, WorkplacePeer workplace, LinkSourcePeer source, Object link, Applet applet) {
        super(SwingUtilities.getWindowAncestor(parent), "Link Wizard");
        JPanel first = new JPanel(new GridLayout(0, 1, 2, 2));
        first.add(new JLabel("Name"));
        first.add(name);
        first.add(new JLabel("Description"));
        first.add(description);
        pages.add(first, "name");
        pages.add(summary, "summary");
        JButton cancel = new JButton("Cancel");
        back.addActionListener(e -> showPage(false));
        next.addActionListener(e -> showPage(true));
        finish.addActionListener(e -> dispose());
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(back);
        buttons.add(next);
        buttons.add(finish);
        buttons.add(cancel);
        getContentPane().add(pages, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        showPage(false);
        pack();
        setLocationRelativeTo(parent);
    }

    /** Shows the summary page (true) or the first page. */
    private void showPage(boolean last) {
        summary.setText("<html>Link: " + name.getText() + "<br>" + description.getText() + "</html>");
        cards.show(pages, last ? "summary" : "name");
        back.setEnabled(last);
        next.setEnabled(!last);
        finish.setEnabled(last);
    }
}
