package oracle.dbtools.plusplus.ssh;

import org.apache.sshd.common.util.net.SshdSocketAddress;

/**
 * An open SSH tunnel: the SSH host and user, the local address the forward listens on and the
 * remote address it reaches.
 */
public final class TunnelDescriptor {
    private final String m_host;
    private final String m_user;
    private final SshdSocketAddress m_local;
    private final SshdSocketAddress m_remote;

    public TunnelDescriptor(String host, String user, SshdSocketAddress local, SshdSocketAddress remote) {
        m_host = host;
        m_user = user;
        m_local = local;
        m_remote = remote;
    }

    public SshdSocketAddress getLocalAddress() {
        return m_local;
    }
}
