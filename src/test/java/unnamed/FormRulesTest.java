/*
 * Builds single widgets from spec messages made with FormsTest's helpers and checks how
 * ComponentBuilder reads them. Flag constants change echo, colours, editability and which slot a
 * widget takes. The left and right offsets, flags and properties set where labels and icons go.
 * apply sets values through registered keys, and readProperties reads an empty table. Each test
 * makes its own ComponentFactory, and build returns an array whose slots are component, label and
 * icon.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.FormsTest.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The rules forms rest on: ComponentBuilder's flag and placement branches, apply, readProperties. */
@Timeout(20)
class FormRulesTest {

    @Test
    void editFieldFlagsAndColours() {
        ComponentFactory f = new ComponentFactory(app());
        // Slot 0 holds the widget; an edit field is a ButtonWidget whose getContent is the AWT
        // TextField.
        TextField plain = (TextField) ((ButtonWidget) build(part(-31435, "a", 0, 0, 80, 20), f)[0]).getContent();
        assertEquals(0, plain.getEchoChar());
        // With no flags and no colour properties the field gets a pale yellow background (253,
        // 255, 215) and black text.
        assertEquals(new Color(253, 255, 215), plain.getBackground());
        assertEquals(Color.black, plain.getForeground());
        // One flag sets the echo char to '*', and the two colour properties take hex RGB text:
        // "00ff00" gives Color.green and "0000ff" gives Color.blue.
        TextField secret = (TextField) ((ButtonWidget) build(prop(prop(flags(part(-31435, "b", 0, 0, 80, 20), -31421),
                -31510, "00ff00"), -31502, "0000ff"), f)[0]).getContent();
        assertEquals('*', secret.getEchoChar());
        assertEquals(Color.green, secret.getBackground());
        assertEquals(Color.blue, secret.getForeground());
        // This flag drops the default yellow background; the test checks only that the background
        // differs from it.
        TextField bare = (TextField) ((ButtonWidget) build(flags(part(-31435, "c", 0, 0, 80, 20), -31589), f)[0]).getContent();
        assertNotEquals(new Color(253, 255, 215), bare.getBackground());
        // a blank name gets a generated one, and the field is still kept by it
        Drawable unnamed = build(part(-31435, " ", 0, 0, 80, 20, "v"), f)[0];
        assertNotNull(unnamed);
        assertEquals("v", TextExtractor.getDisplayText(unnamed));
    }

    @Test
    void widgetFlagsSlotsAndSpecErrors() {
        ComponentFactory f = new ComponentFactory(app());
        CheckBox box = (CheckBox) build(part(-31351, "c1", 0, 0, 80, 16, "x"), f)[0];
        // The extra flag makes the checkbox ignore clicks: the same click turns box to TRUE and
        // leaves readOnly at FALSE.
        CheckBox readOnly = (CheckBox) build(flags(part(-31351, "c2", 0, 0, 80, 16, "x"), -31551), f)[0];
        for (CheckBox b : new CheckBox[] { box, readOnly })
            b.processMouseEvent(new MouseEvent(f, MouseEvent.MOUSE_CLICKED, 0L, 0, 1, 1, 1, false));
        assertEquals(Boolean.TRUE, box.getValue());
        assertEquals(Boolean.FALSE, readOnly.getValue());
        // A height of -1 makes the checkbox size itself, so both sides come out positive and the
        // width is not the 80 given.
        CheckBox auto = (CheckBox) build(part(-31351, "c3", 10, 10, 80, -1, "auto"), f)[0];
        assertTrue(auto.getHeight() > 0 && auto.getWidth() > 0 && auto.getWidth() != 80);

        // Slider values are a left text, a right text and the start value "80".
        SliderWidget live = (SliderWidget) build(part(-31110, "s1", 0, 0, 200, 30, "L", "R", "80"), f)[0];
        SliderWidget off = (SliderWidget) build(flags(part(-31110, "s2", 0, 0, 200, 30, "L", "R", "80"), -31560), f)[0];
        // a press at the left end of the (134 pixel) track
        for (SliderWidget s : new SliderWidget[] { live, off })
            s.processMouseEvent(new MouseEvent(f, MouseEvent.MOUSE_PRESSED, 0L, 0, s.getBounds().x + 100 - 67, 5, 1, false));
        assertEquals("0", live.getValueText());
        assertEquals("80", off.getValueText());

        // With this flag the list takes its values as keyed entries: it reports text mode, and
        // setValue by key shows that key.
        ListWidget keyed = (ListWidget) build(flags(part(-31213, "l", 0, 0, 100, 40, "2", "k1", "A", s(453), "B"), -31462), f)[0];
        assertTrue(keyed.isTextMode());
        keyed.setValue("k1");
        assertEquals("k1", TextExtractor.getDisplayText(keyed));

        // the component acts as its own label: it takes the label slot
        Drawable[] own = build(title(flags(part(-31341, "t", 0, 0, 50, 20, "x"), -28280), "T"), f);
        assertNull(own[0]);
        assertTrue(own[1] instanceof ButtonWidget);

        // A type of 0 makes part put the raw number 99, which builds a FallbackWidget that keeps
        // the spec's bounds.
        Drawable fallback = build(part(0, "u", 10, 10, 30, 40), f)[0];
        assertTrue(fallback instanceof FallbackWidget);
        assertEquals(new Rectangle(10, 10, 30, 40), fallback.getBounds());
        ChatMessage missing = new ChatMessage("part");
        // A spec with none of the fields makes build throw a RuntimeException whose message is the
        // looked-up string -28364.
        RuntimeException e = assertThrows(RuntimeException.class, () -> build(missing, f));
        assertEquals(s(-28364), e.getMessage());
    }

