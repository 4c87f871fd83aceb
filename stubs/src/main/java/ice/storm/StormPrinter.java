/*
 * Stand-in for the HTML browser component (a plain renderer over Swing's JEditorPane): prints
 * rendered content page by page. setPageSize lays the content out at the page width,
 * layoutNextPage moves to the next page and paint draws the current one.
 */
package ice.storm;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JEditorPane;

/**
 * Splits the content of a view into pages of a given size.
 */
public class StormPrinter {
    private final JEditorPane pane = new JEditorPane();
    private int width;
    private int height;
    private int total;
    private int page = -1;

    /**
     * Creates a printer of the view's document.
     */
    public StormPrinter(JEditorPane view) {
        pane.setEditorKit(view.getEditorKit());
        pane.setDocument(view.getDocument());
        pane.setEditable(false);
    }

    /**
     * Lays the content out at the page width; the next layoutNextPage gives the first page.
     */
    public void setPageSize(int width, int height) {
        this.width = width;
        this.height = height;
        pane.setSize(width, Short.MAX_VALUE);
        total = pane.getPreferredSize().height;
        pane.setSize(width, total);
        page = -1;
    }

    /**
     * Moves to the next page; returns false when there is none.
     */
    public boolean layoutNextPage() {
        if (page >= 0 && (height <= 0 || (page + 1) * height >= total)) {
            return false;
        }
        page++;
        return true;
    }

    /**
     * Draws the current page at the origin of g.
     */
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.clipRect(0, 0, width, height);
        g2.translate(0, -page * height);
        pane.print(g2);
        g2.dispose();
    }
}
