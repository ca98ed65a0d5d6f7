/*
 * Tests PropertyImage, MultiConsumerImageProducer and ImageCache on images made in memory. It
 * covers property values that set size, box and flip, whether two wrappers are the same image, and
 * frame counting, frame picking and greying, which run on a task queue and are awaited by polling.
 * It also covers a producer that swaps its picture under attached consumers, and hit tests on
 * opaque pixels. solid, png, RED and BLUE come from VisualTestSupport; gif and grab are defined
 * here.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.VisualTestSupport.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class ImagesTest {

    @Test
    void propertyTableSizesFlipsAndReadsValues() {
        BufferedImage halves = solid(Color.RED, 10, 10);
        Graphics2D g = halves.createGraphics();
        g.setColor(Color.BLUE);
        g.fillRect(5, 0, 5, 10);
        g.dispose();
        // Red on the left half and blue on the right, so a mirrored draw can be told apart from a
        // plain one.
        PropertyImage image = PropertyImage.create(halves, "halves");
        Hashtable table = image.getProperties();
        String size = StringLookup.get(2505), box = StringLookup.get(2508), flip = StringLookup.get(2513);

        table.put(size, "12");
        assertEquals(12, image.getSize(5));
        // A string value that parses is replaced in the table by an Integer.
        assertEquals(Integer.valueOf(12), table.get(size), "a parsed value is kept as a number");
        table.put(size, "wide");
        // "wide" does not parse, so the default argument 5 comes back.
        assertEquals(5, image.getSize(5), "not a number: the default");
        // Without the box property computeSize returns its first argument, 100. A positive box
        // replaces it, 40. A negative box counts back from the second argument, 300 - 20 = 280,
        // and -400 would give -100, which comes out as 0.
        assertEquals(100, image.computeSize(100, 300));
        table.put(box, "40");
        assertEquals(40, image.computeSize(100, 300));
        table.put(box, "-20");
        assertEquals(280, image.computeSize(100, 300), "negative: from the maximum");
        table.put(box, "-400");
        assertEquals(0, image.computeSize(100, 300));

        // getBoolean is false when the key is absent, for Integer 0, for an unrecognised string
        // and for FALSE. It is true for the looked-up string and for Integer 2.
        assertFalse(image.getBoolean(flip));
        table.put(flip, Integer.valueOf(0));
        assertFalse(image.getBoolean(flip));
        table.put(flip, "other");
        assertFalse(image.getBoolean(flip));
        table.put(flip, Boolean.FALSE);
        assertFalse(image.getBoolean(flip));
        table.put(flip, StringLookup.get(2697));
        assertTrue(image.getBoolean(flip));
        table.put(flip, Integer.valueOf(2));
        assertTrue(image.getBoolean(flip));

        // the flip property mirrors the drawing in its box
        BufferedImage canvas = new BufferedImage(30, 10, BufferedImage.TYPE_INT_ARGB);
        g = canvas.createGraphics();
        // The flip is still set from above. Drawn at x 10 on a 30-wide transparent canvas, pixel
        // 11 is blue and pixel 18 is red, so the halves are swapped, and x 5, left of the image,
        // stays 0.
        image.draw(g, 10, 0, null);
        g.dispose();
        assertTrue(BLUE.test(canvas.getRGB(11, 5)));
        assertTrue(RED.test(canvas.getRGB(18, 5)));
        assertEquals(0, canvas.getRGB(5, 5));
    }

    @Test
    void twoWrappersOfOneImageAreTheSameImage() {
        BufferedImage pixels = solid(Color.RED, 2, 2);
        // sameImage goes by the wrapped image, not by the name or the content: two separate red
        // images do not match.
        assertTrue(PropertyImage.sameImage(PropertyImage.create(pixels, "a"), PropertyImage.create(pixels, "b")));
        assertFalse(PropertyImage.sameImage(PropertyImage.create(pixels, "a"), PropertyImage.create(solid(Color.RED, 2, 2), "b")));
    }

    @Test
    @Timeout(10)
    void framesAreCountedPickedAndGreyedOnTheTaskQueue() throws Exception {
        byte[] gif = gif(Color.RED, Color.GREEN, Color.BLUE);
        // countImages reads encoded bytes: 3 for the three-frame GIF, 1 for a PNG and -1 for four
        // arbitrary bytes.
        assertEquals(3, PropertyImage.countImages(gif));
        assertEquals(1, PropertyImage.countImages(png(solid(Color.RED, 4, 4))));
        assertEquals(-1, PropertyImage.countImages(new byte[] { 1, 2, 3, 4 }));

        // Made by the toolkit from the bytes, the image has no data attached, so its frame count
        // is 0 until setData.
        PropertyImage animated = PropertyImage.create(Toolkit.getDefaultToolkit().createImage(gif), "animated");
        assertEquals(0, animated.getFrameCount(), "no bytes, no count");
        animated.setData(gif);
        assertEquals(3, animated.getFrameCount());
        // a frame property picks one frame, decoded on the task queue when the image is drawn
        animated.getProperties().put(StringLookup.get(2291), "1");
        animated.drawScaled(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB).createGraphics(), 0, 0, 4, 4, null);
        for (int i = 0; i < 300 && animated.getFrameCount() != 1; i++) Thread.sleep(10);
        assertEquals(1, animated.getFrameCount());
        int rgb = ((BufferedImage) animated.getImage()).getRGB(2, 2);
        // The colour is compared with the alpha byte forced to opaque.
        assertEquals(Color.GREEN.getRGB(), rgb | 0xff000000);

        // the grey property converts a still image once, on the task queue, when it is drawn
        BufferedImage red = solid(Color.RED, 4, 4);
        PropertyImage grey = PropertyImage.create(red, "grey");
        // The PNG bytes are attached with setData before the grey property is set and the image is
        // drawn; isUpdated is then polled the same way.
        grey.setData(png(red));
        grey.getProperties().put(StringLookup.get(2379), "1");
        grey.drawScaled(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB).createGraphics(), 0, 0, 4, 4, null);
        boolean updated = false;
        for (int i = 0; i < 300 && !(updated = grey.isUpdated()); i++) Thread.sleep(10);
        assertTrue(updated);
        assertNotSame(red, grey.getImage());
        // The result is a new image whose red, green and blue are equal and above 0, it carries
        // the marking property, and the source BufferedImage keeps its red.
        assertTrue(grey.hasProperty(StringLookup.get(2384)), "marked as converted");
        Color c = new Color(((BufferedImage) grey.getImage()).getRGB(1, 1));
        assertTrue(c.getRed() == c.getGreen() && c.getGreen() == c.getBlue() && c.getRed() > 0, c.toString());
        assertEquals(Color.RED.getRGB(), red.getRGB(1, 1), "the source stays");
    }

    @Test
    void producerSwapsItsImageWhileConsumersStayAttached() throws Exception {
        // seen holds the colour of the first pixel of the latest setPixels call, and told holds
        // the last flags passed to the observer.
        AtomicInteger seen = new AtomicInteger(), told = new AtomicInteger();
        List<Integer> statuses = new CopyOnWriteArrayList<>();
        ImageConsumer recorder = new ImageConsumer() {
            public void setDimensions(int w, int h) {}
            public void setProperties(Hashtable props) {}
            public void setColorModel(ColorModel model) {}
            public void setHints(int hints) {}
            public void setPixels(int x, int y, int w, int h, ColorModel m, byte[] p, int off, int scan) {
                seen.set(m.getRGB(p[off] & 255));
            }
            public void setPixels(int x, int y, int w, int h, ColorModel m, int[] p, int off, int scan) {
                seen.set(m.getRGB(p[off]));
            }
            public void imageComplete(int status) {
                statuses.add(status);
            }
        };
        ImageObserver observer = (img, flags, x, y, w, h) -> {
            told.set(flags);
            return true;
        };
        MultiConsumerImageProducer producer = new MultiConsumerImageProducer(solid(Color.RED, 4, 4), observer);
        // startProduction delivers the red pixels before it returns, and the observer is not
        // called, so told stays 0.
        producer.startProduction(recorder);
        assertEquals(Color.RED.getRGB(), seen.get());
        assertEquals(0, told.get());

        statuses.clear();
        // setImage sends the attached consumer IMAGEABORTED and then SINGLEFRAMEDONE, and passes
        // FRAMEBITS to the observer.
        producer.setImage(solid(Color.BLUE, 4, 4));
        assertEquals(List.of(ImageConsumer.IMAGEABORTED, ImageConsumer.SINGLEFRAMEDONE), statuses);
        assertEquals(ImageObserver.FRAMEBITS, told.get());

        // an image made on the producer shows the new picture, and the attached consumer gets it too
        Image shown = Toolkit.getDefaultToolkit().createImage(producer);
        assertEquals(Color.BLUE.getRGB(), grab(shown));
        assertEquals(Color.BLUE.getRGB(), seen.get());

        byte[] bytes = png(solid(Color.GREEN, 4, 4));
        // setImageBytes decodes the PNG bytes into the new picture for both consumers, and
        // loadData on a PropertyImage of the shown image returns that same byte array.
        producer.setImageBytes(bytes);
        assertEquals(Color.GREEN.getRGB(), grab(shown));
        assertEquals(Color.GREEN.getRGB(), seen.get());
        assertSame(bytes, new PropertyImage(shown, "shown").loadData(), "an image keeps its producer's bytes");
    }

    @Test
    void hitTestsFollowOpaquePixels() {
        // The left half is opaque red; the right half stays transparent, as a new ARGB image
        // starts with every pixel 0.
        BufferedImage half = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = half.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 5, 10);
        g.dispose();
        PropertyImage icon = PropertyImage.create(half, "half");
        // containsPoint is true on opaque pixels and false on transparent ones or outside 0 to 9
        // on either axis; a null image counts as a hit anywhere.
        assertTrue(ImageCache.containsPoint(icon, new Point(2, 5)));
        assertTrue(ImageCache.containsPoint(icon, new Point(4, 9)));
        assertFalse(ImageCache.containsPoint(icon, new Point(5, 5)), "transparent pixel");
        assertFalse(ImageCache.containsPoint(icon, new Point(-1, 5)));
        assertFalse(ImageCache.containsPoint(icon, new Point(2, 10)));
        assertTrue(ImageCache.containsPoint(null, new Point(99, 99)));
        // wrapImage gives the identical wrapper for two PropertyImages over the same
        // BufferedImage.
        assertSame(ImageCache.wrapImage(icon), ImageCache.wrapImage(PropertyImage.create(half, "again")), "one per source");
    }

    static int grab(Image image) throws InterruptedException {
        int[] pixel = new int[1];
        // Grabs the one pixel at (1, 1) in the default RGB model; grabPixels waits up to 3 seconds
        // and must succeed.
        PixelGrabber grabber = new PixelGrabber(image, 1, 1, 1, 1, pixel, 0, 1);
        assertTrue(grabber.grabPixels(3000));
        return pixel[0];
    }

    static byte[] gif(Color... colors) throws Exception {
        // Writes each colour as a 4x4 frame of one GIF with the first GIF writer found, in a
        // sequence that is prepared, written and then ended in that order.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(stream);
            writer.prepareWriteSequence(null);
            for (Color c : colors) {
                BufferedImage frame = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = frame.createGraphics();
                g.setColor(c);
                g.fillRect(0, 0, 4, 4);
                g.dispose();
                writer.writeToSequence(new IIOImage(frame, null, null), null);
            }
            writer.endWriteSequence();
        }
        writer.dispose();
        return out.toByteArray();
    }
}
