/*
 * Keeps one process-wide SSH client built on JSch, caching one connected session per host name
 * and, through each connection, its port-forwarding tunnels. A subclass is registered with
 * setImplementationClass, and the first getInstance call builds it, then runs init: createStore, a
 * store listener that closes the affected connection or tunnel when a host or tunnel descriptor is
 * removed or changed, and then initSSHClient. Calls that open, close or query connections and
 * tunnels lock the client, so the connection map and each connection's tunnel map change under
 * that one lock. Listeners hear about every session and tunnel opened or closed.
 */
package oracle.dbtools.raptor.ssh.core;

import com.jcraft.jsch.ConfigRepository;
import com.jcraft.jsch.IdentityRepository;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.OpenSSHConfig;
import com.jcraft.jsch.Session;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.util.Logger;
import oracle.dbtools.util.Pair;

public abstract class Client {

    /**
     * Default host.
     */
    public static final String DEFAULT_HOST = "localhost";

    /**
     * Default SSH port.
     */
    public static final int DEFAULT_SSH_PORT = 22;

    /**
     * Read once, when Holder is first loaded, so only a class set before the first getInstance
     * call takes effect.
     */
    private static Class<? extends Client> sImplementationClass;

    /**
     * Can be called only once; a second call throws even if it passes the same class.
     */
    public static synchronized void setImplementationClass(Class<? extends Client> cls) {
        if (sImplementationClass != null) {
            throw new IllegalStateException("Client implementation already set: " + sImplementationClass.getName());
        }

        sImplementationClass = cls;
    }

    /**
     * The nested holder class is loaded only on the first getInstance call, and the JVM runs its
     * static block once under class-loading locks. If building the instance fails, the
     * ExceptionInInitializerError is thrown to that caller, and later calls fail with
     * NoClassDefFoundError rather than retrying.
     */
    private static final class Holder
    {
        static final Client INSTANCE;
        static
        {
            if (sImplementationClass == null) {
                throw new IllegalStateException("SSH Client Implementation not set.");
            }
            try {
                INSTANCE = sImplementationClass.newInstance();
                INSTANCE.init();
            } catch (Exception ex) {
                throw new ExceptionInInitializerError(ex);
            }
        }
    }

    public static Client getInstance() {
        return Holder.INSTANCE;
    }

    private final JSch sshClient;
    private Store mStore;
    /**
     * Keyed by host descriptor name, so two descriptors with the same name share one connection.
     */
    private Map<String, HostConnection> mConns = new HashMap<String, HostConnection>();
    private List<ClientListener> listeners = new CopyOnWriteArrayList<ClientListener>();
    private URL knownHosts;
    /**
     * Captured before any custom configuration is set, so setConfigRepository(null) can restore
     * JSch's own repository.
     */
    private final ConfigRepository defaultConfig;

    protected Client() {
        sshClient = new JSch();
        defaultConfig = sshClient.getConfigRepository();
    }

    public Store getStore() {
        return mStore;
    }

    protected abstract Store createStore();

    /**
     * Runs after the subclass constructor, so createStore and initSSHClient can use subclass
     * fields. mStore stays null until this finishes.
     */
    private void init() {
        mStore = createStore();
        mStore.addStoreListener(new StoreListener() {

            @Override
            public void hostRemoved(StoreEvent event) {
                HostDescriptor desc = event.getHostDescriptor();
                // A changed host closes the connection built from the old descriptor, so the next
                // openConnection builds a session from the new settings instead of returning the
                // cached one.
                closeConnection(desc);
            }

            @Override
            public void hostChanged(StoreEvent event) {
                HostDescriptor desc = (HostDescriptor) event.getOldDescriptor();
                closeConnection(desc);
            }

            @Override
            public void tunnelRemoved(StoreEvent event) {
                TunnelDescriptor desc = event.getTunnelDescriptor();
                try {
                    closeTunnel(desc);
                } catch (JSchException e) {
                    Logger.severe(Client.class, e);
                }

            }

            @Override
            public void tunnelChanged(StoreEvent event) {
                TunnelDescriptor desc = (TunnelDescriptor) event.getOldDescriptor();
                try {
                    closeTunnel(desc);
                } catch (JSchException e) {
                    Logger.severe(Client.class, e);
                }
            }
        });
        initSSHClient();
    }

    protected abstract URL getStoreURL();

    protected abstract void initSSHClient();

    protected final JSch getSSHClient() {
        return sshClient;
    }

    /**
     * The timeout is in milliseconds (15 seconds). With no repository from the subclass, JSch uses
     * its own identities. initSession runs last, so subclass settings override the defaults set
     * here.
     */
    private final Session createSession(HostDescriptor desc) throws JSchException {
        Session session = sshClient.getSession(desc.getUsername(), desc.getHostname(), desc.getPort());
        session.setTimeout(15000);
        IdentityRepository ir = getRepository(desc);
        if (ir != null) {
            session.setIdentityRepository(ir);
        }
        initSession(session, desc);
        return session;
    }

    protected URL getKnownHosts() {
        return knownHosts;
    }

    /**
     * The URL is stored even when it can't become a file path or JSch rejects the file; those
     * failures are only logged.
     */
    protected void setKnownHosts(URL file) {
        knownHosts = file;
        if (knownHosts != null) {
            String fName = convertURLToFilePath(knownHosts);
            if (fName != null) {
                try {
                    sshClient.setKnownHosts(fName);
                } catch (JSchException e) {
                    Logger.severe(Client.class, e);
                }
            }
        }

    }

