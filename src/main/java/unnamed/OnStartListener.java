package unnamed;

/**
 * Told when a keyframe of a drawable goes active.
 */
public interface OnStartListener {
    /**
     * target is the drawable whose keyframe went active.
     */
    void onStart(Drawable target);
}
