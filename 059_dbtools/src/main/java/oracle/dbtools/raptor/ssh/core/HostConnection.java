/*
 * Wraps one connected SSH session for a host and owns the tunnels opened over it, keyed by tunnel
 * descriptor name. Client creates it after the session connects and calls openTunnel, closeTunnel
 * and disconnect from its own synchronized methods. Each tunnel open or close is reported back
 * through the Client's fire methods. After disconnect the session is null, so isConnected returns
 * false and openTunnel throws.
 */
package oracle.dbtools.raptor.ssh.core;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.util.HashMap;
import java.util.Map;

public final class HostConnection {
    
    private Session mSession;
    
    private final HostDescriptor mDescriptor;
    
    private final Client mClient;
    
    private Map<String, Tunnel> mTunnels = new HashMap<String, Tunnel>();
    
    /**
     * Package scope -- only constructed by Client
     */
    HostConnection(Client client, Session s, HostDescriptor h) {
        mClient = client;
        mSession = s;
        mDescriptor = h;
    }
    
    /**
     * Get the associated HostDescriptor object
     * 
     * @return HostDescriptor
     */
    public HostDescriptor getDescriptor() {
        return mDescriptor;
    }
    
    /**
     * Get the associated Session object
     * 
     * @return Session
     */
    public Session getSession() {
        return mSession;
    }
    
    /**
     * Is the underlying JSch session connected currently?
     * 
     * @return boolean
     */
    public boolean isConnected() {
        return (mSession!=null) && (mSession.isConnected());
    }
    
    /**
     * Disconnect a host connection
     */
    void disconnect() {
        
        for (Tunnel t : mTunnels.values()) {
            try {
                t.disconnect();
            }
            catch (JSchException ex) {
                
            }
            // Fired even when the tunnel's disconnect threw, so listeners see every tunnel as
            // closed.
            mClient.fireTunnelClosed(t);
        }
        
        mTunnels.clear();
        mSession.disconnect();
        // Nulling the session marks this object as closed for isConnected and openTunnel.
        mSession = null;
    }
    
    /**
     * Open the specified tunnel on this connection
     * 
     * @param tinfo TunnelDescriptor
     * 
     * @return Tunnel
     */
    Tunnel openTunnel(TunnelDescriptor tinfo) throws JSchException {
        
        if (mSession==null) {
            throw new JSchException("Closed Session", new IllegalStateException("Closed Session"));
        }
        
        String key = tinfo.getName();
        Tunnel t = mTunnels.get(key);
        if (t == null) {
            t = new Tunnel(this, tinfo);
            t.connect();
            mClient.fireTunnelOpened(t);
            // The tunnel is stored only after connect succeeds, so a failed connect leaves no
            // entry and a later call tries again.
            mTunnels.put(key, t);
        }
        return t;
    }
    
    boolean isTunnelOpen(TunnelDescriptor tinfo) {
        String key = tinfo.getName();
        return mTunnels.containsKey(key);
    }
    
    void closeTunnel(TunnelDescriptor tinfo) throws JSchException {
        
        String key = tinfo.getName();
        Tunnel t = mTunnels.remove(key);
        if (t!=null) {
            t.disconnect();
            mClient.fireTunnelClosed(t);
        }
    }

}