    @Test
    void labelPlacement() {
        ComponentFactory f = new ComponentFactory(app());
        // The 10x10 probe only serves to measure a label: its height lh sets dy, which centres the
        // label on a 20-pixel component, e.g. lh 14 gives dy (20 - 14) / 2 = 3.
        ChatMessage probe = title(part(-31341, "p", 0, 0, 10, 10), "Label");
        Rectangle size = build(probe, f)[1].getBounds();
        int lh = size.height;
        int dy = (20 - lh) / 2;
        // default: left, at rightX (the left offset counts only with the icon flag)
        assertEquals(new Rectangle(30, 50 + dy, size.width, lh), label(f, 5, 30));
        // Above: x is the component's 100 and y is 50 - lh - 2, a 2-pixel gap. Right: x 180 = 100
        // + 80, the component's right edge. Below: y 72 = 50 + 20 + 2.
        assertEquals(new Point2(100, 50 - lh - 2), at(label(f, 5, 30, -28445)));
        assertEquals(new Point2(180, 50 + dy), at(label(f, 5, 30, -28428)));
        assertEquals(new Point2(100, 72), at(label(f, 5, 30, -28409)));
        // with the icon flag a positive left offset anchors above/below labels to rightX (flags come unsorted)
        assertEquals(new Point2(35, 50 - lh - 2), at(label(f, 5, 30, -28445, -28274)));
        assertEquals(new Point2(35, 50 + dy), at(label(f, 5, 30, -28274)));
        // label gap and explicit x
        ChatMessage gap = prop(prop(labelled(-28409), -28301, " 6 "), -28389, "-40");
        assertEquals(new Point2(60, 76), at(build(gap, f, null, 5, 30, new Hashtable())[1].getBounds()));
    }

    @Test
    void iconPlacement() {
        ComponentFactory f = new ComponentFactory(app());
        PropertyImage icon = PropertyImage.create(new BufferedImage(16, 10, BufferedImage.TYPE_INT_ARGB), "icon");
        int lh = build(title(part(-31341, "p", 0, 0, 10, 10), "Label"), f)[1].getBounds().height;
        // no icon flag, or no image: no icon
        assertNull(build(labelled(), f, icon, 5, 30, new Hashtable())[2]);
        assertNull(build(labelled(-28274), f, null, 5, 30, new Hashtable())[2]);
        Drawable[] d = build(labelled(-28274), f, icon, 5, 30, new Hashtable());
        // With the flag, the 16x10 icon lies at x 30, the right offset, and y 55 = 50 + (20 - 10)
        // / 2, centred on the component, which stays at (100, 50).
        assertEquals(new Rectangle(30, 55, 16, 10), d[2].getBounds());
        assertEquals(new Point2(100, 50), at(d[0].getBounds()));
        // an icon offset moves icon and label, not the component
        d = build(prop(labelled(-28274), -28258, "7"), f, icon, 5, 30, new Hashtable());
        assertEquals(new Point2(107, 55), at(d[2].getBounds()));
        assertEquals(112, d[1].getBounds().x);
        assertEquals(new Point2(100, 50), at(d[0].getBounds()));
        // The above and below flags move the icon with the label, in either flag order: above
        // gives y 55 - lh - 2, below gives 77.
        d = build(labelled(-28274, -28445), f, icon, 5, 30, new Hashtable());
        assertEquals(new Point2(30, 55 - lh - 2), at(d[2].getBounds()));
        d = build(labelled(-28409, -28274), f, icon, 5, 30, new Hashtable());
        assertEquals(new Point2(30, 77), at(d[2].getBounds()));
    }

    record Point2(int x, int y) {
    }

