package oracle.dbtools.raptor.ssh.core;

import com.jcraft.jsch.IdentityRepository;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.dbtools.util.Logger;
import oracle.ide.model.SingletonFactory;
import oracle.ide.net.URLFileSystem;

/**
 * Client
 *
 * Access point for the SSH core library.
 *
 */
public abstract class Client {
    
    /////////////////////////////////////////////////////////////////////////
    //                              Static
    /////////////////////////////////////////////////////////////////////////
    
    // Lazy loading of the Singleton keeps the SSH client from being 
    // initialized on startup
    //
    private final static class Holder {
        static final Client INSTANCE = (Client)SingletonFactory.getSingletonInstance(Client.class, "SQLDeveloper.SSHClient");
        static {
            // Initialize after construction and binding to the singleton
            // instance
            INSTANCE.init();
        }
    }
    
    public static Client getInstance() {
        return Holder.INSTANCE;
    }

    /////////////////////////////////////////////////////////////////////////
    //                              Instance
    /////////////////////////////////////////////////////////////////////////

    // SSH System-level Client 
    //
    private final JSch sshClient;
    
    /**
     * The HostConnection list is indexed by HostDescriptor name
     */
    private Map<String, HostConnection> mConns = new HashMap<String, HostConnection>();
    
    /**
     * The descriptor store, loaded during initialization
     */
    private Store mStore;
    
    private List<ClientListener> listeners = new CopyOnWriteArrayList<ClientListener>();
    
    private URL knownHosts;

    protected Client() {
        sshClient = new JSch();
    }    
    
    
    /****************************
     * 
     * Public API
     * 
     ****************************/
    
    /**
     * Get the descriptor store
     * 
     * @return Store
     */
    public Store getStore() {
        return mStore;
    }
    
    /****************************
     * 
     * Abstract methods
     * 
     ****************************/
    
    /**
     * Get the URL that represents the descriptor store
     * 
     * @return URL
     */
    protected abstract URL getStoreURL();
    
    /**
     * Do any initialization of JSch beyond setting the URL. Most important,
     * the identityRepository (if necessary) and knownHosts need to be set
     * here.
     * 
     */
    protected abstract void initSSHClient();
    
    /**
     * Perform miscellaneous actions on the JSch client
     * 
     * @return JSch
     */
    protected final JSch getSSHClient() {
        return sshClient;
    }
    
    /**
     * Create and initialize the JSch Session object for the given descriptor
     * 
     * @param hinfo HostDescriptor
     * 
     * @return Session
     * 
     * @throws JSchException If something goes wrong
     */
    private final Session createSession(HostDescriptor hinfo) throws JSchException {
        Session s = sshClient.getSession(hinfo.getUsername(), hinfo.getHostname(), hinfo.getPort());
        
        // Do first to give the impl a chance to override...
        if (getKnownHosts()==null) {
            // No known_hosts file is set: the user's own is read (~/.ssh/known_hosts, as ssh reads) and checked
            // as a set one is, a host not yet recorded being asked about through the session's UserInfo
            sshClient.setKnownHosts(new File(System.getProperty("user.home"), ".ssh" + File.separator + "known_hosts").getPath());
        }
        
        s.setTimeout(15000);    
        
        IdentityRepository repo = getRepository(hinfo);
        if (repo!=null)
            s.setIdentityRepository(repo);
        
        initSession(s, hinfo);
        
        return s;
    }
    
    /**
     * Get the known_hosts URL
     * 
     * @return URL
     */
    protected URL getKnownHosts() {
        return knownHosts;
    }
    
    /**
     * Set the known_hosts URL.  Sets the operating-system pathname for the known_hosts
     * file on the underlying JSch object
     * 
     * @param url URL
     */
    protected void setKnownHosts(URL url) {
        try {
            knownHosts = url;
            sshClient.setKnownHosts(URLFileSystem.getPlatformPathName(knownHosts));
        }
        catch (JSchException ex) {
            Logger.severe(Client.class, ex);
        }
    }
    
    /**
     * Get the IdentityRepository for Session based on the descriptor. May return
     * null
     * 
     * @param hinfo HostDescriptor
     * 
     * @return IdentityRepository
     * 
     * @throws JSchException if something goes wrong
     */
    protected abstract IdentityRepository getRepository(HostDescriptor hinfo) throws JSchException;
    
    /**
     * Perform any custom initialization on the session object
     * 
     * @param session Session
     * 
     * @param hinfo  HostDescriptor
     * 
     */
    protected abstract void initSession(Session session, HostDescriptor hinfo);
    

    /****************************
     * 
     * SSH Connection Management
     * 
     ****************************/
    
    /**
     * Open the connection for the specified host -- each HostDescriptor has exactly
     * one live connection object that is reused by different callers
     * 
     * @param hinfo HostDescriptor
     */
    public final synchronized HostConnection openConnection(HostDescriptor hinfo) throws JSchException {
        
        String key = hinfo.getName();
        HostConnection ret = mConns.get(key);
        if (ret==null) {
            Session session = createSession(hinfo);
            session.connect();        
            ret = new HostConnection(this, session, hinfo);
            fireConnectionOpened(ret);
            mConns.put(key, ret);
        }
        return ret;
    }
    
