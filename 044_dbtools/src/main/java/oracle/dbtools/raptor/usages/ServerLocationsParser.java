/*
 * Parses a server list document into ServerLocation objects through a chain of element handlers.
 * parse puts an empty list in the parser context and registers the root handler; each server
 * element adds a new location to that list, and its url element sets the URL from trimmed text.
 * The returned list is read-only, one entry per server element in document order.
 */
package oracle.dbtools.raptor.usages;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import oracle.javatools.xml.esax.ElementEndContext;
import oracle.javatools.xml.esax.ElementHandler;
import oracle.javatools.xml.esax.ElementStartContext;
import oracle.javatools.xml.esax.Key;
import oracle.javatools.xml.esax.XMLLocator;
import oracle.javatools.xml.esax.spi.ExtensibleSAXParser;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses the master server descriptor file for locations of logging servers. Each
 * {@code server} element holds a {@code url} element with the location of one server.
 * 
 */
final class ServerLocationsParser extends ExtensibleSAXParser
{
  static final String NAMESPACE_URI = "http://xmlns.oracle.com/jdeveloper/usage/servers";

  /**
   * Keys for values shared through the parse context: the list of all locations, and the location
   * of the server element being read.
   */
  static final Key USAGE_SERVERS_KEY = new Key("usage-servers");
  static final Key USAGE_SERVER_ENTRY_KEY = new Key("server-entry");

  /**
   * Parses the contents of the given reader.
   * 
   * @param reader the reader to pull the contents from
   * @return a list of (zero or more) parsed ServerLocation.
   */
  public List<ServerLocation> parse(Reader reader)
    throws IOException, ParserConfigurationException, SAXException
  {
    InputStreamLocator locator = new InputStreamLocator(reader);
    getContext().putValue(USAGE_SERVERS_KEY, new ArrayList<ServerLocation>());
    // The chain starts at the usage_servers element in NAMESPACE_URI; server and url handlers are
    // registered only beneath it.
    getContext().registerChildHandler(NAMESPACE_URI,
                                      "usage_servers",
                                      new ServersHandler());
    this.parse(locator);
    return Collections.unmodifiableList((List<ServerLocation>) getContext()
        .getValue(USAGE_SERVERS_KEY));
  }

  private static class ServersHandler extends ElementHandler
  {
    public void handleStart(ElementStartContext context)
    {
      context.registerChildHandler(NAMESPACE_URI, "server", new ServerHandler());
    }
  }

  private static class ServerHandler extends ElementHandler
  {
    @SuppressWarnings("unchecked")
    public void handleStart(ElementStartContext context)
    {
      ServerLocation location = new ServerLocation();
      // The location is added before its url is read, so a server element without a url still
      // yields an entry whose URL is null.
      context.putValue(USAGE_SERVER_ENTRY_KEY, location);
      ((Collection<ServerLocation>) context.getValue(USAGE_SERVERS_KEY)).add(location);
      context.registerChildHandler(NAMESPACE_URI, "url", new UrlHandler());
    }
  }

  private static class UrlHandler extends ElementHandler
  {
    public void handleEnd(ElementEndContext context)
    {
      ((ServerLocation) context.getValue(USAGE_SERVER_ENTRY_KEY)).setURL(getText(context));
    }

    String getText(ElementEndContext context)
    {
      String text = context.getText();
      // Null text is passed through; otherwise surrounding whitespace is removed, so a url written
      // on its own indented line still parses.
      if (text == null)
        return null;
      return text.trim();
    }
  }

  private class InputStreamLocator extends XMLLocator
  {
    private final Reader _reader;

    public InputStreamLocator(Reader reader)
    {
      // No URL is given because the content comes only from the wrapped reader via
      // createInputSource.
      super((URL) null);
      _reader = reader;
    }

    public InputSource createInputSource() throws IOException
    {
      return new InputSource(_reader);
    }
  }

}
