/*
 * Installs a JVM-wide URL stream handler factory that answers the sqldev.unit_test protocol with a
 * nested handler. It returns null for every other protocol, so URL falls back to the JDK's own
 * handlers for those.
 */
package oracle.dbtools.unit_test.net;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

import oracle.ide.net.AbstractURLStreamHandler;

public class UtUrlStreamHandler
  implements URLStreamHandlerFactory
{
  public URLStreamHandler createURLStreamHandler(String protocol)
  {
    if ((protocol.equals("sqldev.unit_test")) || (protocol.equals("sqldev.unit_test")) || (protocol.equals("sqldev.unit_test")))
    {
      return new UtURLHandler();
    }
    return null;
  }
  
  public static void register()
  {
    // The JDK accepts a factory only once per JVM, so this throws an Error if a factory was
    // already set.
    URL.setURLStreamHandlerFactory(new UtUrlStreamHandler());
  }
  
  public static void main(String[] args)
    throws MalformedURLException
  {
    register();
  }
  
  static class UtURLHandler
    extends AbstractURLStreamHandler
  {
    public URLConnection openConnection(URL url)
      throws IOException
    {
      return null;
    }
  }
}