    static Point2 at(Rectangle r) {
        return new Point2(r.x, r.y);
    }

    /** A text component at (100, 50), 80x20, titled, with the given flags. */
    static ChatMessage labelled(int... flagNames) {
        return flags(title(part(-31341, "t", 100, 50, 80, 20, "x"), "Label"), flagNames);
    }

    /**
     * Returns slot 1's bounds for a labelled spec built with the given offsets and no icon.
     */
    static Rectangle label(ComponentFactory f, int left, int right, int... flagNames) {
        return build(labelled(flagNames), f, null, left, right, new Hashtable())[1].getBounds();
    }

    @Test
    void toggleRadioGroupAndClick() {
        ComponentFactory f = new ComponentFactory(app());
        // One table is shared, so both specs naming group "g" register a single entry, and the
        // spec without the property adds none: size 1.
        Hashtable groups = new Hashtable();
        Drawable a = build(prop(part(-31326, "a", 0, 0, 40, 20, s(11294)), -31221, "g"), f, null, 0, 0, groups)[0];
        Drawable b = build(prop(part(-31326, "b", 50, 0, 40, 20, s(8783)), -31221, "g"), f, null, 0, 0, groups)[0];
        Drawable solo = build(part(-31326, "c", 100, 0, 40, 20, s(8783)), f, null, 0, 0, groups)[0];
        assertEquals(1, groups.size());
        // Clicking b puts it in one state and a, in its group, in the other. A second click on b
        // leaves b as it is, so a grouped toggle is not cleared by clicking it again.
        click(b);
        assertEquals(s(-28505), TextExtractor.getDisplayText(b));
        assertEquals(s(-28500), TextExtractor.getDisplayText(a));
        click(b);
        assertEquals(s(-28505), TextExtractor.getDisplayText(b));
        // The ungrouped toggle flips on each click, so after two clicks it shows the same text as
        // the cleared a.
        click(solo);
        click(solo);
        assertEquals(s(-28500), TextExtractor.getDisplayText(solo));
    }

    /**
     * Sends entered, pressed and released to the AWT button inside the toggle, at (1, 1), through
     * FormsTest.mouse.
     */
    static void click(Drawable toggle) {
        Component button = ((ButtonWidget) toggle).getContent();
        for (int id : new int[] { MouseEvent.MOUSE_ENTERED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
            mouse(button, id, 1, 1);
    }

    @Test
    void applyThroughRegisteredRenderersAndUnknownKeys() {
        ComponentFactory f = new ComponentFactory(app());
        // Each widget kind is built bare, and then one registered key per kind is applied with a
        // new value.
        Drawable list = build(part(-31213, "l", 0, 0, 100, 40, "2", "A", "B"), f)[0];
        Drawable toggle = build(part(-31326, "t", 0, 0, 40, 20, s(11294)), f)[0];
        Drawable slider = build(part(-31110, "s", 0, 0, 200, 30, "L", "R", "80"), f)[0];
        Drawable edit = build(part(-31435, "e", 0, 0, 80, 20, "old"), f)[0];
        Drawable popup = build(part(-31184, "p", 0, 0, 80, 20, "Pick", "v1", "One"), f)[0];
        ComponentBuilder.apply(list, s(-28817), "1");
        ComponentBuilder.apply(toggle, s(-28765), s(8783));
        ComponentBuilder.apply(slider, s(-28742), "ff");
        ComponentBuilder.apply(edit, s(-28846), "new");
        ComponentBuilder.apply(popup, s(-28716), "v1");
        assertEquals("1", TextExtractor.getDisplayText(list));
        assertEquals(s(-28500), TextExtractor.getDisplayText(toggle));
        assertEquals("ff", TextExtractor.getDisplayText(slider));
        assertEquals("new", TextExtractor.getDisplayText(edit));
        // TextExtractor gives null for a popup (FormsTest checks this), so its value is read with
        // getValue instead.
        assertEquals("v1", popup.getValue());
        // an unknown key, or a renderer given the wrong widget, is reported and changes nothing
        assertDoesNotThrow(() -> ComponentBuilder.apply(list, "no such key", "0"));
        assertDoesNotThrow(() -> ComponentBuilder.apply(slider, s(-28817), "0"));
        assertEquals("1", TextExtractor.getDisplayText(list));
        assertEquals("ff", TextExtractor.getDisplayText(slider));
    }

    @Test
    void aTableWithoutPairsReadsEmpty() {
        // The table has no pair list here, unlike the one part builds, and readProperties still
        // returns an empty result.
        ChatMessage empty = new ChatMessage("attrs");
        empty.put(s(17599), new ChatMessage("table"));
        assertTrue(ComponentBuilder.readProperties(empty).isEmpty());
    }
}
