package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The program's main window. Opening it connects to the chat server and starts the parts that the
 * server drives: plug-ins, popups, shortcuts, forms and the click game, each from a message of
 * its own command (see the command constants below).
 */
public class BaseAppWindow extends ChatWindow {

    // Commands of the server messages this window handles, and the fields it reads from them.
    public static final String PLUGIN = "plugin", POPUP = "popup", SHORTCUT = "shortcut", FORM = "form",
            SCENE = "scene";

    // Loaded plug-ins by name
    private Hashtable plugins = new Hashtable();
    // The form shown, if any
    private ComponentFactory form;
    // Holds the status button
    private Panel buttonBar = new Panel(new FlowLayout(FlowLayout.RIGHT));

    /**
     * Opens the window class named by the first argument, for example base.fotomeet.FotoMeet.
     */
    public static void main(String[] args) throws Exception {
        // The named class needs a public no-argument constructor and must extend BaseAppWindow, or
        // the cast fails.
        BaseAppWindow window = (BaseAppWindow) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        window.open();
    }

    /**
     * Creates the context from the settings, joins the parts, connects and shows the window.
     */
    public void open() throws IOException {
        AppContext appContext = new AppContext(null, 0);
        appContext.init();
        join(appContext, getClass().getSimpleName());
        // Both image sources are set before the window shows, so skins find their images on first
        // paint.
        NinePatchLabel.setImageCache(appContext);
        Backdrop.setImageSource(appContext);
        Handler.HandlerRegistry.registerDefaults();
        contentPanel.add(buttonBar, BorderLayout.NORTH);
        new ChatPanelBuilder(appContext, buttonBar);
        // This subscribes before connecting, so no message of these commands is missed after the
        // connection opens.
        appContext.events.subscribe(new Object[] { PLUGIN, POPUP, SHORTCUT, FORM, SCENE }, new EventHandler() {
            public boolean handle(ObjectSupplier event) {
                dispatch((ChatMessage) event);
                return true;
            }
        });
        setSize(800, 600);
        setVisible(true);
        appContext.connect();
    }

    protected void close() {
        super.close();
        // The context is closed after super.close(), which still uses it to leave the chat
        // windows. After that, exit ends the process.
        appContext.close();
        System.exit(0);
    }

    private void dispatch(ChatMessage message) {
        if (message.hasCommand(PLUGIN)) {
            plugin(message);
        } else if (message.hasCommand(POPUP)) {
            popup(message);
        } else if (message.hasCommand(SHORTCUT)) {
            // Shortcuts are only appended. A repeated message adds a second one, and both fire.
            shortcuts.addElement(new KeyShortcut(this, message.getString("label"), message.getString("code")));
        } else if (message.hasCommand(FORM)) {
            form(message);
        } else if (message.hasCommand(SCENE)) {
            new SpawnScene(this, appContext, contentPanel, message.getInt("seed"), message.getInt("clickTime"),
                    message.getInt("ids"), message.getInt("difficulty"));
        }
    }

    /**
     * The first message for a name loads the plug-in by class name and initializes it; the command
     * a message carries is handed to the plug-in of its name.
     */
    private void plugin(ChatMessage message) {
        String name = message.getString("name");
        Plugin plugin = (Plugin) plugins.get(name);
        // Plug-ins are cached by name. A later message with another class under the same name
        // reuses the first plug-in.
        if (plugin == null) {
            try {
                plugin = (Plugin) Class.forName(message.getString("class")).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                AppContext.reportError(e);
                return;
            }
            // A plug-in that fails to initialize is not stored, so the next message with its name
            // loads it again.
            if (!plugin.initialize(name, appContext, this, message, ComponentBuilder.readAttributes(message))) return;
            plugins.put(name, plugin);
        }
        // The first message may carry a command as well; it is handed over after initialization.
        if (message.has("command")) plugin.handleCommand(message.getChild("command"));
    }

    /**
     * Shows a managed window docked to this one, at the given place and size, with the given text.
     */
    private void popup(ChatMessage message) {
        // Missing place or size fields read as 0.
        Rectangle baseBounds = new Rectangle(message.getInt("x"), message.getInt("y"), message.getInt("width"),
                message.getInt("height"));
        ManagedWindow managedWindow = new ManagedWindow(message.getString("name"), message.getString("key"), appContext,
                this, message.getByte("layer"), baseBounds, !message.has("hidden"), WindowMode.NONE,
                message.getString("title"));
        if (message.has("text")) managedWindow.getWindow().showText(message.getString("text"));
        Window popup = new Window(this);
        popup.setLayout(null);
        for (int i = 0; i < managedWindow.getComponents().length; i++) popup.add(managedWindow.getComponents()[i]);
        Point location = getLocation();
        // The popup is placed relative to where this window is at this moment.
        popup.setBounds(location.x + baseBounds.x, location.y + baseBounds.y, managedWindow.getSize().width,
                managedWindow.getSize().height);
        managedWindow.getWindow().setVisible(managedWindow.isVisible());
        popup.setVisible(managedWindow.isVisible());
        managedWindow.markStart();
    }

    /**
     * Builds a form from the specs of its parts and shows it in place of the form shown before.
     */
    private void form(ChatMessage message) {
        ComponentFactory factory = new ComponentFactory(appContext);
        // Radio groups of this form
        Hashtable groups = new Hashtable();
        PropertyImage icon = message.has("icon") ? appContext.getImage(message.getString("icon")) : null;
        // Left, bottom and right read as 0 when missing.
        int fontSize = message.has("fontSize") ? message.getInt("fontSize") : 12;
        Vector parts = message.getList("parts");
        for (int i = 0; i < parts.size(); i++) {
            factory.addWidgets(ComponentBuilder.createComponents((ChatMessage) parts.elementAt(i), icon,
                    message.getInt("left"), fontSize, message.getInt("bottom"), factory, message.getInt("right"), groups));
        }
        if (form != null) contentPanel.remove(form);
        form = factory;
        contentPanel.add(form, BorderLayout.CENTER);
        // Without validate the swapped form would not be laid out.
        contentPanel.validate();
    }
}
