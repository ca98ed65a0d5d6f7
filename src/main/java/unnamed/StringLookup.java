package unnamed;

/**
 * Stand-in for the missing string table: answers a token made from the id alone
 * ("#" and the id), the same for the same id every time, never the hidden text.
 */
public class StringLookup {

    public static String get(int id) {
        // E.g. id 42 gives "#42" and id -5 gives "#-5".
        return "#" + id;
    }
}
