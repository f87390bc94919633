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

	/** The SFTP server the connection's service takes uploads on, or null when it has none. */
	public SftpInfo getSftpInfo() {
		return sftpInfo;
	}

	public void setSftpInfo(final SftpInfo sftpInfo) {
		this.sftpInfo = sftpInfo;
	}

	/** The object storage the connection's service takes uploads on, or null when it has none. */
	public OssInfo getOssInfo() {
		return ossInfo;
	}

	public void setOssInfo(final OssInfo ossInfo) {
		this.ossInfo = ossInfo;
	}

	/** An SFTP server: host, port, user and password. */
	public static class SftpInfo {
		public SftpInfo(final String host, final int port, final String user, final char[] pass) {
			this.host = host;
			this.port = port;
			this.user = user;
			this.pass = pass;
		}

		public String getSftpHost() {
			return host;
		}

		public int getSftpPort() {
			return port;
		}

		public String getSftpUser() {
			return user;
		}

		public char[] getSftpPass() {
			return pass;
		}

		private final String host;
		private final int port;
		private final String user;
		private final char[] pass;
	}

	/** An object storage service: its URL and user, and whether uploads go there. */
	public static class OssInfo {
		public OssInfo(final String serviceUrl, final String userName, final boolean enabled) {
			this.serviceUrl = serviceUrl;
			this.userName = userName;
			this.enabled = enabled;
		}

		public String getOssServiceUrl() {
			return serviceUrl;
		}

		public String getOssUserName() {
			return userName;
		}

		public boolean isOssEnabled() {
			return enabled;
		}

		private final String serviceUrl;
		private final String userName;
		private final boolean enabled;
	}

	private final String name;
	private final URI root;
	private final URI serviceRoot;
	private final String user;
	private final char[] password;
	private SftpInfo sftpInfo;
	private OssInfo ossInfo;
}
