/*
 * Runs the Bridge class in a child JVM over its standard streams. It writes three frames, each a
 * function byte, an int length and the payload, then reads back one length-prefixed reply per
 * frame. The reply to function 1 must inflate to the text, and the replies to the packed frame 2
 * and to frame 7 must both be the plain text. After that the stream must end and the process must
 * exit with 0.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.zip.Inflater;

import org.junit.jupiter.api.Test;

class BridgeTest {

    @Test
    void answersEachFrameAndStopsAtTheEndOfInput() throws Exception {
        byte[] text = "hello hello hello hello bridge".getBytes("UTF-8");
        // The anonymous subclass calls init in an instance initializer before compress, so frame 2
        // carries data packed by AppContext's own compress.
        byte[] packed = new AppContext("", 0) {{ init(); }}.compress(text);
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                new File("target/classes").getAbsolutePath(), "unnamed.Bridge").start();
        DataOutputStream out = new DataOutputStream(p.getOutputStream());
        frame(out, 1, text);
        frame(out, 2, packed);
        frame(out, 7, text);
        // Closing the child's input is what ends its loop: the test then expects its output to end
        // (read gives -1) and the process to exit within 20 seconds.
        out.close();
        DataInputStream in = new DataInputStream(p.getInputStream());
        byte[] compressed = reply(in);
        Inflater inflater = new Inflater();
        inflater.setInput(compressed);
        byte[] back = new byte[text.length];
        // inflate must yield exactly text.length bytes and finished() must hold, so the first
        // reply is one complete deflate stream of the text.
        assertEquals(text.length, inflater.inflate(back));
        assertTrue(inflater.finished());
        assertArrayEquals(text, back);
        assertArrayEquals(text, reply(in));
        assertArrayEquals(text, reply(in));
        assertEquals(-1, in.read());
        assertTrue(p.waitFor(20, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
    }

    private static void frame(DataOutputStream out, int function, byte[] data) throws Exception {
        out.writeByte(function);
        out.writeInt(data.length);
        out.write(data);
    }

    private static byte[] reply(DataInputStream in) throws Exception {
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        return data;
    }
}
