package unnamed;

import java.util.Hashtable;

/**
 * Named objects (handlers, renderers) registered once and looked up by name.
 */
public class Registry {

    private static Hashtable entries = new Hashtable();

    public static void register(String name, Object entry) {
        // Registering a name again replaces the earlier entry; Hashtable refuses a null name or
        // entry.
        entries.put(name, entry);
    }

    /** Returns null for a name nothing was registered under. */
    public static Object lookup(String name) {
        return entries.get(name);
    }
}
