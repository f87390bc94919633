/*
 * Turns a connection descriptor into a thin-driver JDBC URL on a data source builder. When an
 * HTTPS proxy URI is set, it also adds proxy host and port connection properties. Instances are
 * immutable, so withHttpsProxy gives back a copy that carries the new proxy.
 */
package oracle.dbtools.jdbc.wallet;

import java.io.IOException;
import java.net.URI;
import java.sql.SQLException;
import java.util.Properties;

import oracle.dbtools.jdbc.DataSourceBuilder;
import oracle.dbtools.jdbc.DataSourceConfigurator;

public class TNSEntry implements DataSourceConfigurator {
  
  private final String connectionDescriptor;
  
  private final URI httpsProxy;
  
  TNSEntry(String connectionDescriptor, URI httpsProxy) {
    this.connectionDescriptor = connectionDescriptor;
    this.httpsProxy = httpsProxy;
  }

  @Override
  public void configure(DataSourceBuilder<?> dataSourceBuilder) throws SQLException, IOException {
    StringBuilder url = new StringBuilder();
    // Prefixing the descriptor gives, for example, "jdbc:oracle:thin:@(DESCRIPTION=...)".
    url.append(ORACLE_JDBC_THIN_CONNECTION_DESCRIPTOR_PREFIX);
    url.append(connectionDescriptor);
    dataSourceBuilder.url(url);
    // With no proxy only the URL is set, and no connection properties are passed.
    if (this.httpsProxy != null) {
      String host = this.httpsProxy.getHost();
      int port = this.httpsProxy.getPort();
      if (port == -1) {
        // toURL() supplies the scheme's default port, for example 443 for https. A scheme with no
        // URL handler makes it throw, and that IOException leaves configure.
        port = this.httpsProxy.toURL().getDefaultPort();
      }
      Properties props = new Properties();
      props.put("oracle.net.httpsProxyHost", host);
      // URI.getPort() returns -1 when the proxy URI has no explicit port, so the default port of
      // the URI scheme is passed on as the port text instead.
      props.put("oracle.net.httpsProxyPort", Integer.toString(port));
      dataSourceBuilder.connectionProperties(props);
    }
  }
  
  private static final String ORACLE_JDBC_THIN_CONNECTION_DESCRIPTOR_PREFIX = "jdbc:oracle:thin:@";

  DataSourceConfigurator withHttpsProxy(URI httpsProxy) {
    return new TNSEntry(this.connectionDescriptor, httpsProxy);
  }
  
  public String getConnectionDescriptor() {
    return connectionDescriptor;
  }
  
  public URI getHttpsProxy() {
    return httpsProxy;
  }
}
