/*
 * Declares what a session provides: message dispatch with a line index, window opening, start and
 * stop.
 */
package unnamed;

public interface SessionHandler {

    void dispatch(ChatMessage chatMessage, int lineIndex);

    ChannelHandle openWindow(String name, int height, String resourceKey, boolean resizable, String title,
            int width, boolean alwaysOnTop);

    void start();

    void stop();

}
