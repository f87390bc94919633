package oracle.dbtools.raptor.ssh.core;

import java.util.EventListener;

/**
 * Told of the hosts and tunnels added to, removed from or changed in the {@link Store}; a listener
 * overrides the events it wants.
 */
public interface StoreListener extends EventListener {

    default void hostAdded(StoreEvent event) {
    }

    default void hostRemoved(StoreEvent event) {
    }

    default void hostChanged(StoreEvent event) {
    }

    default void tunnelAdded(StoreEvent event) {
    }

    default void tunnelRemoved(StoreEvent event) {
    }

    default void tunnelChanged(StoreEvent event) {
    }
}
