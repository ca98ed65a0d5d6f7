package unnamed;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

/**
 * The program's core: compresses and decompresses the frames it exchanges with the chat server,
 * sends messages to it and publishes the messages it receives on events; also images by name,
 * timers and the drawing and text helpers the panels share.
 */
public class AppContext implements Context {

    private String host;
    private int port;
    private Deflater deflater;
    private Inflater inflater;

    // Settings are system properties: the chat server's host and port, and the folder images and
    // sounds are read from by name.
    public static final String HOST_SETTING = "chat.host";
    public static final String PORT_SETTING = "chat.port";
    public static final String IMAGES_SETTING = "chat.images";

    /** Program-wide property changes (a chat window's new name, the panels' window properties). */
    public static final PropertyChangeSupport changeSupport = new PropertyChangeSupport(AppContext.class);
    public static final SharedState sharedState = new SharedState();
    public static boolean debug = false;
    public static boolean TRACE = false;
    public static boolean traceObservers = false;
    public static boolean flipImages = true;
    public static boolean alphaDisabled = false;
    public static boolean directDraw = false;
    /**
     * Joins the parts of log lines and the keys of the font cache.
     */
    public static final String separator = " ";
    private static final Hashtable fontFamilies = new Hashtable();

    public final ChatMessage.Factory messageFactory = new ChatMessage.Factory();
    public final Events events = new Events();
    /** The open chat windows by name. */
    public final Hashtable chatWindows = new Hashtable();
    public final Scheduler timer = new Scheduler();
    public final Theme theme = new Theme();
    public final Tooltips tooltips = new Tooltips();
    /** Passes the property changes of the managed windows' panels on to the program-wide listeners. */
    public final PropertyChangeListener windowPropertyListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            changeSupport.firePropertyChange(evt);
        }
    };
    /**
     * Holds the placeholders for missing images too, so a missing file is not looked for again.
     */
    private final Hashtable images = new Hashtable();
    /**
     * The latest task under each name; an earlier one finds itself replaced and does not run.
     */
    private final Hashtable repaintTasks = new Hashtable();
    private final Vector sounds = new Vector();
    private Socket socket;
    private DataOutputStream out;

    public AppContext(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * compress and decompress use these two instances, so neither may be called before init().
     */
    public void init() {
        deflater = new Deflater();
        inflater = new Inflater();
    }

    /**
     * The shared deflater is reset and refilled on every call, so two calls must not run at once;
     * send holds its lock around it.
     */
    public byte[] compress(byte[] data) {
        deflater.reset();
        deflater.setInput(data);
        // The whole message is the input, so deflate runs until the stream is finished; each
        // result is one complete compressed stream.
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
                // When no output comes and more input or a dictionary is needed, the data is
                // truncated; the loop stops with what was inflated instead of spinning forever.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
                out.write(buf, 0, n);
            }
        } catch (DataFormatException e) {
            throw new IllegalArgumentException(e);
        }
        return out.toByteArray();
    }

    /**
     * Opens the connection to the chat server (a null or empty host and a port of 0 or less take
     * the settings, this machine by default) and starts reading the messages it sends. init()
     * must have run.
     */
    public void connect() throws IOException {
        // The resolved host and port are stored, so a later connect uses them without reading the
        // settings again.
        if (host == null || host.length() == 0) host = System.getProperty(HOST_SETTING, "127.0.0.1");
        if (port <= 0) port = Integer.getInteger(PORT_SETTING, 7770).intValue();
        socket = new Socket(host, port);
        // Writes are buffered, so send must flush after each frame.
        out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        final DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        Thread reader = new Thread(new Runnable() {
            public void run() {
                receive(in);
            }
        }, "chat-reader");
        // A daemon reader does not keep the program running after the last window closes.
        reader.setDaemon(true);
        reader.start();
    }

    public void close() {
        try {
            // Closing the socket makes the reader's blocked read throw; receive then sees the
            // socket closed and reports nothing.
            if (socket != null) socket.close();
        } catch (IOException e) {
            reportError(e);
        }
    }

    /** Each frame is [int length][compressed message]; every message is published under its command name. */
    private void receive(DataInputStream in) {
        try {
            while (true) {
                // The length is the 4-byte int send writes before the compressed bytes, so a
                // 120-byte message arrives as 124 bytes.
                byte[] data = new byte[in.readInt()];
                // readFully waits for the whole frame; end of stream throws EOFException and ends
                // the loop.
                in.readFully(data);
                final ChatMessage message = ChatMessage.fromBytes(decompress(data));
                // Subscribers run on the event thread, where they may touch components.
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        events.publish(message);
                    }
                });
            }
        } catch (IOException e) {
            if (!socket.isClosed()) reportError(e);
        }
    }

    /**
     * Synchronized so frames sent from several threads do not interleave and the shared deflater
     * serves one message at a time.
     */
    public synchronized void send(ChatMessage message) {
        try {
            byte[] data = compress(message.toBytes());
            out.writeInt(data.length);
            out.write(data);
            out.flush();
        } catch (IOException e) {
            reportError(e);
        }
    }

    public ChatMessage.Factory getMessageFactory() {
        return messageFactory;
    }

    /** Nothing in the program reads the registered modules back. */
    public void registerModule(String name) {
    }

    /** The chat window that has the focus, else any open one (null when none is open). */
    public ChatWindow getChatWindow() {
        // A copy, so windows opening or closing meanwhile do not disturb the loop; the table's
        // order decides which window counts as "any".
        Object[] windows = chatWindows.values().toArray();
        for (int i = 0; i < windows.length; i++) {
            if (((ChatWindow) windows[i]).isFocused()) return (ChatWindow) windows[i];
        }
        return windows.length == 0 ? null : (ChatWindow) windows[0];
    }

    /** Brings the chat window of that name to the front, opening it beside the parent when it is not open. */
    public ChatWindow openWindow(String name, ChatWindow parent) {
        ChatWindow window = (ChatWindow) chatWindows.get(name);
        if (window == null) {
            window = new ChatWindow(this, name);
            // A new window opens 20 pixels down and right of its parent, at the parent's size.
            if (parent != null) window.setBounds(parent.getX() + 20, parent.getY() + 20, parent.getWidth(), parent.getHeight());
            else window.setSize(theme.popup.size);
        }
        window.setVisible(true);
        window.toFront();
        return window;
    }

    /** An image read by name from the images folder; a name not found gives a blank placeholder. */
    public PropertyImage getImage(String name) {
        // Reading happens under the lock, so two requests for the same name read the file once.
        synchronized (images) {
            PropertyImage image = (PropertyImage) images.get(name);
            if (image == null) {
                File file = new File(System.getProperty(IMAGES_SETTING, "images"), name);
                if (file.isFile()) {
                    try {
                        byte[] data = StringUtil.readAll(new FileInputStream(file));
                        image = PropertyImage.create(Toolkit.getDefaultToolkit().createImage(data), name);
                        image.setData(data);
                    } catch (IOException e) {
                        reportError(e);
                    }
                }
                // A file that is missing or cannot be read gets a blank placeholder, which is
                // cached like a real image.
                if (image == null) image = new PropertyImage(null, name);
                images.put(name, image);
            }
            return image;
        }
    }

    /** As getImage; the observer is told when the image has loaded. */
    public PropertyImage getImage(String name, Component observer) {
        PropertyImage image = getImage(name);
        // Sizes of -1 ask for the unscaled image; the observer gets imageUpdate calls as it loads.
        if (observer != null && image.isLoaded()) Toolkit.getDefaultToolkit().prepareImage(image.getRawImage(), -1, -1, observer);
        return image;
    }

    public PropertyImage loadImage(String name) {
        return getImage(name);
    }

    public PropertyImage loadImage(String name, Component observer) {
        return getImage(name, observer);
    }

    /** The image of that name, or null when there is none. */
    public PropertyImage lookupImage(String name) {
        PropertyImage image = getImage(name);
        return image.isLoaded() ? image : null;
    }

    /** Starts loading the image a link shows, for the component that shows it. */
    public void markLink(String name, Component component) {
        getImage(name, component);
    }

    public Sound loadSound(String name) {
        return new Sound(new File(System.getProperty(IMAGES_SETTING, "images"), name));
    }

    public void stopAll() {
        synchronized (sounds) {
            for (int i = 0; i < sounds.size(); i++)
                ((Clip) sounds.elementAt(i)).stop();
            sounds.removeAllElements();
        }
    }

    /** Repaints the panel when its tip is due to show and again when it is due to go. */
    public void scheduleTip(final CodeViewPanel panel) {
        long now = System.currentTimeMillis();
        Runnable repaint = new Runnable() {
            public void run() {
                repaintAll(panel);
            }
        };
        // stateTime and eventTime are currentTimeMillis times; only future ones are scheduled, so
        // a stateTime 300 ms ahead repaints in 300 ms.
        if (panel.stateTime > now) timer.schedule(new DelayedTask(panel.stateTime - now, repaint));
        if (panel.eventTime > now) timer.schedule(new DelayedTask(panel.eventTime - now, repaint));
    }

    /** Runs the task at its deadline, unless a task of the same name is cancelled or scheduled before then. */
    public void schedule(final RepaintTask task) {
        // A task without a name is its own key, so no other task can replace it and cancelTask
        // cannot reach it.
        final Object name = task.getName() != null ? task.getName() : task;
        repaintTasks.put(name, task);
        // Deadlines are nanoTime values, so dividing by 1,000,000 gives milliseconds; 2,500,000 ns
        // ahead becomes 2 ms, and a past deadline runs at once.
        timer.schedule(new DelayedTask(Math.max(0L, (task.getDeadline() - now()) / 1000000L), new Runnable() {
            public void run() {
                // Identity, not equality: a later task under the same name, or a cancel, makes
                // this one a no-op.
                if (repaintTasks.get(name) == task) {
                    repaintTasks.remove(name);
                    task.run();
                }
            }
        }));
    }

    public void cancelTask(String name) {
        repaintTasks.remove(name);
    }

    /** Repaints the component now (a delay of 0 or less) or within that many seconds. */
    public void requestRepaint(Component component, float seconds) {
        if (seconds <= 0) component.repaint();
        else component.repaint((long) (seconds * 1000));
    }

    public void recordPaintTime(Component component, long millis) {
        if (TRACE) log(component.getName() + separator + millis);
    }

    public void bringToFront(Component component) {
        while (component != null && !(component instanceof Window)) component = component.getParent();
        if (component != null) ((Window) component).toFront();
    }

    /** Opens the link in the browser (the target names the browser window, which the browser chooses here). */
    public void runCommand(String url, String target) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) Desktop.getDesktop().browse(new URI(url));
            else log(url);
        } catch (Exception e) {
            reportError(e);
        }
    }

    /** A status line, written to the log. */
    public void report(String text) {
        log(text);
    }

    /** Runs the action handler registered under the name. */
    public void invoke(String name) {
        runHandler(name, null);
    }

    public void dispatch(String action, CodeViewPanel panel, String key, String value) {
        runHandler(action, null);
    }

    /** An action that no handler took, written to the log with the panel it came from. */
    public void record(String target, String action) {
        log(target + separator + action);
    }

    /** Selected text goes to the clipboard. */
    public void processText(String text) {
        StringSelection selection = new StringSelection(text);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
    }

    public String text(int id) {
        return StringLookup.get(id);
    }

    public void reportError(String message, Throwable e, Object detail) {
        System.err.println(message + (detail == null ? "" : separator + detail));
        e.printStackTrace();
    }

    private boolean runHandler(String action, Frame frame) {
        Handler handler = Handler.HandlerRegistry.find(action);
        if (handler == null) return false;
        // A frame that is not a FrameWindow is replaced by the focused chat window, which is null
        // when none is open.
        handler.handle(frame instanceof FrameWindow ? (FrameWindow) frame : getChatWindow(), action);
        return true;
    }

    /**
     * A click action of a panel: the handler registered under the action's name runs with the
     * panel's frame; answers false when there is none.
     */
    public static boolean dispatchMouseAction(AppContext context, OwnerFrame ownerFrame, Frame frame, CodeViewPanel panel, String action,
            boolean popup, boolean shift, boolean control, boolean alt, String pageTitle) {
        if (context == null) return false;
        return context.runHandler(action, ownerFrame != null ? ownerFrame : frame);
    }

    public static void reportError(Throwable e) {
        e.printStackTrace();
    }

    public static void logError(String message) {
        System.err.println(message);
    }

    public static void warn(String message) {
        System.err.println(message);
    }

    public static void log(String message) {
        System.out.println(message);
    }

    public static void debug(String message) {
        if (debug) System.out.println(message);
    }

    /** Nothing in the program reads the registered fields back. */
    public static void registerField(EditField field) {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static long now() {
        return System.nanoTime();
    }

    public static int parseIntOr(String s, int defaultValue) {
        return RowSpec.intOf(s, defaultValue);
    }

    /** Splits at every separator; empty parts are kept. */
    public static String[] split(String s, char separator) {
        return split(s, separator, false);
    }

    /** As split(s, separator); with keepEscapes a separator escaped by a backslash does not split. */
    public static String[] split(String s, char separator, boolean keepEscapes) {
        Vector parts = new Vector();
        String[] pair = CodeViewPanel.splitOnce(s, separator, keepEscapes);
        while (pair[1] != null) {
            parts.addElement(pair[0]);
            pair = CodeViewPanel.splitOnce(pair[1], separator, keepEscapes);
        }
        parts.addElement(pair[0]);
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    public static Hashtable parseTable(String s) {
        return parseTableWith(s, '|', '=');
    }

    /** key=value pairs between separators; whole-number values become Integers, empty parts are skipped. */
    public static Hashtable parseTableWith(String s, char separator, char equals) {
        Hashtable table = new Hashtable();
        String[] parts = split(s, separator);
        for (int i = 0; i < parts.length; i++) {
            int at = parts[i].indexOf(equals);
            // Key and value split at the first equals sign: "a=1|b=x|c|k=a=b" gives a → 1, b →
            // "x", c → "" and k → "a=b".
            if (parts[i].length() == 0) continue;
            String key = at < 0 ? parts[i] : parts[i].substring(0, at);
            String value = at < 0 ? "" : parts[i].substring(at + 1);
            try {
                // Integer.valueOf accepts a sign, so "+5" and "-5" become Integers; "" and " 5"
                // stay strings.
                table.put(key, Integer.valueOf(value));
            } catch (NumberFormatException e) {
                table.put(key, value);
            }
        }
        return table;
    }

    /** Six hex digits rrggbb; null when they are not hex digits. */
    public static Color parseHexColor(String hex) {
        try {
            // Any run of hex digits parses, not only six: "fff" gives 0x000FFF, not white. The
            // colour is always opaque, and null gives null.
            return new Color(Integer.parseInt(hex, 16));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Color decodeColor(String s) {
        return CodeViewPanel.parseColor(s);
    }

    public static FontFamily fontFamily(String name) {
        synchronized (fontFamilies) {
            FontFamily family = (FontFamily) fontFamilies.get(name);
            if (family == null) {
                family = new FontFamily(name);
                fontFamilies.put(name, family);
            }
            return family;
        }
    }

    public static boolean hasPrefixCode(String tag) {
        return CodeViewPanel.getPrefix(tag).length() > 0;
    }

    /** Lays the component out again and repaints it. */
    public static void refresh(Component component) {
        // validate lays out only an invalid component, so invalidate must come first.
        component.invalidate();
        component.validate();
        component.repaint();
    }

    private static void repaintAll(Component component) {
        component.repaint();
        if (component instanceof Container) {
            Component[] children = ((Container) component).getComponents();
            for (int i = 0; i < children.length; i++)
                repaintAll(children[i]);
        }
    }

    /**
     * These helpers cast to Graphics2D, so g must be one.
     */
    public static void scale(Graphics g, double sx, double sy) {
        ((Graphics2D) g).scale(sx, sy);
    }

    public static float getAlpha(Graphics g) {
        Composite composite = ((Graphics2D) g).getComposite();
        // Any other composite counts as fully opaque.
        return composite instanceof AlphaComposite ? ((AlphaComposite) composite).getAlpha() : 1.0F;
    }

    public static void setAlpha(Graphics g, float alpha) {
        ((Graphics2D) g).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
    }

    public static void setAntialiasing(Graphics g, boolean on) {
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, on ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    public static void setTextAntialiasing(Graphics g, boolean on) {
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, on ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }

    public static void setFractionalMetrics(Graphics g, boolean on) {
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, on ? RenderingHints.VALUE_FRACTIONALMETRICS_ON : RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
    }

    /** Whether shapes are drawn smoothed (antialiased) on this graphics. */
    public static boolean isAntialiased(Graphics g) {
        // Comparing from the constant makes an unset hint count as off.
        return RenderingHints.VALUE_ANTIALIAS_ON.equals(((Graphics2D) g).getRenderingHint(RenderingHints.KEY_ANTIALIASING));
    }

    public static void setAntialiased(Graphics g, boolean on) {
        setAntialiasing(g, on);
    }

    /** Subscribers by key (a command name or an EventTypes constant). */
    public static class Events {
        private final Hashtable handlers = new Hashtable();

        /**
         * Subscribing a handler twice under one key calls it twice.
         */
        public synchronized void subscribe(Object[] keys, EventHandler handler) {
            for (int i = 0; i < keys.length; i++) {
                Vector list = (Vector) handlers.get(keys[i]);
                if (list == null) {
                    list = new Vector();
                    handlers.put(keys[i], list);
                }
                list.addElement(handler);
            }
        }

        /** A null key removes the handler from every key. */
        public synchronized void unsubscribe(Object key, EventHandler handler) {
            Object[] lists = key == null ? handlers.values().toArray() : new Object[] { handlers.get(key) };
            for (int i = 0; i < lists.length; i++) {
                if (lists[i] != null) ((Vector) lists[i]).removeElement(handler);
            }
        }

        /** Hands the event to the subscribers of its key in turn, until one answers true. */
        public boolean publish(ObjectSupplier event) {
            Object[] list;
            synchronized (this) {
                Vector subscribers = (Vector) handlers.get(event.get());
                if (subscribers == null) return false;
                // A copy, so handlers may subscribe or unsubscribe during publish without changing
                // this round, and they run outside the lock.
                list = subscribers.toArray();
            }
            for (int i = 0; i < list.length; i++) {
                if (((EventHandler) list[i]).handle(event)) return true;
            }
            return false;
        }
    }

    /** Runs delayed tasks on a background thread. */
    public static class Scheduler {
        private final TaskQueue queue = new TaskQueue();

        public void schedule(DelayedTask task) {
            queue.add(task);
        }
    }

    public static class Theme {
        public final Popup popup = new Popup();

        public static class Popup {
            public Dimension size = new Dimension(320, 240);
            public int borderSize = 4;
        }
    }

    /** A font by name, in the styles and sizes asked for. */
    public static class FontFamily {
        private final String name;
        private final Hashtable fonts = new Hashtable();

        FontFamily(String name) {
            this.name = name;
        }

        public synchronized Font derive(boolean bold, boolean italic, int size) {
            int style = (bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0);
            // Font.BOLD is 1 and ITALIC 2, so bold italic at 12 has the key "3 12".
            String key = style + separator + size;
            Font font = (Font) fonts.get(key);
            if (font == null) {
                font = new Font(name, style, size);
                fonts.put(key, font);
            }
            return font;
        }
    }

    public static class SharedState {
        public final ListTracker listTracker = new ListTracker();
    }

    /**
     * Tracks the components that show a blinking caret (or were shown or entered): each is
     * repainted once about half a second after it was last given, when the caret's phase has
     * changed; its next paint gives it again.
     */
    public static class ListTracker {
        private final Hashtable pending = new Hashtable();
        private final TaskQueue queue = new TaskQueue();

        public void onShown(final Component component) {
            synchronized (pending) {
                // A component already pending gets no second task, so it is repainted at most once
                // per half second.
                if (pending.put(component, component) != null) return;
            }
            queue.add(new DelayedTask(500L, new Runnable() {
                public void run() {
                    synchronized (pending) {
                        // Removed before the repaint, so the paint it causes can register it
                        // again.
                        pending.remove(component);
                    }
                    component.repaint();
                }
            }));
        }
    }

    /** A sound file; play starts it, and AppContext.stopAll stops every sound started. */
    public class Sound {
        private final File file;

        Sound(File file) {
            this.file = file;
        }

        public void play() throws Exception {
            // Every play opens a new clip, and the list grows until stopAll.
            Clip clip = AudioSystem.getClip();
            clip.open(AudioSystem.getAudioInputStream(file));
            sounds.addElement(clip);
            clip.start();
        }
    }

    /** The hint shown over a panel: one small window beside the panel, with the hint's text. */
    public static class Tooltips {
        private Window window;
        private Label label;
        private String shown;

        public synchronized void show(String target, String hint, Component panel, DockTarget dock, Rectangle bounds, Object context) {
            // A target replaces the hint's text, but the hint is what is remembered, so hide(hint)
            // still matches.
            String text = target != null ? target : hint;
            // getLocationOnScreen throws for a component that is not showing.
            if (text == null || panel == null || !panel.isShowing()) return;
            Component owner = panel;
            while (owner != null && !(owner instanceof Window)) owner = owner.getParent();
            // The window is reused while its owner stays the same; another owner needs a new
            // window, since a window's owner is fixed.
            if (window == null || window.getOwner() != owner) {
                if (window != null) window.dispose();
                window = new Window((Window) owner);
                label = new Label();
                label.setBackground(new Color(255, 255, 225));
                window.add(label);
            }
            label.setText(text);
            // Sizes the window to the new text.
            window.pack();
            Point at = panel.getLocationOnScreen();
            if (bounds != null) window.setLocation(at.x + bounds.x, at.y + bounds.y + bounds.height);
            else window.setLocation(at.x, at.y + panel.getHeight());
            window.setVisible(true);
            shown = hint;
        }

        public synchronized void hide(String hint) {
            // A null hint hides whatever tip is shown.
            if (window != null && (hint == null || hint.equals(shown))) {
                window.setVisible(false);
                shown = null;
            }
        }
    }
}
