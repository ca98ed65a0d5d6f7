/*
 * Tests AppContext's networking and its event bus. One test binds a loopback server socket,
 * connects an AppContext to it through the host and port system properties, and reads the frames
 * it sends. It then writes frames back to check that subscribed ones are published on the event
 * thread. The other test registers handlers under several keys and checks call order, the stop at
 * true and removal. readFrame is shared with ModulesHarness.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;
import java.util.zip.InflaterInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class MessagesTest {

    // Frames both ways over a real socket: what AppContext sends is [int length][deflated bytes] and
    // decodes whole; what the server sends is published on the event thread under its command.
    @Test
    @Timeout(20)
    void framesReachTheServerWholeAndReceivedOnesArePublished() throws Exception {
        // Port 0 picks a free port, and a backlog of one serves the single client.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AppContext context = connect(server.getLocalPort());
            // accept takes the connection opened by connect, and the context is closed in finally
            // even when a check fails.
            try (Socket peer = server.accept()) {
                ChatMessage child = new ChatMessage("child");
                child.addInteger("ids", 3);
                child.addInteger("ids", 4);
                // This message comes from the context's factory while the child and item are plain
                // ChatMessages, so both kinds must encode.
                ChatMessage m = context.messageFactory.create("hello");
                m.putString("text", "h\u00e9 \"q\"");
                m.put("int", -7);
                m.put("double", 1.5);
                m.put("bool", Boolean.TRUE);
                m.put("child", child);
                // The list mixes a string, an integer and a nested message.
                m.put("list", new Vector<Object>(Arrays.asList("a", 2, new ChatMessage("item"))));
                context.send(m);
                context.send(new ChatMessage("bye"));

                DataInputStream in = new DataInputStream(peer.getInputStream());
                // The two sends arrive in order as two frames, each decoding to one whole message.
                ChatMessage got = readFrame(in);
                assertTrue(got.hasCommand("hello"));
                assertEquals("h\u00e9 \"q\"", got.getString("text"));
                assertEquals(-7, got.getInt("int"));
                // Doubles and booleans arrive in their string forms, while ints, including those
                // in lists, keep their type.
                assertEquals("1.5", got.getString("double"));
                assertEquals("true", got.getString("bool"));
                assertEquals(Arrays.asList(3, 4), got.getChild("child").getList("ids"));
                Vector list = got.getList("list");
                assertEquals(3, list.size());
                assertEquals("a", list.get(0));
                assertEquals(2, list.get(1));
                assertTrue(((ChatMessage) list.get(2)).hasCommand("item"));
                // get() answers the command of the message.
                assertEquals("bye", readFrame(in).get());

                BlockingQueue<Object[]> seen = new LinkedBlockingQueue<>();
                // The handler records each event with whether it ran on the event thread, and
                // returns false.
                context.events.subscribe(new Object[] { "news" }, e -> {
                    seen.add(new Object[] { e, EventQueue.isDispatchThread() });
                    return false;
                });
                ChatMessage news = new ChatMessage("news");
                news.put("n", 5);
                DataOutputStream out = new DataOutputStream(peer.getOutputStream());
                // A frame with no subscriber goes first and must be dropped without stopping
                // reception, so the news frame after it still arrives.
                writeFrame(out, new ChatMessage("unsubscribed"));
                writeFrame(out, news);
                // Reception runs on another thread, so the test waits up to 10 seconds for the
                // handover.
                Object[] first = seen.poll(10, TimeUnit.SECONDS);
                assertNotNull(first);
                assertEquals("news", ((ChatMessage) first[0]).get());
                assertEquals(5, ((ChatMessage) first[0]).getInt("n"));
                assertEquals(Boolean.TRUE, first[1]);
            } finally {
                context.close();
            }
        }
    }

    @Test
    void subscribersByKeyStopAtTrueAndUnsubscribeFromAllKeys() {
        AppContext.Events events = new AppContext("", 0).events;
        List<String> calls = new ArrayList<>();
        // a is called but returns false, so publishing goes on; b returns true from List.add and
        // stops it.
        EventHandler a = e -> calls.add("a") && false;
        EventHandler b = e -> calls.add("b");
        EventHandler c = e -> calls.add("c");
        events.subscribe(new Object[] { "k", "j" }, a);
        events.subscribe(new Object[] { "k" }, b);
        events.subscribe(new Object[] { "k", "j" }, c);
        // A new String with the same text still reaches the k handlers, so keys match by equality;
        // c is not called because b stopped publishing.
        assertTrue(events.publish(new ChatMessage(new String("k"))));
        assertEquals(Arrays.asList("a", "b"), calls);
        calls.clear();
        // b is not under j, so c runs after a and stops there, and publish answers true once a
        // handler has.
        assertTrue(events.publish(new ChatMessage("j")));
        assertEquals(Arrays.asList("a", "c"), calls);
        calls.clear();
        // A key with no handlers gives false.
        assertFalse(events.publish(new ChatMessage("none")));
        // A null key array removes a from every key it was registered under.
        events.unsubscribe(null, a);
        events.publish(new ChatMessage("k"));
        events.publish(new ChatMessage("j"));
        assertEquals(Arrays.asList("b", "c"), calls);
    }

    static AppContext connect(int port) throws Exception {
        // AppContext reads host and port from these properties, which are cleared in finally so
        // later contexts do not pick them up.
        System.setProperty(AppContext.HOST_SETTING, InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty(AppContext.PORT_SETTING, String.valueOf(port));
        try {
            AppContext context = new AppContext(null, 0);
            context.init();
            context.connect();
            return context;
        } finally {
            System.clearProperty(AppContext.HOST_SETTING);
            System.clearProperty(AppContext.PORT_SETTING);
        }
    }

    /** One frame: the length, then exactly that many deflated bytes holding one whole message. */
    static ChatMessage readFrame(DataInputStream in) throws Exception {
        // The length is read big-endian as DataOutputStream writes it, and readFully blocks until
        // the whole frame is in, so a short read cannot split a message.
        byte[] frame = new byte[in.readInt()];
        in.readFully(frame);
        // The whole frame is inflated before the message is decoded.
        return ChatMessage.fromBytes(new InflaterInputStream(new ByteArrayInputStream(frame)).readAllBytes());
    }

    private static void writeFrame(DataOutputStream out, ChatMessage m) throws Exception {
        Deflater deflater = new Deflater();
        deflater.setInput(m.toBytes());
        deflater.finish();
        // The output of a single deflate call into 4096 bytes is taken, and its byte count is sent
        // as the length.
        byte[] buf = new byte[4096];
        int n = deflater.deflate(buf);
        out.writeInt(n);
        out.write(buf, 0, n);
        out.flush();
    }
}
