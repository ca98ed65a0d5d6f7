package unnamed;

/**
 * Handler that adds nothing to DefaultHandler; registered under a name of its own.
 */
public class BasicHandler extends DefaultHandler {
}
