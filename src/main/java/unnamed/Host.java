package unnamed;

/**
 * What a plug-in or scene lives in: the chat window, known by its name.
 */
public interface Host {

    String getName();
}
