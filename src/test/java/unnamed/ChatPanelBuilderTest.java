/*
 * Drives the status button module through ModulesHarness. Messages sent through start change the
 * button's caption and enabled state, and a press or a NotifyEvent makes the module send a message
 * that start.receive returns. The caption is read by reflection from the private field and polled
 * with start.await rather than read once.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.StringLookup.get;

import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

// The status button module as the start joins it: in FotoMeet's button bar, driven by the server's messages.
@Timeout(30)
class ChatPanelBuilderTest {

    private ModulesHarness start;
    private ActionButton2 button;

    @BeforeEach
    void open() throws Exception {
        start = new ModulesHarness();
        button = start.statusButton();
    }

    @AfterEach
    void close() throws Exception {
        start.close();
    }

    private static ChatMessage status(int code) {
        // A status message is one command with an integer code under one key; the tests vary only
        // the code.
        ChatMessage m = new ChatMessage(get(24712));
        m.put(get(24823), Integer.valueOf(code));
        return m;
    }

    private String caption() throws Exception {
        Field f = ActionButton2.class.getDeclaredField("caption");
        f.setAccessible(true);
        return (String) f.get(button);
    }

    private boolean shows(String caption) throws Exception {
        return start.await(() -> {
            try {
                return caption.equals(caption());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * Entered, pressed and released are dispatched on the event thread with invokeAndWait, so the
     * press is handled before press returns.
     */
    private void press() throws Exception {
        EventQueue.invokeAndWait(() -> {
            for (int id : new int[] { MouseEvent.MOUSE_ENTERED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
                button.dispatchEvent(new MouseEvent(button, id, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            }
        });
    }

    @Test
    void statusCodesEnableOrRecaptionAndAPressSends() throws Exception {
        assertFalse(button.isEnabled());
        // The button starts disabled, so this press must queue nothing; the first receive below
        // checks that.
        press(); // disabled: sends nothing
        start.send(status(2));
        assertTrue(shows(get(24849)), "another code changes the caption");
        assertFalse(button.isEnabled());
        start.send(status(1));
        assertTrue(shows(get(24835)), "code 1 is accepted");
        assertTrue(button.isEnabled());
        start.send(status(5));
        assertTrue(shows(get(24849)));
        assertTrue(button.isEnabled(), "another code leaves the button enabled");
        start.send(status(0));
        assertTrue(shows(get(24835)), "code 0 is accepted");

        // A notification sends the same command with its value, and is the only event the module takes.
        assertTrue(start.window.appContext.events.publish(new NotifyEvent("n")));
        ChatMessage sent = start.receive();
        assertEquals(get(24743), sent.get());
        // The first message received carries the notification's value, so the earlier disabled
        // press put nothing ahead of it.
        assertEquals("n", sent.getString(get(24755)), "the disabled press sent nothing");
        press();
        sent = start.receive();
        assertEquals(get(24743), sent.get());
        // The enabled press sends the same command as the notification, but without the
        // notification's key.
        assertFalse(sent.has(get(24755)));
    }

    @Test
    void eitherQueryKeySendsTheQuery() throws Exception {
        ChatMessage held = status(1);
        // A code-1 status that also carries a query key makes the module send the query command
        // and leave the button disabled, despite code 1.
        held.put(get(361), "x");
        start.send(held);
        assertEquals(get(24773), start.receive().get());
        assertTrue(shows(get(24793)));
        assertFalse(button.isEnabled(), "a query key takes precedence over the status code");

        start.send(new ChatMessage(get(342)));
        assertEquals(get(24773), start.receive().get(), "a message of the query command sends the query");
    }
}
