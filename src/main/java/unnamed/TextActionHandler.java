package unnamed;

import java.awt.event.ActionListener;

/**
 * A text action listener that handles selected text itself, so the panel does not pass it on.
 */
public interface TextActionHandler extends ActionListener {
}
