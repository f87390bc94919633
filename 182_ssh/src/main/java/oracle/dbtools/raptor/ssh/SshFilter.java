/*
 * Accepts only connections whose properties name both an SSH host and an SSH tunnel.
 */
package oracle.dbtools.raptor.ssh;

import java.util.Properties;

import oracle.dbtools.raptor.utils.Connections;

public final class SshFilter implements Connections.NameFilter {

	public static final SshFilter INSTANCE = new SshFilter();

	private SshFilter() {
		super();
	}

	@Override
	public boolean accept(Connections.Candidate can) {
		Properties props = can.getProperties();
		return props.getProperty("SshHost.NAME") != null
				&& props.getProperty("SshTunnel.NAME") != null;
	}
}
