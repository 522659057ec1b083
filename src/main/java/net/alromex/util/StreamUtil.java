package net.alromex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Stream and file helpers.
 */
public class StreamUtil {
    /**
     * Adds the properties of a UTF-8 file to prop. A missing file throws FileNotFoundException.
     */
    public static void loadProperties(Properties prop, File f) throws IOException {
        try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            prop.load(r);
        }
    }
}
