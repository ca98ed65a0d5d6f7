/*
 * Starts a scene against a loopback ServerSocket and checks its widgets as red blobs in painted
 * frames. MessagesTest.connect links an AppContext to the socket, and SpawnScene puts its Stage
 * into a ChatWindow. Pressing a widget removes it, and after both are pressed the server side
 * reads a single frame carrying both ids in press order. The test recomputes those ids from a
 * Random seeded with seed + 42. paint draws the stage TOP pixels lower, and press subtracts TOP
 * again to map blob positions back to stage coordinates.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.VisualTestSupport.*;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class SpawnSceneTest {
    // Scene drawn 50 px lower, so widgets spawning above the stage are seen too
    static final int TOP = 50;

    @Test
    @Timeout(20)
    void widgetsFallAPressTakesOneAwayAndTheClickedIdsReachTheServerInOneMessage(@TempDir Path dir) throws Exception {
        // One 20×20 red image, so each spawned widget shows up as one red blob.
        write(dir, StringLookup.get(22838), solid(Color.RED, 20, 20));
        // The earlier image setting, restored in the outer finally block, or cleared if there was
        // none.
        String images = System.getProperty(AppContext.IMAGES_SETTING);
        // Port 0 picks a free port. The backlog of 1 is enough because only this one client
        // connects.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty(AppContext.IMAGES_SETTING, dir.toString());
            // A 5 s accept timeout makes a missing connection fail the test instead of hanging it.
            server.setSoTimeout(5000);
            AppContext context = MessagesTest.connect(server.getLocalPort());
            ChatWindow window = new ChatWindow(context, "SceneHost");
            SpawnScene scene = null;
            Socket peer = server.accept();
            try {
                peer.setSoTimeout(5000);
                loaded(context, StringLookup.get(22838));
                int seed = 2;
                // As the start does for "scene seed=2 clickTime=1000 ids=2 difficulty=100"
                scene = new SpawnScene(window, context, window.contentPanel, seed, 1000, 2, 100);
                // The scene adds its Stage as the content panel's first component.
                Stage stage = (Stage) window.contentPanel.getComponent(0);

                List<double[]> first = blobs(paint(stage), RED);
                assertEquals(1, first.size(), "one widget spawns a frame");
                // A 400 ms pause, so the scene moves on a frame and spawns the second widget.
                Thread.sleep(400);
                List<double[]> second = blobs(paint(stage), RED);
                assertEquals(2, second.size(), "the next frame spawns the second");
                // The blob of the second frame whose x is nearer the first frame's blob is taken
                // as the same widget (a). The other blob is b.
                double[] a = Math.abs(second.get(0)[0] - first.get(0)[0]) < Math.abs(second.get(1)[0] - first.get(0)[0])
                        ? second.get(0) : second.get(1);
                double[] b = a == second.get(0) ? second.get(1) : second.get(0);
                // The same widget's y must have grown by more than 5 px between the frames, which
                // shows it fell.
                assertTrue(a[1] > first.get(0)[1] + 5, "the first widget falls: " + first.get(0)[1] + " -> " + a[1]);

                // a is pressed first, so its id, the first one drawn, must come first in the sent
                // list.
                press(stage, a);
                assertEquals(1, blobs(paint(stage), RED).size(), "the pressed widget is gone");
                press(stage, b);
                assertEquals(0, blobs(paint(stage), RED).size());

                // Reads exactly one frame. Both ids therefore arrive together, not one message per
                // press.
                ChatMessage sent = MessagesTest.readFrame(new DataInputStream(peer.getInputStream()));
                assertTrue(sent.hasCommand(StringLookup.get(22964)), sent.toString());
                assertEquals("SceneHost", sent.getString(StringLookup.get(1395)));
                // ids are drawn from the seed; the first spawned was pressed first
                Random random = new Random(seed + 42);
                LinkedHashSet<Integer> ids = new LinkedHashSet<>();
                while (ids.size() < 2) ids.add(Math.abs(random.nextInt()));
                assertEquals(new Vector<>(ids), sent.getList(StringLookup.get(22980)));

                window.setName("Renamed");
                // Renaming the host window empties the content panel and stops the scene.
                assertEquals(0, window.contentPanel.getComponentCount(), "a renamed host closes the scene");
                assertFalse(scene.isRunning());

                // difficulty 1 has no jitter to draw: its widget still spawns
                AppContext.changeSupport.removePropertyChangeListener(StringLookup.get(21183), scene);
                // With difficulty 1 and one id, a single widget must still appear in the first
                // frame.
                scene = new SpawnScene(window, context, window.contentPanel, seed, 1000, 1, 1);
                assertEquals(1, blobs(paint((Stage) window.contentPanel.getComponent(0)), RED).size());
            } finally {
                // Removes the listener in every case, because the static changeSupport outlives
                // the test.
                if (scene != null) AppContext.changeSupport.removePropertyChangeListener(StringLookup.get(21183), scene);
                window.close();
                context.close();
                peer.close();
            }
        } finally {
            if (images == null) System.clearProperty(AppContext.IMAGES_SETTING);
            else System.setProperty(AppContext.IMAGES_SETTING, images);
        }
    }

    static BufferedImage paint(Stage stage) {
        // 800×600 plus TOP extra rows above, so widgets spawning up to 50 px above the stage still
        // land in the image.
        BufferedImage image = new BufferedImage(800, 600 + TOP, BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.translate(0, TOP);
        stage.paint(g);
        g.dispose();
        return image;
    }

    static void press(Stage stage, double[] at) {
        // The blob y is in image coordinates, so TOP is subtracted to give the stage y. x is
        // unchanged.
        stage.dispatchEvent(new MouseEvent(stage, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                (int) Math.round(at[0]), (int) Math.round(at[1]) - TOP, 1, false, MouseEvent.BUTTON1));
    }
}
