package unnamed;

import java.util.Hashtable;

/**
 * The markup's toggle action: runs its command once, like LinkAction.
 */
public class ToggleAction extends LinkAction {

    public ToggleAction(AppContext context, Hashtable options) {
        // The options go to LinkAction unchanged; the toggle keeps no state of its own.
        super(context, options);
    }
}
