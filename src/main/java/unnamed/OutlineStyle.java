package unnamed;

import java.awt.Frame;

/**
 * Handles a panel's link actions before the default dispatch; true means handled.
 */
public interface OutlineStyle {

    /**
     * False leaves the action to the default dispatch.
     */
    boolean handle(AppContext context, OwnerFrame owner, Frame frame, CodeViewPanel panel, String action,
            boolean flag, boolean firstFlag, boolean secondFlag, boolean thirdFlag);
}
