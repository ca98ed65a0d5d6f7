/*
 * Sends a popup message through the harness's real FotoMeet window and checks how far its
 * construction gets. It then calls static helpers of CodeViewPanel directly, with small strings,
 * colours and a raster image.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

// Managed popups and the rich-text panel: construction up to the hidden slot, and the static rules other files use.
class ManagedWindowTest {

    @Test
    @Timeout(30)
    void aPopupBuildsItsPanelUpToTheHiddenSlot() throws Exception {
        // Closing the harness disposes the window and ends the connection and server socket.
        try (ModulesHarness start = new ModulesHarness()) {
            // Builds a popup command with name, key, title, position, size, layer and text;
            // publishing it on the event thread answers what the handlers threw.
            ChatMessage popup = new ChatMessage(BaseAppWindow.POPUP);
            popup.put("name", "pop");
            popup.put("key", "k");
            popup.put("title", "t");
            popup.put("x", 10);
            popup.put("y", 20);
            popup.put("width", 200);
            popup.put("height", 100);
            popup.put("layer", 1);
            popup.put("text", "hello");
            int owned = start.window.getOwnedWindows().length;
            Throwable thrown = start.publish(popup);
            // The expected result is an IllegalArgumentException thrown first inside BorderLayout,
            // on a stack that passes through the constructors of both CodeViewPanel and
            // ManagedWindow.
            assertTrue(ModulesHarness.refusedByBorderLayout(thrown), String.valueOf(thrown));
            assertTrue(ModulesHarness.passes(thrown, ManagedWindow.class, "<init>"));
            // Counting owned windows before and after shows that the failure comes before any
            // popup window is made.
            assertEquals(owned, start.window.getOwnedWindows().length, "no popup window is made");
        }
    }

    @Test
    void staticRulesTheOtherFilesUse() {
        // splitOnce: at the first separator; none gives the whole string and null; escapes are skipped when asked.
        assertArrayEquals(new String[] { "a", "b;c" }, CodeViewPanel.splitOnce("a;b;c", ';', false));
        // With no separator the second part is null; a lone separator gives two empty strings.
        assertArrayEquals(new String[] { "abc", null }, CodeViewPanel.splitOnce("abc", ';', false));
        assertArrayEquals(new String[] { "", "" }, CodeViewPanel.splitOnce(";", ';', false));
        // With escapes on, a backslash-escaped separator is passed over and kept in the first
        // part; with them off, the backslash stays and the split happens at that separator.
        assertArrayEquals(new String[] { "a\\;b", "c" }, CodeViewPanel.splitOnce("a\\;b;c", ';', true));
        assertArrayEquals(new String[] { "a\\", "b;c" }, CodeViewPanel.splitOnce("a\\;b;c", ';', false));
        // A doubled backslash escapes only itself, so the separator after it still splits.
        assertArrayEquals(new String[] { "a\\\\", "b" }, CodeViewPanel.splitOnce("a\\\\;b", ';', true));
        assertArrayEquals(new String[] { "a\\;b", null }, CodeViewPanel.splitOnce("a\\;b", ';', true));
        // Each call returns a new array, so a caller can change its result without affecting
        // others.
        assertNotSame(CodeViewPanel.splitOnce("a;b", ';', false), CodeViewPanel.splitOnce("a;b", ';', false));

        // isDarkColor: a mean component of 164 or less.
        assertTrue(CodeViewPanel.isDarkColor(new Color(164, 164, 164)));
        // 255, 237 and 0 average exactly 164, so a bright yellow still counts as dark.
        assertTrue(CodeViewPanel.isDarkColor(new Color(255, 237, 0)));
        assertFalse(CodeViewPanel.isDarkColor(new Color(165, 165, 165)));

        // drawRoundedBoxAutoArc: filled with the first colour, outlined with the second, corners cut,
        // and the graphics' antialiasing left as it was.
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // Antialiasing is switched off first so the pixels are exact and the later check can see
        // that the setting is unchanged.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        CodeViewPanel.drawRoundedBoxAutoArc(g, Color.red, Color.blue, 0, 0, 99, 39);
        assertEquals(Color.red.getRGB(), image.getRGB(50, 20));
        // The corner pixel keeps the image's black start, showing that it lies outside the rounded
        // box.
        assertEquals(Color.black.getRGB(), image.getRGB(0, 0));
        // The bottom edge at y 39 is outline, drawn over the fill.
        assertEquals(Color.blue.getRGB(), image.getRGB(50, 39));
        assertEquals(RenderingHints.VALUE_ANTIALIAS_OFF, g.getRenderingHint(RenderingHints.KEY_ANTIALIASING));
        // A null fill draws only the green outline and leaves the red interior.
        CodeViewPanel.drawRoundedBoxAutoArc(g, null, Color.green, 0, 0, 99, 39);
        assertEquals(Color.red.getRGB(), image.getRGB(50, 20), "no fill colour, no fill");
        g.dispose();
    }
}
