/* Stand-in for the IDE platform's DatabaseConnections: a store of named connections (each a set of
   connection properties), kept as JSON in a file: the IDE's own store ("IdeConnections") in
   connections.json of the host's system folder. A password is kept only where SavePassword is
   true. Values are written and read through the connection provider's reference (DatabaseProvider,
   DatabaseProviderStorageFactory), so each value the connection's creator says to encrypt is kept
   encrypted, with a key the stand-in makes once and keeps beside the file (the platform's key store). Listeners hear each change (the connection's name, its old and new properties). */
package oracle.jdeveloper.db;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.UUID;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import oracle.ide.Ide;
import oracle.jdeveloper.db.adapter.ConnectionCreator;
import oracle.jdeveloper.db.adapter.DatabaseProvider;
import oracle.jdevimpl.db.adapter.DatabaseProviderStorageFactory;
import oracle.jdevimpl.db.adapter.ReferenceWorker;

public class DatabaseConnections {
  public static final String IDE_STORE = "IdeConnections";
  private static final String DEFAULT_URL = "jdbc:emulator";
  private static DatabaseConnections ideStore;

  private final String storeName;
  private final File file;
  private final Map<String, Properties> connections = new LinkedHashMap<>();
  private final List<PropertyChangeListener> listeners = new CopyOnWriteArrayList<>();

  private DatabaseConnections(String storeName, File file) {
    this.storeName = storeName;
    this.file = file;
    load();
  }

  /** The IDE's own store, in the host's system folder. */
  public static synchronized DatabaseConnections getInstance() {
    if (ideStore == null) {
      ideStore = new DatabaseConnections(IDE_STORE, new File(Ide.getSystemDirectory(), "connections.json"));
    }
    return ideStore;
  }

  /** A store read from (and written to) the file at url. */
  public static DatabaseConnections getPrivateInstance(URL url) throws ConnectionException {
    try {
      return new DatabaseConnections(url.toString(), new File(url.toURI()));
    } catch (URISyntaxException | IllegalArgumentException e) {
      throw new ConnectionException(e);
    }
  }

  /** A store kept in memory only. */
  static DatabaseConnections newTemporaryInstance(String storeName) {
    return new DatabaseConnections(storeName, null);
  }

  public String getStoreName() {
    return storeName;
  }

  /** The file the store is kept in, or null for a store in memory. */
  public URL getURL() {
    try {
      return file == null ? null : file.toURI().toURL();
    } catch (java.net.MalformedURLException e) {
      throw new IllegalStateException(e);
    }
  }

  public synchronized Collection<String> listConnections() {
    return new ArrayList<>(connections.keySet());
  }

  /** A copy of the named connection's properties, or null when there is none. */
  public synchronized Properties getProperties(String name) {
    Properties p = connections.get(name);
    if (p == null) {
      return null;
    }
    Properties copy = new Properties();
    copy.putAll(p);
    return copy;
  }

  public void addConnection(String name, Properties props) throws ConnectionException {
    Properties old;
    synchronized (this) {
      if (connections.containsKey(name)) {
        throw new ConnectionException("A connection named " + name + " already exists");
      }
      old = put(name, props);
    }
    fire(name, old, props);
  }

  /** Replaces the connection oldName by newName with props (a rename when the names differ). */
  public void updateConnection(String oldName, String newName, Properties props) throws ConnectionException {
    Properties old;
    synchronized (this) {
      old = connections.remove(oldName);
      if (old == null) {
        throw new ConnectionException("No connection named " + oldName);
      }
      put(newName, props);
    }
    if (!oldName.equals(newName)) {
      fire(oldName, old, null);
      old = null;
    }
    fire(newName, old, props);
  }

  /** As updateConnection(oldName, newName, props); the stand-in keeps no separate saved copy to write at once. */
  public void updateConnection(String oldName, String newName, Properties props, boolean save) throws ConnectionException {
    updateConnection(oldName, newName, props);
  }

  public boolean removeConnection(String name) throws ConnectionException {
    Properties old;
    synchronized (this) {
      old = connections.remove(name);
      if (old != null) {
        save();
      }
    }
    if (old != null) {
      fire(name, old, null);
    }
    return old != null;
  }

  /** Opens the named connection. */
  public Connection getConnection(String name) throws ConnectionException {
    Properties p = getProperties(name);
    if (p == null) {
      throw new ConnectionException("No connection named " + name);
    }
    return getConnection(p);
  }

