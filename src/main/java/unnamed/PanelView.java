/*
 * Embeds a CodeViewPanel in a ChatWindow as a plugin and nests several such viewers in one chain
 * of BorderLayout panels. initialize reads the options and calls createPanel. createPanel builds a
 * wrapper panel and either puts it straight into the content panel or hands it to placePanel,
 * which walks the chain by depth. handleCommand then replaces the shown text or calls removePanel.
 * removePanel splices the wrapper out, promotes whatever was nested inside it, and from then on
 * commands are ignored.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.util.Hashtable;

public class PanelView implements Plugin {
	private Host	container;
	private Context			context;
	private String			name;
	private Color			background	= Color.WHITE;

	private CodeViewPanel		viewer;
	private boolean			active	= true;
	private Panel			panel	= null;
	/**
	 * Depth read from the options, 0 by default; it is stored on the viewer as its page rotation
	 * so placePanel can compare viewers of different instances.
	 */
	private int				maxDepth	= 0;

	/**
	 * The width option is required: if it is absent or not numeric, Integer.parseInt throws
	 * NumberFormatException. The depth option is turned into text first, so any value whose text
	 * is an integer is accepted. The container must be a ChatWindow.
	 */
	public boolean initialize(String channel, Context context, Host container, ChatMessage params, Hashtable  options) {
		this.container = container;
		this.context = context;
		this.name = channel;
		int panelWidth = Integer.parseInt((String) options.get(StringLookup.get(29720)));
		if (options.containsKey(StringLookup.get(3404))) background = CodeViewPanel.parseColor((String) options.get(StringLookup.get(3404)));
		if (options.containsKey(StringLookup.get(68037))) maxDepth = Integer.parseInt(""+ options.get(StringLookup.get(68037)));
		ChatWindow window = (ChatWindow) container;
		createPanel(panelWidth);
		// Revalidate so the window lays out the newly inserted panel.
		window.validate();

		return true;
	}

	private final void createPanel(int panelWidth) {
		ChatWindow window = (ChatWindow) container;
		viewer = new CodeViewPanel((AppContext) context, 1000, 1000, true, true, false);
		// The page rotation carries this instance's depth, which later instances read back from
		// the layout in placePanel.
		viewer.setPageRotation(maxDepth);
		viewer.setBackground(background);
		viewer.setBackgroundColor(background);
		viewer.setOwnerFrame(window);
		viewer.setPreferredDimensions(1, panelWidth);
		viewer.setAutoRepaint(false);
		viewer.lockPanel();
		panel = new Panel(new BorderLayout());
		panel.add(viewer, StringLookup.get(2860));
		// The choice depends on what sits in the content panel's 2860 slot: nothing, another
		// instance's wrapper (a Panel whose own 2860 slot holds a CodeViewPanel), or something
		// else. Only the wrapper case nests; otherwise add puts this panel into the slot, and
		// BorderLayout then refers to it instead of the old occupant.
		Component c = ((BorderLayout) window.getContentPanel().getLayout()).getLayoutComponent(StringLookup.get(2860));
		if (c == null) window.getContentPanel().add(panel, StringLookup.get(2860));
		else if (c instanceof Panel) {
			LayoutManager layout = ((Panel) c).getLayout();
			if (layout instanceof BorderLayout && ((BorderLayout) layout).getLayoutComponent(StringLookup.get(2860)) instanceof CodeViewPanel) placePanel(panel, (Panel) c);
			else window.getContentPanel().add(panel, StringLookup.get(2860));
		} else window.getContentPanel().add(panel, StringLookup.get(2860));
	}

	/**
	 * Walks down the chain through each wrapper's 2842 slot and inserts the new wrapper above the
	 * first viewer whose depth is not greater than maxDepth. Example: chain A(5) holding B(2), new
	 * depth 3; 5 > 3 so it recurses into B, 2 <= 3 so the new panel takes B's place in A and B
	 * moves into its 2842 slot, giving A(5), new(3), B(2). If the chain ends first, the panel goes
	 * into the innermost 2842 slot.
	 */
	private final void placePanel(Panel panel, Panel container) {
		ChatWindow window = (ChatWindow) this.container;
		BorderLayout layout = (BorderLayout) container.getLayout();
		if (layout.getLayoutComponent(StringLookup.get(2860)) instanceof CodeViewPanel) {
			CodeViewPanel prev = (CodeViewPanel) layout.getLayoutComponent(StringLookup.get(2860));
			System.out.println(prev.getPageRotation());
			if (prev.getPageRotation() <= maxDepth) {
				// The new wrapper takes the current one's position before the current one is moved
				// inside it; adding the current one to the new wrapper also removes it from its
				// old parent.
				if (container.getParent() == window.getContentPanel()) window.getContentPanel().add(panel, StringLookup.get(2860));
				else if (container.getParent() != null) container.getParent().add(panel, StringLookup.get(2842));
				panel.add(container, StringLookup.get(2842));
			} else {
				Component deeper = layout.getLayoutComponent(StringLookup.get(2842));
				if (deeper instanceof Panel) placePanel(panel, (Panel) deeper);
				else container.add(panel, StringLookup.get(2842));
			}
		}
	}

	/**
	 * Once removePanel has run, commands are dropped. Lines are cleared before showText so each
	 * show command starts from an empty viewer.
	 */
	public void handleCommand(ChatMessage command) {
		if (!active) return;
		if (command.hasCommand(StringLookup.get(67985))) {
			viewer.clearLines();
			viewer.showText(command.getValue(StringLookup.get(68003)));
		} else if (command.hasCommand(StringLookup.get(68019))) removePanel();
	}

	/**
	 * Undoes the nesting. If nothing is nested in the wrapper's 2842 slot, the wrapper is simply
	 * detached. Otherwise the nested component takes the wrapper's place, either in the content
	 * panel's 2860 slot or in the parent's 2842 slot. Validation and deactivation run even if no
	 * panel was created.
	 */
	public void removePanel() {
		ChatWindow window = (ChatWindow) container;
		if (panel != null) {
			panel.remove(viewer);
			Component otherComponent = ((BorderLayout) panel.getLayout()).getLayoutComponent(StringLookup.get(2842));
			if (otherComponent == null) {
				if (panel.getParent() != null) panel.getParent().remove(panel);
			} else {
				if (panel.getParent() == window.getContentPanel()) {
					window.getContentPanel().remove(panel);
					window.getContentPanel().add(otherComponent, StringLookup.get(2860));
				} else if (panel.getParent() != null) {
					// The nested component is added before the wrapper is removed; adding it moves
					// it out of the wrapper.
					panel.getParent().add(otherComponent, StringLookup.get(2842));
					panel.getParent().remove(panel);
				}
			}
		}
		window.validate();
		active = false;
	}

	public String getName() {
		return name;
	}

	/**
	 * Always refuses closing; the panel is taken down only through the removal command in
	 * handleCommand.
	 */
	public boolean canClose() {
		return false;
	}
}
