/*
 * Runs the start as main does, end to end. ChatServerStub runs as a separate Java process built
 * from target/classes and target/test-classes, with a temporary try file of two messages, and a
 * daemon thread copies its output lines into a queue. The test then points AppContext's host and
 * port settings at that process and calls BaseAppWindow.main. It checks the shown window, the
 * connection and the first message received, and then that a key press on the event thread throws
 * IllegalArgumentException from ChatPanelBuilder. The finally block clears the settings, closes
 * and disposes the window, stops the process and deletes the file.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import base.fotomeet.FotoMeet;

class StartFotoMeetTest {

    // The start as main does it, against the stub run as its own program: the window opens and
    // connects, the status module answers the server's status message, and a shortcut the server
    // sends reaches the status module on a key press (ending in the accepted BorderLayout exception).
    @Test
    @Timeout(40)
    void fotoMeetOpensConnectsAndFollowsTheServer() throws Exception {
        Path tryFile = Files.createTempFile("start", ".txt");
        // Two message lines the process sends to each client as it connects: a shortcut with label
        // L and code XX, and one built from looked-up names with the value 1.
        Files.write(tryFile, Arrays.asList("shortcut label=L code=XX",
                StringLookup.get(361) + " " + StringLookup.get(342) + "=1"));
        String classpath = new File("target/classes").getAbsolutePath() + File.pathSeparator
                + new File("target/test-classes").getAbsolutePath();
        // Port 0 lets the process pick a free port. Merging stderr into stdout lets the reader
        // thread see error output as well.
        Process stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classpath,
                "unnamed.ChatServerStub", "0", tryFile.toString()).redirectErrorStream(true).start();
        BlockingQueue<String> output = new LinkedBlockingQueue<>();
        // Drains the process output continuously, so a full pipe cannot block the child. It is a
        // daemon so it never keeps the JVM alive.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(stub.getInputStream()))) {
                for (String line; (line = in.readLine()) != null;) output.add(line);
            } catch (Exception e) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        FotoMeet window = null;
        try {
            // The banner ends with the port, which is taken from after its last space.
            String banner = awaitLine(output, "chat server stand-in on port ");
            System.setProperty(AppContext.HOST_SETTING, InetAddress.getLoopbackAddress().getHostAddress());
            System.setProperty(AppContext.PORT_SETTING, banner.substring(banner.lastIndexOf(' ') + 1));
            BaseAppWindow.main(new String[] { "base.fotomeet.FotoMeet" });
            // Picks the showing FotoMeet among all frames. If several show, the last one found
            // wins.
            for (Frame f : Frame.getFrames()) if (f instanceof FotoMeet && f.isShowing()) window = (FotoMeet) f;
            assertNotNull(window, "FotoMeet window shown");
            assertEquals("FotoMeet", window.getTitle());
            assertSame(window, window.appContext.chatWindows.get("FotoMeet"));
            // First wait for the connection line, then require the first message the process
            // receives to equal the one looked up at 24773.
            awaitLine(output, "client ");
            assertEquals("received " + StringLookup.get(24773), awaitLine(output, "received "));

            FotoMeet shown = window;
            AtomicReference<Throwable> thrown = new AtomicReference<>();
            // Dispatched on the event thread with invokeAndWait. The catch stores the throwable,
            // so it reaches the test instead of the event thread's handler.
            EventQueue.invokeAndWait(() -> {
                try {
                    shown.dispatchEvent(new KeyEvent(shown, KeyEvent.KEY_PRESSED, 0L, 0, KeyEvent.VK_A,
                            KeyEvent.CHAR_UNDEFINED));
                } catch (Throwable t) {
                    thrown.set(t);
                }
            });
            // The exception must be an IllegalArgumentException with a ChatPanelBuilder frame in
            // its stack trace, showing the key press reached the status module's panel.
            assertInstanceOf(IllegalArgumentException.class, thrown.get(), "status panel reached");
            assertTrue(Arrays.stream(thrown.get().getStackTrace())
                    .anyMatch(e -> e.getClassName().startsWith("unnamed.ChatPanelBuilder")));
        } finally {
            System.clearProperty(AppContext.HOST_SETTING);
            System.clearProperty(AppContext.PORT_SETTING);
            if (window != null) {
                window.appContext.close();
                window.dispose(); // not close(): BaseAppWindow.close() exits the JVM
            }
            stub.destroy();
            // Waits at most 10 s for the destroyed process to exit.
            stub.waitFor(10, TimeUnit.SECONDS);
            Files.deleteIfExists(tryFile);
        }
    }

    /**
     * Returns the first line with the prefix and discards earlier ones. Each wait for a line lasts
     * up to 15 s, and a timeout fails the test through assertNotNull.
     */
    private static String awaitLine(BlockingQueue<String> output, String prefix) throws InterruptedException {
        while (true) {
            String line = output.poll(15, TimeUnit.SECONDS);
            assertNotNull(line, "stub printed a line starting with " + prefix);
            if (line.startsWith(prefix)) return line;
        }
    }
}
