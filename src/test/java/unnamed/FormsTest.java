/*
 * Holds the spec-building helpers the form tests share, plus three tests. The first builds a form
 * of ten widget kinds, paints it into an image and reads it back. The second checks that forms
 * sent through ModulesHarness replace one another at CENTER of the content panel. The third checks
 * that a HintTextField paints its hint only while it is empty. part assembles a nested ChatMessage
 * spec, flags, prop and title add to it and return it for chaining, and build passes the spec to
 * ComponentBuilder.createComponents.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The forms job: a server spec builds its widgets, they paint and read back; HintTextField's hint. */
@Timeout(20)
class FormsTest {

    static String s(int id) {
        return StringLookup.get(id);
    }

    /** The protocol number of a named constant of the flags (-31606) or type (-31452) field. */
    static Integer c(int field, int name) {
        // getConstant maps a field name and a constant name, both looked up by id, to the number;
        // a blank ChatMessage is made only to call it.
        return (Integer) new ChatMessage("").getConstant(s(field), s(name));
    }

    /** One widget spec as the server sends it; the type is the id of its constant name. */
    static ChatMessage part(int type, String name, int x, int y, int w, int h, String... vals) {
        // The spec holds one field set to 1, then the name, position and size as nested messages,
        // the type, the values as a Vector, a font child holding 12, and a property table with an
        // empty pair list for prop to append to.
        ChatMessage m = new ChatMessage("part");
        m.put(s(-28376), 1);
        // A null name leaves the name key out; FormRulesTest passes " " to test a blank one.
        if (name != null) m.putString(s(4089), name);
        ChatMessage at = new ChatMessage("at");
        at.put(s(-31625), x);
        at.put(s(-31620), y);
        m.put(s(-28343), at);
        ChatMessage size = new ChatMessage("size");
        size.put(s(2526), w);
        size.put(s(2532), h);
        m.put(s(-28334), size);
        // Type 0 puts the raw number 99 in place of a looked-up constant; FormRulesTest uses this
        // to reach the fallback widget.
        m.put(s(-31452), type == 0 ? 99 : c(-31452, type));
        m.put(s(-28324), new Vector(Arrays.asList(vals)));
        ChatMessage font = new ChatMessage("font");
        font.put(s(3594), 12);
        m.put(s(-28316), font);
        ChatMessage table = new ChatMessage("table");
        table.put(s(17610), new Vector());
        ChatMessage attrs = new ChatMessage("attrs");
        attrs.put(s(17599), table);
        m.put(s(-31632), attrs);
        return m;
    }

    static ChatMessage flags(ChatMessage m, int... names) {
        // Each name adds one integer under the flags key, so several flags build up on one spec.
        for (int n : names) m.addInteger(s(-31606), c(-31606, n));
        return m;
    }

    static ChatMessage prop(ChatMessage m, int key, String value) {
        ChatMessage pair = new ChatMessage("pair");
        pair.putString(s(17627), s(key));
        pair.putString(s(1315), value);
        // Each property is a key/value pair message appended to the pair list that part created.
        m.getChild(s(-31632)).getChild(s(17599)).getList(s(17610)).addElement(pair);
        return m;
    }

    static ChatMessage title(ChatMessage m, String title) {
        m.putString(s(25893), title);
        return m;
    }

    static Drawable[] build(ChatMessage part, ComponentFactory f, PropertyImage icon, int left, int right, Hashtable groups) {
        // Passes a fixed 12 after left and 0 after it; callers choose only the icon, left, right
        // and group table.
        return ComponentBuilder.createComponents(part, icon, left, 12, 0, f, right, groups);
    }

    static Drawable[] build(ChatMessage part, ComponentFactory f) {
        // A fresh group table for each call keeps toggles from separate builds out of each other's
        // groups.
        return build(part, f, null, 0, 0, new Hashtable());
    }

    static AppContext app() {
        return new AppContext(null, 0);
    }

    static void write(File file, Color color) throws Exception {
        BufferedImage img = new BufferedImage(16, 10, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 10; y++) img.setRGB(x, y, color.getRGB());
        ImageIO.write(img, "png", file);
    }

    static boolean drawn(BufferedImage img, Rectangle r) {
        // Scans r clipped to the image and returns true at the first pixel that is not white; the
        // alpha byte is masked off so only colour is compared with the white background.
        for (int x = Math.max(0, r.x); x < Math.min(img.getWidth(), r.x + r.width); x++)
            for (int y = Math.max(0, r.y); y < Math.min(img.getHeight(), r.y + r.height); y++)
                if ((img.getRGB(x, y) & 0xffffff) != 0xffffff) return true;
        return false;
    }

