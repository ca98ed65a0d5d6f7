package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 * A menu button of a scene: its caption, which is also its name, over its image, kept the padding from
 * the edges and placed by the alignment flags (0x1 centres it, 0x2 puts it on the right). A width or
 * height of 0 fits the image and the caption.
 */
public class MenuButton extends Drawable {
    /**
     * Used for both measuring and painting, so the measured and drawn text match.
     */
    private static final Font FONT = CodeViewPanel.defaultFont(true, false, 12);

    private final PropertyImage image;
    private final int padding;
    private final int alignFlags;

    public MenuButton(int layer, String text, PropertyImage image, int padding, int alignFlags, int width, int height) {
        super(layer, text);
        this.image = image;
        this.padding = padding;
        this.alignFlags = alignFlags;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        if (width > 0) {
            return width;
        }
        // For example, a caption 40 wide with padding 5 gives 50, unless the image is wider.
        int textWidth = CodeViewPanel.getCachedFontMetrics(FONT).stringWidth(getName()) + 2 * padding;
        return Math.max(textWidth, image.getWidth(getImageObserver()));
    }

    public int getHeight() {
        if (height > 0) {
            return height;
        }
        int textHeight = CodeViewPanel.getCachedFontMetrics(FONT).getHeight() + 2 * padding;
        return Math.max(textHeight, image.getHeight(getImageObserver()));
    }

    protected void paintItem(PaintContext ctx) {
        int w = getWidth();
        int h = getHeight();
        image.drawScaled(ctx.getGraphics(), 0, 0, w, h, ctx.getObserver(image));
        Graphics2D g = ctx.getGraphics();
        g.setFont(FONT);
        g.setColor(Color.black);
        FontMetrics fm = CodeViewPanel.getCachedFontMetrics(FONT);
        int room = w - 2 * padding - fm.stringWidth(getName());
        // 0x2 is tested first, so with both flags set the caption goes right. For example, w 100,
        // padding 5 and text 40 give room 50 and a centred x of 30.
        int x = padding + (((alignFlags & 0x2) != 0) ? room : ((alignFlags & 0x1) != 0) ? room / 2 : 0);
        // The top of the centred text box plus the ascent gives the baseline.
        int y = (h - fm.getHeight()) / 2 + fm.getAscent();
        g.drawString(getName(), x, y);
    }
}
