package oracle.dbtools.raptor.ssh.core;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.dbtools.util.Logger;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.config.keys.ClientIdentitiesWatcher;
import org.apache.sshd.client.future.ConnectFuture;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.future.CancelOption;
import org.apache.sshd.common.keyprovider.KeyIdentityProvider;

/***
 * Abstract base class for SSH Clients. The client implementation concept is
 * similar to the <a href="https://docs.oracle.com/javase/tutorial/jndi/ops/getinitctx.html"
 * target='_blank'}}> java.naming.factory.initial </a> mechanism used with JNDI.
 * <p>
 * The Client base class is responsible for initializing the backing implementation and providing access to the single shared
 * {@link Client} instance.
 * <p>
 * The client implementation must be set prior to the invocation of {@link #getInstance()}, otherwise
 * an {@link IllegalStateException} will be thrown. This value can be set using {@link #setImplementationClass(Class)}.
 *
 */
public abstract class Client {

    /**
     * The default host.
     */
    public static final String DEFAULT_HOST     = "localhost";

    /**
     * The default SSH port.
     */
    public static final int    DEFAULT_SSH_PORT = 22;

    /**
     * The default connection timeout.
     */
    private static final int   DEFAULT_TIMEOUT  = 15_000;

    /**
     * Static concrete ssh implementation class.
     */
    private static Class<? extends Client> sImplementationClass;

    /**
     * Sets the Client implementation class for this Client class. This method must be called prior to first
     * invocation to {@link #getInstance()}.
     *
     * @param cls
     *            a ssh Client implementation class.
     */
    public static synchronized void setImplementationClass(Class<? extends Client> cls) {
        // Only one implementation may ever be registered; a second call fails even with the same
        // class, so the choice cannot change once made.
        if (sImplementationClass != null) {
            throw new IllegalStateException("Client implementation already set: " + sImplementationClass.getName());
        }
        sImplementationClass = cls;
    }

    private static Path convertFileURLToPath(URL url) {
        Path p = null;
        String protocol = url.getProtocol();
        if ("file".equals(protocol)) {
            String path = url.getPath();
            try {
               // Rebuilding the URI from the path component quotes characters such as spaces that
               // a raw URL path may hold, so Paths.get receives a well-formed file URI.
               // A path escaped already (%20: the key file chooser's URL) is its URL's own URI.
               URI uri = path.contains("%") ? url.toURI() : new URI("file", null, path, null);
                p = Paths.get(uri);
            }
            catch (URISyntaxException e) {
                Logger.severe(Client.class, e);
            }
        }
        // Null means the URL was not a file URL or its path could not form a URI; callers must
        // handle that.
        return p;
    }

    /**
     * The singleton instance factory lazy initialization singleton holder class.
     */
    private static final class Holder {
        static final Client INSTANCE;
        static {
            // Runs on the first getInstance call, so setImplementationClass must already have
            // happened; otherwise this exception surfaces wrapped in ExceptionInInitializerError
            // and later calls get NoClassDefFoundError.
            if (sImplementationClass == null) {
                throw new IllegalStateException("SSH Client Implementation not set.");
            }
            try {
                // The implementation needs an accessible no-argument constructor; any failure here
                // or in init leaves the holder class permanently unusable.
                INSTANCE = sImplementationClass.newInstance();
                INSTANCE.init();
            } catch (Exception ex) {
                throw new ExceptionInInitializerError(ex);
            }
        }
    }

    /**
     * Returns the singleton instance of the ssh client.
     *
     * @return the singleton instance
     */
    public static Client getInstance() {
        return Holder.INSTANCE;
    }

    /** The host connection time out */
    private int                   timeout   = DEFAULT_TIMEOUT;
    /** Whether strict permissions required for key files */
    private boolean               strict    = true;
    /** The persistent descriptor storage container */
    private Store                 mStore;
    /** The embedded SSH client */
    private final SshClient       sshClient;
    /** A map of host name to connection object */
    private Map<String, HostConnection> mConns  = new HashMap<>();
    /** A map of key files to identity providers */
    private Map<Path, KeyIdentityProvider> keys = new HashMap<>();
    /** The default identity provider provided by the Client */
    private final KeyIdentityProvider defaultIdentityProvider;
    /** The client listeners registered for this client instance */
    private List<ClientListener>  listeners = new CopyOnWriteArrayList<>();
    /** The ssh host configuration file facade instance */
    private ConfigFile            cfgFile   = ConfigFile.DEFAULT;
    /** The ssh known hosts file facade instance */
    private KnownHosts            knownHosts = KnownHosts.DEFAULT_LENIENT;

