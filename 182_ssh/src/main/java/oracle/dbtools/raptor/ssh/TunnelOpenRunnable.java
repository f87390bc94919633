/*
 * Opens an SSH tunnel through a Client and hands back the Tunnel, or rethrows the IOException from
 * the attempt. openTunnel runs the work directly when called off the event thread; on the event
 * thread it runs it under a progress dialog that cannot be canceled. run stores either result in
 * volatile fields, which openTunnel reads once the progress bar's start call returns.
 */
package oracle.dbtools.raptor.ssh;

import java.io.IOException;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.ssh.core.Client;
import oracle.dbtools.raptor.ssh.core.Tunnel;
import oracle.dbtools.raptor.ssh.core.TunnelDescriptor;
import oracle.ide.Ide;
import oracle.ide.dialogs.ProgressBar;

public class TunnelOpenRunnable implements Runnable {
	private final Client client;
	private final TunnelDescriptor desc;
	/**
	 * Volatile because run may execute on a different thread from the one that reads these fields
	 * afterward.
	 */
	private volatile Tunnel t;
	private volatile IOException ex;
	
	public static Tunnel openTunnel(Client client, TunnelDescriptor desc) throws IOException {
		final TunnelOpenRunnable r = new TunnelOpenRunnable(client, desc);
		if(SwingUtilities.isEventDispatchThread()) {
			// on the event thread, open the tunnel under a progress bar
			final ProgressBar pb = new ProgressBar(
					Ide.getMainWindow(),
					"Opening SSH Tunnel",
					null,
					true);
			pb.setRunnable(() -> {
				r.run();
				pb.setDoneStatus();
			});
			pb.setCancelable(false);
			pb.start("", "");
		}
		else {
			r.run();
		}
		
		IOException ex = r.ex;
		if(ex != null) {
			throw ex;
		}
		return r.t;
	}
	
	private TunnelOpenRunnable(Client client, TunnelDescriptor desc) {
		this.client = client;
		this.desc = desc;
	}
	
	@Override
	public void run() {
		try {
			this.t = this.client.openTunnel(this.desc);
		} catch (IOException e) {
			this.ex = e;
		}
	}
}
