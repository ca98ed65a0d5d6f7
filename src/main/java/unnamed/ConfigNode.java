package unnamed;

/**
 * A node of style settings given to CodeViewPanel.setStyles: named text and number values.
 */
public interface ConfigNode {

    String getString(String key);

    /**
     * The interface gives no default for a missing key.
     */
    int getInt(String key);
}