    /**
     * Protect the constructor.
     */
    protected Client() {
        // The default identity provider is captured before any subclass setup, so sessions without
        // a key file use the client's stock identities.
        sshClient = SshClient.setUpDefaultClient();
        defaultIdentityProvider = sshClient.getKeyIdentityProvider();
    }

    /**
     * Returns the {@link Store} instance.
     *
     * @return the Store instance.
     */
    public Store getStore() {
        return mStore;
    }

    /**
     * Create a new {@link Store} instance.
     * <p>
     * Called during {@link #init} to create the Store instance.
     *
     * @return a new {@code Store} instance.
     */
    protected abstract Store createStore();

    /**
     * Performs the first-time initialization of the SSH client.
     */
    private void init() {
        // The store must exist before the listener is attached and before initSSHClient runs,
        // since subclasses may read it there.
        mStore = createStore();
        mStore.addStoreListener(new StoreListener() {
            /**
             * When a host is removed call closeConnection on the HostDescriptor.
             */
            @Override
            public void hostRemoved(StoreEvent event) {
                HostDescriptor desc = event.getHostDescriptor();
                closeConnection(desc);
            }

            /**
             * When a host changes, call closeConnection on the old host descriptor.
             */
            @Override
            public void hostChanged(StoreEvent event) {
                // The old descriptor is closed because the connection was opened under its name;
                // the new one may carry a different name.
                HostDescriptor desc = (HostDescriptor)event.getOldDescriptor();
                closeConnection(desc);
            }

            /**
             * When a tunnel is removed, call closeTunnel.
             */
            @Override
            public void tunnelRemoved(StoreEvent event) {
                TunnelDescriptor desc = event.getTunnelDescriptor();
                // A failure closing a tunnel must not stop store event delivery, so IOException is
                // swallowed.
                try {
                    closeTunnel(desc);
                }
                catch (IOException ioe) {
                    // this is ok
                }
            }

            /**
             * When a tunnel changes, call closeTunnel on the old tunnel (if it's open).
             */
            @Override
            public void tunnelChanged(StoreEvent event) {
                TunnelDescriptor desc = (TunnelDescriptor)event.getOldDescriptor();
                try {
                    closeTunnel(desc);
                }
                catch (IOException ioe) {
                    // ok, at least we tried.
                }
            }
        });
        // Subclass setup runs first so the verifier and resolver set next override whatever
        // initSSHClient installed, and start comes last so it sees the final configuration.
        initSSHClient();
        sshClient.setServerKeyVerifier(knownHosts.getServerKeyVerifier());
        sshClient.setHostConfigEntryResolver(cfgFile.getHostConfigEntryResolver());
        sshClient.start();
    }

    /**
     * Returns the URL of the store.
     *
     * @return the URL of the store
     */
    protected abstract URL getStoreURL();

    /**
     * Perform first-time initialization of the embedded Apache Mina sshd SshClient instance.
     */
    protected abstract void initSSHClient();

    /**
     * Return the underlying SshClient.
     *
     * @return the underlying SshClient
     */
    public final SshClient getSSHClient() {
        return sshClient;
    }

    /**
     * Create a ClientSession for the HostDescriptor.
     *
     * @param desc the HostDescriptor.
     * @return a ClientSession for the HostDescriptor.
     * @throws IOException if a session could not be created for the host descriptor connection value.
     */
    private final ClientSession createSession(HostDescriptor desc) throws IOException {
        // The connect wait uses the same configured timeout as authentication.
        int timeout = this.timeout;
        ClientSession session = sshClient.connect(desc.getUsername(), desc.getHostname(), desc.getPort())
            .verify(timeout).getSession();

        // A key file URL that is not a file URL leaves this empty provider in place, so no key is
        // offered at all rather than the defaults.
        KeyIdentityProvider kip = KeyIdentityProvider.EMPTY_KEYS_PROVIDER;
        URL keyfile             = desc.getKeyfile();
        if (keyfile != null) {
            Path p = convertFileURLToPath(keyfile);
            if (p != null) {
                kip =
                   new ClientIdentitiesWatcher(Collections.singletonList(p),
                                               sshClient::getClientIdentityLoader,
                                               sshClient::getFilePasswordProvider,
                                               strict);
            }
        } else {
            // With no key file the client's default identities are used.
            kip = defaultIdentityProvider;
        }
        session.setKeyIdentityProvider(kip);

        initSession(session, desc);
        return session;
    }

    /**
     * Returns the KnownHosts associated.
     *
     * @return the KnownHosts associated.
     */
    protected KnownHosts getKnownHosts() {
        return knownHosts;
    }

