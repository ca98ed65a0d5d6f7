/*
 * Paints a horizontal slider-like bar: a rounded background, a left and a right text shrunk to fit
 * beside a centred track, tick marks, a three-part track image, and a thumb image placed at a
 * fraction along the track. loadSettings reads every value from a Hashtable and falls back to a
 * default when a key is absent. Setters that change text width or thumb size set a dirty flag, so
 * the font is refitted on the next paint. paint stores the drawing origin in x and y, which the
 * tick and thumb helpers read afterwards.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.Hashtable;
import java.util.Set;

public class TitleBar implements ImageCollector {
    private int width;
    private int height;
    private int thumbSize;
    private Color background;

    private Color textColor;
    private String leftText, rightText;
    private FontMetrics metrics;
    private PropertyImage leftImage, rightImage, middleImage, thumbImage;
    private float fraction;
    private final ImageObserver observer;
    private Hashtable settings;
    /**
     * Starts true so the first paint fits the font; updateFontSize clears it.
     */
    private boolean dirty = true;
    private int minFontSize = 9;
    private final Context imageLoader;
    private int tickCount;
    /**
     * Origin from the latest paint call; drawTick and drawThumb read it rather than taking
     * parameters.
     */
    private int x;
    private int y;

    public TitleBar(Context imageLoader, ImageObserver observer) {
        this.imageLoader = imageLoader;
        this.observer = observer;
        metrics = CodeViewPanel.getCachedFontMetrics(CodeViewPanel.defaultFont(true, false, 12));
        // An empty table makes every setting take its default: width 500, height 22, fraction 0.5,
        // thumb 259 and 4 ticks.
        loadSettings(new Hashtable());
    }

    public void setFont(Font titleFont) {
        metrics = CodeViewPanel.getCachedFontMetrics(titleFont);
        dirty = true;
    }

    public void setThumbSize(int thumbSize) {
        this.thumbSize = thumbSize;
        dirty = true;
    }

    public void setBackgroundName(String background) {

        this.background = CodeViewPanel.parseColor(background);
    }

    public void setLeftImage(String image) {
        // Image names are wrapped in a fixed prefix and suffix before loading through the context;
        // unlike the text setters, this does not mark the font dirty.
        leftImage = imageLoader.getImage(StringLookup.get(1600) + image + StringLookup.get(18648));
    }

    public void setMiddleImage(String image) {
        middleImage = imageLoader.getImage(StringLookup.get(1600) + image + StringLookup.get(18648));
    }

    public void setRightImage(String image) {
        rightImage = imageLoader.getImage(StringLookup.get(1600) + image + StringLookup.get(18648));
    }

    public void setFraction(float fraction) {
        // Clamps the value into 0..1: 1.3 becomes 1 and -0.2 becomes 0.
        this.fraction = fraction > 1f ? 1f : fraction < 0f ? 0f : fraction;
    }

    public void setTextColorName(String textColor) {
        this.textColor = CodeViewPanel.parseColor(textColor);
    }

    public void setTextColor(Color textColor) {
        this.textColor = textColor;
    }

    public void setThumbImage(String thumbImage) {
        this.thumbImage = imageLoader.getImage(StringLookup.get(1600) + thumbImage + StringLookup.get(18648));
    }

    public void setLeftText(String leftText) {
        this.leftText = leftText;
        dirty = true;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
        dirty = true;
    }

    /**
     * This method will also set thumbSize
     */
    public void setWidth(int width) {
        this.width = width;
        // Overwrites any thumb size set earlier, so loadSettings sets the width before it reads
        // the thumb setting. For example, width 500 gives 500 / 2 + 9 = 259.
        setThumbSize(defaultThumbSize());
    }

    private final int defaultThumbSize() {
        return getWidth() / 2 + 9;
    }

    public void setHeightValue(int height) {
        setHeight(height);
    }

    public void paint(Graphics g, int x, int y) {
        this.x = x;
        this.y = y;
        CodeViewPanel.drawRoundedBoxAutoArc(g, background, background, this.x, this.y, getWidth(), getHeight());

        // Places the text roughly at mid height: with y 0, height 22 and a 12 pt font, (22 + 12) /
        // 2 - 2 = 15.
        int baseline = this.y + (getHeight() + metrics.getFont().getSize()) / 2 - 2;
        drawTexts(g, baseline);

        int center = this.x + getWidth() / 2;
        // With x 0, width 500 and thumb 259: center 250, leftThumb 121, rightThumb 379; halving
        // odd sizes loses one pixel.
        int leftThumb = center - thumbSize / 2;
        int rightThumb = center + thumbSize / 2;

        drawTicks(g, center, leftThumb, rightThumb);

        int imageY = this.y + (getHeight() - leftImage.getHeight(observer)) / 2 + 1;
        // Ticks are drawn before the track images and the thumb is drawn last, so the thumb sits
        // on top of everything.
        drawImages(g, imageY, leftThumb, rightThumb);
        drawThumb(g, leftThumb);
    }

    private final void drawTexts(Graphics g, int baseline) {
        updateFontSize();

        g.setColor(textColor);
        g.setFont(metrics.getFont());
        g.drawString(leftText, x + 10, baseline);
        // Right-aligned so the text ends 10 px from the bar's right edge.
        g.drawString(rightText, x + getWidth() - metrics.stringWidth(rightText) - 10, baseline);
    }

    private final void updateFontSize() {
        if (dirty) {
            Font f = metrics.getFont();

            if (f.getSize() > minFontSize) {
                // Each side gets half of what the thumb leaves, minus 14 px; for width 500 and
                // thumb 259 that is 120 - 14 = 106.
                int maxTextWidth = (getWidth() - getThumbSize()) / 2 - 10 - 4;
                int rw = metrics.stringWidth(rightText);
                int lw = metrics.stringWidth(leftText);
                // shrink the font one step at a time until both texts fit or the minimum size is reached
                if (lw > maxTextWidth || rw > maxTextWidth) {
                    // Recurses with a font one point smaller until both texts fit or the size
                    // reaches minFontSize. The font only ever shrinks here; setFont replaces the
                    // metrics directly.
                    metrics = CodeViewPanel.getCachedFontMetrics(CodeViewPanel.defaultFont(f.isBold(), f.isItalic(), f.getSize() - 1));
                    updateFontSize();
                }
            }
            dirty = false;
        }
    }

    private final int drawTicks(Graphics g, int center, int leftThumb, int rightThumb) {
        if (tickCount > 0) {
            float offset = (float) (rightThumb - leftThumb) / tickCount;
            // Draws tickCount + 1 ticks, including both ends. With 4 ticks over 121..379 the step
            // is 64.5, giving ticks at 121, 185, 250, 314 and 379.
            for (int i = 0; i < tickCount + 1; i++) {
                drawTick(g, (int) (leftThumb + i * offset));
            }
        }
        return leftThumb;
    }

    private final void drawTick(Graphics g, int x) {
        g.setColor(CodeViewPanel.parseColor(StringLookup.get(29935)));
        // Each tick is a two-pixel-wide vertical pair in two colours, spanning the full bar
        // height.
        g.drawLine(x, y, x, y + getHeight() - 1);
        g.setColor(CodeViewPanel.parseColor(StringLookup.get(29944)));
        g.drawLine(x + 1, y, x + 1, y + getHeight() - 1);
    }

    private final void drawImages(Graphics g, int imageY, int leftThumb, int rightThumb) {
        g.drawImage(leftImage.getDisplayImage(), leftThumb, imageY, observer);

        // The middle image is stretched between the two caps to width thumbSize - left width -
        // right width + 1, and takes the left cap's height.
        g.drawImage(middleImage.getDisplayImage(), leftThumb + leftImage.getWidth(observer), imageY, thumbSize - leftImage.getWidth(observer) - rightImage.getWidth(observer) + 1,
                leftImage.getHeight(observer), observer);

        g.drawImage(rightImage.getDisplayImage(), rightThumb - rightImage.getWidth(observer) + 1, imageY, observer);
    }

    private final void drawThumb(Graphics g, int leftThumb) {
        // Centres the thumb image on leftThumb + fraction * thumbSize; fraction 0.5 with thumb 259
        // gives 121 + 129.5, minus half the image width.
        int x = (int) (leftThumb + fraction * thumbSize - thumbImage.getWidth(observer) / 2);
        // Drawn 6 px above the bar's top edge.
        g.drawImage(thumbImage.getDisplayImage(), x, y - 6, observer);
    }

    public Dimension getPreferredSize() {
        return new Dimension(getWidth(), getHeight());
    }

    public void loadSettings(Hashtable settings) {
        this.settings = settings;
        setWidth(getIntSetting(StringLookup.get(6854), 500));
        setHeightValue(getIntSetting(StringLookup.get(29720), 22));
        setFraction(getIntSetting(StringLookup.get(29747), 50) / 100.0f);
        // Read after setWidth so that an explicit thumb setting wins over the width-derived
        // default.
        setThumbSize(getIntSetting(StringLookup.get(29756), defaultThumbSize()));

        setBackgroundName(getStringSetting(StringLookup.get(3404), StringLookup.get(29768)));

        setTextColorName(getStringSetting(StringLookup.get(29780), StringLookup.get(29790)));
        setLeftText(getStringSetting(StringLookup.get(29796), StringLookup.get(29801)));
        setRightText(getStringSetting(StringLookup.get(29804), StringLookup.get(29810)));

        setLeftImage(getStringSetting(StringLookup.get(29815), StringLookup.get(29823)));
        setRightImage(getStringSetting(StringLookup.get(29838), StringLookup.get(29847)));
        setMiddleImage(getStringSetting(StringLookup.get(29862), StringLookup.get(29872)));
        setThumbImage(getStringSetting(StringLookup.get(29887), StringLookup.get(29899)));
        setTickCount(getIntSetting(StringLookup.get(29927), 4));
    }

    private final int getIntSetting(String key, int defaultValue) {
        Integer v = (Integer) settings.get(key);
        // Stored values must be Integer; any other type fails the cast.
        return v == null ? defaultValue : v.intValue();
    }

    private final String getStringSetting(String key, String defaultValue) {
        String v = (String) settings.get(key);
        // A missing value or one that AppContext.isEmpty rejects falls back to the default.
        return v == null || AppContext.isEmpty(v) ? defaultValue : v;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public void setTickCount(int ticks) {
        tickCount = ticks;
    }

    public int getThumbSize() {
        return thumbSize;
    }

    public float getFraction() {
        return fraction;
    }

    public void collectImages(Set images) {
        // Adds the four loaded images; the stored texts and colours are not included.
        Drawable.addImage(images, leftImage);
        Drawable.addImage(images, middleImage);
        Drawable.addImage(images, rightImage);
        Drawable.addImage(images, thumbImage);
    }

    public String getLeftText() {
        return leftText;
    }

    public String getRightText() {
        return rightText;
    }
}
