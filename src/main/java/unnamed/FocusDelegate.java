package unnamed;

/**
 * A component that shows a board and may decline its focus for a panel.
 */
public interface FocusDelegate {

    /**
     * Answers whether this component keeps the focus for the given panel.
     */
    boolean ownsFocus(CodeViewPanel panel);
}
