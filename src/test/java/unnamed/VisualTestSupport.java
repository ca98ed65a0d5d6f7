/*
 * Helpers shared by the visual tests. They make solid-colour images, write them as PNG files, wait
 * for the context to load an image by name, and measure images through pixel predicates. Pixels
 * are read as packed ARGB ints from getRGB, so the predicates shift out alpha (bits 24–31), red
 * (16–23), green (8–15) and blue (0–7).
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

import javax.imageio.ImageIO;

// Pictures for the visual tests: solid images, PNG bytes, image files by name, pixel counts and blobs.
final class VisualTestSupport {
    /**
     * Strong red means alpha and red are above 200 while green and blue are below 60. BLUE swaps
     * the roles of red and blue. Both tolerate the small blending changes that scaling and
     * antialiasing make.
     */
    static final IntPredicate RED = c -> (c >>> 24) > 200 && ((c >> 16) & 255) > 200 && ((c >> 8) & 255) < 60 && (c & 255) < 60;
    static final IntPredicate BLUE = c -> (c >>> 24) > 200 && (c & 255) > 200 && ((c >> 16) & 255) < 60 && ((c >> 8) & 255) < 60;

    static BufferedImage solid(Color color, int w, int h) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return image;
    }

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void write(Path dir, String name, BufferedImage image) throws IOException {
        Files.write(dir.resolve(name), png(image));
    }

    // The context's image of that name, once its pixels have arrived.
    static PropertyImage loaded(AppContext context, String name) throws InterruptedException {
        PropertyImage image = context.getImage(name);
        // Polls prepareImage up to 300 times at 10 ms, about 3 s. The image is returned even when
        // its pixels never arrive.
        for (int i = 0; i < 300 && !Toolkit.getDefaultToolkit().prepareImage(image.getRawImage(), -1, -1, null); i++) {
            Thread.sleep(10);
        }
        return image;
    }

    static int count(BufferedImage image, IntPredicate test) {
        int n = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (test.test(image.getRGB(x, y))) n++;
            }
        }
        return n;
    }

    // Centroids {x, y} of the groups of matching pixels, groups split where no column matches.
    static List<double[]> blobs(BufferedImage image, IntPredicate test) {
        List<double[]> result = new ArrayList<>();
        double sx = 0, sy = 0;
        int n = 0;
        // x runs one past the last column. On that pass the inner loop does not run, inColumn
        // stays 0, and a blob touching the right edge is still recorded.
        for (int x = 0; x <= image.getWidth(); x++) {
            int inColumn = 0;
            for (int y = 0; x < image.getWidth() && y < image.getHeight(); y++) {
                if (test.test(image.getRGB(x, y))) {
                    sx += x;
                    sy += y;
                    n++;
                    inColumn++;
                }
            }
            // A blob ends at the first column with no match. Blobs sharing columns merge into one
            // centroid, because only empty columns split them.
            if (inColumn == 0 && n > 0) {
                // For example, matches at (2,5), (3,5) and (3,6) followed by an empty column give
                // the centroid (8/3, 16/3).
                result.add(new double[] { sx / n, sy / n });
                sx = sy = n = 0;
            }
        }
        return result;
    }
}
