package unnamed;

import java.awt.RenderingHints;

/**
 * Gives drawables the rendering hints of the stage they are painted on.
 */
public interface GraphicsFactory {
    /**
     * Drawables take the stage's hints from here instead of choosing their own.
     */
    RenderingHints getRenderHints();
}