    /**
     * Close the specified host's connection
     * 
     * @param hinfo HostDescriptor
     */
    public final synchronized void closeConnection(HostDescriptor hinfo) {
        
        String key = hinfo.getName();
        HostConnection hc = mConns.remove(key);
        if (hc!=null) {
            hc.disconnect();
            fireConnectionClosed(hc);
        }
    }   
    
    /**
     * Is the connection associated with this host descriptor open?
     * 
     * @param hinfo HostDescriptor
     * 
     * @return boolean
     */
    public final synchronized boolean isConnectionOpen(HostDescriptor hinfo) {
        String key = hinfo.getName();
        return (mConns.containsKey(key));
    }
    

    /****************************
     * 
     * Tunnel Management
     * 
     ****************************/
    
    public final synchronized Tunnel openTunnel(TunnelDescriptor tinfo) throws JSchException {

        HostConnection hc = openConnection(tinfo.getHost());
        return (hc!=null) ? hc.openTunnel(tinfo) : null;
    }
    
    public final synchronized void closeTunnel(TunnelDescriptor tinfo) throws JSchException {
        String key = tinfo.getHost().getName();
        HostConnection hc = mConns.get(key);
        if (hc!=null)
            hc.closeTunnel(tinfo);
    }
    
    public final synchronized boolean isTunnelOpen(TunnelDescriptor tinfo) {
        String key = tinfo.getHost().getName();
        HostConnection hc = mConns.get(key);
        return (hc!=null) && hc.isTunnelOpen(tinfo);
    }
    
    
    /**
     * Test the host settings and report any problems
     * 
     * @param hinfo HostDescriptor
     * 
     * @throws JSchException If something (like host key checking) goes wrong
     */
    public final void testConnection(HostDescriptor hinfo) throws JSchException {
        Session s = this.createSession(hinfo);        
        s.connect();
        s.disconnect();
    }
    
    /****************************
     * 
     * Initialization
     * 
     ****************************/
    
    /**
     * Do any initialization that must be performed before this object is
     * used... called automatically when the Singleton instance is first
     * referenced.
     * 
     */
    private void init() {
        
        // Initialize the store from its URL
        mStore = Store.createStore(getStoreURL());
        
        try {
            mStore.load();
        }
        catch (IOException ex) {
            Logger.severe(Client.class, ex);
        }
        
        // Clean up on removals!
        mStore.addStoreListener(new StoreListener() {
            public void hostRemoved(StoreEvent arg0) {
                HostDescriptor h = arg0.getHostDescriptor();
                closeConnection(h);
            }
            public void hostChanged(StoreEvent arg0) {
                HostDescriptor h = (HostDescriptor)arg0.getOldDescriptor();
                closeConnection(h);
            }
            public void tunnelRemoved(StoreEvent arg0) {
                TunnelDescriptor t = arg0.getTunnelDescriptor();
                try {
                    closeTunnel(t);
                }
                catch (JSchException ex) {
                    Logger.severe(Client.class, ex);
                }
            }
            public void tunnelChanged(StoreEvent arg0) {
                TunnelDescriptor t = (TunnelDescriptor)arg0.getOldDescriptor();
                try {
                    closeTunnel(t);
                }
                catch (JSchException ex) {
                    Logger.severe(Client.class, ex);
                }
            }
            
        });      
       
        initSSHClient();
    }
    
    public final void addListener(ClientListener l) {
        listeners.add(l);
    }
    
    public final void removeListener(ClientListener l) {
        listeners.remove(l);
    }
    
    final void fireConnectionOpened(HostConnection hc) {
        ClientEvent e = null;
        for (ClientListener l : listeners) {
            if (e==null)
                e = new ClientEvent(this, ClientEvent.EventType.SESSION_OPENED, hc);
            l.connectionOpened(e);
        }
    }
    
    final void fireConnectionClosed(HostConnection hc) {
        ClientEvent e = null;
        for (ClientListener l : listeners) {
            if (e==null)
                e = new ClientEvent(this, ClientEvent.EventType.SESSION_CLOSED, hc);
            l.connectionClosed(e);
        }
    }
    
    final void fireTunnelOpened(Tunnel tunnel) {
        ClientEvent e = null;
        for (ClientListener l : listeners) {
            if (e==null)
                e = new ClientEvent(this, ClientEvent.EventType.TUNNEL_OPENED, tunnel);
            l.tunnelOpened(e);
        }
    }
    
    final void fireTunnelClosed(Tunnel tunnel) {
        ClientEvent e = null;
        for (ClientListener l : listeners) {
            if (e==null)
                e = new ClientEvent(this, ClientEvent.EventType.TUNNEL_CLOSED, tunnel);
            l.tunnelClosed(e);
        }
    }    

}