    /**
     * Sets the KnownHosts.
     *
     * @param file the KnownHosts
     */
    protected void setKnownHosts(KnownHosts file) {
        // The verifier is replaced only when a different instance is given; the same instance set
        // twice does nothing.
        if (knownHosts != file) {
            knownHosts = file;
            sshClient.setServerKeyVerifier(file.getServerKeyVerifier());
        }
    }

    /**
     * Returns the config file facade {@code ConfigFile}.
     *
     * @return the config file facade {@code ConfigFile}.
     */
    protected ConfigFile getConfigFile() {
        return cfgFile;
    }

    /**
     * Sets the config file facade {@code ConfigFile}.
     *
     * @param cfg the config file facade {@code ConfigFile}.
     */
    protected void setConfigFile(ConfigFile cfg) {
        // As with known hosts, the resolver is replaced only for a different instance.
        if (cfgFile != cfg) {
            cfgFile = cfg;
            sshClient.setHostConfigEntryResolver(cfg.getHostConfigEntryResolver());
        }
    }

    /**
     * Sets the base timeout used for sshd operations.
     *
     * @param timeout the base timeout used for sshd operations.
     */
    protected final void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Returns the base timeout used for sshd operations.
     *
     * @return the base timeout used for sshd operations.
     */
    protected final int getTimeout() {
        return timeout;
    }

    /**
     * Sets whether strict permissions are required for keyfiles.
     *
     * @param strict {@code true} if strict permissions are required for keyfiles.
     */
    protected final void setStrictKeyfilePermissions(boolean strict) {
        this.strict = strict;
    }

    /**
     * Returns {@code true} if strict permissions are required for keyfiles.
     *
     * @return {@code true} if strict permissions are required for keyfiles.
     */
    protected final boolean isStrictKeyfilePermissions() {
        return strict;
    }

    /**
     * Initialize the {@link org.apache.sshd.client.session.ClientSession}.
     *
     * @param session the current {@code ClientSession}.
     * @param desc the {@code HostDescriptor}.
     */
    protected abstract void initSession(ClientSession session, HostDescriptor desc);

    /**
     * Returns a {@link HostConnection} object for this HostDescriptor. This method looks up the
     * cached connection associated with this host and, if found, returns that connection.
     * Otherwise it creates and caches the HostConnection.
     * <p>
     * This method will <em>block</em> until the connection attempt either completes or
     * times out.
     *
     * @param host the HostDescriptor.
     * @return the HostConnection object for this HostDescriptor.
     * @throws IOException if a connection to the host cannot be established.
     */
    public final synchronized HostConnection openConnection(HostDescriptor host) throws IOException {
        String name = host.getName();
        // Connections are keyed by host name, so two descriptors with the same name share one
        // connection.
        HostConnection conn = mConns.get(name);
        if (conn == null) {
            ClientSession session = createSession(host);

            // Authentication must succeed before caching; on failure nothing is stored, the
            // created session is closed and the exception propagates.
            try {
                session.auth().verify(timeout);
                conn = new HostConnection(this, session, host);
                // Listeners are notified before the connection is cached, so isConnectionOpen still
                // reports false inside connectionOpened.
                fireConnectionOpened(conn);
            } catch (IOException | RuntimeException e) {
                session.close(true);
                throw e;
            }
            mConns.put(name, conn);
        }
        return conn;
    }

    /**
     * Closes the {@link HostConnection} associated with this {@link HostDescriptor}, if any exists.
     *
     * @param host the HostDescriptor.
     */
    public final synchronized void closeConnection(HostDescriptor host) {
        String name = host.getName();
        // Removing first makes a repeated close a no-op, so the closed event fires at most once
        // per connection.
        HostConnection conn = mConns.remove(name);
        if (conn != null) {
            conn.disconnect();
            fireConnectionClosed(conn);
        }
    }

    /**
     * Returns whether a connection is open for the given {@link HostDescriptor}.
     *
     * @param host the HostDescriptor.
     * @return {@code true} if a connection is associated with this host.
     */
    public final boolean isConnectionOpen(HostDescriptor host) {
        // Not synchronized, so it reads the HashMap without the lock used by openConnection and
        // closeConnection.
        String name = host.getName();
        return mConns.containsKey(name);
    }

    /**
     * Opens a connection for the given {@link TunnelDescriptor}.
     *
     * @param tunnelDesc the TunnelDescriptor.
     * @return the {@link Tunnel} instance for the TunnelDescriptor.
     * @throws IOException if an access error occurs creating the tunnel.
     */
    public final synchronized Tunnel openTunnel(TunnelDescriptor tunnelDesc) throws IOException {
        Tunnel tunnel = null;
        HostDescriptor host = tunnelDesc.getHost();

        // Opening a tunnel opens or reuses its host connection; this call holds the lock for the
        // whole connect and authenticate.
        HostConnection conn = openConnection(host);
        if (conn != null) {
            tunnel = conn.openTunnel(tunnelDesc);
        }
        return tunnel;
    }

