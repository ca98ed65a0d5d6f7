/*
 * Draws a label as a nine-tile frame plus text. The four corners are drawn at natural size, the
 * four edges are stretched along one axis and the center along both. Tiles come from a static
 * cache, so setImageCache must be called before any label with a tile path is built. The
 * constructor derives the width from the text bounds, the tile width and the padding. paint
 * chooses hover tiles when the mouse is over an enabled label and shifts everything down 2 pixels
 * while pressed. It then draws centered text with an optional faded outline and underline.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.util.Set;

/**
 * 9-patch image based text label
 *
 */
public class NinePatchLabel extends Drawable {
    /**
     * Tile suffixes in the order paint uses them: indices 0 to 2 are the top row, 3 to 5 the
     * middle row, and 6 to 8 the bottom row.
     */
    private static final String[] tileNames = { StringLookup.get(6499), StringLookup.get(6507), StringLookup.get(6515), StringLookup.get(6523),
            StringLookup.get(6531), StringLookup.get(6539), StringLookup.get(6547), StringLookup.get(6555), StringLookup.get(6563) };

    /**
     * Shared by every label, and read in loadTiles.
     */
    private static Context imageCache = null;

    /**
     * sets the image cache for the NinePatchLabel controls
     * 
     * @param imageCache
     *            the cache the tiles are loaded from
     */
    public static void setImageCache(Context imageCache) {
        NinePatchLabel.imageCache = imageCache;
    }

    private String text;
    private String value;
    private PropertyImage[] tiles;
    private PropertyImage[] hoverTiles;
    private int fontSize;
    private int width;
    private int height;
    private int padding;
    private Color textColor;
    private Color outlineColor = null;
    private Font font;
    private int outlineWidth = 2;

    private boolean useTiles = true;
    private boolean autoWidth = false;
    private boolean enabled = true;
    private boolean underline = false;
    private int yOffset = 0;

    /**
     * Creates a NinePatchLabel
     */
    public NinePatchLabel(int layer, String name, String baseTilePath, String hoverTilePath, int height,
            int padding, String text, int fontSize, Color color, Color outlineColor, String value) {
        // Delegates with autoWidth set to false, so the text width counts in the initial width.
        this(layer, name, baseTilePath, hoverTilePath, height, padding, text, fontSize, color,
                outlineColor, value, false);
    }

    /**
     * Creates a NinePatchLabel
     */
    public NinePatchLabel(int layer, String name, String baseTilePath, String hoverTilePath, int height,
            int padding, String text, int fontSize, Color color, Color outlineColor, String value,
            boolean autoWidth) {
        super(layer, name);

        // The text must be non-null and is trimmed here, while setText stores its argument as
        // given.
        this.text = text.trim();
        this.value = value;
        this.fontSize = fontSize;
        this.height = height;
        this.setTextColor(color);
        this.outlineColor = outlineColor;
        this.padding = padding;

        // Without a base path, tiles stays null, paint skips the frame and the width formula
        // leaves out tile width.
        if (baseTilePath != null) {
            loadTiles(baseTilePath, hoverTilePath);
        }

        this.font = CodeViewPanel.defaultFont(true, false, this.fontSize);
        Rectangle2D bounds = font.getStringBounds(this.text, new FontRenderContext(null, true, false));

        // Initial width is the text width (or 0 when autoWidth is set), plus two top-left tile
        // widths, plus two paddings; for example, text 40, tile 6 and padding 4 give 40+12+8 = 60,
        // or 20 with autoWidth.
        this.autoWidth = autoWidth;

        // set initial width
        width = (autoWidth ? 0 : (int) bounds.getWidth())
                + (baseTilePath != null ? tiles[0].getWidth(getImageObserver()) : 0) * 2 + this.padding * 2;
    }

