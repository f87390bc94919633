/*
 * Keeps SSH hosts and their tunnels as a tree of HashStructure nodes saved to an XML file. The
 * root holds "hosts", which maps each host name to its fields, an optional "properties" map and an
 * optional "tunnels" map keyed by tunnel name. Every read builds a fresh descriptor from the tree.
 * Every change edits the tree in memory, saves it if dirty, then fires the matching event, so
 * listeners see the change only after it is on disk or the save error is logged. createStore loads
 * the file before returning the store.
 */
package oracle.dbtools.raptor.ssh;

import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.raptor.ssh.core.HostDescriptor;
import oracle.dbtools.raptor.ssh.core.Store;
import oracle.dbtools.raptor.ssh.core.TunnelDescriptor;
import oracle.dbtools.util.Logger;
import oracle.ide.marshal.xml.HashStructureIO;
import oracle.ide.net.URLFileSystem;
import oracle.ide.xml.XMLUtil;
import oracle.javatools.data.HashStructure;

public final class RaptorStore extends Store {

	private static final String TUNNELS_KEY = "tunnels";
	private static final String HOSTS_KEY = "hosts";
	private static final String PORT_KEY = "port";
	private static final String HOSTPORT_KEY = "hostport";
	private static final String HOSTNAME_KEY = "hostname";
	private static final String TYPE_KEY = "type";
	private static final String NAME_KEY = "name";
	private static final String USERNAME_KEY = "user";
	private static final String PROPS_KEY = "properties";
	private static final String KEYFILE_KEY = "keyfile";

	private static final String NAMESPACE_URI = XMLUtil.toNamespaceURI("sqldeveloper-ssh");
	private static final String ROOT_NAME = "ssh-hosts";

	/**
	 * The hostport is always written; the port is stored only when positive.
	 */
	private static HashStructure toHashStructure(TunnelDescriptor tunnel) {
		HashStructure result = HashStructure.newInstance();
		result.putString(NAME_KEY, tunnel.getName());
		result.putString(TYPE_KEY, tunnel.getType().name());
		result.putString(HOSTNAME_KEY, tunnel.getHostname());
		result.putInt(HOSTPORT_KEY, tunnel.getHostport());

		int port = tunnel.getPort();
		if (port > 0) {
			result.putInt(PORT_KEY, port);
		}
		return result;
	}

	/**
	 * Returns null when the name is empty or the type cannot be read. String.valueOf turns a
	 * missing type into the text "null", so Type.valueOf throws IllegalArgumentException, which is
	 * caught and logged.
	 */
	private static TunnelDescriptor createTunnelDescriptor(HashStructure values) {
		TunnelDescriptor result = null;
		String tunnelName = values.getString(NAME_KEY);
		if (ModelUtil.hasLength(tunnelName)) {
			try {
				TunnelDescriptor.Type type = TunnelDescriptor.Type.valueOf(String.valueOf(values.getString(TYPE_KEY)));
				TunnelDescriptor.Builder b = new TunnelDescriptor.Builder(tunnelName, type);
				b.host(values.getString(HOSTNAME_KEY));
				b.hostPort(values.getInt(HOSTPORT_KEY));
				// An absent port reads as 0 and is then not passed to the builder.
				int port = values.getInt(PORT_KEY, 0);
				if (port > 0) {
					b.port(port);
				}
				result = b.getDescriptor();
			} catch (IllegalArgumentException e) {
				Logger.severe(RaptorStore.class, e);
			}
		}
		return result;
	}

	private static HashStructure toHashStructure(HostDescriptor host) {
		HashStructure result = HashStructure.newInstance();
		result.putString(NAME_KEY, host.getName());
		result.putString(HOSTNAME_KEY, host.getHostname());
		result.putString(USERNAME_KEY, host.getUsername());
		int port = host.getPort();
		// Port 22 is not written; reading it back gives -1, so the builder's port is left unset.
		if (port != 22) {
			result.putInt(PORT_KEY, port);
		}
		URL keyfile = host.getKeyfile();
		if (keyfile != null) {
			result.putURL(KEYFILE_KEY, keyfile);
		}

		Set<String> pnames = host.getPropertyNames();
		// The properties node is only created when the host has at least one property.
		if (pnames.size() > 0) {
			HashStructure props = HashStructure.newInstance();
			result.putHashStructure(PROPS_KEY, props);
			for (String propName : pnames) {
				props.putString(propName, host.getProperty(propName));
			}
		}
		return result;
	}

