package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class HandlerRegistryTest {

    // The defaults are found under their names; run through a panel's click action, a handler sends
    // a message named by the action from the context of the window (the given frame, else the
    // context's chat window); an action without a handler is not taken.
    @Test
    @Timeout(20)
    void defaultsAreFoundAndSendTheirActionToTheServer() throws Exception {
        // Must run before find, or the names resolve to nothing.
        Handler.HandlerRegistry.registerDefaults();
        assertInstanceOf(DefaultHandler.class, Handler.HandlerRegistry.find(StringLookup.get(18083)));
        assertInstanceOf(StandardHandler.class, Handler.HandlerRegistry.find(StringLookup.get(18093)));
        assertInstanceOf(BasicHandler.class, Handler.HandlerRegistry.find(StringLookup.get(18101)));
        assertInstanceOf(BuiltinHandler.class, Handler.HandlerRegistry.find(StringLookup.get(18112)));

        // Port 0 picks a free port; the backlog of 1 is enough for the single connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AppContext context = MessagesTest.connect(server.getLocalPort());
            ChatWindow window = new ChatWindow(context, "handlers");
            // Accepted after the context connects; the peer stands in for the server and reads
            // what the handlers send.
            try (Socket peer = server.accept()) {
                DataInputStream in = new DataInputStream(peer.getInputStream());
                String action = StringLookup.get(18101);
                // True when a handler took the action; the frame it sends has the action as its
                // command.
                assertTrue(AppContext.dispatchMouseAction(context, window, null, null, action, false, false, false,
                        false, null));
                assertTrue(MessagesTest.readFrame(in).hasCommand(action));
                String other = StringLookup.get(18083);
                // With no window given, the context's chat window supplies the context.
                assertTrue(AppContext.dispatchMouseAction(context, null, null, null, other, false, false, false,
                        false, null));
                assertTrue(MessagesTest.readFrame(in).hasCommand(other));
                // An action with no handler returns false and sends nothing.
                assertFalse(AppContext.dispatchMouseAction(context, window, null, null, "unknown", false,
                        false, false, false, null));
                // Without a context no action is taken, even a known one.
                assertFalse(AppContext.dispatchMouseAction(null, window, null, null, action, false, false, false,
                        false, null));
            } finally {
                // The window is closed before the context it uses.
                window.close();
                context.close();
            }
        }
    }
}
