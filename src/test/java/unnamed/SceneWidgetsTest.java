/*
 * Renders scene widgets into transparent ARGB images and checks pixels with the VisualTestSupport
 * predicates. Before each test, AppContext.IMAGES_SETTING points at a temporary directory, and
 * afterwards the old value is restored. Images are written there as PNG and waited for through the
 * context before use. render sets the mouse state on a PaintContext and then draws the widget into
 * it. The tests cover NinePatchLabel hover and press shifts, ColoredItem's dependence on a
 * graphics factory, TitleBar thumb placement, and ActionButton drawing and press/release handling.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.VisualTestSupport.*;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.List;
import java.util.function.IntPredicate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SceneWidgetsTest {
    /**
     * JUnit makes a new directory for each test and deletes it afterwards.
     */
    @TempDir
    Path dir;
    /**
     * The setting's value before the test. It is null when the setting was not set.
     */
    String savedImages;
    /**
     * JUnit builds a new instance for each test method, so every test gets its own context and
     * image cache.
     */
    AppContext context = new AppContext(null, 0);

    @BeforeEach
    void images() {
        savedImages = System.getProperty(AppContext.IMAGES_SETTING);
        // Set before any image lookup, so the context reads the files this test writes.
        System.setProperty(AppContext.IMAGES_SETTING, dir.toString());
    }

    @AfterEach
    void restore() {
        // A null value is cleared instead of set back, because System.setProperty throws on a null
        // value.
        if (savedImages == null) System.clearProperty(AppContext.IMAGES_SETTING);
        else System.setProperty(AppContext.IMAGES_SETTING, savedImages);
    }

    static BufferedImage render(Drawable d, int w, int h, int mouseX, int mouseY, boolean inside, boolean pressed) {
        // Starts fully transparent, so any pixel the widget leaves alone reads 0. Several
        // assertions depend on that.
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        PaintContext ctx = new PaintContext(image.createGraphics(), null);
        // The position and the inside/pressed flags the widget uses to choose its hover or pressed
        // look.
        ctx.setMouse(mouseX, mouseY, inside, pressed);
        d.render(ctx);
        return image;
    }

    @Test
    void ninePatchLabelFramesItsTextWithTilesAndHoverTiles() throws Exception {
        // Nine tile names, looked up at 6499, 6507 and so on up to 6563. Each is written as a red
        // base tile and a blue hover tile, all 4×4, and each is waited for until loaded.
        for (int i = 0; i < 9; i++) {
            String tile = StringLookup.get(6499 + 8 * i);
            write(dir, StringLookup.get(6571) + "base" + tile, solid(Color.RED, 4, 4));
            write(dir, StringLookup.get(6571) + "hover" + tile, solid(Color.BLUE, 4, 4));
            loaded(context, StringLookup.get(6571) + "base" + tile);
            loaded(context, StringLookup.get(6571) + "hover" + tile);
        }
        // A static setter, so every NinePatchLabel built afterwards draws from this context's
        // images.
        NinePatchLabel.setImageCache(context);
        NinePatchLabel label = new NinePatchLabel(0, "label", "base", "hover", 24, 3, " Play ", 12, Color.WHITE, null, "v");
        int w = label.getWidth(), h = label.getHeight();
        // Two 4 px tiles make 8, plus 6 for padding and 10 for text. Anything narrower means a
        // part is missing.
        assertTrue(w > 8 + 6 + 10, "text, two tiles and padding wide: " + w);
        // Centring at (10 + w/2, 10 + h/2) puts the label's top-left at (10, 10).
        label.setCenter(new Keyframe(10 + w / 2, 10 + h / 2));
        // 10 + w/2 - w/2 is 10 for any w, so left and top are both 10.
        int left = 10 + w / 2 - w / 2, top = 10;
        // White means all three colour bytes are 255 and alpha is above 128, which matches the
        // text but no tile.
        IntPredicate white = c -> (c & 0xffffff) == 0xffffff && (c >>> 24) > 128;

        // A mouse at (0, 0) that is not inside and not pressed gives the plain look.
        BufferedImage plain = render(label, w + 20, h + 20, 0, 0, false, false);
        assertTrue(RED.test(plain.getRGB(left + 1, top + 1)), "corner tile");
        assertTrue(RED.test(plain.getRGB(left + w - 2, top + h / 2)), "right edge tile stretched");
        assertTrue(RED.test(plain.getRGB(left + w / 2, top + 2)), "top edge tile stretched");
        assertTrue(count(plain, white) > 10, "text over the tiles");
        // The pixels just left of and just right of the box are transparent, so the label paints
        // exactly w columns.
        assertEquals(0, plain.getRGB(left - 1, top + h / 2));
        assertEquals(0, plain.getRGB(left + w, top + h / 2));

        int cx = left + w / 2, cy = top + h / 2;
        // The mouse sits at the label's centre and inside it, but is not pressed, so the blue
        // hover tiles are used.
        BufferedImage hover = render(label, w + 20, h + 20, cx, cy, true, false);
        assertTrue(BLUE.test(hover.getRGB(left + 1, top + 1)), "hover tiles under the mouse");
        BufferedImage pressed = render(label, w + 20, h + 20, cx, cy, true, true);
        // When pressed, everything drops 2 px. Row top+1 is then empty and the blue corner tile
        // starts lower, at row top+3.
        assertEquals(0, pressed.getRGB(left + 1, top + 1), "pressed content moves down 2");
        assertTrue(BLUE.test(pressed.getRGB(left + 1, top + 3)));
        label.setEnabled(false);
        // When disabled, the label ignores the pressed mouse over it and keeps its red base tiles.
        assertTrue(RED.test(render(label, w + 20, h + 20, cx, cy, true, true).getRGB(left + 1, top + 1)), "disabled: no hover");
    }

    @Test
    void coloredItemPaintsAFilledOutlinedBoxOnlyOnAStage() {
        // A 40×20 box centred on (30, 20) covers (10, 10) to (50, 30) in the 60×40 image.
        ColoredItem item = new ColoredItem(0, "box", 40, 20, Color.RED, Color.BLUE);
        item.setCenter(new Keyframe(30, 20));
        assertEquals(0, count(render(item, 60, 40, 0, 0, false, false), c -> (c >>> 24) != 0), "no stage, no paint");
        // Any factory makes the item paint, even one returning null. Without one, every pixel
        // stays transparent.
        item.setGraphicsFactory(() -> null);
        BufferedImage box = render(item, 60, 40, 0, 0, false, false);
        assertTrue(RED.test(box.getRGB(30, 20)), "filled with the first colour");
    }

    @Test
    void titleBarPutsItsThumbAtTheFractionOfTheTrackBetweenItsTexts() throws Exception {
        // The file name is built around "thumb", the same word the settings pass as the thumb's
        // image name.
        String thumb = StringLookup.get(1600) + "thumb" + StringLookup.get(18648);
        write(dir, thumb, solid(Color.RED, 8, 8));
        loaded(context, thumb);
        for (int percent : new int[] { 100 }) {
            Hashtable settings = new Hashtable();
            // The settings are 200, the percentage, the thumb name and the two texts "Lo" and
            // "Hi", stored under looked-up keys.
            settings.put(StringLookup.get(6854), 200);
            settings.put(StringLookup.get(29747), percent);
            settings.put(StringLookup.get(29887), "thumb");
            settings.put(StringLookup.get(29796), "Lo");
            settings.put(StringLookup.get(29804), "Hi");
            TitleBar bar = new TitleBar(context, null);
            bar.loadSettings(settings);
            bar.setTextColor(Color.BLUE);
            BufferedImage image = new BufferedImage(220, 40, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            // Paints at (0, 10) in a 220-wide image, with blue as the text colour so the texts can
            // be told apart from the red thumb.
            bar.paint(g, 0, 10);
            g.dispose();
            // The track is taken as centred at x = 100. At 100% the thumb centroid is expected at
            // trackLeft + thumbSize, which equals 100 + thumbSize/2, within 1 px.
            int trackLeft = 100 - bar.getThumbSize() / 2;
            List<double[]> red = blobs(image, RED);
            assertEquals(1, red.size());
            assertEquals(trackLeft + percent * bar.getThumbSize() / 100.0, red.get(0)[0], 1.0, percent + "%");
            // The left strip stops 2 px before the track, and the right strip starts 3 px after
            // the track's end, so neither contains the thumb.
            BufferedImage leftPart = image.getSubimage(0, 0, trackLeft - 2, 40);
            BufferedImage rightPart = image.getSubimage(trackLeft + bar.getThumbSize() + 3, 0, 220 - trackLeft - bar.getThumbSize() - 3, 40);
            assertTrue(count(leftPart, BLUE) > 5, "left text");
            assertTrue(count(rightPart, BLUE) > 5, "right text");
            // Columns 200 to 219 hold no blue, so the right text ends inside the 200 px bar.
            assertEquals(0, count(image.getSubimage(200, 0, 20, 40), BLUE), "right text ends inside");
        }
    }

    @Test
    void actionButtonDrawsItsTextBesideTheAnchorAndOpensItsWindowOnRelease() {
        Hashtable definition = new Hashtable();
        definition.put(StringLookup.get(67887), "Open it");
        Canvas component = new Canvas();
        ActionButton button = new ActionButton(context, definition, null, component);
        // Enabled is set straight on the button state. Presses and releases only count while it is
        // true.
        button.state.enabled = true;
        BufferedImage image = new BufferedImage(240, 80, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // Drawn with the anchor at (200, 50). It returns false, which the message reads as not
        // expired.
        assertFalse(button.drawButton(g, 0, 0, 200, 50, null), "not expired");
        g.dispose();
        // The button box is the anchor minus the state's offsets, with the state's width and
        // height.
        Rectangle box = new Rectangle(200 - button.state.offsetX, 50 - button.state.offsetY, button.state.width, button.state.height);
        IntPredicate grey = c -> c == Color.GRAY.getRGB();
        int inside = count(image.getSubimage(box.x, box.y, box.width, box.height), grey);
        assertTrue(inside > 10, "grey text in the button box");
        // Every grey pixel in the image lies inside the box, so the text draws nowhere else.
        assertEquals(inside, count(image, grey), "nothing outside the box");

        // A release 5 px left of the box is not the button's, so handleEvent returns false.
        assertFalse(button.handleEvent(mouse(component, MouseEvent.MOUSE_RELEASED, box.x - 5, box.y)));
        assertTrue(button.handleEvent(mouse(component, MouseEvent.MOUSE_PRESSED, box.x + 2, box.y + 2)));
        assertEquals(Cursor.HAND_CURSOR, component.getCursor().getType());
        assertTrue(context.chatWindows.isEmpty(), "a press opens nothing");
        // Only the release inside the box opens the window, registered in chatWindows under the
        // key looked up at 67824.
        assertTrue(button.handleEvent(mouse(component, MouseEvent.MOUSE_RELEASED, box.x + 2, box.y + 2)));
        ChatWindow opened = (ChatWindow) context.chatWindows.get(StringLookup.get(67824));
        assertNotNull(opened, "the release opens the button's window");
        try {
            assertTrue(opened.isShowing());
            button.state.enabled = false;
            // Once disabled, the same release inside the box is no longer handled.
            assertFalse(button.handleEvent(mouse(component, MouseEvent.MOUSE_RELEASED, box.x + 2, box.y + 2)));
        } finally {
            // The window is closed in the finally block, so it closes even when an assertion above
            // fails.
            opened.close();
        }
    }

    /**
     * A left-button event with one click and no modifiers at (x, y) on the given component.
     */
    static MouseEvent mouse(Canvas source, int id, int x, int y) {
        return new MouseEvent(source, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1);
    }
}
