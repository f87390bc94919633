/* Stand-in for the IDE platform's IdeProxySelector: the IDE's proxy choice, here the selector it
   wraps (the JVM's). */
package oracle.ideimpl.webbrowser;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

public class IdeProxySelector extends ProxySelector {
  private final ProxySelector delegate;

  public IdeProxySelector(ProxySelector delegate) {
    this.delegate = delegate;
  }

  public List<Proxy> select(URI uri) {
    return delegate == null ? Collections.singletonList(Proxy.NO_PROXY) : delegate.select(uri);
  }

  public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
    if (delegate != null) {
      delegate.connectFailed(uri, sa, ioe);
    }
  }
}
