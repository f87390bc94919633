/*
 * Describes one port-forwarding tunnel: a name, LOCAL or REMOTE, a target host and port, and a
 * local port, where -1 means let JSch choose. It is built through Builder and becomes immutable
 * except for the HostDescriptor it is attached to, which Client uses to find the connection that
 * carries the tunnel.
 */
package oracle.dbtools.raptor.ssh.core;

import oracle.dbtools.common.utils.ModelUtil;

public final class TunnelDescriptor extends Descriptor {

    public static enum Type {LOCAL, REMOTE};
    /**
     * Tunnel.getForwarding turns this negative value into 0 in the forwarding string.
     */
    public static final int AUTO_ASSIGN_LOCAL_PORT = -1;

    /**
     * Defaults to host "localhost", target port 0 and an automatically assigned local port. Name
     * and type are fixed at construction.
     */
    public static final class Builder {
        private final String name;
        private final Type type;
        private String mHostname = "localhost";
        private int mHostPort;
        private int mPort = AUTO_ASSIGN_LOCAL_PORT;

        public Builder(String name, Type type) {
            this.name = name;
            this.type = type;
        }

        public Builder port(int localPort) {
            mPort = localPort;
            return this;
        }

        public Builder host(String hostname) {
            mHostname = hostname;
            return this;
        }

        public Builder hostPort(int hostPort) {
            mHostPort = hostPort;
            return this;
        }

        public TunnelDescriptor getDescriptor() {
            TunnelDescriptor desc = new TunnelDescriptor(
                    name, type, mHostname, mHostPort, mPort);

            return desc;
        }

    }

    private final int mPort;

    private final String mHost;
    private final int mHostPort;
    private final Type type;
    /**
     * Mutable and left out of equals, hashCode and toString, so re-attaching a descriptor to
     * another host doesn't change its identity.
     */
    private HostDescriptor host;

    private TunnelDescriptor(String name, Type type, String remoteHost, 
        int remotePort, int localPort) {
        super(name);
        mHost = remoteHost;
        mHostPort = remotePort;
        mPort = localPort;
        this.type = type;
    }

    public String getHostname() {
        return mHost;
    }

    public int getHostport() {
        return mHostPort;
    }

    public int getPort() {
        return mPort;
    }

    public void setHost(HostDescriptor host) {
        this.host = host;
    }

    public HostDescriptor getHost() {
        return host;
    }

    public Type getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // Equal descriptors have equal field values and so equal toString output, which keeps this
        // consistent with equals. Type isn't part of the string, so a LOCAL and a REMOTE tunnel
        // that otherwise match share a hash code but are not equal.
        return toString().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof TunnelDescriptor) {
            TunnelDescriptor other = (TunnelDescriptor)obj;
            return equalsImpl(other);
        } else {
            return false;
        }
    }

    protected boolean equalsImpl(TunnelDescriptor other) {
        return super.equalsImpl(other)
            && type == other.type
            && ModelUtil.areEqual(mHost, other.mHost)
            && mHostPort == other.mHostPort
            && mPort == other.mPort;
    }
    
    

    @Override
    public String toString() {
        // For example, name "t", port 5000, host "db" and target port 1521 give "t5000:db:1521".
        // An automatic port (-1) gives "tdb:1521".
        return getName() 
            + (mPort > 0 ? mPort + ":" : "") + mHost + ":" + mHostPort;
    }



}
