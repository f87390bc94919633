/*
 * Holds one connected JSch session for a host, plus the port-forwarding tunnels opened on it,
 * keyed by tunnel name. Client creates it and calls its package methods while holding the client
 * lock, which is what keeps the tunnel map consistent. Disconnecting closes every tunnel, fires a
 * close event for each, and then drops the session.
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

    HostConnection(Client client, Session session, HostDescriptor desc) {
        mClient = client;
        mSession = session;
        mDescriptor = desc;
    }

    public HostDescriptor getDescriptor() {
        return mDescriptor;
    }

    public Session getSession() {
        return mSession;
    }

    public boolean isConnected() {
        return mSession != null && mSession.isConnected();
    }

    /**
     * A tunnel that fails to close is still reported as closed and is still dropped, so teardown
     * always reaches the session. After this, mSession is null, isConnected is false and
     * openTunnel throws.
     */
    void disconnect() {
        for (Tunnel t : mTunnels.values()) {
            try {
                t.disconnect();
            } catch (JSchException e) {
                // ignore
            }
            mClient.fireTunnelClosed(t);
        }
        mTunnels.clear();
        mSession.disconnect();
        mSession = null;
    }

    /**
     * The tunnel is only stored after connect succeeds, so a failed forwarding leaves nothing
     * behind. A second call with the same name returns the existing tunnel.
     */
    Tunnel openTunnel(TunnelDescriptor desc) throws JSchException {
        if (mSession == null) {
            throw new JSchException("Closed Session", new IllegalStateException("Closed Session"));
        }
        String name = desc.getName();
        Tunnel tunnel = mTunnels.get(name);
        if (tunnel == null) {
            tunnel = new Tunnel(this, desc);
            tunnel.connect();
            mClient.fireTunnelOpened(tunnel);
            mTunnels.put(name, tunnel);
        }
        return tunnel;
    }

    boolean isTunnelOpen(TunnelDescriptor desc) {
        return mTunnels.containsKey(desc.getName());
    }

    void closeTunnel(TunnelDescriptor desc) throws JSchException {
        String name = desc.getName();
        Tunnel tunnel = mTunnels.remove(name);
        if (tunnel != null) {
            tunnel.disconnect();
            mClient.fireTunnelClosed(tunnel);
        }

    }
}
