/*
 * Builds a button that starts disabled and adds it to the given container, then subscribes one
 * event handler that drives both the button and a status panel inside each chat window. Clicking
 * the button sends a new message created from a looked-up key. The handler branches on the event.
 * A teardown key strips status panels from every chat window and unsubscribes the handler. A
 * KeyShortcut adds a status panel to its owner window. A NotifyEvent sends a message that carries
 * the event's value. A ChatMessage updates the button's caption and enabled state. Status panels
 * are found again by matching their BorderLayout constraint string without regard to case.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ChatPanelBuilder {

    /**
     * Holds the handler that the subscription below registers; inside the handler, `this` means
     * the handler itself, which is what the teardown branch unsubscribes.
     */
    private final EventHandler eventHandler;

    public ChatPanelBuilder(final AppContext appContext, Container container) {
        appContext.registerModule(StringLookup.get(24630));
        final ActionButton2 actionButton = new ActionButton2(appContext, StringLookup.get(24700));
        ActionButton2.applyDefaultStyle(actionButton);
        actionButton.setEnabled(false);
        actionButton.addClickListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                appContext.send(appContext.messageFactory.create(StringLookup.get(24743)));
            }
        });
        eventHandler = new EventHandler() {
            public boolean handle(ObjectSupplier event) {
                // The chat window values are copied to an array first, so removing panels cannot
                // disturb iteration over the live map; each window's exception is caught on its
                // own so one failure does not stop the rest.
                if (StringLookup.get(24726).equals(event.get())) {
                    Object[] windows = appContext.chatWindows.values().toArray();
                    for (int i = 0; i < windows.length; i++) {
                        try {
                            removeStatusPanel(appContext, (ChatWindow) windows[i]);
                        } catch (Exception e) {
                        }
                    }
                    // remove ourselves
                    appContext.events.unsubscribe(null, this);
                } else if (event instanceof KeyShortcut) {
                    KeyShortcut keyShortcut = (KeyShortcut) event;
                    // Repeated shortcuts for the same window do not stack panels, because
                    // addStatusPanel returns early when one is already present.
                    addStatusPanel(appContext, keyShortcut.owner, keyShortcut.label, keyShortcut.secondCode);
                } else if (event instanceof NotifyEvent) {
                    // Builds the same message type as a button click, plus the notify value; this
                    // is the only branch that returns true, and all others fall through to false.
                    ChatMessage cmd = appContext.messageFactory.create(StringLookup.get(24743));
                    cmd.put(StringLookup.get(24755), ((NotifyEvent) event).value);
                    appContext.send(cmd);
                    return true;
                } else if (event instanceof ChatMessage) {
                    ChatMessage cmd = (ChatMessage) event;
                    if (cmd.has(StringLookup.get(342)) || cmd.has(StringLookup.get(361))) {
                        appContext.send(appContext.messageFactory.create(StringLookup.get(24773)));
                        actionButton.setCaption(StringLookup.get(24793));
                    } else if (cmd.has(StringLookup.get(24712))) {
                        short code = cmd.getShort(StringLookup.get(24823));
                        // Codes 0 and 1 enable the button; any other code only changes the caption
                        // and leaves the enabled state as it was.
                        if (code == 0 || code == 1) {
                            actionButton.setCaption(StringLookup.get(24835));
                            actionButton.setEnabled(true);
                        } else {
                            actionButton.setCaption(StringLookup.get(24849));
                        }
                    }
                }
                return false;
            }
        };

        // Each entry here corresponds to one branch of handle: looked-up strings match the
        // ChatMessage and teardown checks, and the EventTypes constants match the shortcut and
        // notify events.
        appContext.events.subscribe(new Object[] { StringLookup.get(361), StringLookup.get(342), StringLookup.get(24712), EventTypes.KEY_SHORTCUT,
                EventTypes.NOTIFY, StringLookup.get(24726) }, eventHandler);

        container.add(actionButton);
    }

    /**
     * Acts only when the content panel uses BorderLayout; the component array is a snapshot, so
     * removing entries during the loop does not shift the indices still to be visited.
     */
    private static void removeStatusPanel(AppContext appContext, ChatWindow chatWindow) {
        if (chatWindow.contentPanel.getLayout() instanceof BorderLayout) {
            Component[] components = chatWindow.contentPanel.getComponents();
            for (int i = 0; i < components.length; i++) {
                if (StringLookup.get(2860).equalsIgnoreCase((String) ((BorderLayout) chatWindow.contentPanel.getLayout())
                        .getConstraints(components[i]))) {
                    chatWindow.contentPanel.remove(components[i]);
                    chatWindow.contentPanel.validate();
                }
            }
        }
    }

    /**
     * Returns without change if a component already sits under the status constraint, so at most
     * one status panel per window is added through here.
     */
    private static void addStatusPanel(AppContext appContext, ChatWindow chatWindow, String label, Short secondCode) {
        if (chatWindow.contentPanel.getLayout() instanceof BorderLayout) {
            Component[] components = chatWindow.contentPanel.getComponents();
            for (int i = 0; i < components.length; i++) {
                if (StringLookup.get(2860).equalsIgnoreCase((String) ((BorderLayout) chatWindow.contentPanel.getLayout())
                        .getConstraints(components[i])))
                    return; // already exists
            }
            CodeViewPanel statusPanel = new CodeViewPanel(appContext, 100, 10000, true, false, true);
            statusPanel.setColors(new Color(255, 255, 244), new Color(184, 207, 239));
            // A null label falls back to a looked-up default name.
            String name = label != null ? label : StringLookup.get(24426);
            String detail;
            // A secondCode of exactly 1 selects one detail text; null or any other value selects
            // the other.
            if (secondCode != null && secondCode.intValue() == 1) {
                detail = StringLookup.get(24431);
                StringLookup.get(24447);
            } else {
                detail = StringLookup.get(24458);
                StringLookup.get(24476);
            }
            statusPanel.showText(StringLookup.get(24489) + name + StringLookup.get(24539) + detail + StringLookup.get(24544));
            // Added under the same constraint string that the duplicate check above and
            // removeStatusPanel search for.
            chatWindow.contentPanel.add(StringLookup.get(2860), statusPanel);
        }
    }
}
