package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * The program's core: compresses and decompresses the frames it exchanges.
 */
public class AppContext {

    private String host;
    private int port;
    private Deflater deflater;
    private Inflater inflater;

    public AppContext(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void init() {
        deflater = new Deflater();
        inflater = new Inflater();
    }

    public byte[] compress(byte[] data) {
        deflater.reset();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) out.write(buf, 0, deflater.deflate(buf));
        return out.toByteArray();
    }

    public byte[] decompress(byte[] data) {
        inflater.reset();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
                out.write(buf, 0, n);
            }
        } catch (DataFormatException e) {
            throw new IllegalArgumentException(e);
        }
        return out.toByteArray();
    }
}
