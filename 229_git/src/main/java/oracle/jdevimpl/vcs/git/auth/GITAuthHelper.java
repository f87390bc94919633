package oracle.jdevimpl.vcs.git.auth;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.ide.config.Preferences;
import oracle.javatools.data.HashStructure;
import oracle.jdevimpl.vcs.git.GITConnection;

/**
 * Keeps the remote connections between sessions: URL, remote name and user in the IDE's
 * preferences. Passwords (and passphrases, when they are to be saved) stay in memory for the
 * session only; this host has no secure store to write them to.
 */
public class GITAuthHelper {
  private static final String DATA_KEY = "oracle.jdeveloper.git.connections";
  private static final Map<String, char[]> PASSWORDS = new ConcurrentHashMap<>();
  private static final Map<String, char[]> PASS_PHRASES = new ConcurrentHashMap<>();

  private final boolean _savePassPhrase;

  public GITAuthHelper(boolean savePassPhrase) {
    _savePassPhrase = savePassPhrase;
  }

  public Collection<GITConnection> getConnections() {
    Collection<GITConnection> connections = new ArrayList<GITConnection>();
    String lines = store().getString("list", "");
    for (String line : lines.split("\n")) {
      String[] f = line.split("\t", -1);
      if (f.length >= 4) {
        GITConnection c = new GITConnection(f[0], f[1], f[2].isEmpty() ? null : f[2], null, null);
        c.setTime(Long.parseLong(f[3]));
        connections.add(c);
      }
    }
    return connections;
  }

  public void setPersistedConnections(Collection<GITConnection> connections) {
    StringBuilder sb = new StringBuilder();
    for (GITConnection c : connections) {
      sb.append(c.getUrl()).append('\t').append(c.getRemote() == null ? "" : c.getRemote()).append('\t')
        .append(c.getUser() == null ? "" : c.getUser()).append('\t').append(c.getTime()).append('\n');
      put(PASSWORDS, c.getUrl(), c.getPassword());
      if (_savePassPhrase) {
        put(PASS_PHRASES, c.getUrl(), c.getPassPhrase());
      }
    }
    store().putString("list", sb.toString());
  }

  /** Gives the connection the secrets kept for its URL, where it has none. */
  public void authentication(GITConnection connection) {
    if (connection.getPassword() == null) {
      connection.setPassword(PASSWORDS.get(connection.getUrl()));
    }
    if (connection.getPassPhrase() == null && _savePassPhrase) {
      connection.setPassPhrase(PASS_PHRASES.get(connection.getUrl()));
    }
  }

  private static void put(Map<String, char[]> map, String url, char[] secret) {
    if (secret != null) {
      map.put(url, secret);
    }
  }

  private static HashStructure store() {
    return Preferences.getPreferences().getProperties().getOrCreateHashStructure(DATA_KEY);
  }
}
