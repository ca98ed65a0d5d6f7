/*
 * Declares a window type that adds nothing to BaseAppWindow's inherited behavior.
 */
package base.fotomeet;

import unnamed.BaseAppWindow;

public class FotoMeet extends BaseAppWindow {
}
