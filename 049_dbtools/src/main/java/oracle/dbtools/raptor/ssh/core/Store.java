/*
 * Subclasses implement the abstract lookups and edits over hosts and their tunnels, and call the
 * protected fire methods after a change so that each listener learns of it. Every fire method
 * builds one event and hands that same instance to each listener, in the order the listeners were
 * added.
 */
package oracle.dbtools.raptor.ssh.core;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The registry of SSH hosts and their tunnels that the {@link Client} serves; a subclass keeps
 * them where the program wants (the IDE's keeps them in an XML file) and tells the listeners of
 * each change through the fire methods.
 */
public abstract class Store {

    public static final String DEFAULT_HOST = "localhost";

    public static final int DEFAULT_SSH_PORT = 22;

    /**
     * A copy-on-write list lets each fire loop run over a snapshot, so a listener may add or
     * remove listeners while being notified; such a change applies from the next fire onward.
     */
    private final List<StoreListener> listeners = new CopyOnWriteArrayList<>();

    protected Store() {
    }

    public abstract Collection<String> listHosts();

    public abstract HostDescriptor getHostDescriptor(String name);

    public abstract Collection<String> listTunnels(String hostName);

    public abstract TunnelDescriptor getTunnelDescriptor(String hostName, String tunnelName);

    public abstract void addHost(HostDescriptor host);

    public abstract void removeHost(String hostName);

    public abstract void updateHost(HostDescriptor oldHost, HostDescriptor newHost);

    public abstract void addTunnel(HostDescriptor host, TunnelDescriptor tunnel);

    public abstract void removeTunnel(HostDescriptor host, String tunnelName);

    public abstract void updateTunnel(HostDescriptor host, TunnelDescriptor oldTunnel, TunnelDescriptor newTunnel);

    /**
     * Duplicates are kept: a listener added twice is called twice per event.
     */
    public void addStoreListener(StoreListener listener) {
        listeners.add(listener);
    }

    /**
     * Only the first occurrence is removed, so a listener added twice stays registered once.
     */
    public void removeStoreListener(StoreListener listener) {
        listeners.remove(listener);
    }

    protected void fireHostAddedEvent(HostDescriptor host) {
        StoreEvent event = StoreEvent.createHostAddedEvent(this, host);
        // An exception thrown by a listener leaves this loop, so the listeners after it are not
        // told of this event.
        for (StoreListener listener : listeners) {
            listener.hostAdded(event);
        }
    }

    protected void fireHostRemovedEvent(HostDescriptor host) {
        StoreEvent event = StoreEvent.createHostRemovedEvent(this, host);
        for (StoreListener listener : listeners) {
            listener.hostRemoved(event);
        }
    }

    /**
     * The new descriptor comes first and the old one second, the reverse of updateHost's parameter
     * order.
     */
    protected void fireHostChangedEvent(HostDescriptor host, HostDescriptor oldHost) {
        StoreEvent event = StoreEvent.createHostChangedEvent(this, host, oldHost);
        for (StoreListener listener : listeners) {
            listener.hostChanged(event);
        }
    }

    protected void fireTunnelAddedEvent(HostDescriptor host, TunnelDescriptor tunnel) {
        StoreEvent event = StoreEvent.createTunnelAddedEvent(this, host, tunnel);
        for (StoreListener listener : listeners) {
            listener.tunnelAdded(event);
        }
    }

    protected void fireTunnelRemovedEvent(HostDescriptor host, TunnelDescriptor tunnel) {
        StoreEvent event = StoreEvent.createTunnelRemovedEvent(this, host, tunnel);
        for (StoreListener listener : listeners) {
            listener.tunnelRemoved(event);
        }
    }

    /**
     * As for hosts, the new tunnel comes before the old one, the reverse of updateTunnel's order.
     */
    protected void fireTunnelChangedEvent(HostDescriptor host, TunnelDescriptor tunnel, TunnelDescriptor oldTunnel) {
        StoreEvent event = StoreEvent.createTunnelChangedEvent(this, host, tunnel, oldTunnel);
        for (StoreListener listener : listeners) {
            listener.tunnelChanged(event);
        }
    }
}
