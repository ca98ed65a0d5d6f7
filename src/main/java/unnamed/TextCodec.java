package unnamed;

/**
 * Turns markup values into plain text: a backslash escapes the character after it.
 */
public class TextCodec {

    /** Drops each escaping backslash and keeps the character it escapes ("a\;b" gives "a;b", "a\\b" gives "a\b"). */
    public static String unescape(String input) {
        if (input == null || input.indexOf('\\') < 0)
            return input;
        StringBuffer out = new StringBuffer(input.length());
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c == '\\' && i + 1 < input.length())
                c = input.charAt(++i);
            out.append(c);
        }
        return out.toString();
    }

    /** The plain text of a markup value, as the panel's commands, ids and targets use it. */
    public static String encode(String input) {
        return unescape(input);
    }
}
