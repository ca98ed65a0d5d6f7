package unnamed;

/**
 * A named opacity slot of the markup; a checkbox Cell sets its scale, -1 while unset.
 */
public class Slot {
    /**
     * Stays at -1 until a checkbox Cell sets a scale.
     */
    public float scale = -1.0F;
}
