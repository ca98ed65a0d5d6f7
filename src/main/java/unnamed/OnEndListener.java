package unnamed;

/**
 * Told when a keyframe of a drawable has ended.
 */
public interface OnEndListener {
    /**
     * target is the drawable whose keyframe ended.
     */
    void onEnd(Drawable target);
}
