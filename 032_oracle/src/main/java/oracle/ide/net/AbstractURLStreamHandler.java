package oracle.ide.net;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Stand-in for the IDE platform's base of the handlers of its own URL protocols: the JDK's URL
 * parsing, and an openConnection the extension's handler makes public.
 */
public abstract class AbstractURLStreamHandler extends URLStreamHandler {
  @Override
  public abstract URLConnection openConnection(URL url) throws IOException;
}