	private static HostDescriptor createHostDescriptor(HashStructure values) {
		String hostName = values.getString(NAME_KEY);
		String host = values.getString(HOSTNAME_KEY);
		String username = values.getString(USERNAME_KEY);
		int port = values.getInt(PORT_KEY, -1);
		// Entries without a name get one from user and host, e.g. user "dba", host "db1", port
		// 2222 gives "dba@db1:2222", and port 22 or none gives "dba@db1". If either user or host
		// is also missing, the entry is skipped with null.
		if (!ModelUtil.hasLength(hostName)) {
			if (ModelUtil.hasLength(host) && ModelUtil.hasLength(username)) {
				StringBuilder sb = new StringBuilder();
				sb.append(username).append('@');
				sb.append(host);
				if (port > 0 && port != 22) {
					sb.append(':');
					sb.append(port);
				}
				hostName = sb.toString();
			} else {
				return null;
			}
		}

		HostDescriptor.Builder b = new HostDescriptor.Builder(hostName);
		if (host != null) {
			b.hostname(host);
		}
		if (username != null) {
			b.username(username);
		}
		if (port > 0) {
			b.port(port);
		}
		URL keyfile = values.getURL(KEYFILE_KEY);
		if (keyfile != null) {
			b.keyfile(keyfile);
		}

		HashStructure props = values.getHashStructure(PROPS_KEY);
		if (props != null) {
			// The raw cast treats the key set as strings.
			for (String propName : (Set<String>) (Set) props.keySet()) {
				b.setProperty(propName, props.getString(propName));
			}
		}

		return b.getDescriptor();
	}

	static Store createStore(URL storeURL) {
		HashStructure root = HashStructure.newInstance();
		RaptorStore result = new RaptorStore(root, storeURL);

		try {
			result.load();
		} catch (IOException e) {
			Logger.severe(Store.class, e);
		}

		return result;
	}

	/**
	 * A new reader/writer is built on each call with the fixed namespace and root element name.
	 */
	protected static HashStructureIO getIO() {
		return new HashStructureIO(NAMESPACE_URI, ROOT_NAME);
	}

	private final URL mStoreURL;
	private HashStructure mHash;

	private RaptorStore(HashStructure hash, URL storeURL) {
		super();
		mHash = hash;
		mStoreURL = storeURL;
	}

	void load() throws IOException {
		// A missing file is not an error; the tree simply stays empty.
		if (URLFileSystem.exists(mStoreURL)) {
			getIO().open(mStoreURL, mHash);
		}
	}

	void save() throws IOException {
		// Writes only when something changed, and clears the dirty flag only after a successful
		// write, so a failed save is retried on the next change.
		if (mHash.isDirty()) {
			getIO().save(mStoreURL, mHash);
			mHash.markDirty(false);
		}
	}

	private void doSave() {
		try {
			save();
		} catch (IOException e) {
			Logger.severe(Store.class, e);
		}
	}

	/**
	 * With create false, returns null when no host has ever been stored.
	 */
	private HashStructure getHosts(boolean create) {
		HashStructure hosts = mHash.getHashStructure(HOSTS_KEY);
		if (create && hosts == null) {
			hosts = HashStructure.newInstance();
			mHash.putHashStructure(HOSTS_KEY, hosts);
		}
		return hosts;
	}

	/**
	 * Returns null when the host entry is absent even if create is true; create only adds the
	 * tunnels node under an existing host.
	 */
	private HashStructure getTunnels(String id, boolean create) {
		HashStructure classes = null;
		HashStructure hosts = getHosts(false);
		if (hosts != null) {
			HashStructure host = hosts.getHashStructure(id);
			if (host != null) {
				classes = host.getHashStructure(TUNNELS_KEY);
				if (classes == null && create) {
					classes = HashStructure.newInstance();
					host.putHashStructure(TUNNELS_KEY, classes);
				}
			}
		}
		return classes;
	}

	@Override
	public Collection<String> listHosts() {
		HashStructure hosts = getHosts(false);
		if (hosts != null) {
			return (Set<String>) (Set) hosts.keySet();
		}
		return Collections.emptySet();
	}

	@Override
	public HostDescriptor getHostDescriptor(String id) {
		HostDescriptor host = null;
		HashStructure hosts = getHosts(false);

		if (hosts != null) {
			HashStructure vals = hosts.getHashStructure(id);
			if (vals != null) {
				host = createHostDescriptor(vals);
			}
		}
		return host;
	}