    /**
     * For example, [(ConnectTimeout, "30")] becomes "ConnectTimeout=30\n". An empty list gives an
     * empty string and leaves the current repository in place instead of resetting it. A parse
     * error is logged and also leaves it unchanged.
     */
    protected void setConfigParamters(List<Pair<SshConfigParameter, String>> configParams) {
        String cfgString = SshConfigParameter.convertToConfigString(configParams);
        if (ModelUtil.hasLength(cfgString)) {
            try {
                ConfigRepository cfgRepo = OpenSSHConfig.parse(cfgString);
                setConfigRepository(cfgRepo);
            } catch (IOException e) {
                Logger.severe(Client.class, e);
            }
        }
    }

    protected void setConfigFile(URL cfgFile) {
        if (cfgFile != null) {
            String path = convertURLToFilePath(cfgFile);
            if (path != null) {
                try {
                    setConfigRepository(OpenSSHConfig.parseFile(path));
                } catch (IOException e1) {
                    Logger.severe(Client.class, e1);
                }
            }
        }
    }

    protected void resetConfigRepository() {
        setConfigRepository(null);
    }

    /**
     * Null means go back to the repository captured in the constructor.
     */
    private void setConfigRepository(ConfigRepository cfgRepos) {
        if (cfgRepos == null) {
            sshClient.setConfigRepository(defaultConfig);
        } else {
            sshClient.setConfigRepository(cfgRepos);

        }
    }

    /**
     * Returns null, after logging, when the URL is not a valid URI.
     */
    protected static String convertURLToFilePath(URL url) {
        String fName = null;
        try {
            URI fileURI = url.toURI();
            File f = new File(fileURI);
            fName = f.getAbsolutePath();
        } catch (URISyntaxException e) {
            Logger.severe(Client.class, e);
        }
        return fName;
    }

    protected abstract IdentityRepository getRepository(HostDescriptor host) throws JSchException;

    protected abstract void initSession(Session session, HostDescriptor host);

    /**
     * A connection already cached under the host's name is returned as is, even if the
     * descriptor's settings differ. If connect throws, nothing is cached and no event fires.
     * Listeners are told before the map entry is added.
     */
    public synchronized final HostConnection openConnection(HostDescriptor host) throws JSchException {
        String name = host.getName();
        HostConnection conn = mConns.get(name);
        if (conn == null) {
            Session session = createSession(host);
            session.connect();
            conn = new HostConnection(this, session, host);
            fireConnectionOpened(conn);
            mConns.put(name, conn);
        }
        return conn;
    }

    /**
     * Removing the entry before disconnecting means a second call for the same name does nothing.
     */
    public final synchronized void closeConnection(HostDescriptor host) {
        String name = host.getName();
        HostConnection conn = mConns.remove(name);
        if (conn != null) {
            conn.disconnect();
            fireConnectionClosed(conn);
        }
    }

    /**
     * Reads the HashMap under the same lock as openConnection and closeConnection.
     */
    public final synchronized boolean isConnectionOpen(HostDescriptor host) {
        String name = host.getName();
        return mConns.containsKey(name);
    }

    /**
     * Java monitors are reentrant, so calling the synchronized openConnection while holding this
     * lock is allowed. The host connection is opened or reused first, and the tunnel is then
     * opened on it.
     */
    public final synchronized Tunnel openTunnel(TunnelDescriptor tunnelDesc) throws JSchException {
        HostDescriptor host = tunnelDesc.getHost();
        HostConnection conn = openConnection(host);
        return conn != null ? conn.openTunnel(tunnelDesc) : null;
    }

    /**
     * Synchronized, like openTunnel. If no connection exists for the host, nothing happens.
     */
    public final synchronized void closeTunnel(TunnelDescriptor tunnelDesc) throws JSchException {
        HostDescriptor host = tunnelDesc.getHost();
        String connName = host.getName();
        HostConnection conn = mConns.get(connName);
        if (conn != null) {
            conn.closeTunnel(tunnelDesc);
        }
    }

    /**
     * True only when the host's connection exists and holds a tunnel under the descriptor's name.
     */
    public final synchronized boolean isTunnelOpen(TunnelDescriptor desc) {
        HostDescriptor host = desc.getHost();
        String connName = host.getName();
        HostConnection conn = mConns.get(connName);
        return conn != null && conn.isTunnelOpen(desc);
    }

    /**
     * Not synchronized and never stored in the connection map. It builds a throwaway session with
     * the same settings as openConnection and disconnects it at once. A failure surfaces as the
     * JSchException from connect.
     */
    public final void testConnection(HostDescriptor host) throws JSchException {
        Session session = createSession(host);
        session.connect();
        session.disconnect();

    }

    public final void addListener(ClientListener l) {
        listeners.add(l);
    }

    public final void removeListener(ClientListener l) {
        listeners.remove(l);
    }

    /**
     * The event is built only when there is at least one listener. The copy-on-write list lets a
     * listener add or remove listeners during delivery without breaking the loop.
     */
    final void fireConnectionOpened(HostConnection conn) {
        ClientEvent e = null;
        for (ClientListener l : listeners) {
            if (e == null) {
                e = new ClientEvent(this, ClientEvent.EventType.SESSION_OPENED, conn);
            }
            l.connectionOpened(e);
        }
    }

    final void fireConnectionClosed(HostConnection conn) {
        ClientEvent e = null;
        for (ClientListener l : listeners) {
            if (e == null) {
                e = new ClientEvent(this, ClientEvent.EventType.SESSION_CLOSED, conn);
            }
            l.connectionClosed(e);
        }
    }

    final void fireTunnelOpened(Tunnel tunnel) {
        ClientEvent e = null;
        for (ClientListener l : listeners) {
            if (e == null) {
                e = new ClientEvent(this, ClientEvent.EventType.TUNNEL_OPENED, tunnel);
            }
            l.tunnelOpened(e);
        }
    }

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
