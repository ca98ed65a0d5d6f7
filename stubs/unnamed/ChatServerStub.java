package unnamed;

// Stand-in for the chat server, which is outside code that can't be had. It accepts clients on a
// loopback port, prints each message it receives, relays it to the other clients, and sends the
// messages of a try to every client. It is not part of the product.

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

/**
 * Usage: ChatServerStub [port] [try-file]. Port 7770 by default (AppContext's default).
 * <p>
 * Frames are AppContext's: [int length][compressed ChatMessage bytes]. The try file (and standard
 * input, line by line) gives messages in ChatMessage's text form, one a line:
 * {@code command field=value ...}, where a value is a "quoted string" (backslash escapes quote and
 * backslash), a whole number (Integer), a decimal number (Double), true or false, a list
 * {@code [value value]}, a child message {@code {command field=value}}, or a bare word (String).
 * Empty lines and lines starting with // are skipped; {@code sleep ms} waits. The try file is sent
 * to each client when it connects; standard input goes to every client connected.
 */
public class ChatServerStub {

    private final Vector clients = new Vector();
    private final String tryFile;

    ChatServerStub(String tryFile) {
        this.tryFile = tryFile;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7770;
        final ChatServerStub server = new ChatServerStub(args.length > 1 ? args[1] : null);
        ServerSocket serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("chat server stand-in on port " + serverSocket.getLocalPort());
        Thread console = new Thread(new Runnable() {
            public void run() {
                try {
                    server.sendLines(new BufferedReader(new InputStreamReader(System.in)), null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        console.setDaemon(true);
        console.start();
        while (true) {
            final Client client = server.new Client(serverSocket.accept());
            server.clients.addElement(client);
            new Thread(new Runnable() {
                public void run() {
                    client.serve();
                }
            }).start();
        }
    }

    /** Sends each message line to the client, or to every client when it is null. */
    void sendLines(BufferedReader reader, Client to) throws IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("//")) continue;
            if (line.startsWith("sleep ")) {
                try {
                    Thread.sleep(Long.parseLong(line.substring(6).trim()));
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            ChatMessage message = parse(line);
            System.out.println("send " + message);
            if (to != null) to.send(message.toBytes());
            else relay(message.toBytes(), null);
        }
    }

    /** Sends the message to every client but the one it came from. */
    void relay(byte[] message, Client from) {
        Object[] all = clients.toArray();
        for (int i = 0; i < all.length; i++) {
            if (all[i] != from) ((Client) all[i]).send(message);
        }
    }

    class Client {
        private final Socket socket;
        private final AppContext codec = new AppContext("", 0);
        private final DataOutputStream out;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            codec.init();
            out = new DataOutputStream(socket.getOutputStream());
        }

        void serve() {
            System.out.println("client " + socket.getRemoteSocketAddress() + " connected");
            try {
                if (tryFile != null) sendLines(new BufferedReader(new FileReader(tryFile)), this);
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    byte[] frame = new byte[in.readInt()];
                    in.readFully(frame);
                    byte[] message = codec.decompress(frame);
                    System.out.println("received " + ChatMessage.fromBytes(message));
                    relay(message, this);
                }
            } catch (IOException e) {
                System.out.println("client " + socket.getRemoteSocketAddress() + " gone: " + e);
            } finally {
                clients.removeElement(this);
            }
        }

        synchronized void send(byte[] message) {
            try {
                byte[] frame = codec.compress(message);
                out.writeInt(frame.length);
                out.write(frame);
                out.flush();
            } catch (IOException e) {
                System.out.println("send failed: " + e);
            }
        }
    }

    // Reads ChatMessage's text form.
    static ChatMessage parse(String line) {
        int[] at = new int[] { 0 };
        ChatMessage message = parseMessage(line, at);
        skipSpaces(line, at);
        if (at[0] < line.length()) throw new IllegalArgumentException("unexpected text at " + at[0] + ": " + line);
        return message;
    }

    private static ChatMessage parseMessage(String s, int[] at) {
        skipSpaces(s, at);
        ChatMessage message = new ChatMessage(word(s, at));
        while (true) {
            skipSpaces(s, at);
            if (at[0] >= s.length() || s.charAt(at[0]) == '}') return message;
            int eq = s.indexOf('=', at[0]);
            if (eq < 0) throw new IllegalArgumentException("field without value at " + at[0] + ": " + s);
            String field = s.substring(at[0], eq);
            at[0] = eq + 1;
            message.put(field, parseValue(s, at));
        }
    }

    private static Object parseValue(String s, int[] at) {
        char c = s.charAt(at[0]);
        if (c == '"') {
            StringBuffer b = new StringBuffer();
            at[0]++;
            while (s.charAt(at[0]) != '"') {
                if (s.charAt(at[0]) == '\\') at[0]++;
                b.append(s.charAt(at[0]++));
            }
            at[0]++;
            return b.toString();
        }
        if (c == '[') {
            Vector list = new Vector();
            at[0]++;
            while (true) {
                skipSpaces(s, at);
                if (s.charAt(at[0]) == ']') break;
                list.addElement(parseValue(s, at));
            }
            at[0]++;
            return list;
        }
        if (c == '{') {
            at[0]++;
            ChatMessage child = parseMessage(s, at);
            at[0]++;
            return child;
        }
        String w = word(s, at);
        if (w.equals("true") || w.equals("false")) return Boolean.valueOf(w);
        try {
            return Integer.valueOf(w);
        } catch (NumberFormatException e) {
        }
        try {
            return Double.valueOf(w);
        } catch (NumberFormatException e) {
        }
        return w;
    }

    private static String word(String s, int[] at) {
        int start = at[0];
        while (at[0] < s.length() && " \t]}".indexOf(s.charAt(at[0])) < 0) at[0]++;
        return s.substring(start, at[0]);
    }

    private static void skipSpaces(String s, int[] at) {
        while (at[0] < s.length() && (s.charAt(at[0]) == ' ' || s.charAt(at[0]) == '\t')) at[0]++;
    }
}