	@Override
	public Collection<String> listTunnels(String hostId) {
		HashStructure classes = getTunnels(hostId, false);

		if (classes != null) {
			return (Set<String>) (Set) classes.keySet();
		}
		return Collections.emptySet();
	}

	@Override
	public TunnelDescriptor getTunnelDescriptor(String hostId, String tunnelId) {
		TunnelDescriptor desc = null;
		HashStructure classes = getTunnels(hostId, false);

		if (classes != null) {
			HashStructure hash = classes.getHashStructure(tunnelId);
			if (hash != null) {
				desc = createTunnelDescriptor(hash);
				if (desc != null) {
					// The host is looked up again by id and may be null if its entry cannot be
					// turned into a descriptor.
					desc.setHost(getHostDescriptor(hostId));
				}
			}
		}
		return desc;
	}

	@Override
	public void addHost(HostDescriptor host) {
		// An existing entry with the same name is replaced by a new node that has no tunnels node.
		getHosts(true).putHashStructure(host.getName(), toHashStructure(host));
		doSave();
		fireHostAddedEvent(host);
	}

	@Override
	public void removeHost(String hostName) {
		HashStructure hosts = getHosts(false);
		if (hosts != null) {
			HashStructure vals = hosts.getHashStructure(hostName);
			if (vals != null) {
				// The descriptor is built before removal so the event carries the removed values;
				// it may be null for an unreadable entry.
				HostDescriptor host = createHostDescriptor(vals);
				hosts.remove(hostName);
				doSave();
				fireHostRemovedEvent(host);
			}
		}
	}

	@Override
	public void updateHost(HostDescriptor oldHost, HostDescriptor newHost) {
		HashStructure hosts = getHosts(false);

		// Nothing happens when no hosts exist yet or the two descriptors are not different.
		if (hosts != null && ModelUtil.areDifferent(oldHost, newHost)) {
			String oldName = oldHost.getName();
			String newName = newHost.getName();
			HashStructure classes = null;
			HashStructure old = hosts.getHashStructure(oldName);
			if (old != null) {
				// The old entry's tunnels are moved onto the new entry, so renaming a host keeps
				// its tunnels.
				classes = old.getHashStructure(TUNNELS_KEY);
				hosts.remove(oldName);
			}
			HashStructure newHS = toHashStructure(newHost);
			if (classes != null) {
				newHS.putHashStructure(TUNNELS_KEY, classes);
			}
			hosts.putHashStructure(newName, newHS);
			doSave();
			fireHostChangedEvent(newHost, oldHost);
		}
	}

	@Override
	public void addTunnel(HostDescriptor host, TunnelDescriptor tunnel) {
		tunnel.setHost(host);
		// If the host is not stored, getTunnels returns null and the tunnel is neither saved nor
		// announced, though its host reference is still set.
		HashStructure classes = getTunnels(host.getName(), true);
		if (classes != null) {
			classes.putHashStructure(tunnel.getName(), toHashStructure(tunnel));
			doSave();
			fireTunnelAddedEvent(host, tunnel);
		}
	}

	@Override
	public void removeTunnel(HostDescriptor host, String tunnelName) {
		HashStructure classes = getTunnels(host.getName(), false);
		if (classes != null) {
			HashStructure old = classes.getHashStructure(tunnelName);
			if (old != null) {
				// The entry is removed even when it cannot be parsed, but the event is fired only
				// for a readable tunnel.
				TunnelDescriptor tunnel = createTunnelDescriptor(old);
				if (tunnel != null) {
					tunnel.setHost(host);
				}
				classes.remove(tunnelName);
				doSave();
				if (tunnel != null) {
					fireTunnelRemovedEvent(host, tunnel);
				}
			}
		}
	}

	@Override
	public void updateTunnel(HostDescriptor host, TunnelDescriptor oldTunnel, TunnelDescriptor newTunnel) {
		HashStructure classes = getTunnels(host.getName(), false);
		if (classes != null) {
			String newName = newTunnel.getName();
			String oldName = oldTunnel.getName();
			// On rename the old key is dropped; with the same name the put below simply
			// overwrites.
			if (ModelUtil.areDifferent(oldName, newName)) {
				classes.remove(oldName);
			}
			classes.putHashStructure(newName, toHashStructure(newTunnel));
			newTunnel.setHost(host);

			doSave();

			fireTunnelChangedEvent(host, newTunnel, oldTunnel);
		}
	}
}
