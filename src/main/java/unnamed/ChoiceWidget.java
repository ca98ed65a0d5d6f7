package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A choice entry of a board (widgetMarker): the items are the option values under the keys 0, 1,
 * 2, ... in that order. It shows the selected item; a click in mode 0 steps to the next item (with
 * shift, the previous one), in any other mode it opens a pop-up menu of the items.
 */
public class ChoiceWidget implements ActionListener {
    public Vector items = new Vector();
    public int selected;
    private final int mode;
    private final CodeViewPanel panel;
    private final FontMetrics metrics;
    private PopupMenu menu;

    private ChoiceWidget(int mode, CodeViewPanel panel, Font font) {
        this.mode = mode;
        this.panel = panel;
        this.metrics = CodeViewPanel.getCachedFontMetrics(font);
    }

    public static ChoiceWidget create(int mode, Hashtable options, CodeViewPanel panel, Font font) {
        ChoiceWidget choice = new ChoiceWidget(mode, panel, font);
        // Reading stops at the first missing key. With keys 0, 1 and 3, the list is two items, and
        // 3 is never read.
        for (int i = 0; options.get(String.valueOf(i)) != null; i++)
            choice.items.addElement(options.get(String.valueOf(i)));
        return choice;
    }

    public int getPreferredWidth() {
        int width = 0;
        for (int i = 0; i < items.size(); i++)
            width = Math.max(width, metrics.stringWidth((String) items.elementAt(i)));
        // The extra 18 pixels hold the text inset and the arrow, which starts 12 pixels from the
        // right edge and is 8 wide.
        return width + 18;
    }

    public int getPreferredHeight() {
        return metrics.getHeight() + 4;
    }

    /** Paints the choice with its bottom at y, in a line of height h. */
    public void paint(Graphics g, int x, int y, int h, Font font) {
        int w = getPreferredWidth();
        int ph = getPreferredHeight();
        // y is the bottom of the box, so the top lies one preferred height above it.
        int top = y - ph;
        g.setColor(Color.white);
        g.fillRect(x, top, w - 1, ph - 1);
        g.setColor(Color.gray);
        g.drawRect(x, top, w - 1, ph - 1);
        // the drop-down arrow
        int ax = x + w - 12, ay = top + ph / 2 - 2;
        g.fillPolygon(new int[] { ax, ax + 8, ax + 4 }, new int[] { ay, ay, ay + 4 }, 3);
        // selected is a public field and may point past the items; then no text is drawn.
        if (selected < items.size()) {
            g.setColor(Color.black);
            if (font != null)
                g.setFont(font);
            g.drawString((String) items.elementAt(selected), x + 3, y - 2 - metrics.getDescent());
        }
    }

    /** A click on the choice, whose cell starts at x and whose line ends at top (view coordinates). */
    public void click(int row, int x, int cellStart, int top, boolean clicked, boolean shiftDown, boolean controlDown,
            boolean altDown, CodeViewPanel panel) {
        // With no items there is nothing to step through (the modulo would divide by zero) and no
        // menu to show.
        if (items.size() == 0)
            return;
        if (mode == 0) {
            // Adding size - 1 steps back one without going negative. With 3 items, shift on item 0
            // gives (0 + 2) % 3 = 2.
            selected = (selected + (shiftDown ? items.size() - 1 : 1)) % items.size();
            panel.canvas.repaint();
            return;
        }
        // The previous menu is taken off the board before the new one goes on.
        if (menu != null)
            panel.canvas.remove(menu);
        menu = new PopupMenu();
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = new MenuItem((String) items.elementAt(i));
            // The item's index travels as its action command and is parsed back in
            // actionPerformed.
            item.setActionCommand(String.valueOf(i));
            item.addActionListener(this);
            menu.add(item);
        }
        panel.canvas.add(menu);
        menu.show(panel.canvas, cellStart, top);
    }

    /** A pick from the pop-up menu. */
    public void actionPerformed(ActionEvent e) {
        // Commands come only from the item indices set in click.
        selected = Integer.parseInt(e.getActionCommand());
        panel.canvas.repaint();
    }
}
