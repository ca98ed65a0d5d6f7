package unnamed;

/**
 * Turns markup values into plain text: a backslash escapes the character after it.
 */
public class TextCodec {

    /** Drops each escaping backslash and keeps the character it escapes ("a\;b" gives "a;b", "a\\b" gives "a\b"); a trailing lone backslash is dropped; null gives null. */
    public static String unescape(String input) {
        // The null check comes first, so StringUtil never receives null.
        return input == null ? null : StringUtil.unescape(input);
    }

    /** The plain text of a markup value, as the panel's commands, ids and targets use it. */
    public static String encode(String input) {
        // Encoding is unescaping only; there is no reverse step.
        return unescape(input);
    }
}