    /**
     * Closes the Tunnel associated with the TunnelDescriptor, if any exists.
     *
     * @param tunnelDesc the TunnelDescriptor to close.
     * @throws IOException if an access error occurs.
     */
    public final synchronized void closeTunnel(TunnelDescriptor tunnelDesc) throws IOException {
        HostDescriptor host    = tunnelDesc.getHost();
        String         connName = host.getName();
        // It reads the map under the same lock as openConnection and closeConnection and never
        // opens a connection, so closing with no connection does nothing.
        HostConnection conn = mConns.get(connName);
        if (conn != null) {
            conn.closeTunnel(tunnelDesc);
        }
    }

    /**
     * Returns whether a tunnel is open for this TunnelDescriptor.
     *
     * @param desc the TunnelDescriptor.
     * @return {@code true} if a tunnel is open for the TunnelDescriptor.
     */
    public final boolean isTunnelOpen(TunnelDescriptor desc) {
        HostDescriptor host    = desc.getHost();
        String         connName = host.getName();
        HostConnection conn = mConns.get(connName);
        return (conn != null && conn.isTunnelOpen(desc));
    }

    /**
     * Returns the open Tunnel of this TunnelDescriptor, or {@code null} when it is not open.
     *
     * @param desc the TunnelDescriptor.
     * @return the open Tunnel, or {@code null}.
     */
    public final Tunnel getOpenTunnel(TunnelDescriptor desc) {
        HostConnection conn = mConns.get(desc.getHost().getName());
        return conn != null ? conn.getTunnel(desc) : null;
    }

    /**
     * Attempts to create a {@code ClientSession} and obtain an authorization.
     *
     * @param host the host to test.
     * @throws IOException if the host does not exist, or there
     *  is either a network error or the credentials are invalid
     */
    public final void testConnection(HostDescriptor host) throws IOException {
        ClientSession session = createSession(host);
        // This session is never cached or passed to listeners; it exists only to prove connect and
        // authentication work.
        try {
            session.auth().verify(timeout);
        } finally {
            // The session is closed whether or not authentication succeeds.
            session.close();
        }
    }

    /**
     * Registers the {@link ClientListener}.
     *
     * @param l the ClientListener.
     */
    public final void addListener(ClientListener l) {
        listeners.add(l);
    }

    /**
     * Removes the {@link ClientListener}.
     *
     * @param l the ClientListener.
     */
    public final void removeListener(ClientListener l) {
        listeners.remove(l);
    }

    /**
     * Fire a connection opened event for the given HostConnection.
     *
     * @param conn the HostConnection that opened.
     */
    final void fireConnectionOpened(HostConnection conn) {
        // The event is built lazily, only once at least one listener exists, and that same object
        // is shared by all listeners.
        ClientEvent e = null;
        // The copy-on-write list lets listeners register or unregister during delivery without
        // breaking this loop; they see the snapshot taken at its start.
        for (ClientListener l : listeners) {
            if (e == null) {
                e = new ClientEvent(this, ClientEvent.EventType.SESSION_OPENED, conn);
            }
            l.connectionOpened(e);
        }
    }

    /**
     * Fire a connection closed event for the given HostConnection.
     *
     * @param conn the HostConnection that closed.
     */
    final void fireConnectionClosed(HostConnection conn) {
        ClientEvent e = null;
        for (ClientListener l : listeners) {
            if (e == null) {
                e = new ClientEvent(this, ClientEvent.EventType.SESSION_CLOSED, conn);
            }
            l.connectionClosed(e);
        }
    }

    /**
     * Fire a tunnel opened event for the given Tunnel.
     *
     * @param tunnel the Tunnel that opened.
     */
    final void fireTunnelOpened(Tunnel tunnel) {
        ClientEvent e = null;
        for (ClientListener l : listeners) {
            if (e == null) {
                e = new ClientEvent(this, ClientEvent.EventType.TUNNEL_OPENED, tunnel);
            }
            l.tunnelOpened(e);
        }
    }

    /**
     * Fire a tunnel closed event for the given Tunnel.
     *
     * @param tunnel the Tunnel that closed.
     */
    final void fireTunnelClosed(Tunnel tunnel) {
        ClientEvent e = null;
        for (ClientListener l : listeners) {
            if (e == null) {
                e = new ClientEvent(this, ClientEvent.EventType.TUNNEL_CLOSED, tunnel);
            }
            l.tunnelClosed(e);
        }
    }

}
