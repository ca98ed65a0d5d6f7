package unnamed;

import java.util.Hashtable;

/**
 * The markup's choice action: runs its command once, like LinkAction.
 */
public class ChoiceAction extends LinkAction {

    /**
     * Adds no behaviour of its own to LinkAction.
     */
    public ChoiceAction(AppContext context, Hashtable options) {
        super(context, options);
    }
}
