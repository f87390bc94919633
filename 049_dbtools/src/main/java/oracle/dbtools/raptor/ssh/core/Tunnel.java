package oracle.dbtools.raptor.ssh.core;

import java.io.IOException;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.util.net.SshdSocketAddress;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;

/**
 * A live forwarding on its owning connection's session, built from one tunnel descriptor: a local
 * one listens on this machine's loopback port and reaches the descriptor's host and port from the
 * SSH server; a remote one the other way round.
 */
public final class Tunnel {

    private final HostConnection mOwningConnection;
    private final TunnelDescriptor mDesc;
    private SshdSocketAddress mBound;

    /** Stays -1 until connect succeeds and again after disconnect. */
    private int mPort = -1;

    Tunnel(HostConnection connection, TunnelDescriptor desc) {
        mOwningConnection = connection;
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

    /** A negative local port asks for one the system assigns; the port bound is returned. */
    synchronized int connect() throws IOException {
        ClientSession session = mOwningConnection.getSession();
        int lport = Math.max(mDesc.getPort(), 0);
        SshdSocketAddress target = new SshdSocketAddress(mDesc.getHostname(), mDesc.getHostport());
        switch (mDesc.getType()) {
            case LOCAL:
                mBound = session.startLocalPortForwarding(new SshdSocketAddress(SshdSocketAddress.LOCALHOST_IPV4, lport), target);
                mPort = mBound.getPort();
                break;
            case REMOTE: // the client lets the server's connections to the forwarded port through to the target
                ((SshClient) session.getFactoryManager()).setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
                mBound = session.startRemotePortForwarding(new SshdSocketAddress(SshdSocketAddress.LOCALHOST_IPV4, lport), target);
                mPort = mBound.getPort();
                break;
            default:
                mPort = -1;
                break;
        }
        return mPort;
    }

    synchronized void disconnect() throws IOException {
        ClientSession session = mOwningConnection.getSession();
        if (mPort > 0 && session != null) {
            try {
                switch (mDesc.getType()) {
                    case LOCAL:
                        session.stopLocalPortForwarding(mBound);
                        break;
                    case REMOTE: // fails on a session the server ended: the forward is gone all the same
                        session.stopRemotePortForwarding(mBound);
                        break;
                    default:
                        break;
                }
            } finally {
                mPort = -1;
            }
        }
    }
}
