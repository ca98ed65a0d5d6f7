package unnamed;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.util.Hashtable;

/**
 * An action that the panel's markup embeds: when the panel next paints, it runs its command
 * through the panel's link route (as a click on a link would), after the paint, and then leaves
 * the panel.
 */
public class LinkAction extends EmbeddedItem {
    /** option key of the command */
    static final String COMMAND = "command";

    protected final String command;

    public LinkAction(AppContext context, Hashtable options) {
        this.command = (String) options.get(COMMAND);
        // The command doubles as the item's id.
        this.id = command;
    }

    protected boolean paintItem(Graphics g, int x, int y, int width, int height, Component board, Hashtable state) {
        if (command != null && board instanceof CodeViewPanel.Board) {
            final CodeViewPanel panel = ((CodeViewPanel.Board) board).getPanel();
            // Deferred with invokeLater so that the command runs after the current paint, not
            // inside it.
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    panel.showStatus(command);
                }
            });
        }
        // Always reports finished, so the action is scheduled from a single paint.
        return true;
    }
}
