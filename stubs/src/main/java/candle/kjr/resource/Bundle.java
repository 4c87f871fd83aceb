/*
 * Stand-in for the maker's resource bundle library (candle.kjr.resource): strings, images and
 * panel definitions kept as class-path resources.
 */
package candle.kjr.resource;

import candle.kjr.panel.CPanel;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

/**
 * A bundle over the class-path folder resourceBase: its strings in "name.properties", its
 * images in "images/KEY.png", its panel definitions in "panels/ID.properties". A missing
 * string is "", and an image without a file is served by the placeholder image "PLACEHOLDER"
 * (a plain framed square, so that a button whose art is missing can still be seen).
 */
public class Bundle {
    /** The image every missing image falls back to. */
    private static final String PLACEHOLDER = "PLACEHOLDER";

    private final String id;
    private final String resourceBase;
    private final Properties strings;
    private final Map<String, Image> images = new HashMap<>();

    /** Loads resourceBase/name.properties and registers the bundle under id. */
    public Bundle(String id, String resourceBase, String name) {
        this.id = id;
        this.resourceBase = resourceBase;
        strings = load(resourceBase + "/" + name + ".properties");
        BundleManager.add(this);
    }

    /** Returns the id this bundle is registered under. */
    String getId() {
        return id;
    }

    /** Returns the class-path folder of this bundle's files. */
    public String getResourceBase() {
        return resourceBase;
    }

    /** Returns the string of key, or "" when the bundle has none. */
    public String getString(String key) {
        String s = findString(key);
        return s == null ? "" : s;
    }

    /** Returns the string of key with args filled in by MessageFormat. */
    public String getString(String key, Object... args) {
        return MessageFormat.format(getString(key), args);
    }

    /** Returns the mnemonic key code of key: the first letter of its string, or 0. */
    public int getMnemonic(String key) {
        String s = getString(key);
        return s.isEmpty() ? 0 : Character.toUpperCase(s.charAt(0));
    }

    /** Returns the string of key, or null when the bundle has none. */
    String findString(String key) {
        return key == null ? null : strings.getProperty(key);
    }

    /** Returns the image of key, or the placeholder when it has no file. */
    public Image getImage(String key) {
        Image image = findImage(key);
        return image != null ? image : findImage(PLACEHOLDER);
    }

    /** Returns the image of key, or null when it has no file. */
    synchronized Image findImage(String key) {
        if (key == null) {
            return null;
        }
        if (!images.containsKey(key)) {
            URL url = resource("/images/" + key + ".png");
            try {
                images.put(key, url == null ? null : ImageIO.read(url));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return images.get(key);
    }

    /**
     * Builds the panel defined in panels/ID.properties, or returns null when there is none. flag
     * is handed on to the handler's component producers.
     */
    public CPanel getPanel(String panelId, boolean flag) {
        if (resource("/panels/" + panelId + ".properties") == null) {
            return null;
        }
        return new CPanel(this, load(resourceBase + "/panels/" + panelId + ".properties"), flag);
    }

    private URL resource(String path) {
        return Bundle.class.getClassLoader().getResource(resourceBase + path);
    }

    private static Properties load(String path) {
        Properties props = new Properties();
        InputStream in = Bundle.class.getClassLoader().getResourceAsStream(path);
        if (in != null) {
            try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                props.load(reader);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return props;
    }
}
