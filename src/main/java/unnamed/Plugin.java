package unnamed;

import java.util.Hashtable;

/**
 * A module loaded by class name when the server names it: initialized once, then handed the
 * commands sent to it.
 */
public interface Plugin {

    /**
     * Called once, before any handleCommand.
     */
    boolean initialize(String channel, Context context, Host container, ChatMessage params, Hashtable options);

    void handleCommand(ChatMessage command);
}
