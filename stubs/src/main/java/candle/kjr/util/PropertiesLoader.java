/*
 * Stand-in for the runtime library's properties loader: reads a properties file from the
 * class path.
 */
package candle.kjr.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Loads properties files from the class path.
 */
public class PropertiesLoader {

    /**
     * Reads the properties file path/file from the class path.
     *
     * @param path the folder, with '/' separators
     * @param file the file name
     * @return its properties; empty when the file is missing or unreadable
     */
    public Properties getProperties(String path, String file) {
        Properties props = new Properties();
        InputStream in = PropertiesLoader.class.getClassLoader().getResourceAsStream(path + "/" + file);
        if (in != null) {
            try {
                try {
                    props.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                props.clear();
            }
        }
        return props;
    }
}
