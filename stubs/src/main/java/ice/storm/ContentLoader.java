/*
 * Stand-in for the HTML browser component (a plain renderer over Swing's JEditorPane): loads the
 * content of a URL, or of a given stream, as text.
 */
package ice.storm;

import ice.net.HttpURLConnection;
import ice.net.URLNotFoundException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * One load: from a stream with a known content type, or from a URL. The failure, if any, is
 * kept for getException.
 */
public class ContentLoader {
    private String location;
    private URL url;
    private InputStream in;
    private String contentType;
    private String text;
    private Exception exception;

    /**
     * Creates a loader of the stream (or of the URL when the stream is null) with the content
     * type (null to take the server's).
     */
    public ContentLoader(URL url, InputStream in, String contentType) {
        this.url = url;
        this.in = in;
        this.contentType = contentType;
    }

    /** Creates a loader of a URL given as text. */
    ContentLoader(String location) {
        this.location = location;
    }

    /**
     * Returns why the load failed, or null.
     */
    public Exception getException() {
        return exception;
    }

    URL getURL() {
        return url;
    }

    String getContentType() {
        return contentType;
    }

    String getText() {
        return text;
    }

    /** Reads the content; a failure is kept as the exception. */
    void load() {
        try {
            if (url == null && location != null) {
                try {
                    url = new URL(location);
                } catch (MalformedURLException e) {
                    throw new URLNotFoundException(location);
                }
            }
            if (in == null) {
                URLConnection c = HttpURLConnection.open(url);
                in = c.getInputStream();
                if (contentType == null) {
                    contentType = c.getContentType();
                }
                if (contentType == null || contentType.startsWith("content/unknown")) {
                    contentType = URLConnection.guessContentTypeFromName(url.getPath());
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream stream = in) {
                stream.transferTo(out);
            }
            text = out.toString(charset());
        } catch (Exception e) {
            exception = e;
        }
    }

    /** The charset named by the content type, else UTF-8. */
    private Charset charset() {
        int i = contentType == null ? -1 : contentType.toLowerCase().indexOf("charset=");
        if (i >= 0) {
            try {
                return Charset.forName(contentType.substring(i + 8).replace("\"", "").trim());
            } catch (Exception e) {
            }
        }
        return StandardCharsets.UTF_8;
    }
}
