/*
 * Wraps the SSH part of the IDE preferences, or of a panel context's property storage, reading and
 * writing under fixed keys the known-hosts file, the SSH config file, a list of identity files and
 * a strict key-file permissions flag. Each getInstance call returns a fresh wrapper around the
 * structure that findOrCreate gives for DATA_KEY. Getters and setters all work on the root hash
 * below ROOT_KEY.
 */
package oracle.dbtools.raptor.ssh.config;

import java.net.URL;
import java.util.Arrays;

import oracle.dbtools.raptor.utils.RaptorHashStructureAdapter;
import oracle.ide.config.Preferences;
import oracle.ide.panels.TraversableContext;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.ListStructure;
import oracle.javatools.data.PropertyStorage;

/**
 * Access the SSH settings stored in the preferences.
 */
public final class SshConfiguration extends RaptorHashStructureAdapter {
	
	private static final String DATA_KEY = "SQLDeveloper.SSHConfiguration";
	private static final String ROOT_KEY = "SshRoot";
	public static final String KNOWN_HOSTS_KEY = "KnownHosts";
	public static final String CONFIG_FILE_KEY = "ConfigFile";
	public static final String IDENTITIES_KEY = "Identities";
	public static final String STRICT_KEYFILE_PERMS_KEY = "StrictPerms";
	
	
	public static SshConfiguration getInstance(PropertyStorage ss) {
		return new SshConfiguration(findOrCreate(ss, DATA_KEY));
	}
	/**
	 * Used by the preferences panel so its reads and writes go to the context's property storage
	 * rather than the global Preferences.
	 */
	public static SshConfiguration createSettings(TraversableContext ctx) {	
		return getInstance(ctx.getPropertyStorage());
	}
	public static SshConfiguration getInstance() {
		return getInstance(Preferences.getPreferences());
	}
	
	private SshConfiguration(HashStructure hs) {
        super(hs);
	}

	@Override
	protected String getRootKey() {
		return ROOT_KEY;
	}
	
	public URL getKnownHostsFile() {
		return getRootHash().getURL(KNOWN_HOSTS_KEY);
	}
	public void setKnownHostsFile(URL f) {
		getRootHash().putURL(KNOWN_HOSTS_KEY, f, true);
	}
	public URL getConfigFile() {
		return getRootHash().getURL(CONFIG_FILE_KEY);
	}
	public void setConfigFile(URL f) {
		getRootHash().putURL(CONFIG_FILE_KEY, f, true);
	}
	/**
	 * Returns an empty array, never null, when no list is stored; each stored element is cast to
	 * URL, so the list must hold only URLs.
	 */
	public URL[] getIdentityFiles() {
		URL ret[] = new URL[0];
		ListStructure ls = getRootHash().getListStructure(IDENTITIES_KEY);
		if (ls != null) {
			int size = ls.size();
			ret = new URL[size];
			for (int i = 0; i < size; i++) {
				ret[i] = (URL) ls.get(i);
			}
		}
		return ret;
	}
	public void setIdentityFiles(URL[] files) {
		HashStructure root = getRootHash();
		// Null or empty input removes the key instead of storing an empty list, and
		// getIdentityFiles then reports an empty array.
		if (files == null || files.length == 0) {
			root.remove(IDENTITIES_KEY);
		} else {
			ListStructure ls = ListStructure.newInstance();
			ls.addAll(Arrays.asList(files));
			root.putListStructure(IDENTITIES_KEY, ls);
		}
	}
	public boolean isStrictKeyfilePermissions() {
		// Defaults to true when the flag has never been stored.
		return getRootHash().getBoolean(STRICT_KEYFILE_PERMS_KEY, true);
	}
	public void setStrictKeyfilePermissions(boolean v) {
		getRootHash().putBoolean(STRICT_KEYFILE_PERMS_KEY, v);
	}
}
