package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Panel;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

/**
 * A chat window: a frame with a BorderLayout content panel that modules and plug-ins add their
 * panels to. A key press that matches one of its shortcuts is published on the context's events.
 */
public class ChatWindow extends OwnerFrame implements Host, DockTarget, PageSet {

    public Container contentPanel;
    protected AppContext appContext;
    // KeyShortcut definitions of this window, matched against key presses
    protected Vector shortcuts = new Vector();
    private KeyEventDispatcher keyDispatcher;

    protected ChatWindow() {
        contentPanel = new Panel(new BorderLayout());
        add(contentPanel, BorderLayout.CENTER);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
        keyDispatcher = new KeyEventDispatcher() {
            public boolean dispatchKeyEvent(KeyEvent e) {
                // The dispatcher sees keys for the whole application, so only this window's
                // components count. Returning false lets the event go on to normal delivery.
                if (e.getID() == KeyEvent.KEY_PRESSED && isInside(e.getComponent())) keyPressed(e);
                return false;
            }
        };
        // It must be removed in close, or the focus manager keeps the window reachable.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keyDispatcher);
    }

    public ChatWindow(AppContext appContext, String name) {
        this();
        join(appContext, name);
    }

    /**
     * Names the window and enters it in the context's chat windows.
     */
    protected void join(AppContext appContext, String name) {
        this.appContext = appContext;
        setName(name);
        setTitle(name);
        appContext.chatWindows.put(name, this);
    }

    public Container getContentPanel() {
        return contentPanel;
    }

    public OwnerFrame getFrame() {
        return this;
    }

    /**
     * The pages of a chat window take their images from its context.
     */
    public PageSet getSource() {
        return this;
    }

    public PropertyImage getImage(String name) {
        return appContext.getImage(name);
    }

    /**
     * A new name is announced to the listeners of the program-wide change support.
     */
    public void setName(String name) {
        super.setName(name);
        // The old value is null, so the event fires even when the name is the same.
        AppContext.changeSupport.firePropertyChange(StringLookup.get(21183), null, this);
    }

    protected void close() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyDispatcher);
        // The entry is removed under the current name; an entry made under an earlier name stays.
        appContext.chatWindows.remove(getName());
        dispose();
    }

    private boolean isInside(Component c) {
        while (c != null && c != this) c = c.getParent();
        return c == this;
    }

    // Shortcut modifiers are two bits: shift and control, as in InputEvent's masks.
    private void keyPressed(KeyEvent e) {
        for (int i = 0; i < shortcuts.size(); i++) {
            KeyShortcut shortcut = (KeyShortcut) shortcuts.elementAt(i);
            // secondCode holds the modifiers. The mask 3 keeps shift (1) and control (2), so alt
            // and meta are ignored: control-S matches modifiers 2.
            if (shortcut.firstCode != null && shortcut.firstCode.intValue() == e.getKeyCode()
                    && shortcut.secondCode.intValue() == (e.getModifiers() & 3)) {
                // Every matching shortcut is published, not just the first.
                appContext.events.publish(shortcut);
                contentPanel.validate();
            }
        }
    }
}
