package unnamed;

/**
 * A window that a session opened for a channel.
 */
public interface ChannelHandle {
}
