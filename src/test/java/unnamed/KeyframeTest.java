/*
 * Exercises Keyframe and its FadeAnimation subclass both on their own and driven by a Drawable.
 * Rendering is checked through the transform and alpha a PaintContext holds afterwards, while
 * blending, merging and timing are checked through the frames' fields and progress. The second
 * test gives a Drawable a centre, an eased move and a fade. It then polls the position and renders
 * into an image until animation stops, to check that the frames run in order and that the fade
 * starts where the move ended.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.VisualTestSupport.*;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class KeyframeTest {

    /**
     * A fresh context over a 4 by 4 image, so each check reads the transform and alpha left by a
     * single call.
     */
    static PaintContext context() {
        return new PaintContext(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB).createGraphics(), null);
    }

    @Test
    void blendsRendersEasesMergesAndFinishes() {
        Drawable box = new Drawable(0, "box") {};
        box.setWidth(10);
        box.setHeight(20);

        // render: origin at x/y less half the size, alpha below 255 applied
        PaintContext ctx = context();
        // The centre 30,40 less half of the 10 by 20 box gives a translation of 25,30, and alpha
        // 128 out of 255 becomes the context alpha.
        new Keyframe(0, 30, 40, 1f, 0f, 128, false).render(ctx, false, box);
        AffineTransform t = ctx.getGraphics().getTransform();
        assertEquals(25, t.getTranslateX(), 1e-6);
        assertEquals(30, t.getTranslateY(), 1e-6);
        assertEquals(128 / 255f, ctx.getAlpha(), 1e-4);

        // renderBlended at half time, squared: a quarter of the way from the other frame
        Keyframe from = new Keyframe(0, 0, 0, 1f, 0f, 255, false);
        Keyframe to = new Keyframe(1000, 100, 0, 3f, 0.5f, 0, false).withEasing(new FloatSquarer());
        ctx = context();
        // Starting 500 ms in the past puts the 1000 ms frame at progress 0.5, and the squarer
        // turns that into 0.25.
        to.start(ctx.getTime() - 500_000_000L);
        to.renderBlended(from, ctx, true, box);
        t = ctx.getGraphics().getTransform();
        // Traced at 0.25: x is 0 + 0.25 * 100 = 25, scale is 1 + 0.25 * 2 = 1.5, rotation is 0.25
        // * 0.5 = 0.125 turns (pi/4 radians), and alpha is 255 * 0.75 = 191.25, which gives 191.
        assertEquals(25, t.getTranslateX(), 1e-6);
        assertEquals(1.5, Math.hypot(t.getScaleX(), t.getShearY()), 1e-4);
        assertEquals(Math.PI / 4, Math.atan2(t.getShearY(), t.getScaleX()), 1e-4, "rotation is in turns");
        assertEquals(191 / 255f, ctx.getAlpha(), 1e-4);

        // blendWith: 0 is the other frame, 1 this one; shapes blend by kind, a missing shape takes the other
        Keyframe a = new Keyframe(0, 0, 10, 1f, 0f, 0, false, new Rectangle(0, 0, 10, 10));
        Keyframe b = new Keyframe(0, 5, 20, 2f, 0f, 255, true, new Rectangle(10, 10, 20, 20));
        // At 0.5, x is (0 + 5) / 2 = 2.5 and comes out as 3, while alpha is 127.5 and comes out as
        // 128, so halves round up; mid loops as b does, though a does not.
        Keyframe mid = b.blendWith(a, 0.5f);
        assertEquals(3, mid.x);
        assertEquals(15, mid.y);
        assertEquals(1.5f, mid.scaleX, 1e-6);
        assertEquals(128, mid.alpha);
        assertTrue(mid.isLoop());
        // Rectangles blend by corner and size, so (0,0,10,10) and (10,10,20,20) meet at
        // (5,5,15,15).
        assertEquals(new Rectangle(5, 5, 15, 15), mid.shape);
        Keyframe round = new Keyframe(0, 0, 0, new Ellipse2D.Double(0, 0, 10, 10))
                .blendWith(new Keyframe(0, 0, 0, new Ellipse2D.Double(10, 0, 10, 10)), 0.5f);
        // Ellipses blend their frames the same way: x values of 0 and 10 give 5.
        assertEquals(new Ellipse2D.Double(5, 0, 10, 10), round.shape);
        Rectangle only = new Rectangle(1, 1, 1, 1);
        // When this frame has no shape, the other frame's shape object itself is taken.
        assertSame(only, new Keyframe(0, 0, 0).blendWith(new Keyframe(0, 0, 0, only), 0.3f).shape);

        // the unset markers of a fade are filled from the frame before, set fields stay
        FadeAnimation fade = new FadeAnimation(100, 64, false);
        Rectangle clip = new Rectangle(1, 2, 3, 4);
        // Every field but alpha comes from the earlier frame, while the fade's own target alpha of
        // 64 stays.
        fade.mergeFrom(new Keyframe(0, 7, 8, 2f, 3f, 0.1f, 255, false, clip));
        assertEquals(7, fade.x);
        assertEquals(8, fade.y);
        assertEquals(2f, fade.scaleX, 0f);
        assertEquals(3f, fade.scaleY, 0f);
        assertEquals(0.1f, fade.rotation, 0f);
        assertEquals(64, fade.alpha);
        assertSame(clip, fade.shape);
        Keyframe set = new Keyframe(0, 1, 2);
        // A plain keyframe whose x is set keeps it, so merging fills only fields that are still at
        // their unset marker.
        set.mergeFrom(new Keyframe(0, 7, 8));
        assertEquals(1, set.x);

        // finished at start + duration; zero or negative durations at once; only the first start counts
        Keyframe k = new Keyframe(1000, 0, 0);
        // With no start time yet, progress reads as complete.
        assertEquals(1f, k.getProgress(), "an unstarted frame reads finished");
        long now = System.nanoTime();
        k.start(now);
        // The second, earlier start is ignored, so the frame still ends one second after now
        // rather than four seconds before it.
        k.start(now - 5_000_000_000L);
        assertFalse(k.isFinished(now + 999_000_000L));
        assertTrue(k.isFinished(now + 1_000_000_000L));
        // Progress follows the real clock from the kept start, which is only moments back, so it
        // stays below a half.
        assertTrue(k.getProgress() < 0.5f);
        // A zero duration is finished even at time 0, with no start at all.
        assertTrue(new Keyframe(0, 5, 5).isFinished(0));
        Keyframe half = new Keyframe(1000, 0, 0);
        half.start(System.nanoTime() - 500_000_000L);
        // The wide tolerance covers the time nanoTime moves on between the start call and the
        // read.
        assertEquals(0.5f, half.getProgress(), 0.2f);
        Keyframe later = new Keyframe(1000, 0, 0);
        later.start(System.nanoTime() + 10_000_000_000L);
        // A start in the future clamps progress to 0 rather than letting it go negative.
        assertEquals(0f, later.getProgress());
    }

    @Test
    @Timeout(10)
    void aDrawableMovesThroughItsFramesThenFadesWhereItStopped() throws Exception {
        Drawable box = new Drawable(0, "box") {
            protected void paintItem(PaintContext ctx) {
                ctx.getGraphics().setColor(Color.RED);
                ctx.getGraphics().fillRect(0, 0, getWidth(), getHeight());
            }
        };
        box.setWidth(10);
        box.setHeight(10);
        // The keyframes added after the centre play in order from it: first the eased move to
        // 80,20, then the 300 ms fade to alpha 0.
        box.setCenter(new Keyframe(20, 20));
        box.addKeyframe(new Keyframe(300, 80, 20).withEasing(new SmoothEasing()));
        AtomicReference<Drawable> fading = new AtomicReference<>();
        // setOnStart hands over the drawable when the fade begins, which marks the end of the
        // move.
        box.addKeyframe(new FadeAnimation(300, 0, false).setOnStart(fading::set));
        assertTrue(box.isAnimating());

        // Rendered at once, the box shows as one red region near x 20, before the move has gone
        // far.
        List<double[]> start = blobs(render(box), RED);
        assertEquals(1, start.size());
        assertEquals(20, start.get(0)[0], 5, "starts at its centre");
        assertNull(fading.get());

        double last = 20;
        // This loop never calls render, yet the position must still advance and reach the fade
        // within about two seconds.
        for (int i = 0; i < 200 && fading.get() == null; i++) {
            double x = box.getPosition().getX();
            // Smooth easing must never step backwards; half a pixel is allowed for rounding.
            assertTrue(x >= last - 0.5, "moves one way");
            last = x;
            Thread.sleep(10);
        }
        assertSame(box, fading.get(), "the fade starts after the move");
        assertEquals(80, box.getPosition().getX(), 0.5);
        assertEquals(20, box.getPosition().getY(), 0.5, "the fade keeps the place");

        // Allows up to about two more seconds, rendering each time, for the fade to end.
        for (int i = 0; i < 200 && box.isAnimating(); i++) {
            Thread.sleep(10);
            render(box);
        }
        assertFalse(box.isAnimating());
        // After the fade, no pixel with a non-zero alpha byte is drawn, and the position stays at
        // the end of the move.
        assertEquals(0, count(render(box), c -> (c >>> 24) != 0), "faded out");
        assertEquals(80, box.getPosition().getX(), 0.5);
    }

    static BufferedImage render(Drawable d) {
        // A transparent 100 by 40 image is wide enough for x from 20 to 80 at y 20.
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_ARGB);
        d.render(new PaintContext(image.createGraphics(), null));
        return image;
    }
}
