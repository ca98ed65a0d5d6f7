/*
 * Registers a copy-only drop target on a panel's board; a drop that carries plain text is handed
 * to the panel's showText, and any other drop is rejected.
 */
package unnamed;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;

/**
 * Drag and drop hook of a panel: text dropped on its board is shown in the panel.
 */
public class DragSupport {

    public static void install(CodeViewPanel.Board board, final CodeViewPanel panel) {
        new DropTarget(board, DnDConstants.ACTION_COPY, new DropTargetAdapter() {
            public void drop(DropTargetDropEvent event) {
                if (!event.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                    event.rejectDrop();
                    return;
                }
                // The drop must be accepted before its data is read; if reading or showing fails,
                // the drop is still ended, but reported as failed.
                event.acceptDrop(DnDConstants.ACTION_COPY);
                try {
                    panel.showText((String) event.getTransferable().getTransferData(DataFlavor.stringFlavor));
                    event.dropComplete(true);
                } catch (Exception e) {
                    event.dropComplete(false);
                }
            }
        });
    }
}
