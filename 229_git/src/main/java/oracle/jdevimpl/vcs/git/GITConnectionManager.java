package oracle.jdevimpl.vcs.git;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.ide.config.Preferences;
import oracle.javatools.util.Pair;
import oracle.jdevimpl.vcs.git.auth.GITAuthHelper;
import oracle.jdevimpl.vcs.git.prefs.GITVersionToolsPrefs;

/**
 * Singleton cache of connections keyed by URL, backed by the auth helper's persistent store.
 */
public class GITConnectionManager {
  private final static String AUTH_STORE_NUM = "git-auth-number";
  private final static int STORE = 10;
  private static GITConnectionManager _instance = null;

  private Map<String, GITConnection> _connections = Collections.synchronizedMap(new HashMap<String, GITConnection>());
  private GITAuthHelper _authHelper = null;
  private Comparator _comparator = new ConnectionComparator();
  private Integer _store;
  /**
   * Read once, when the instance is first created.
   */
  private static boolean _save; // persist passphrases as well with this flag
  
  public static final synchronized GITConnectionManager getInstance() {
    if (_instance == null) {
      _instance = new GITConnectionManager();
      _save = GITVersionToolsPrefs.getInstance(Preferences.getPreferences()).getSavePassPhrase();
    }
    return _instance;
  }

  /**
   * listen to changes in the connection, if the connection is not listed
   * before add it to the list and persist.
   **/
  public void putConnection(GITConnection connection) {
    // Loads stored connections before the first put, so persisting does not drop them.
    if(_connections.isEmpty()) {
      setupConnections();
    }
    
    // This timestamp decides which connections survive trimming.
    connection.setTime(System.currentTimeMillis());
    _connections.put(connection.getUrl(), connection);
    persistConnection();
  }

  /**
   * remove the connection object from a persistent store so that the user needs to 
   * re-authenticate next time themselves
   * @param url
   */
  public boolean remove(String url) {
    GITConnection conn = getConnection(url);
    if (conn != null) {
      _connections.remove(url);
      persistConnection();
      return true;
    }
    return false;
  }

  /**
   * Recover the connection, in the first instance the connections Map will be populated
   * by the persistence store.
   **/
  public GITConnection getConnection(String url) {
    if (url == null) {
      return null;
    }
    
    // Stored connections are loaded only while the auth helper is unset, so at most once per
    // instance.
    setupConnections();

    GITConnection connect = _connections.get(url);
       
    if (connect != null) {
      // connection was found to authenticate the user
      getAuthHelper().authentication(connect);
    }

    return connect;
  }
  
  /**
   * Information about all available connections as url/remote pairs
   **/
  public Collection<Pair<String, String>> getConnectionInfoList() {
    setupConnections();
    if (!_connections.isEmpty()) {
      Collection<Pair<String,String>> infoLst = new ArrayList<Pair<String,String>>();
      synchronized (_connections) {
        Iterator<String> it = _connections.keySet().iterator();
        while(it.hasNext()) {
          String url = it.next();
          GITConnection connect = _connections.get(url);
          infoLst.add(new Pair<String, String>(url, connect.getRemote()));
        }
      }
      return infoLst;
    }
    return Collections.emptyList();
  }

  /**
   * getAuthHelper creates the helper during this call, which closes the guard for every later
   * call.
   */
  private void setupConnections() {
    if(_authHelper == null) {
      Collection<GITConnection> connections = getAuthHelper().getConnections();
      Iterator<GITConnection> it = connections.iterator();
      while(it.hasNext()) {
        GITConnection connect = it.next();
        _connections.put(connect.getUrl(), connect);
      }
    }
  }

  private void persistConnection() {
    
    // Below the configured store limit everything is persisted. With a limit of 3 and 5
    // connections, only the 3 newest are saved.
    if(_connections.values().size() < getStoreNumber()) {
      getAuthHelper().setPersistedConnections(_connections.values());
      return;
    }
      
    List<GITConnection> sorted = new ArrayList<GITConnection>();
    sorted.addAll(_connections.values());
    // Newest first, so trimming from the end drops the oldest.
    Collections.sort(sorted, _comparator);
    
    // For example, 12 connections with the default limit of 10 lose the two oldest. The in-memory
    // map still keeps all 12.
    for(int c=sorted.size(); c > getStoreNumber(); c--) {
      sorted.remove(c-1);
    }
    
    _authHelper.setPersistedConnections(sorted);    
  }
  
  private synchronized GITAuthHelper getAuthHelper() {
    if (_authHelper == null) {
      _authHelper = new GITAuthHelper(_save);
    }
    return _authHelper;
  }
  
  /**
   * Reads the git-auth-number system property once and caches it; a missing or unparsable value
   * gives 10.
   */
  private int getStoreNumber() {
    if (_store == null) {
      String st = System.getProperty(AUTH_STORE_NUM);
      if (st == null) {
        _store = STORE;
      } else {
        try {
          _store = Integer.valueOf(st.trim());
        } catch (NumberFormatException e) {
          _store = STORE;
        }
      }
    }
    return _store;
  }
  
  /**
   * Orders by time, newest first. A non-connection argument always compares as -1.
   */
  private static class ConnectionComparator implements Comparator {
  
    public ConnectionComparator() {}
  
    @Override
    public int compare(Object o1, Object o2) {
      if(!(o1 instanceof GITConnection)) {
        return -1;
      }
      
      if(!(o2 instanceof GITConnection)) {
        return -1;
      }
      
      GITConnection c1 = (GITConnection)o1;
      GITConnection c2 = (GITConnection)o2;
      
      if(c1.getTime() < c2.getTime()) return 1;
      if(c1.getTime() > c2.getTime()) return -1;
      
      return 0;
    }  
  }
}
