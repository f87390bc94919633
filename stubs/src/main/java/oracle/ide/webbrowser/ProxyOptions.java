/* Stand-in for the IDE platform's ProxyOptions: the web proxy settings, read from the JVM's
   http.proxyHost / http.proxyPort / http.proxyUser / http.proxyPassword properties. */
package oracle.ide.webbrowser;

public class ProxyOptions {
  public static ProxyOptions getProxyOptions() {
    return new ProxyOptions();
  }

  public boolean getUseProxy() {
    return getProxyHost() != null;
  }

  public boolean getUseProxyAuthentication() {
    return getProxyUserName() != null;
  }

  public String getProxyHost() {
    return System.getProperty("http.proxyHost");
  }

  public int getProxyPort() {
    return Integer.parseInt(System.getProperty("http.proxyPort", "80"));
  }

  public String getProxyUserName() {
    return System.getProperty("http.proxyUser");
  }

  /** The JVM's proxy settings are these options already (they are read from its properties). */
  public void applyToCurrentVM() {
  }

  public char[] getProxyPassword() {
    return System.getProperty("http.proxyPassword", "").toCharArray();
  }
}
