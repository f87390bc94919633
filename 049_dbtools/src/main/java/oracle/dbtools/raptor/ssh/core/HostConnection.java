package oracle.dbtools.raptor.ssh.core;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.session.ConnectionService;

/**
 * The live session for one host and its tunnels, keyed by tunnel name. Callers reach it through
 * Client's synchronized methods.
 */
public final class HostConnection {

    private volatile ClientSession mSession;
    private final HostDescriptor mDescriptor;
    private final Client mClient;
    private final Map<String, Tunnel> mTunnels = new HashMap<>();

    /** Package scope: only constructed by Client. */
    HostConnection(Client client, ClientSession session, HostDescriptor desc) {
        mClient = client;
        mSession = session;
        mDescriptor = desc;
        // a session the server or the network ends is closed on this side too, so the host shows
        // closed and its next use connects anew (disconnect below clears mSession first)
        session.addCloseFutureListener(closed -> {
            if (mSession == session) {
                client.closeConnection(desc);
            }
        });
    }

    public HostDescriptor getDescriptor() {
        return mDescriptor;
    }

    public ClientSession getSession() {
        return mSession;
    }

    public boolean isConnected() {
        return mSession != null && mSession.isOpen();
    }

    /** Closes the tunnels, then the session. */
    void disconnect() {
        for (Tunnel t : mTunnels.values()) {
            try {
                t.disconnect();
            } catch (IOException ex) {
                // the session closes them all the same
            }
            mClient.fireTunnelClosed(t);
        }
        mTunnels.clear();
        ClientSession session = mSession;
        mSession = null;
        try {
            session.close();
        } catch (IOException ex) {
            // already closed
        }
    }

    Tunnel openTunnel(TunnelDescriptor desc) throws IOException {
        if (mSession == null) {
            throw new IOException("Closed Session");
        }
        String key = desc.getName();
        Tunnel t = mTunnels.get(key);
        if (t == null) {
            t = new Tunnel(this, desc);
            try {
                t.connect();
            } catch (IOException e) {
                // a bind that fails while no local forward is bound closes the session's forwarding (the
                // library's rule): the host is closed, so its next use connects anew
                if (!mSession.getService(ConnectionService.class).getForwarder().isOpen()) {
                    mClient.closeConnection(mDescriptor);
                }
                throw e;
            }
            mClient.fireTunnelOpened(t);
            mTunnels.put(key, t);
        }
        return t;
    }

    boolean isTunnelOpen(TunnelDescriptor desc) {
        return mTunnels.containsKey(desc.getName());
    }

    Tunnel getTunnel(TunnelDescriptor desc) {
        return mTunnels.get(desc.getName());
    }

    /** Removed from the map before disconnect, so the tunnel is forgotten even if disconnect fails. */
    void closeTunnel(TunnelDescriptor desc) throws IOException {
        Tunnel t = mTunnels.remove(desc.getName());
        if (t != null) {
            t.disconnect();
            mClient.fireTunnelClosed(t);
        }
    }
}
