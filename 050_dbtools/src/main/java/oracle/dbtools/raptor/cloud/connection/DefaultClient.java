/*
 * Provides a Client backed by an Apache HttpClient that IDE cloud connections share. The
 * constructor sets a product user agent, a 60-second socket timeout, a thread-safe connection
 * manager and a route planner that follows the IDE's proxy settings. It also registers itself as a
 * shutdown hook so that the IDE closes pooled connections on exit. A basic authentication engine
 * is created on first request and bound to this client.
 */
package oracle.dbtools.raptor.cloud.connection;

import java.io.IOException;
import java.net.ProxySelector;

import oracle.dbtools.raptor.cloud.auth.AuthenticationEngine;
import oracle.dbtools.raptor.cloud.auth.basic.BasicAuthenticationEngine;
import oracle.ide.Ide;
import oracle.ide.ProductInformation;
import oracle.ide.Version;
import oracle.ide.cmd.ExitCommand;
import oracle.ide.cmd.ShutdownHook;
import oracle.ide.util.GuidGen;
import oracle.ide.webbrowser.ProxyOptions;
import oracle.ideimpl.webupdate.CheckForUpdatesPreferences;
import oracle.ideimpl.webupdate.WebUpdateAddin;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.SyncBasicHttpParams;

final class DefaultClient extends Client implements ShutdownHook {
  
  private HttpClient m_client;
  private AuthenticationEngine m_engine;
  
  DefaultClient(final CConnectionType type) {
    super(type);
    // Registers during construction, so shutdown will close this client's connections when the IDE
    // exits.
    ExitCommand.addShutdownHook(this);

    HttpParams params = new SyncBasicHttpParams();
    DefaultHttpClient.setDefaultHttpParams(params);
    params.setParameter(CoreProtocolPNames.USER_AGENT, getUserAgent());
    // Socket read timeout in milliseconds: 60000 is 60 seconds of waiting for data before a
    // request fails.
    params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
    // The thread-safe manager lets several connections issue requests on this one client at the
    // same time.
    m_client = new DefaultHttpClient(new ThreadSafeClientConnManager(), params);
    
    // Apache client framework should use the same proxy selector as the rest of the product
    ProxyOptions.getProxyOptions().applyToCurrentVM();
    ProxySelectorRoutePlanner proxy = new ProxySelectorRoutePlanner(m_client.getConnectionManager().getSchemeRegistry(), ProxySelector
        .getDefault());
    ((DefaultHttpClient) m_client).setRoutePlanner(proxy);

  }

  @Override
  public AuthenticationEngine getAuthenticationEngine() {
    // Created on first use, and bound to this client only after construction has finished.
    if (m_engine == null) {
      m_engine = new BasicAuthenticationEngine();
      // init the engine lazily, once this client is fully constructed
      m_engine.init(this);
    }
    return m_engine;
  }
  
  @Override
  public HttpResponse executeRequest(final HttpUriRequest request) throws ClientProtocolException, IOException {
    // Returns the raw response; the caller is responsible for consuming its entity.
    return m_client.execute(request);
  }
  
  @Override
  public <T> T executeRequest(final HttpUriRequest request, final ResponseHandler<? extends T> handler) throws ClientProtocolException,
                                                                                             IOException {
    // Apache's handler form runs the handler and then releases the connection, so the handler must
    // read everything it needs.
    return m_client.execute(request, handler);  
  }

  private String getUserAgent() {
    // Product-Name/Product-Version (OS name version; arch; Java version; client GUID; extras) full version
    StringBuffer agent = new StringBuffer();
    agent.append(Ide.getProgramShortName()).append("/").append(Version.VER);
    agent.append(" (");
    agent.append(System.getProperty("os.name")).append(" ").append(System.getProperty("os.version")).append("; ");
    agent.append(System.getProperty("os.arch")).append("; ");
    agent.append("Java ").append(System.getProperty("java.version")).append("; ");
    agent.append(getSystemGuid()).append("; ");
    agent.append(ProductInformation.getProductInformation().getUserAgentExtras()).append(")");
    agent.append(" ").append(Version.VER_FULL);    
    return agent.toString();
  }

  private String getSystemGuid() {
    // installation GUID kept in the web update preferences, created on first use
    CheckForUpdatesPreferences cPrefs = WebUpdateAddin.getPreferences();
    String guid = cPrefs.getInstanceGuid();
    // Generated once and stored in the preferences so later runs report the same identifier.
    if (guid == null) {
      guid = GuidGen.toString(GuidGen.uuidCreate());
      cPrefs.setInstanceGuid(guid);
    }
    return guid;
  }
  
  /**
   * Never blocks the IDE from exiting.
   */
  public boolean canShutdown() {
    return true;
  }

  public void shutdown() {
    // Shuts down the pooled connections; this client cannot execute requests afterward.
    m_client.getConnectionManager().shutdown();
  }

}
