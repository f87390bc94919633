package oracle.dbtools.raptor.ssh.core;

import java.util.Properties;

/** Utility class to contain parsed descriptor information for local or remote tunnels.
 *
 */
public class SimpleTunnelDescriptor {
	
	private final String mName;
	/**
	 * Defaults to "localhost" when built through the Builder.
	 */
	private final String mHost;  //stored locally; default is "localhost"
	private final int mHostPort;  //stored locally; this is port on which SSH server listens
	/**
	 * Builder default is AUTO_ASSIGN_LOCAL_PORT (-1) when no port is set.
	 */
	private final int mPort;  //for remote, this is the local port for the socket;
	                          // for local, this is the remote port for the socket
	private final Type type;
	
	public enum Type {
		LOCAL,
		REMOTE
	}

	
	public SimpleTunnelDescriptor(String name, Type type, String host, int hostPort, int port) {
		this.mName = name;
		this.mHost = host;
		this.mHostPort = hostPort;
		this.mPort = port;
		this.type = type;
	}
	
	// Creating descriptors from properties is not supported; always returns null
	static SimpleTunnelDescriptor createTunnelDescriptor(Properties mProps) {
		return null;
	}
	
	/** Builder for SimpleTunnelDescriptor.  Sets only the attributes common to both Tunnel types.
	 *
	 */
	public static final class Builder {
		private final String name;
		private final Type type;
		private String mHostname = "localhost";
		/**
		 * Left at 0 unless hostPort is called.
		 */
		private int mHostPort;
		/**
		 * Starts as -1, the same value as AUTO_ASSIGN_LOCAL_PORT.
		 */
		private int mPort = -1;

		public Builder(String name, Type type){
			this.name = name;
			this.type = type;
		}

		public Builder port(int port) {
			this.mPort = port;
			return this;
		}

		public Builder host(String host) {
			this.mHostname = host;
			return this;
		}

		public Builder hostPort(int port) {
			this.mHostPort = port;
			return this;
		}
		
		/**
		 * Values are not checked, so unset ports pass through as 0 and -1.
		 */
		public SimpleTunnelDescriptor getDescriptor(){
			return new SimpleTunnelDescriptor(this.name, this.type, this.mHostname, this.mHostPort, this.mPort);
		}
		
	}


	/**
	 * A port of -1 means the port is assigned automatically rather than fixed.
	 */
	public static final int AUTO_ASSIGN_LOCAL_PORT = -1;

	public int getPort() {
		return mPort;
	}

}
