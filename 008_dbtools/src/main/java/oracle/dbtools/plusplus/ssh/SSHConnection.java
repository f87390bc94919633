/*
 * Opens an SSH session and, when asked, a local port-forwarding tunnel, for use from script
 * commands. All connections share one Apache SSHD client that is created, configured and started
 * once. connect() prompts through an SSHConsole when a key passphrase or password is needed,
 * authenticates with an optional identity file and password, and then parses the forward spec. The
 * session and tunnel descriptor stay in fields until disconnect() clears them.
 */
package oracle.dbtools.plusplus.ssh;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.config.hosts.KnownHostEntry;
import org.apache.sshd.client.config.keys.ClientIdentitiesWatcher;
import org.apache.sshd.client.keyverifier.AcceptAllServerKeyVerifier;
import org.apache.sshd.client.keyverifier.KnownHostsServerKeyVerifier;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.config.keys.loader.KeyPairResourceParser;
import org.apache.sshd.common.util.net.SshdSocketAddress;
import org.apache.sshd.common.util.security.SecurityUtils;
import org.apache.sshd.putty.PuttyKeyUtils;

public class SSHConnection {

	/**
	 * Milliseconds, used for both connect and auth verification.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * Lazy singleton: the first use of Client constructs INSTANCE, and the static block then
	 * starts it exactly once.
	 */
	private static final class Client {
		static final Client INSTANCE = new Client();

		static {
			INSTANCE.start();
		}

		private final SshClient sshClient;

		private Client() {
			sshClient = SshClient.setUpDefaultClient();
			// Hosts listed in known_hosts must present the recorded key; unknown hosts are still accepted
			sshClient.setServerKeyVerifier(new KnownHostsServerKeyVerifier(AcceptAllServerKeyVerifier.INSTANCE,
					KnownHostEntry.getDefaultKnownHostsFile()));

			// Replaces the process-wide key parser with one that also reads PuTTY key files.
			KeyPairResourceParser parser = SecurityUtils.getKeyPairResourceParser();
			SecurityUtils.setKeyPairResourceParser(KeyPairResourceParser.aggregate(parser, PuttyKeyUtils.DEFAULT_INSTANCE));
			
		}

		private void start() {
			sshClient.start();
		}

		public SshClient getClient() {
			return sshClient;
		}

	}

	/**
	 * A null host produces a port-only address; connect uses this form for the local bind side of
	 * a tunnel.
	 */
	private static SshdSocketAddress createAddress(String host, int port) {
		return host != null ? new SshdSocketAddress(host, port) : new SshdSocketAddress(port);
	}

	public enum Result {
		CONNECTED, NOTCONNECTED, ERROR
	}

	public enum ConnType {
		NONE, PASSWORD, KEYFILE
	}

	ConnType m_type;
	String m_host;
	String m_user;
	String m_identityFile;
	String m_basePort;

	/**
	 * Expected as localPort:remoteHost:remotePort.
	 */
	String m_portForward;
	String m_password;

	ClientSession session;
	TunnelDescriptor sessionDescriptor;
	ScriptRunnerContext m_ctx;

	public SSHConnection(ScriptRunnerContext ctx, ConnType type, String host, String user, String identity, String basePort, String portf, String pass) {
		m_ctx = ctx;
		m_type = type;
		m_host = host;
		m_user = user;
		m_identityFile = identity;
		m_basePort = basePort;

		m_portForward = portf;
		m_password = pass;
	}

	/**
	 * Returns true only when a tunnel was created. A session that authenticates but has a missing
	 * or malformed forward spec returns false, and the session is left open. IOExceptions are
	 * written to the script output and also give false.
	 */
	public boolean connect() {
		SshClient client = Client.INSTANCE.getClient();
		SSHConsole console = new SSHConsole(m_ctx);
		try {
			// A null or non-numeric base port falls back to 22, because Integer.parseInt throws
			// NumberFormatException for both.
			int port = 22;
			try {
				port = Integer.parseInt(m_basePort);
			} catch (NumberFormatException ignored) {
			}

			m_ctx.writeln(SSHResources.format("PORT_USAGE_MESSAGE", port));
			client.setFilePasswordProvider(console.getPasswordProvider());
			session = client
					.connect(m_user, m_host, port)
					.verify(TIMEOUT).getSession();
			// A non-empty identity file is watched as the session's key source; with none, the
			// client's default key handling applies.
			if(m_identityFile != null && !m_identityFile.equals("")) {
				File f = new File(m_identityFile);
				ClientIdentitiesWatcher ciw = new ClientIdentitiesWatcher(Collections.singletonList(f.toPath()),
						client, client, true);
				session.setKeyIdentityProvider(ciw);
			}
			session.setUserInteraction(console.getUserInteraction());
			// When a password is needed, the user is prompted through the console, which is asked
			// with an empty default.
			session.setPasswordIdentityProvider(sc ->
					Collections.singletonList(
							session.getUserInteraction().getUpdatedPassword(session, SSHResources.format("PASSWORD_PROMPT_MEESAGE", session.getUsername()),"")));
			// A supplied password is tried as well; the prompting provider above stays in place.
			if(m_password!= null && m_password.length() > 0 ) {
				session.addPasswordIdentity(m_password);
			}
			
			session
					.auth()
					.verify(TIMEOUT);
			sessionDescriptor = null;
			// The spec must split into exactly three colon-separated parts, for example
			// "1521:dbhost:1521", which forwards local port 1521 to dbhost port 1521.
			if(m_portForward !=null && m_portForward.split(":").length == 3) {
				String[] parts = m_portForward.split(":");
				int lport = Integer.parseInt(parts[0]);
				String rhost = parts[1];
				int rport = Integer.parseInt(parts[2]);
				SshdSocketAddress remoteAddress = createAddress(rhost, rport);
				SshdSocketAddress bindAddress = session.startLocalPortForwarding(createAddress(null, lport), remoteAddress);
				// The descriptor records the address that was actually bound on the local side,
				// alongside the remote target.
				if (bindAddress != null) {
					sessionDescriptor = new TunnelDescriptor(m_host, m_user, bindAddress, remoteAddress);
				}
			}
		} catch (IOException e) {
			m_ctx.writeln(e.getLocalizedMessage());

			return false;
		}
		return sessionDescriptor != null;
	}

	/**
	 * False before connect, after disconnect, or once the server has closed the session.
	 */
	public boolean isConnected() {
		return session != null && session.isOpen();
	}

	public TunnelDescriptor getSession() {
		return sessionDescriptor;
	}

	/**
	 * Closes gracefully, not immediately, and clears both fields so that getSession() then returns
	 * null.
	 */
	public void disconnect() {
		if (isConnected()) {
			session.close(false);
			session = null;
			sessionDescriptor = null;
		}
	}

}
