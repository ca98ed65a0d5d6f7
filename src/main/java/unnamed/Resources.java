package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The program's text resource, read once from the class path; null when it is not there.
 */
public class Resources {
    /** name of the resource */
    static final String NAME = StringLookup.get(32060);

    private static String text;
    private static boolean read;

    public static synchronized String read() {
        if (!read) {
            read = true;
            InputStream in = Resources.class.getResourceAsStream(NAME);
            if (in != null) {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0;)
                        out.write(buf, 0, n);
                    in.close();
                    text = out.toString("UTF-8");
                } catch (IOException e) {
                    AppContext.reportError(e);
                }
            }
        }
        return text;
    }
}
