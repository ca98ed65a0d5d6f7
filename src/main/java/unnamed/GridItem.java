package unnamed;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

/**
 * A text field entry of a board (textFieldMarker). The board paints it in its cell and forwards key and
 * mouse events to it; Enter fires an action whose target is the field's command plus its text.
 * Its options use the keys of the board's buttons (width, height, label, maximum length).
 */
public class GridItem extends Component {
    private final String command;
    private final CodeViewPanel.Board board;
    private final Color color;
    private final int maxLength;
    private final Font font;
    /**
     * caret is an insertion index from 0 to text.length().
     */
    private StringBuffer text = new StringBuffer();
    private int caret;
    private ActionListener actionListener;

    public GridItem(int id, String command, int fontSize, CodeViewPanel.Board board, Hashtable attributes, Color color) {
        this.command = command;
        this.board = board;
        this.color = color;
        // A font size of 0 or less falls back to 12.
        this.font = new Font(StringLookup.get(18005), Font.PLAIN, fontSize > 0 ? fontSize : 12);
        // Without a maximum length option the field has no limit.
        this.maxLength = RowSpec.intOf(attributes.get(StringLookup.get(30056)), Integer.MAX_VALUE);
        // The label option is the starting text, and the caret starts after it.
        String label = (String) attributes.get(StringLookup.get(30094));
        if (label != null) {
            text.append(label);
            caret = text.length();
        }
        setFont(font);
        // The default is 150 wide and the font size plus 8 high, for example 20 for a 12-point
        // font.
        setSize(RowSpec.intOf(attributes.get(StringLookup.get(6854)), 150),
                RowSpec.intOf(attributes.get(StringLookup.get(29720)), font.getSize() + 8));
    }

    /** The caret's blink phase, shared by all fields: on and off every 500 ms. */
    public static boolean cursorVisible() {
        // For example, at 1250 ms 1250 / 500 = 2, which is even, so the caret shows.
        return System.currentTimeMillis() / 500 % 2 == 0;
    }

    public String getText() {
        return text.toString();
    }

    /** The command to run for this field: its command followed by the text; null without a command. */
    public String getTarget() {
        // For example, command "find " and text "abc" give "find abc". An empty command also gives
        // null.
        return command == null || command.length() == 0 ? null : command + text;
    }

    public void addActionListener(ActionListener listener) {
        actionListener = AWTEventMulticaster.add(actionListener, listener);
    }

    public void dispose() {
        actionListener = null;
    }

    /** Paints the field at the origin of g, in g's font when it has one. */
    public void render(Graphics g, boolean focused) {
        int w = getSize().width, h = getSize().height;
        if (g.getFont() == null)
            g.setFont(font);
        FontMetrics metrics = g.getFontMetrics();
        g.setColor(Color.white);
        // Fills and outlines w-1 by h-1 so that the border's right and bottom edges stay inside
        // the field.
        g.fillRect(0, 0, w - 1, h - 1);
        g.setColor(focused ? Color.black : Color.gray);
        g.drawRect(0, 0, w - 1, h - 1);
        // Centres the text vertically. For example, h 20, ascent 11 and descent 3 give a baseline
        // of 14.
        int baseline = (h + metrics.getAscent() - metrics.getDescent()) / 2;
        g.setColor(color == null ? Color.black : color);
        String s = text.toString();
        g.drawString(s, 3, baseline);
        if (focused && cursorVisible()) {
            // The caret's x is the 3-pixel inset plus the width of the text before the caret.
            int x = 3 + metrics.stringWidth(s.substring(0, caret));
            g.drawLine(x, 2, x, h - 4);
        }
    }

    public void repaint() {
        // The board paints the field, so a repaint is asked of the board.
        board.repaint();
    }

    public void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
        case KeyEvent.VK_LEFT:
            caret = Math.max(0, caret - 1);
            break;
        case KeyEvent.VK_RIGHT:
            caret = Math.min(text.length(), caret + 1);
            break;
        case KeyEvent.VK_HOME:
            caret = 0;
            break;
        case KeyEvent.VK_END:
            caret = text.length();
            break;
        case KeyEvent.VK_BACK_SPACE:
            // Removes the character before the caret and moves the caret back onto its place.
            if (caret > 0)
                text.deleteCharAt(--caret);
            break;
        case KeyEvent.VK_DELETE:
            if (caret < text.length())
                text.deleteCharAt(caret);
            break;
        case KeyEvent.VK_ENTER:
            if (actionListener != null)
                actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getText()));
            break;
        default:
            // Other keys change nothing and skip the repaint.
            return;
        }
        repaint();
    }

    public void keyTyped(KeyEvent e) {
        char c = e.getKeyChar();
        // Only printable characters are inserted: control characters below space, DEL and
        // undefined characters are skipped. Nothing is inserted once maxLength is reached.
        if (c >= ' ' && c != KeyEvent.VK_DELETE && c != KeyEvent.CHAR_UNDEFINED && text.length() < maxLength) {
            text.insert(caret++, c);
            repaint();
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    /** A press puts the caret at the character nearest to the pointer (x from the field's left). */
    public void processMouseEvent(MouseEvent e) {
        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            FontMetrics metrics = getFontMetrics(font);
            // 3 is the left inset that render draws the text at.
            int x = e.getX() - 3;
            caret = text.length();
            for (int i = 0; i < text.length(); i++) {
                // The caret goes before the first character whose middle lies right of the
                // pointer. When the pointer is past every middle, the caret stays at the end.
                if (metrics.stringWidth(text.substring(0, i + 1)) - metrics.charWidth(text.charAt(i)) / 2 > x) {
                    caret = i;
                    break;
                }
            }
        }
        super.processMouseEvent(e);
    }

    public void processMouseMotionEvent(MouseEvent e) {
        super.processMouseMotionEvent(e);
    }
}
