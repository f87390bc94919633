/*
 * Supplies the IDE-specific parts of the SSH client: where the host and tunnel store lives, how
 * the Apache MINA SSHD client is set up, and how each session asks the user for credentials.
 * initSSHClient reads the SSH preferences once to set the known-hosts file, config file and strict
 * key-file permission check. It then registers a listener so that later preference edits replace
 * those values on the running client. initSession gives every new session the dialog-based user
 * interaction and a password provider. convertToPath turns preference URLs into file paths,
 * yielding null when a URL is absent or malformed so callers fall back to defaults.
 */
package oracle.dbtools.raptor.ssh;

import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import oracle.dbtools.raptor.ssh.config.SshConfiguration;
import oracle.dbtools.raptor.ssh.core.Client;
import oracle.dbtools.raptor.ssh.core.ConfigFile;
import oracle.dbtools.raptor.ssh.core.HostDescriptor;
import oracle.dbtools.raptor.ssh.core.KnownHosts;
import oracle.dbtools.raptor.ssh.core.Store;
import oracle.dbtools.util.Logger;
import oracle.ide.ExtensionRegistry;
import oracle.ide.net.URLFactory;
import oracle.javatools.data.ChangeInfo;
import oracle.javatools.data.StructureChangeEvent;
import oracle.javatools.data.StructureChangeListener;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.config.keys.loader.KeyPairResourceParser;
import org.apache.sshd.common.util.security.SecurityUtils;
import org.apache.sshd.core.CoreModuleProperties;
import org.apache.sshd.putty.PuttyKeyUtils;

/**
 * Implementation of the SSH Client class
 */
public final class ClientImpl extends Client {
	static final String EXT_ID = "oracle.sqldeveloper.ssh";
	static final String STORE_FNAME = "ssh.xml";
	/**
	 * Keep-alive heartbeats go out every two seconds, each waiting up to 300 ms for a reply.
	 */
	private static final Duration HEARTBEAT_INTERVAL = Duration.ofSeconds(2);

	@Override
	protected Store createStore() {
		// RaptorStore.createStore loads the file right away; if loading fails it logs the error
		// and still returns an empty store.
		return RaptorStore.createStore(getStoreURL());
	}

	@Override
	protected URL getStoreURL() {
		// Resolves ssh.xml inside this extension's system directory, the same file name that
		// SshSettingsMigrator copies between settings directories.
		return URLFactory.newURL(ExtensionRegistry.getExtensionRegistry().getSystemDirectory(EXT_ID), STORE_FNAME);
	}

	@Override
	protected void initSSHClient() {
		SshClient sshClient = getSSHClient();

		// Passphrase-protected key files are unlocked through a modal dialog.
		sshClient.setFilePasswordProvider(InteractionSupport.getPasswordProvider());

		CoreModuleProperties.HEARTBEAT_INTERVAL.set(sshClient, HEARTBEAT_INTERVAL);
		CoreModuleProperties.HEARTBEAT_REPLY_WAIT.set(sshClient, Duration.ofMillis(300));

		KeyPairResourceParser keyPairResourceParser = SecurityUtils.getKeyPairResourceParser();
		// Adds the PuTTY parser to the default one so .ppk key files load alongside the formats
		// already understood; the parser is set through a static SecurityUtils call, so it applies
		// to the whole process.
		keyPairResourceParser = KeyPairResourceParser.aggregate(
				keyPairResourceParser,
				PuttyKeyUtils.DEFAULT_INSTANCE
		);
		SecurityUtils.setKeyPairResourceParser(keyPairResourceParser);

		SshConfiguration config = SshConfiguration.getInstance();
		Path knownHostsFile = convertToPath(config.getKnownHostsFile());
		// With no known-hosts preference, setKnownHosts is not called here and the client keeps
		// what it already holds.
		if (knownHostsFile != null) {
			setKnownHosts(KnownHosts.knownHostsFor(knownHostsFile, false));
		}

		Path configFile = convertToPath(config.getConfigFile());
		if (configFile != null) {
			setConfigFile(ConfigFile.configFileFor(configFile));
		} else {
			setConfigFile(ConfigFile.DEFAULT);
		}

		setStrictKeyfilePermissions(config.isStrictKeyfilePermissions());

		// Reacts only to the KnownHosts, ConfigFile and StrictPerms properties; any other changed
		// property is ignored.
		config.addStructureChangeListener(new StructureChangeListener() {
			@Override
			public void structureValuesChanged(StructureChangeEvent structureChangeEvent) {
				for (ChangeInfo change : structureChangeEvent.getChangeDetails()) {
					String localName = change.getPropertyLocalName();
					if ("KnownHosts".equals(localName)) {
						switch (change.getChangeType()) {
						case ChangeInfo.CHANGED:
						case ChangeInfo.ADDED:
							Path knownHostsFile = convertToPath(change.getNewValueAsURL());
							if (knownHostsFile != null) {
								setKnownHosts(KnownHosts.knownHostsFor(knownHostsFile, false));
							} else {
								// A cleared or unconvertible URL after startup falls back to the
								// lenient default known-hosts check.
								setKnownHosts(KnownHosts.DEFAULT_LENIENT);
							}
							break;
						case ChangeInfo.REMOVED:
							setKnownHosts(KnownHosts.DEFAULT_LENIENT);
							break;
						}
					} else if ("ConfigFile".equals(localName)) {
						switch (change.getChangeType()) {
						case ChangeInfo.CHANGED:
						case ChangeInfo.ADDED:
							Path configFile = convertToPath(change.getNewValueAsURL());
							if (configFile != null) {
								setConfigFile(ConfigFile.configFileFor(configFile));
							} else {
								setConfigFile(ConfigFile.DEFAULT);
							}
							break;
						case ChangeInfo.REMOVED:
							setConfigFile(ConfigFile.DEFAULT);
							break;
						}
					} else if ("StrictPerms".equals(localName)) {
						// Only CHANGED is handled, so an ADDED or REMOVED StrictPerms change
						// leaves the current setting as it is.
						if (change.getChangeType() == ChangeInfo.CHANGED) {
							setStrictKeyfilePermissions(change.getNewValueAsBoolean());
						}
					}
				}
			}
		});

		// Set timeout for establishing the connection
		setTimeout(2 * 60 * 1000);
	}

	@Override
	protected void initSession(ClientSession session, HostDescriptor host) {
		session.setUserInteraction(InteractionSupport.getUserInteraction());

		// The user is prompted on each password authentication attempt; a cancelled prompt yields
		// an empty list, so no password is offered.
		// Once cancelled, the session's other password methods (keyboard-interactive) ask no more.
		final boolean[] cancelled = { false };
		// The one-element array lets the lambda keep a cancel flag across calls within this
		// session.
		session.setPasswordIdentityProvider(context -> {
			String password = cancelled[0] ? null : InteractionSupport.promptForPassword(session);
			cancelled[0] = password == null;
			return wrap(password);
		});
	}

	/**
	 * A null password becomes an empty list, so the provider offers nothing rather than a null
	 * entry.
	 */
	private static Collection<String> wrap(String password) {
		return password != null ? Arrays.asList(password) : Collections.emptyList();
	}

	/**
	 * Returns null for a null URL, and for a URL that is not a valid URI (the URISyntaxException
	 * is logged), so callers take their default branch.
	 */
	private static Path convertToPath(URL file) {
		Path result = null;
		if (file != null) {
			try {
				result = Paths.get(file.toURI());
			} catch (URISyntaxException e) {
				Logger.warn(ClientImpl.class, e);
			}
		}
		return result;
	}

}
