/*
 * Checks that `plugin` messages published through a ModulesHarness reach BaseAppWindow.plugin,
 * which loads the named class and hands it its options and commands. Each test gets a fresh
 * harness in open, and close releases it afterwards. The plugin helper builds the message, nesting
 * the options as a → b → a list of c pairs, with a name, a class and an optional command. One test
 * drives HeaderBoxModule until it fails during panel layout or number parsing. The other uses
 * Recorder and Refuser, whose static vectors log every initialize and handleCommand call.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.StringLookup.get;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import base.headerbox.HeaderBoxModule;

// Plug-ins named by the server's `plugin` messages, through the start's dispatch.
@Timeout(30)
class PluginHostingTest {

    /**
     * A new harness for each test. It gives access to the window and the publish call, which
     * returns what dispatch threw, or null if nothing was thrown.
     */
    private ModulesHarness start;

    @BeforeEach
    void open() throws Exception {
        start = new ModulesHarness();
    }

    @AfterEach
    void close() throws Exception {
        start.close();
    }

    /** A plugin message with the options as the spec attribute table (key -> value) and an optional command. */
    private static ChatMessage plugin(String name, String className, ChatMessage command, String... options) {
        // Options are read as key/value pairs, with index i as the key and i+1 as the value. For
        // example, ("k", "v") becomes one c message whose two looked-up fields hold "k" and "v".
        // An odd count throws ArrayIndexOutOfBoundsException on the last key.
        Vector pairs = new Vector();
        for (int i = 0; i < options.length; i += 2) {
            ChatMessage pair = new ChatMessage("c");
            pair.put(get(17627), options[i]);
            pair.put(get(1315), options[i + 1]);
            pairs.addElement(pair);
        }
        // Wraps the pair list in b and then in a, so the attribute table sits two levels below the
        // plugin message.
        ChatMessage list = new ChatMessage("b");
        list.put(get(17610), pairs);
        ChatMessage table = new ChatMessage("a");
        table.put(get(17599), list);
        ChatMessage m = new ChatMessage(BaseAppWindow.PLUGIN);
        m.put("name", name);
        m.put("class", className);
        m.put(get(-31632), table);
        // With a null command the field is left out altogether, and the plug-in only sees a load
        // request.
        if (command != null) m.put("command", command);
        return m;
    }

    @Test
    void headerBoxIsLoadedWithItsOptionsUpToItsPanelSlot() throws Exception {
        // Counted first, so the test can show that the failed load adds no component to the
        // content panel.
        int before = start.window.contentPanel.getComponentCount();
        // Three option pairs. Loading gets as far as adding the panel, where BorderLayout refuses
        // it.
        Throwable thrown = start.publish(plugin("hb", HeaderBoxModule.class.getName(), null, get(29720), "300",
                get(3404), "1,2,3", get(68037), "2"));
        assertTrue(ModulesHarness.refusedByBorderLayout(thrown), String.valueOf(thrown));
        // The throw must pass through PanelView.createPanel and BaseAppWindow.plugin, which shows
        // that the failure came from this dispatch path.
        assertTrue(ModulesHarness.passes(thrown, PanelView.class, "createPanel"));
        assertTrue(ModulesHarness.passes(thrown, BaseAppWindow.class, "plugin"));
        assertEquals(before, start.window.contentPanel.getComponentCount());

        // Not kept: the next message for the name loads it again, and without the width option it stops there.
        thrown = start.publish(plugin("hb", HeaderBoxModule.class.getName(), null, get(68037), "2"));
        // This fails in PanelView.initialize, so the module was initialized again. The first load
        // therefore left nothing cached under "hb".
        assertEquals(NumberFormatException.class, thrown.getClass());
        assertTrue(ModulesHarness.passes(thrown, PanelView.class, "initialize"));
        // The option at get(68037) carries the non-numeric "deep", and the number parse throws on
        // it.
        thrown = start.publish(plugin("hb", HeaderBoxModule.class.getName(), null, get(29720), "300", get(68037), "deep"));
        assertEquals(NumberFormatException.class, thrown.getClass(), "the depth option is read as a number");
    }

    /**
     * Logs every call in static vectors shared by all instances, so a test must clear them before
     * it uses them.
     */
    public static class Recorder implements Plugin {
        static final Vector<Object[]> inits = new Vector<>();
        static final Vector<ChatMessage> commands = new Vector<>();

        public boolean initialize(String channel, Context context, Host container, ChatMessage params, Hashtable options) {
            // The array order is fixed and the test reads it by index: 0 is the instance, 1 the
            // channel, 2 the context, 3 the host, 4 the params message and 5 the options.
            inits.addElement(new Object[] { this, channel, context, container, params, options });
            // Refuser inherits this method, so one class can play both a plug-in that accepts and
            // one that declines.
            return !(this instanceof Refuser);
        }

        public void handleCommand(ChatMessage command) {
            commands.addElement(command);
        }
    }

    public static class Refuser extends Recorder {
    }

    @Test
    void theHostInitializesOncePerNameAndHandsOnCommands() throws Exception {
        // The vectors are static and survive across tests, so they are emptied first to make the
        // counts below exact.
        Recorder.inits.clear();
        Recorder.commands.clear();
        ChatMessage first = plugin("p", Recorder.class.getName(), null, "k", "v");
        // null means dispatch threw nothing.
        assertNull(start.publish(first));
        Object[] init = Recorder.inits.elementAt(0);
        // The channel is the message's name, the context is the window's appContext, the host is
        // the window, the params are the message itself, and the options table holds the pair "k"
        // → "v".
        assertEquals("p", init[1]);
        assertSame(start.window.appContext, init[2]);
        assertSame(start.window, init[3]);
        assertSame(first, init[4]);
        assertEquals("v", ((Hashtable) init[5]).get("k"));
        assertTrue(Recorder.commands.isEmpty());

        ChatMessage command = new ChatMessage("go");
        // The name "p" is already known, so the bogus class is never looked up and only the
        // command is passed on.
        assertNull(start.publish(plugin("p", "no.such.Class", command)));
        assertEquals(1, Recorder.inits.size(), "a known name is not loaded again");
        assertSame(command, Recorder.commands.elementAt(0));

        // A refusing plug-in is not kept and gets no command; an unknown class is reported, not thrown.
        assertNull(start.publish(plugin("r", Refuser.class.getName(), command)));
        assertNull(start.publish(plugin("r", Refuser.class.getName(), null)));
        // Each of the two Refuser messages initializes a new instance, making three in all with
        // the first Recorder. Because the instances differ, a refusing plug-in is not kept.
        assertEquals(3, Recorder.inits.size());
        assertNotSame(Recorder.inits.elementAt(1)[0], Recorder.inits.elementAt(2)[0]);
        // The command sent with the first Refuser message was not delivered, so the count stays at
        // 1.
        assertEquals(1, Recorder.commands.size());
        // An unknown class under a new name returns null instead of throwing, and nothing gets the
        // command.
        assertNull(start.publish(plugin("x", "no.such.Class", command)));
        assertEquals(1, Recorder.commands.size());
    }
}
