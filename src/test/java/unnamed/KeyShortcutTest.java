/*
 * Checks KeyShortcut in two ways: that its code string turns into the two numbers held in
 * firstCode and secondCode, and that a ChatWindow holding the shortcut in its shortcuts vector
 * publishes it as a KEY_SHORTCUT event through its AppContext when a matching key press reaches
 * the window. The window must be made displayable with addNotify before presses are dispatched. It
 * is closed in a finally block, together with a second frame used for presses outside it.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class KeyShortcutTest {

    @Test
    void twoCharacterCodesDecodeToKeyCodeAndModifiers() {
        // Each call builds a shortcut with no window and checks both decoded numbers, with the
        // code as the failure message, so a change in decoding shows up as the failing code.
        assertCode("XX", 65, 0);
        assertCode("3X", 65, 3);
        assertCode("NB", 10, 2);
        // An empty code decodes to nothing, so both fields stay null rather than becoming zero.
        KeyShortcut none = new KeyShortcut(null, "L", "");
        assertNull(none.firstCode);
        assertNull(none.secondCode);
    }

    // A key press inside the window publishes the shortcut whose key code and shift/ctrl bits match
    // (other modifiers ignored), then lays out what its subscribers added to the content panel;
    // presses elsewhere or with other keys or bits publish nothing.
    @Test
    void aMatchingKeyPressInTheWindowPublishesTheShortcut() throws Exception {
        AppContext context = new AppContext("", 0);
        ChatWindow window = new ChatWindow(context, "keys");
        Frame elsewhere = new Frame();
        try {
            KeyShortcut shortcut = new KeyShortcut(window, "L", "0X");
            window.shortcuts.addElement(shortcut);
            List<ObjectSupplier> published = new ArrayList<>();
            Panel status = new Panel();
            // addNotify makes the window displayable so that it takes dispatched key events and
            // can lay out; the panel is sized after this so the later width check has 200 pixels
            // to stretch to.
            window.addNotify();
            window.contentPanel.setSize(200, 100);
            // The subscriber adds status to the north slot before recording, so the width check at
            // the end passes only if the window lays out the panel after publishing; it returns
            // the true from List.add, which ends publishing for that key.
            context.events.subscribe(new Object[] { EventTypes.KEY_SHORTCUT }, e -> {
                window.contentPanel.add(status, BorderLayout.NORTH);
                return published.add(e);
            });
            int shift = InputEvent.SHIFT_DOWN_MASK, ctrl = InputEvent.CTRL_DOWN_MASK;
            // All four presses run in one event-thread task: no modifiers, ctrl added, another
            // key, and a press on another frame; none may publish.
            EventQueue.invokeAndWait(() -> {
                press(window.contentPanel, KeyEvent.VK_A, 0);
                press(window, KeyEvent.VK_A, shift | ctrl);
                press(window, KeyEvent.VK_B, shift);
                press(elsewhere, KeyEvent.VK_A, shift);
            });
            assertTrue(published.isEmpty());
            // Shift with alt still matches because only the shift and ctrl bits are compared, and
            // a press on the content panel counts as inside the window.
            EventQueue.invokeAndWait(() -> press(window.contentPanel, KeyEvent.VK_A, shift | InputEvent.ALT_DOWN_MASK));
            assertEquals(List.of(shortcut), published);
            // BorderLayout stretches a north component to the panel's full width of 200, but only
            // once the panel has been laid out.
            assertEquals(200, status.getWidth());
        } finally {
            elsewhere.dispose();
            window.close();
        }
    }

    private static void press(Component c, int keyCode, int modifiers) {
        // dispatchEvent runs the listeners before it returns, and the callers make these calls on
        // the event thread.
        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0L, modifiers, keyCode, KeyEvent.CHAR_UNDEFINED));
    }

    private static void assertCode(String code, int keyCode, int modifiers) {
        KeyShortcut s = new KeyShortcut(null, "L", code);
        assertEquals(keyCode, s.firstCode.intValue(), code);
        assertEquals(modifiers, s.secondCode.intValue(), code);
    }
}
