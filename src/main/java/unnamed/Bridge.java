package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Serves compression requests over standard input and standard output. Each
 * request is a function byte, a length and the data; each reply is the length
 * and the resulting data.
 */
public class Bridge {

    /**
     * Built with an empty name and zero, and initialized once in the constructor before any
     * request is served.
     */
    private AppContext groupChat = new AppContext("", 0);

    /**
     * Initializes the instance used for compression.
     */
    public Bridge() {
        groupChat.init();
    }

    /**
     * Request/response loop to decompress or compress the information
     * Listening process which acts as main portion of the class
     */
    private void listen() {
        int size;
        byte function;
        byte[] data;
        try {
            DataInputStream in = new DataInputStream(System.in);
            DataOutputStream out = new DataOutputStream(System.out);
            while (true) {
                // Any function byte other than 1 or 2 falls through the switch, so the data is
                // echoed back unchanged.
                function = in.readByte(); //decode data into byte streams
                size = in.readInt();
                // The length is taken as sent; a negative length throws here and ends the loop.
                data = new byte[size];
                in.readFully(data, 0, size);

                switch (function) { //selects compression or decompression
                    case 1:
                        data = groupChat.compress(data);
                        break;
                    case 2:
                        data = groupChat.decompress(data);
                        break;
                }

                // Each reply is the 4-byte big-endian length followed by the bytes.
                out.writeInt(data.length); //write the decompressed/compressed data to output object
                out.write(data);
            }

        } catch (IOException e) {
            // End of input arrives as an EOFException, so a normal shutdown also prints a trace.
            e.printStackTrace();
        } finally {
            // Always exits the JVM, whether the stream ended or failed.
            System.exit(0);
        }
    }

    /**
     * Standard Java main entry point.
     * Creates an instance of this bridge class and runs it by listening until the input ends.
     */
    public static void main(String[] args) {
        Bridge bridge = new Bridge(); //instantiate class
        bridge.listen(); //begin listening
    }
}