    /**
     * Each key is a looked-up prefix plus the path plus a suffix; when the hover path is null,
     * hoverTiles is left as it was, which is what setTiles relies on.
     */
    private final void loadTiles(String baseTilePath, String hoverTilePath) {
        // load the tiles
        tiles = new PropertyImage[9];

        for (int i = 0; i < 9; i++) {
            tiles[i] = imageCache.getImage(StringLookup.get(6571) + baseTilePath + tileNames[i]);
        }

        if (hoverTilePath != null) {
            hoverTiles = new PropertyImage[9];
            for (int i = 0; i < 9; i++) {
                hoverTiles[i] = imageCache.getImage(StringLookup.get(6571) + hoverTilePath + tileNames[i]);
            }
        }
    }

    @Override
    protected synchronized void paint(PaintContext ctx) {
        boolean mouseOver = false;
        boolean shift = false;
        Graphics2D g2d = ctx.getGraphics();

        // Hover and press are considered only while the mouse is inside and the label is enabled,
        // and the press offset applies only when useTiles is set.
        if (ctx.isMouseInside() && enabled) {
            mouseOver = this.contains(ctx.getMouseX(), ctx.getMouseY());
            shift = mouseOver && ctx.isMousePressed() && useTiles;
        }

        PropertyImage[] imageSet = tiles;
        if (mouseOver && hoverTiles != null && enabled) {
            imageSet = hoverTiles;
        }

        // Every tile size comes from the top-left tile; for example, width 60 and tile width 6 put
        // the top edge at x 6 stretched to 48 and the top-right corner at x 54.
        if (imageSet != null) {
            ImageObserver topLeftObserver = ctx.getObserver(imageSet[0]);
            g2d.drawImage(imageSet[0].getImage(), 0, shift ? 2 : 0, topLeftObserver);

            int tileWidth = imageSet[0].getWidth(null);
            ImageObserver topObserver = ctx.getObserver(imageSet[1]);
            g2d.drawImage(imageSet[1].getImage(), tileWidth, shift ? 2 : 0, width - tileWidth * 2,
                    imageSet[1].getHeight(topObserver), topObserver);

            ImageObserver topRightObserver = ctx.getObserver(imageSet[2]);
            g2d.drawImage(imageSet[2].getImage(), width - tileWidth, shift ? 2 : 0, topRightObserver);

            int tileHeight = imageSet[0].getHeight(null);
            ImageObserver leftObserver = ctx.getObserver(imageSet[3]);
            g2d.drawImage(imageSet[3].getImage(), 0, (shift ? 2 : 0) + tileHeight, tileWidth, height - tileHeight
                    * 2, leftObserver);

            ImageObserver centerObserver = ctx.getObserver(imageSet[4]);
            g2d.drawImage(imageSet[4].getImage(), tileWidth, (shift ? 2 : 0) + tileHeight, width - tileWidth * 2,
                    height - tileHeight * 2, centerObserver);

            ImageObserver rightObserver = ctx.getObserver(imageSet[5]);
            g2d.drawImage(imageSet[5].getImage(), width - tileWidth, (shift ? 2 : 0) + tileHeight, tileWidth,
                    height - tileHeight * 2, rightObserver);

            // For example, a height of 24 and a tile height of 6 place the bottom row at y 18,
            // with the middle row stretched to 12.
            int bottomRowY = height - tileHeight;
            ImageObserver bottomLeftObserver = ctx.getObserver(imageSet[6]);
            g2d.drawImage(imageSet[6].getImage(), 0, (shift ? 2 : 0) + bottomRowY, bottomLeftObserver);

            ImageObserver bottomObserver = ctx.getObserver(imageSet[7]);
            g2d.drawImage(imageSet[7].getImage(), tileWidth, (shift ? 2 : 0) + bottomRowY, width - tileWidth * 2,
                    imageSet[7].getHeight(bottomObserver), bottomObserver);

            ImageObserver bottomRightObserver = ctx.getObserver(imageSet[8]);
            g2d.drawImage(imageSet[8].getImage(), width - tileWidth, (shift ? 2 : 0) + bottomRowY, bottomRightObserver);
        }

        g2d.setFont(font);

        // - - - - - Text Rendering - - - - - - - - - - - - -

        Rectangle2D bounds = g2d.getFontMetrics().getStringBounds(text, g2d);
        double stringHeight = bounds.getHeight();
        // Centers horizontally by integer-halving the leftover width; with width 60 and text 40,
        // (int) 21.0 / 2 gives 10.
        int x = (int) (width - bounds.getWidth() + 1.0) / 2;
        // The baseline is half the string height plus 45% of the label height, minus 1, plus
        // yOffset and the press shift; a string height of 14 and a height of 24 give (int) 17.8 -
        // 1 = 16.
        int y = (shift ? 2 : 0) + (int) (stringHeight / 2.0 + (height * 0.45)) - 1 + yOffset;

        // slight adjustment for control characters
        if (endsWithControlChar(text)) {
            // Treats a final character with code 0 to 9 as a control character and nudges the text
            // one pixel right.
            x++;
        }

        // draw outline
        if (outlineColor != null) {
            float alpha = ctx.getAlpha();
            g2d.setColor(outlineColor);
            // Draws the text at every offset in a square of radius outlineWidth except the center,
            // which is 24 copies for width 2. Each copy uses alpha a³/(1.5 + |dx|·|dy|), so
            // on-axis copies get a³/1.5 and the (2,2) corners a³/5.5.
            for (int dx = -outlineWidth; dx <= outlineWidth; dx++) {
                for (int dy = -outlineWidth; dy <= outlineWidth; dy++) {
                    if ((dx | dy) != 0) {
                        ctx.setAlpha(alpha * alpha * alpha / (1.5f + Math.abs(dx) * Math.abs(dy)));
                        g2d.drawString(text, x + dx, y + dy);
                        if (underline) {
                            g2d.drawLine(x + dx, y + dy + 2, (int) (x + dx + bounds.getWidth()), y + dy + 2);
                        }
                    }
                }
            }
            // Restores the caller's alpha so the main text and later drawing are not faded.
            ctx.setAlpha(alpha);
        }

        // draw text
        g2d.setColor(getTextColor());
        g2d.drawString(text, x, y);
        // The underline runs 2 pixels below the baseline for the measured text width.
        if (underline) {
            g2d.drawLine(x, y + 2, (int) (x + bounds.getWidth()), y + 2);
        }
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    @Override
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public Object getValue() {
        return value;
    }

    /**
     * Sets the value
     * 
     * @param value
     *            The value
     */
    @Override
    public void setValue(Object value) {
        // Any non-null value is stored as its toString form, matching the String field.
        this.value = value == null ? null : value.toString();
    }

    public void setOutlineWidth(int outlineWidth) {
        this.outlineWidth = outlineWidth;
    }

    public void setUseTiles(boolean useTiles) {
        this.useTiles = useTiles;
    }

    /**
     * Stores the text untrimmed and does not recompute width, so a longer text can overflow the
     * frame.
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Reloads only the base tiles and keeps the current hover tiles and width.
     */
    public synchronized void setTiles(String prefix) {
        loadTiles(prefix, null);
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }

    /**
     * Returns true if the label text ends with a control character
     */
    public boolean endsWithControlChar(String text) {
        // Checks the label's own text field; empty text never counts.
        if (this.text.equals("")) {
            return false;
        }

        if (this.text.charAt(this.text.length() - 1) >= 0 && this.text.charAt(this.text.length() - 1) <= 9) {
            return true;
        }
        return false;
    }

    @Override
    public void collectImages(Set imageSet) {
        // Adds hover tiles as well as base tiles, so the set covers images for both states.
        addImages(imageSet, hoverTiles);
        addImages(imageSet, tiles);
    }

    public void setTextColor(Color color) {
        this.textColor = color;
    }

    public Color getTextColor() {
        return textColor;
    }
}
