package unnamed;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The program's text resource, read once from the class path; null when it is not there.
 */
public class Resources {
    /** name of the resource */
    static final String NAME = "localized.txt";

    private static String text;
    private static boolean read;

    public static synchronized String read() {
        if (!read) {
            // Set before reading, so a missing or unreadable resource is tried only once and the
            // text stays null.
            read = true;
            InputStream in = Resources.class.getResourceAsStream(NAME);
            byte[] data = (in == null) ? null : StringUtil.readAll(in);
            if (data != null)
                text = new String(data, StandardCharsets.UTF_8);
        }
        return text;
    }
}
