/*
 * A name-keyed registry of action handlers stored in a shared Registry. registerDefaults installs
 * four built-in handlers under looked-up names, and find retrieves one by name.
 */
package unnamed;

/**
 * Handler of an action, looked up by name in the registry.
 */
public interface Handler {

	void handle(FrameWindow appWindow, String key);
	static class HandlerRegistry {
		public static Handler find(String name) {
			// The cast fails if a non-Handler object was registered under this name.
			return (Handler) Registry.lookup(name);
		}
		/**
		 * Must run before find can return any of these four handlers.
		 */
		public static void registerDefaults() {
			Registry.register(StringLookup.get(18083), new DefaultHandler());
			Registry.register(StringLookup.get(18093), new StandardHandler());
			Registry.register(StringLookup.get(18101), new BasicHandler());
			Registry.register(StringLookup.get(18112), new BuiltinHandler());
		}
	}
}
