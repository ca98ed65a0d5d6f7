/*
 * Holds a labelled key shortcut for a ChatWindow. It decodes a compact action string into a key
 * code and modifier bits, and get() reports the key-shortcut event type.
 */
package unnamed;

public class KeyShortcut implements ObjectSupplier {
	public final ChatWindow owner;
	public Short firstCode;
	public Short secondCode;
	public String label;
	private static int[] CHAR_CODES = new int[]{11, 12, 13, 14, 59, 60, 38, 39, 40, 41, 0, 0, 0, 0, 0, 0, 0, 32, 33, 25,
			26, 27, 28, 50, 51, 52, 53, 54, 55, 56, 20, 21, 22, 23, 24, 57, 58, 30, 62, 63, 8, 9, 10, 0, 0, 0, 0, 43, 0,
			34, 35, 61, 29, 15, 16, 17, 18, 19, 4, 5, 6, 7, 36, 37, 44, 45, 46, 47, 48, 49, 3, 0, 1, 2, 31, 0, 42};

	public KeyShortcut(ChatWindow chatWindow, String label, String action) {
		this.owner = chatWindow;
		this.label = label;
		// An empty or null action leaves both codes null rather than zero.
		if (action != null && action.length() > 0) {
			short[] vals = decodeKeys(action);
			this.firstCode = Short.valueOf(vals[0]);
			this.secondCode = Short.valueOf(vals[1]);
		} else {
			this.secondCode = this.firstCode = null;
		}
	}

	public Object get() {
		return EventTypes.KEY_SHORTCUT;
	}

	// The first two characters each encode six bits; the combined value yields a key code and modifier bits.
	private static short[] decodeKeys(String action) {
		short[] arr = new short[2];
		if (action == null || action.length() == 0)
			return arr;
		// Both characters must fall inside CHAR_CODES when offset from '0', so the action needs at
		// least two such characters. The second character's entry supplies the upper six bits.
		int charCode = CHAR_CODES[action.charAt(0) - 48] + (CHAR_CODES[action.charAt(1) - 48] << 6);
		// Example: a combined value of 715 gives key code (715 >> 3) % 128 = 89 and modifiers (715
		// >> 1) % 4 = 1. Bit 0 and bits above 9 are dropped.
		short keyCode = (short) ((charCode >> 3) % 128);
		short modifiers = (short) ((charCode >> 1) % 4);
		arr[0] = keyCode;
		arr[1] = modifiers;
		return arr;
	}
}
