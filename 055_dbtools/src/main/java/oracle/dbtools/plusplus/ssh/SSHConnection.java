/*
 * Opens an SSH session with Apache MINA sshd and sets up one local port forward through it,
 * exposing the tunnel as a TunnelDescriptor. All instances share one started SshClient held in a
 * nested holder class, while each connection keeps its own session and descriptor fields. Call
 * connect first: isConnected and getSession read what it leaves, and disconnect closes the session
 * and clears both fields.
 */
package oracle.dbtools.plusplus.ssh;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.config.keys.ClientIdentitiesWatcher;
import org.apache.sshd.client.future.ConnectFuture;
import org.apache.sshd.client.keyverifier.AcceptAllServerKeyVerifier;
import org.apache.sshd.client.keyverifier.DefaultKnownHostsServerKeyVerifier;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.util.net.SshdSocketAddress;

public class SSHConnection {
	/**
	 * Milliseconds allowed for both the connect wait and the authentication wait.
	 */
	private static final int TIMEOUT = 15000;
	ConnType m_type;
	String m_host;
	String m_user;
	String m_identityFile;
	String m_basePort;
	String m_portForward;
	String m_password;
	ClientSession session;
	TunnelDescriptor sessionDescriptor;
	ScriptRunnerContext m_ctx;

	/**
	 * Holder class: the JVM builds and starts the shared client the first time INSTANCE is
	 * touched, so every connection reuses one client.
	 */
	private static final class Client {
		static final Client INSTANCE = new Client();

		static {
			INSTANCE.start();
		}

		private final SshClient sshClient;

		private Client() {
			sshClient = SshClient.setUpDefaultClient();
			// Host keys are checked against known hosts, and keys not found there are passed to
			// the accept-all delegate instead of failing the connect.
			sshClient.setServerKeyVerifier(
					new DefaultKnownHostsServerKeyVerifier(AcceptAllServerKeyVerifier.INSTANCE, false));
		}

		private void start() {
			sshClient.start();
		}

		public SshClient getClient() {
			return sshClient;
		}
	}

	/**
	 * A null host yields a port-only address, which connect uses for the local side of the
	 * forward.
	 */
	private static SshdSocketAddress createAddress(String host, int port) {
		return host != null ? new SshdSocketAddress(host, port) : new SshdSocketAddress(port);
	}

	public static enum Result {
		CONNECTED, NOTCONNECTED, ERROR
	}

	public static enum ConnType {
		NONE, PASSWORD, KEYFILE
	}

	public SSHConnection(ScriptRunnerContext ctx, ConnType type, String host, String user, String identity,
			String basePort, String portf, String pass) {
		m_ctx = ctx;
		m_type = type;
		m_host = host;
		m_user = user;
		m_identityFile = identity;
		m_basePort = basePort;
		m_portForward = portf;
		m_password = pass;
	}

	public boolean connect() {
		final SshClient client = Client.INSTANCE.getClient();
		final SSHConsole console = new SSHConsole(m_ctx);
		try {
			// Unparsable or null port text falls back to 22, because Integer.parseInt throws
			// NumberFormatException for both.
			int port = 22;
			try {
				port = Integer.parseInt(m_basePort);
			} catch (NumberFormatException e) {
				// keep default port
			}
			System.out.println("Using port:" + port);
			// Set before connecting so that an encrypted identity file can ask for its passphrase
			// through the console.
			client.setFilePasswordProvider(console.getPasswordProvider());
			session = client.connect(m_user, m_host, port).verify(TIMEOUT).getSession();

			if (m_identityFile != null && !m_identityFile.equals("")) {
				final File f = new File(m_identityFile);
				final ClientIdentitiesWatcher ciw = new ClientIdentitiesWatcher(Collections.singletonList(f.toPath()),
						client::getClientIdentityLoader, client::getFilePasswordProvider, true);
				session.setKeyIdentityProvider(ciw);
			}
			session.setUserInteraction(console.getUserInteraction());
			// Supplies a password on demand by prompting through the console's user interaction
			// with the session's user name.
			session.setPasswordIdentityProvider(() -> {
				return Arrays
						.asList(session.getUserInteraction().getUpdatedPassword(session,
								"Password for " + session.getUsername(), ""));
			});
			if (m_password != null && m_password.length() > 0) {
				session.addPasswordIdentity(m_password);
			}
			session.auth().verify(TIMEOUT);

			sessionDescriptor = null;
			// The forward spec must be exactly three colon-separated parts,
			// localPort:remoteHost:remotePort; "1521:db:1521" listens on local port 1521 and
			// forwards to db:1521. Any other shape leaves the descriptor null, so connect returns
			// false.
			if (m_portForward != null && m_portForward.split(":").length == 3) {
				final String[] parts = m_portForward.split(":");
				int lport = Integer.parseInt(parts[0]);
				String rhost = parts[1];
				int rport = Integer.parseInt(parts[2]);

				final SshdSocketAddress remoteAddress = createAddress(rhost, rport);
				final SshdSocketAddress bindAddress = session.startLocalPortForwarding(createAddress(null, lport),
						remoteAddress);
				if (bindAddress != null)
					sessionDescriptor = new TunnelDescriptor(m_host, m_user, bindAddress, remoteAddress);
			}

			if (sessionDescriptor == null)
				return false;
		} catch (IOException e) {
			m_ctx.write(e.getLocalizedMessage() + "\n");
			return false;
		} catch (NumberFormatException e) {
			m_ctx.write(e.getLocalizedMessage() + "\n");
			disconnect();
			return false;
		}

		return true;
	}

	public boolean isConnected() {
		return session != null && session.isOpen();
	}

	public TunnelDescriptor getSession() {
		return sessionDescriptor;
	}

	public void disconnect() {
		// Only an open session is closed; close(false) asks for a graceful close rather than an
		// immediate one.
		if (isConnected()) {
			session.close(false);
			session = null;
			sessionDescriptor = null;
		}
	}
}
