package unnamed;

import java.awt.Component;

/**
 * What the parts of the program are given to reach the core: images by name and messages to the server.
 */
public interface Context {

	PropertyImage getImage(String name);

	/**
	 * Same lookup by name, with a component that observes the image.
	 */
	PropertyImage getImage(String name, Component observer);

	PropertyImage loadImage(String name);

	ChatMessage.Factory getMessageFactory();

	void send(ChatMessage message);
}