    static void mouse(Component target, int id, int x, int y) {
        // Button 1, click count 1, no modifiers and timestamp 0; the event is dispatched straight
        // away on the calling thread.
        target.dispatchEvent(new MouseEvent(target, id, 0L, 0, x, y, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    void serverFormBuildsPaintsAndReadsBackEachWidget() throws Exception {
        // The images go into a temp folder that IMAGES_SETTING points at for this test; finally
        // puts the old value back, or clears the setting if there was none.
        File dir = Files.createTempDirectory("forms").toFile();
        write(new File(dir, "pic.png"), Color.red);
        // The toggle's two image files are named "tg", the value its spec gives under property
        // -31317, plus two looked-up suffixes.
        write(new File(dir, "tg" + s(-31247)), Color.blue);
        write(new File(dir, "tg" + s(-31234)), Color.green);
        String images = System.getProperty(AppContext.IMAGES_SETTING);
        System.setProperty(AppContext.IMAGES_SETTING, dir.getPath());
        Frame frame = new Frame();
        try {
            AppContext app = app();
            // Waits up to 5 seconds for the three images loaded through app.getImage, so the paint
            // below finds them loaded.
            MediaTracker tracker = new MediaTracker(frame);
            for (String n : new String[] { "pic.png", "tg" + s(-31247), "tg" + s(-31234) })
                tracker.addImage(app.getImage(n).getRawImage(), 0);
            assertTrue(tracker.waitForAll(5000));
            ChatMessage[] parts = {
                    flags(title(part(-31435, "edit", 150, 10, 200, 20, "typed"), "Name"), -31398),
                    part(-31351, "check", 150, 35, 200, 16, "tick"),
                    part(-31341, "text", 150, 55, 200, 20, "hello text"),
                    part(-31332, "image", 150, 80, 16, 10, "pic.png"),
                    prop(part(-31326, "toggle", 150, 95, 60, 20, s(11294)), -31317, "tg"),
                    part(-31213, "list", 150, 120, 200, 45, "3", "a", "b", "c"),
                    part(-31198, "tree", 150, 170, 200, 50, "Root", "desc", "x", "y"),
                    prop(part(-31184, "popup", 150, 225, 200, 20, "Pick", "v1", "One", "v2", "Two"), -31166, "v2"),
                    part(-31110, "slider", 150, 250, 200, 30, "L", "R", "80"),
                    part(-31103, "progress", 150, 285, 200, 0) };
            // The specs go through toBytes and fromBytes, so the widgets are built from a decoded
            // copy rather than from the objects made here.
            Vector got = ChatMessage.fromBytes(form(parts).toBytes()).getList("parts");

            ComponentFactory factory = new ComponentFactory(app);
            frame.setLayout(null);
            frame.add(factory);
            // The frame has no layout manager, so the factory needs explicit bounds to have a size
            // when painted.
            factory.setBounds(0, 0, 400, 320);
            frame.setBounds(0, 0, 420, 360);
            Hashtable groups = new Hashtable();
            Drawable[] w = new Drawable[got.size()];
            Drawable label = null;
            for (int i = 0; i < got.size(); i++) {
                // Every spec builds into the same factory with one shared group table; only the
                // edit spec has a title, so it is the one whose label slot is kept.
                Drawable[] d = build((ChatMessage) got.elementAt(i), factory, null, 0, 0, groups);
                factory.addWidgets(d);
                w[i] = d[0];
                if (d[1] != null) label = d[1];
            }
            frame.setVisible(true);
            BufferedImage img = new BufferedImage(400, 320, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(Color.white);
            g.fillRect(0, 0, 400, 320);
            // paint runs on the event thread through invokeAndWait, so it has finished drawing
            // into the white image before the checks run.
            EventQueue.invokeAndWait(() -> factory.paint(g));

            for (String n : new String[] { "edit", "check", "text", "toggle", "tree", "popup" })
                assertNotNull(factory.getComponent(n), n);
            // getComponent returns the built widget itself, not a copy or wrapper.
            assertSame(w[0], factory.getComponent("edit"));
            // Index 7, the popup, is not pixel-checked; it is checked with the edit field below
            // for where its AWT field lies.
            for (int i : new int[] { 0, 1, 2, 3, 4, 5, 6, 8, 9 }) assertTrue(drawn(img, w[i].getBounds()), "drawn " + i);
            assertTrue(drawn(img, label.getBounds()));
            for (int i : new int[] { 0, 7 }) // the AWT fields are placed inside their widgets
                assertTrue(w[i].getBounds().contains(((ButtonWidget) w[i]).getContent().getBounds()), "placed " + i);
            // The image widget keeps exactly its spec's bounds, 16x10 at (150, 80).
            assertEquals(new Rectangle(150, 80, 16, 10), w[3].getBounds());

            assertEquals("typed", TextExtractor.getDisplayText(w[0]));
            assertEquals("Name", TextExtractor.getDisplayText(label));
            assertEquals(s(-28505), TextExtractor.getDisplayText(w[4]));
            // The list starts with no selection, "-1". A press at (160, 140) falls inside its
            // bounds, x 150 to 350 and y 120 to 165, and selects index 1.
            assertEquals("-1", TextExtractor.getDisplayText(w[5]));
            mouse(factory, MouseEvent.MOUSE_PRESSED, 160, 140);
            assertEquals("1", TextExtractor.getDisplayText(w[5]));
            assertEquals("80", TextExtractor.getDisplayText(w[8]));
            // The popup's preset property "v2" shows in its field as the matching text "Two".
            assertEquals("Two", ((PopupWidget) w[7]).getField().getText());
            // TextExtractor returns null for the checkbox, text, image, tree, popup and progress
            // widgets.
            for (int i : new int[] { 1, 2, 3, 6, 7, 9 }) assertNull(TextExtractor.getDisplayText(w[i]), "null " + i);
        } finally {
            frame.dispose();
            for (File file : dir.listFiles()) file.delete();
            dir.delete();
            if (images == null) System.clearProperty(AppContext.IMAGES_SETTING);
            else System.setProperty(AppContext.IMAGES_SETTING, images);
        }
    }

    // The start's form command as the server sends it over the socket: the form shows at CENTER of
    // the content panel, and the next form replaces it.
    @Test
    void startShowsTheFormsTheServerSends() throws Exception {
        // The harness is closed by try-with-resources; each awaitForm waits for a factory at
        // CENTER that differs from the one given.
        try (ModulesHarness start = new ModulesHarness()) {
            start.send(form(part(-31435, "first", 10, 10, 100, 20, "one")));
            ComponentFactory first = awaitForm(start.window, null);
            assertEquals("one", TextExtractor.getDisplayText(first.getComponent("first")));
            start.send(form(part(-31351, "second", 10, 10, 100, 20, "two")));
            ComponentFactory second = awaitForm(start.window, first);
            assertNotNull(second.getComponent("second"));
            assertNull(second.getComponent("first"));
            // The replaced factory is no longer a child of the content panel.
            assertFalse(Arrays.asList(start.window.contentPanel.getComponents()).contains(first));
        }
    }

    static ChatMessage form(ChatMessage... parts) {
        // A form is a message of the FORM command with its specs in a Vector under "parts", the
        // key the full-form test reads back.
        ChatMessage form = new ChatMessage(BaseAppWindow.FORM);
        form.put("parts", new Vector(Arrays.asList(parts)));
        return form;
    }

    static ComponentFactory awaitForm(BaseAppWindow window, ComponentFactory previous) throws Exception {
        // Polls up to 200 times at 50 ms, about 10 seconds, reading the CENTER component on the
        // event thread each time, and returns the first ComponentFactory there that is not
        // previous.
        for (int i = 0; i < 200; i++) {
            Component[] center = new Component[1];
            EventQueue.invokeAndWait(() -> center[0] = ((BorderLayout) window.contentPanel.getLayout())
                    .getLayoutComponent(BorderLayout.CENTER));
            if (center[0] instanceof ComponentFactory && center[0] != previous) return (ComponentFactory) center[0];
            Thread.sleep(50);
        }
        // fail throws, so returning its result ends the method without a separate throw.
        return fail("no new form at CENTER");
    }

    @Test
    void hintShowsWhileEmpty() {
        ComponentFactory f = new ComponentFactory(app());
        // Property -31358 gives the edit field the hint "Search", and its content is then a
        // HintTextField.
        ButtonWidget built = (ButtonWidget) build(prop(part(-31435, "h", 0, 0, 120, 24), -31358, "Search"), f)[0];
        HintTextField field = (HintTextField) built.getContent();
        // The field is never shown, so its size and background are set by hand before it paints
        // straight into an image.
        field.setSize(120, 24);
        field.setBackground(Color.white);
        BufferedImage img = new BufferedImage(120, 24, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 120, 24);
        field.paint(g);
        assertTrue(hasHint(img));
        field.setText("abc");
        // The second paint goes over the same image without clearing it, so it passes only if the
        // field's own paint covers the earlier hint.
        field.paint(g);
        assertFalse(hasHint(img));
    }

    static boolean hasHint(BufferedImage img) {
        for (int x = 0; x < img.getWidth(); x++)
            for (int y = 0; y < img.getHeight(); y++)
                if ((img.getRGB(x, y) & 0xffffff) == (Color.LIGHT_GRAY.getRGB() & 0xffffff)) return true;
        return false;
    }
}
