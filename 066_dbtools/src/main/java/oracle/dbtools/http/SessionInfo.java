package oracle.dbtools.http;

import java.net.URI;

/**
 * What a session is made from: its name, the server's root and the root of the service under it
 * (the server's root when none is given), and the user and password it signs in with.
 */
public class SessionInfo {
	public SessionInfo(final String name, final URI root, final URI serviceRoot, final String user, final char[] password) {
		this.name = name;
		this.root = root;
		this.serviceRoot = serviceRoot == null ? root : serviceRoot;
		this.user = user;
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public URI getRoot() {
		return root;
	}

	public URI getServiceRoot() {
		return serviceRoot;
	}

	public String getUser() {
		return user;
	}

	public char[] getPassword() {
		return password;
	}

	private final String name;
	private final URI root;
	private final URI serviceRoot;
	private final String user;
	private final char[] password;
}
