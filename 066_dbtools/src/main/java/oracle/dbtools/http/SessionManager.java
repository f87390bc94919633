package oracle.dbtools.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.jdbc.util.JDBCClient;
import oracle.dbtools.jdbc.util.JDBCSessionType;

/**
 * The named connections of one {@link SessionType}: each is the address of a server, the root of
 * its service, a user and a password (kept concealed), stored in a properties file
 * ({@code NAME.url}, {@code NAME.service}, {@code NAME.user}, {@code NAME.password}; where its
 * service takes uploads, {@code NAME.sftp.host/port/user/password} and {@code NAME.oss.url/user/enabled}). A
 * connection's session is made when it is first opened and kept until it is closed.
 */
public class SessionManager {
	public SessionManager(final SessionType type, final File store) {
		this.type = type;
		this.store = store;
		if (store.isFile()) {
			try (InputStream in = new FileInputStream(store)) {
				props.load(in);
			} catch (final IOException e) {
				LOGGER.log(Level.WARNING, store + ": " + e.getMessage(), e);
			}
		}
	}

	public SessionType getType() {
		return type;
	}

	/**
	 * The names of the connections, sorted.
	 */
	public synchronized String[] listConnections() {
		final TreeSet<String> names = new TreeSet<>();
		for (final String key : props.stringPropertyNames()) {
			if (key.endsWith(URL) && !(key.endsWith(OSS_URL) && props.containsKey(key.substring(0, key.length() - OSS_URL.length()) + URL))) {
				names.add(key.substring(0, key.length() - URL.length()));
			}
		}
		return names.toArray(new String[0]);
	}

	/**
	 * The connection's details, or null when there is none of that name.
	 */
	public synchronized SessionInfo getConnectionInfo(final String name) {
		final String url = props.getProperty(name + URL);
		if (url == null) {
			return null;
		}
		final String service = props.getProperty(name + SERVICE);
		final String password = props.getProperty(name + PASSWORD, "");
		final SessionInfo info = new SessionInfo(name, URI.create(url), service == null ? null : URI.create(service),
				props.getProperty(name + USER, ""), Passwords.comingIn(password).toCharArray());
		final String sftpHost = props.getProperty(name + SFTP_HOST);
		if (sftpHost != null) {
			info.setSftpInfo(new SessionInfo.SftpInfo(sftpHost, Integer.parseInt(props.getProperty(name + SFTP_PORT, "22")),
					props.getProperty(name + SFTP_USER, ""), Passwords.comingIn(props.getProperty(name + SFTP_PASSWORD, "")).toCharArray()));
		}
		final String ossUrl = props.getProperty(name + OSS_URL);
		if (ossUrl != null) {
			info.setOssInfo(new SessionInfo.OssInfo(ossUrl, props.getProperty(name + OSS_USER, ""),
					Boolean.parseBoolean(props.getProperty(name + OSS_ENABLED, "true"))));
		}
		return info;
	}

	/**
	 * Adds the connection, or replaces the one of its name (closing that one's session).
	 */
	public synchronized void addConnection(final SessionInfo info) {
		closeConnection(info.getName());
		props.setProperty(info.getName() + URL, info.getRoot().toString());
		if (info.getServiceRoot() != null && !info.getServiceRoot().equals(info.getRoot())) {
			props.setProperty(info.getName() + SERVICE, info.getServiceRoot().toString());
		} else {
			props.remove(info.getName() + SERVICE);
		}
		props.setProperty(info.getName() + USER, info.getUser());
		props.setProperty(info.getName() + PASSWORD, Passwords.goingOut(info.getPassword()));
		if (info.getSftpInfo() != null) { // kept as getConnectionInfo reads them back
			props.setProperty(info.getName() + SFTP_HOST, info.getSftpInfo().getSftpHost());
			props.setProperty(info.getName() + SFTP_PORT, String.valueOf(info.getSftpInfo().getSftpPort()));
			props.setProperty(info.getName() + SFTP_USER, info.getSftpInfo().getSftpUser());
			props.setProperty(info.getName() + SFTP_PASSWORD, Passwords.goingOut(info.getSftpInfo().getSftpPass()));
		} else {
			props.remove(info.getName() + SFTP_HOST);
			props.remove(info.getName() + SFTP_PORT);
			props.remove(info.getName() + SFTP_USER);
			props.remove(info.getName() + SFTP_PASSWORD);
		}
		if (info.getOssInfo() != null) {
			props.setProperty(info.getName() + OSS_URL, info.getOssInfo().getOssServiceUrl());
			props.setProperty(info.getName() + OSS_USER, info.getOssInfo().getOssUserName());
			props.setProperty(info.getName() + OSS_ENABLED, String.valueOf(info.getOssInfo().isOssEnabled()));
		} else {
			props.remove(info.getName() + OSS_URL);
			props.remove(info.getName() + OSS_USER);
			props.remove(info.getName() + OSS_ENABLED);
		}
		save();
	}

	public synchronized void removeConnection(final String name) {
		closeConnection(name);
		for (final String suffix : new String[] { URL, SERVICE, USER, PASSWORD, SFTP_HOST, SFTP_PORT, SFTP_USER, SFTP_PASSWORD, OSS_URL, OSS_USER, OSS_ENABLED }) {
			props.remove(name + suffix);
		}
		save();
	}

	/**
	 * The connection's session; with open, made (and kept) when it is not open yet.
	 *
	 * @return null when there is no such connection, or it is not open and open is false
	 */
	public synchronized Session getConnection(final String name, final boolean open) throws SessionException {
		Session session = sessions.get(name);
		if ((session == null || !session.isOpen()) && open) {
			final SessionInfo info = getConnectionInfo(name);
			if (info == null) {
				return null;
			}
			session = SessionCreator.createSessionCreator(new JDBCClient(new JDBCSessionType())).createSession(info);
			sessions.put(name, session);
		}
		return session == null || !session.isOpen() ? null : session;
	}

	public synchronized void closeConnection(final String name) {
		final Session session = sessions.remove(name);
		if (session != null) {
			session.close();
		}
	}

	private void save() {
		store.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(store)) {
			props.store(out, type.getName());
		} catch (final IOException e) {
			LOGGER.log(Level.WARNING, store + ": " + e.getMessage(), e);
		}
	}

	private static final String URL = ".url";
	private static final String SERVICE = ".service";
	private static final String USER = ".user";
	private static final String PASSWORD = ".password";
	// a service's upload places, where it has them
	private static final String SFTP_HOST = ".sftp.host";
	private static final String SFTP_PORT = ".sftp.port";
	private static final String SFTP_USER = ".sftp.user";
	private static final String SFTP_PASSWORD = ".sftp.password";
	private static final String OSS_URL = ".oss.url";
	private static final String OSS_USER = ".oss.user";
	private static final String OSS_ENABLED = ".oss.enabled";
	private static final Logger LOGGER = Logger.getLogger(SessionManager.class.getName());

	private final Properties props = new Properties();
	private final Map<String, Session> sessions = new HashMap<>();
	private final File store;
	private final SessionType type;
}
