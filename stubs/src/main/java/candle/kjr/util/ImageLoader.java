/*
 * Stand-in for the runtime library's image loader: makes an image from a file on the class
 * path. The image loads in the background, and observers are told as it arrives.
 */
package candle.kjr.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

/**
 * Loads images from the class path.
 */
public class ImageLoader {

    /**
     * Makes the image path/name from the class path.
     *
     * @param path the folder, with '/' separators
     * @param name the file name, or a background value "<type>:<file name>"
     * @return the image, or null when there is no such file
     */
    public Image getImage(String path, String name) {
        name = name.substring(name.indexOf(':') + 1);
        URL url = ImageLoader.class.getClassLoader().getResource(path + "/" + name);
        return (url != null) ? Toolkit.getDefaultToolkit().createImage(url) : null;
    }
}
