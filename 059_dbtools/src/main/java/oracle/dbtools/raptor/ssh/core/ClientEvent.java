/*
 * Carries one notification from Client to its listeners: the event type, the source client and the
 * host connection involved. The tunnel field stays null for session events.
 */
package oracle.dbtools.raptor.ssh.core;

import java.util.EventObject;

public final class ClientEvent extends EventObject {
    
    private final EventType mType;
    private final HostConnection mConn;
    private final Tunnel mTunnel;
    
    public enum EventType {SESSION_OPENED, SESSION_CLOSED, TUNNEL_OPENED, TUNNEL_CLOSED};
    
    ClientEvent(Client c, EventType type, HostConnection conn) {
        super(c);
        
        mType = type;
        mConn = conn;
        mTunnel = null;
    }
    
    ClientEvent(Client c, EventType type, Tunnel tunnel) {
        super(c);
        
        mType = type;
        // The connection is taken from the tunnel, so listeners get one for all four event types.
        mConn = tunnel.getConnection();
        mTunnel = tunnel;
    }
    
    public EventType getType() {
        return mType;
    }
    
    public HostConnection getConnection() {
        return mConn;
    }
    
    public Tunnel getTunnel() {
        return mTunnel;
    }

}
