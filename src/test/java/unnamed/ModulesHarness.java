package unnamed;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.EventQueue;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import base.fotomeet.FotoMeet;

// The start's window (FotoMeet) opened against a loopback server socket that the test plays.
class ModulesHarness implements AutoCloseable {

    final ServerSocket server;
    final BaseAppWindow window;
    private final Socket client;
    /**
     * Used only to compress outgoing frames, so it is initialised but never connected.
     */
    private final AppContext codec = new AppContext("", 0);
    private final DataInputStream in;
    private final DataOutputStream out;

    ModulesHarness() throws Exception {
        codec.init();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = new ServerSocket(0, 5, loopback);
        // accept waits at most 5 s, so a window that never connects fails the test instead of
        // hanging it.
        server.setSoTimeout(5000);
        System.setProperty(AppContext.HOST_SETTING, loopback.getHostAddress());
        System.setProperty(AppContext.PORT_SETTING, String.valueOf(server.getLocalPort()));
        window = new FotoMeet();
        try {
            window.open();
            client = server.accept();
        } catch (Exception e) {
            window.dispose();
            server.close();
            throw e;
        } finally {
            System.clearProperty(AppContext.HOST_SETTING);
            System.clearProperty(AppContext.PORT_SETTING);
        }
        // The 5 s read timeout makes receive fail instead of hanging.
        client.setSoTimeout(5000);
        in = new DataInputStream(client.getInputStream());
        out = new DataOutputStream(client.getOutputStream());
    }

    /** Sends a message to the program as the chat server does. */
    void send(ChatMessage message) throws Exception {
        // Same framing as readFrame: an int length, then the compressed bytes.
        byte[] frame = codec.compress(message.toBytes());
        out.writeInt(frame.length);
        out.write(frame);
        out.flush();
    }

    /** The next message the program sent (5 s at most). */
    ChatMessage receive() throws Exception {
        return MessagesTest.readFrame(in);
    }

    /** Publishes on the event thread, as AppContext does with what it receives; answers what it threw. */
    Throwable publish(ObjectSupplier event) throws Exception {
        try {
            // invokeAndWait wraps what the handler throws in InvocationTargetException. The cause
            // is returned, or null when nothing was thrown.
            EventQueue.invokeAndWait(() -> window.appContext.events.publish(event));
            return null;
        } catch (InvocationTargetException e) {
            return e.getCause();
        }
    }

    /** Waits (5 s at most) until the condition, checked on the event thread, holds. */
    boolean await(BooleanSupplier condition) throws Exception {
        boolean[] holds = new boolean[1];
        // Checks every 20 ms until 5 s have passed.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            EventQueue.invokeAndWait(() -> holds[0] = condition.getAsBoolean());
            if (holds[0]) return true;
        }
        return false;
    }

    ActionButton2 statusButton() {
        // The status bar is the content panel's NORTH component, and the button is its first
        // child.
        Container bar = (Container) ((BorderLayout) window.contentPanel.getLayout()).getLayoutComponent(BorderLayout.NORTH);
        return (ActionButton2) bar.getComponent(0);
    }

    /** Whether the stack trace passes through the method. */
    static boolean passes(Throwable t, Class<?> type, String method) {
        for (StackTraceElement e : t.getStackTrace()) {
            if (e.getClassName().equals(type.getName()) && e.getMethodName().equals(method)) return true;
        }
        return false;
    }

    /** The accepted end of a panel's construction: BorderLayout refusing the hidden slot name. */
    static boolean refusedByBorderLayout(Throwable t) {
        // The exception must be exactly IllegalArgumentException, thrown by BorderLayout itself,
        // while a CodeViewPanel is being constructed.
        return t != null && t.getClass() == IllegalArgumentException.class
                && t.getStackTrace()[0].getClassName().equals(BorderLayout.class.getName())
                && passes(t, CodeViewPanel.class, "<init>");
    }

    // BaseAppWindow.close() exits the JVM, so the window and connection are ended here instead.
    public void close() throws Exception {
        // The window is disposed first, then its context closed, then both sockets.
        window.dispose();
        window.appContext.close();
        client.close();
        server.close();
    }
}
