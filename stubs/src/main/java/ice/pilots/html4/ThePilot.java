/*
 * Stand-in for the HTML browser component (a plain renderer over Swing's JEditorPane): the HTML
 * renderer, a read-only JEditorPane in a scroll pane whose clicked links load through the
 * browser.
 */
package ice.pilots.html4;

import ice.storm.Pilot;
import ice.storm.StormBase;
import ice.storm.StormPrinter;
import ice.storm.Viewport;

import java.awt.Component;
import java.io.StringReader;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Renders HTML, plain text and images of one viewport.
 */
public class ThePilot extends Pilot {
    private final JEditorPane editor = new JEditorPane();
    private final JScrollPane scroll = new JScrollPane(editor);
    private final StormBase base;
    private final Viewport viewport;
    private URL current;

    /**
     * Creates the renderer of the browser's viewport.
     */
    public ThePilot(StormBase base, Viewport viewport) {
        this.base = base;
        this.viewport = viewport;
        editor.setEditable(false);
        editor.addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                follow(e);
            }
        });
    }

    /**
     * Lays out and repaints the current content again, without loading it.
     */
    public void refresh() {
        editor.revalidate();
        editor.repaint();
    }

    /** Returns a printer of the current content. */
    public StormPrinter createPrinter() {
        return new StormPrinter(editor);
    }

    protected Component getComponent() {
        return scroll;
    }

    protected String render(URL url, String contentType, String text) {
        current = url;
        String type = contentType != null ? contentType.toLowerCase() : "text/html";
        String title = null;
        if (type.startsWith("image/")) {
            text = "<html><body><img src=\"" + url + "\"></body></html>";
            type = "text/html";
        }
        try {
            if (!type.startsWith("text/html")) {
                throw new IllegalArgumentException(type);
            }
            HTMLEditorKit kit = new HTMLEditorKit();
            HTMLDocument doc = (HTMLDocument) kit.createDefaultDocument();
            if (url != null) {
                doc.setBase(url);
            }
            doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
            kit.read(new StringReader(text), doc, 0);
            editor.setEditorKit(kit);
            editor.setDocument(doc);
            title = (String) doc.getProperty(Document.TitleProperty);
        } catch (Exception e) {
            editor.setContentType("text/plain");
            editor.setText(text);
        }
        editor.setCaretPosition(0);
        if (url != null && url.getRef() != null) {
            SwingUtilities.invokeLater(() -> editor.scrollToReference(url.getRef()));
        }
        return title != null ? title : url != null ? url.toString() : "";
    }

    /** Follows a clicked link: an anchor of this page scrolls, anything else loads. */
    private void follow(HyperlinkEvent e) {
        URL url = e.getURL();
        if (url != null && url.getRef() != null && current != null
                && url.toString().startsWith(current.toString().split("#")[0] + "#")) {
            editor.scrollToReference(url.getRef());
            return;
        }
        String target = null;
        Element source = e.getSourceElement();
        if (source != null && source.getAttributes().getAttribute(HTML.Tag.A) instanceof AttributeSet) {
            target = (String) ((AttributeSet) source.getAttributes().getAttribute(HTML.Tag.A))
                    .getAttribute(HTML.Attribute.TARGET);
        }
        base.renderContent(url != null ? url.toString() : e.getDescription(), target, viewport);
    }
}
