package candle.fw.pres.adapters;

import ice.storm.StormBase;
import ice.storm.StormPrinter;
import ice.storm.Viewport;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JComponent;

/**
 * Prints the page shown in a viewport of the web view, page by page, through the printer's
 * dialog: as a print job of the view's frame, or through the system's printer job.
 */
public class BrowserPrint {

    /**
     * Prints the viewport as a print job of the frame: the frame's print dialog chooses the
     * printer, and each page is laid out at the job's page size.
     *
     * @param frame the frame of the web view
     * @param browser the browser
     * @param viewportId the id of the viewport printed
     */
    public BrowserPrint(Frame frame, StormBase browser, String viewportId) {
        StormPrinter printer = createPrinter(browser, viewportId);
        if (printer == null)
            return;
        PrintJob job = Toolkit.getDefaultToolkit().getPrintJob(frame, frame == null ? "" : frame.getTitle(), null);
        if (job == null)
            return;
        Dimension d = job.getPageDimension();
        printer.setPageSize(d.width, d.height);
        while (printer.layoutNextPage()) {
            Graphics g = job.getGraphics();
            printer.paint(g);
            g.dispose();
        }
        job.end();
    }

    /**
     * Prints the viewport through the system's printer job, after its print dialog.
     *
     * @param browser the browser
     * @param viewportId the id of the viewport printed
     */
    public static void browserPrint(StormBase browser, String viewportId) {
        final StormPrinter printer = createPrinter(browser, viewportId);
        if (printer == null)
            return;
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(new Printable() {
            private int laidOut = -1;

            public int print(Graphics g, PageFormat format, int page) {
                if (laidOut < 0) {
                    printer.setPageSize((int) format.getImageableWidth(), (int) format.getImageableHeight());
                }
                while (laidOut < page) {
                    if (!printer.layoutNextPage())
                        return NO_SUCH_PAGE;
                    laidOut++;
                }
                Graphics2D g2 = (Graphics2D) g;
                g2.translate(format.getImageableX(), format.getImageableY());
                printer.paint(g2);
                return PAGE_EXISTS;
            }
        });
        try {
            if (job.printDialog())
                job.print();
        }
        catch (PrinterException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns a component of the size that paints the printer's current page.
     *
     * @param stPrint the printer, with its page laid out
     * @param width the width
     * @param height the height
     * @return the component
     */
    public static Component getPrintComponent(final StormPrinter stPrint, int width, int height) {
        JComponent c = new JComponent() {
            public void paint(Graphics g) {
                stPrint.paint(g);
            }
        };
        c.setSize(width, height);
        return c;
    }

    /** Returns a printer of the viewport's content, or null when it has none. */
    private static StormPrinter createPrinter(StormBase browser, String viewportId) {
        Viewport view = browser.findViewportByName(viewportId);
        return (view == null || view.getPilot() == null) ? null : view.getPilot().createPrinter();
    }
}
