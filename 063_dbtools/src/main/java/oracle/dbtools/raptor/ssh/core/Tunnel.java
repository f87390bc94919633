/*
 * Opens and removes one SSH port forwarding, local or remote, on the session of the connection
 * that owns it. A descriptor turns into a JSch "port:host:hostport" string, and the port JSch
 * reports back is kept so the same forwarding can be removed later.
 */
package oracle.dbtools.raptor.ssh.core;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

public final class Tunnel {

    /**
     * A negative requested port becomes 0, which asks JSch to choose one. For example, port -1,
     * host "db" and hostport 1521 give "0:db:1521".
     */
    private static String getForwarding(TunnelDescriptor desc) {
        int origin = desc.getPort();
        String hostname = desc.getHostname();
        int hostport = desc.getHostport();
        return (origin < 0 ? 0 : origin) + ":" + hostname + ":" + hostport;
    }

    private final HostConnection mOwningConnection;
    private final TunnelDescriptor mDesc;
    /**
     * A value of -1 means not forwarding. Otherwise it holds the port JSch returned, which may
     * differ from the requested port when 0 was passed.
     */
    private int mPort = -1;

    Tunnel(HostConnection conn, TunnelDescriptor desc) {
        mOwningConnection = conn;
        mDesc = desc;
    }

    public int getPort() {
        return mPort;
    }

    public HostConnection getConnection() {
        return mOwningConnection;
    }

    public TunnelDescriptor getDescriptor() {
        return mDesc;
    }

    /**
     * Needs the owning connection's session to be open; HostConnection.openTunnel checks this
     * before calling.
     */
    synchronized int connect() throws JSchException {
        Session session = mOwningConnection.getSession();
        String conf = getForwarding(mDesc);
        switch (mDesc.getType()){
        case LOCAL:
            mPort = session.setPortForwardingL(conf);
            break;
        case REMOTE:
            mPort = session.setPortForwardingR(conf);
            break;
        default:
            mPort =-1; 
            break;
        }
        return mPort;
    }
    
    

    /**
     * Does nothing unless a port was recorded. Resetting the port to -1 makes a second call
     * harmless.
     */
    synchronized void disconnect() throws JSchException {
        Session session  = mOwningConnection.getSession();
        if (mPort > 0) {
            switch (mDesc.getType()){
            case LOCAL:
                session.delPortForwardingL(mPort);
                break;
            case REMOTE:
                session.delPortForwardingR(mPort);
                break;
            }
            mPort = -1;
        }
    }   
}
