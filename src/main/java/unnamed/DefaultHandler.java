package unnamed;

/**
 * The default handling of an action: the key is sent to the chat server as a message of that
 * name, from the window's context.
 */
public class DefaultHandler implements Handler {

    public void handle(FrameWindow appWindow, String key) {
        // A FrameWindow that is not a ChatWindow fails here with a ClassCastException.
        AppContext appContext = ((ChatWindow) appWindow).appContext;
        appContext.send(appContext.messageFactory.create(key));
    }
}
