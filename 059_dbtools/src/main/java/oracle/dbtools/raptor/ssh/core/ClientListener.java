package oracle.dbtools.raptor.ssh.core;

import java.util.EventListener;

/**
 * Told of the host connections and tunnels that the {@link Client} opens and closes; a listener
 * overrides the events it wants.
 */
public interface ClientListener extends EventListener {

    default void connectionOpened(ClientEvent event) {
    }

    default void connectionClosed(ClientEvent event) {
    }

    default void tunnelOpened(ClientEvent event) {
    }

    default void tunnelClosed(ClientEvent event) {
    }
}