  /**
   * Opens a connection with these properties: through the connection creator registered for their
   * subtype where there is one and the connection is of another database (an extension's creator,
   * e.g. the in-memory database's) or names its host or its Oracle connection type (the
   * creator builds the URL from them and opens the SSH tunnel a connection names), else straight
   * from the URL in customUrl, else url, with user and password.
   */
  public Connection getConnection(Properties props) throws ConnectionException {
    ConnectionCreator creator = null;
    String subtype = props.getProperty(DatabaseProvider.SUBTYPE_CLASS_REFTYPE);
    if (subtype != null && (!"oraJDBC".equals(subtype)
        || props.getProperty("hostname") != null || props.getProperty("OracleConnectionType") != null)) {
      try {
        creator = DatabaseProvider.getCreator(new DatabaseProvider(props));
      } catch (SQLException e) {
        // no creator for this subtype: opened from the URL
      }
    }
    if (creator != null) {
      try {
        return creator.getConnection(props);
      } catch (SQLException e) {
        throw new ConnectionException(e.getMessage(), e);
      }
    }
    Properties info = new Properties();
    for (String key : new String[] { "user", "password" }) {
      if (props.getProperty(key) != null) {
        info.setProperty(key, props.getProperty(key));
      }
    }
    try {
      return DriverManager.getConnection(getURL(props), info);
    } catch (SQLException e) {
      throw new ConnectionException(e.getMessage(), e);
    }
  }

  /** Opens and closes a connection with these properties; the failure is the exception's message. */
  public void testConnection(Properties props) throws ConnectionException {
    try (Connection c = getConnection(props)) {
      c.isValid(0);
    } catch (SQLException e) {
      throw new ConnectionException(e.getMessage(), e);
    }
  }

  /** The JDBC URL of a connection's properties. */
  public static String getURL(Properties props) {
    String url = props.getProperty("customUrl");
    if (url == null || url.isEmpty()) {
      url = props.getProperty("url", DEFAULT_URL);
    }
    return url;
  }

  public void addPropertyChangeListener(PropertyChangeListener l) {
    listeners.add(l);
  }

  public void removePropertyChangeListener(PropertyChangeListener l) {
    listeners.remove(l);
  }

  private void fire(String name, Properties old, Properties props) {
    PropertyChangeEvent e = new PropertyChangeEvent(this, name, old, props);
    for (PropertyChangeListener l : listeners) {
      l.propertyChange(e);
    }
  }

  private Properties put(String name, Properties props) throws ConnectionException {
    Properties old = connections.put(name, props);
    try {
      save();
    } catch (ConnectionException e) {
      if (old == null) {
        connections.remove(name);
      } else {
        connections.put(name, old);
      }
      throw e;
    }
    return old;
  }

  private void load() {
    if (file == null || !file.isFile()) {
      return;
    }
    try {
      Map<String, Map<String, String>> read = new ObjectMapper().readValue(file,
          new TypeReference<LinkedHashMap<String, Map<String, String>>>() { });
      Map<String, Object> worker = Collections.singletonMap(ReferenceWorker.KEY, worker());
      for (Map.Entry<String, Map<String, String>> e : read.entrySet()) {
        Reference ref = new Reference(DatabaseProvider.class.getName());
        e.getValue().forEach((key, value) -> ref.add(new StringRefAddr(key, value)));
        connections.put(e.getKey(), new DatabaseProviderStorageFactory()
            .createObject(e.getKey(), ref, worker).getProperties());
      }
    } catch (IOException | oracle.dbtools.connections.StorageException e) {
      System.err.println("connections not read from " + file + ": " + e.getMessage());
    }
  }

  private void save() throws ConnectionException {
    if (file == null) {
      return;
    }
    Map<String, Map<String, String>> out = new LinkedHashMap<>();
    try {
      ReferenceWorker worker = worker();
      for (Map.Entry<String, Properties> e : connections.entrySet()) {
        Map<String, String> p = new LinkedHashMap<>();
        boolean keepPassword = Boolean.parseBoolean(e.getValue().getProperty("SavePassword"));
        DatabaseProvider provider = new DatabaseProvider(e.getKey(), e.getValue());
        provider.setReferenceWorker(worker);
        for (Enumeration<RefAddr> en = provider.getReference().getAll(); en.hasMoreElements();) {
          RefAddr a = en.nextElement();
          if (a.getContent() != null && (keepPassword || !"password".equals(a.getType()))) {
            p.put(a.getType(), (String) a.getContent());
          }
        }
        out.put(e.getKey(), p);
      }
      file.getParentFile().mkdirs();
      new ObjectMapper().writerWithDefaultPrettyPrinter().writeValue(file, out);
    } catch (IOException e) {
      throw new ConnectionException("connections not saved in " + file + ": " + e.getMessage(), e);
    }
  }

  /** The worker that encrypts this store's secure values, with the key kept beside its file. */
  private ReferenceWorker worker() throws IOException {
    File keyFile = new File(file.getParentFile(), file.getName() + ".key");
    if (!keyFile.isFile()) {
      keyFile.getParentFile().mkdirs();
      Files.write(keyFile.toPath(), UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
    }
    return ReferenceWorker.createDefaultWorker(new String(Files.readAllBytes(keyFile.toPath()), StandardCharsets.UTF_8));
  }
}
