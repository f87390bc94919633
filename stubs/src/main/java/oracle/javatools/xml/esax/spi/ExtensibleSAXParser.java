/* Stand-in for the IDE platform's esax ExtensibleSAXParser: a namespace-aware SAX parse (over the
   JDK's parser) that hands each element to the handler registered for it by its parent's
   context. */
package oracle.javatools.xml.esax.spi;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import oracle.javatools.xml.esax.ElementEndContext;
import oracle.javatools.xml.esax.ElementHandler;
import oracle.javatools.xml.esax.ElementStartContext;
import oracle.javatools.xml.esax.Key;
import oracle.javatools.xml.esax.XMLLocator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ExtensibleSAXParser {
  private final Context root = new Context(null, null);

  protected Context getContext() {
    return root;
  }

  public void parse(XMLLocator locator) throws IOException, ParserConfigurationException, SAXException {
    SAXParserFactory f = SAXParserFactory.newInstance();
    f.setNamespaceAware(true);
    Deque<Context> open = new ArrayDeque<>();
    open.push(root);
    f.newSAXParser().parse(locator.createInputSource(), new DefaultHandler() {
      public void startElement(String uri, String local, String qName, Attributes atts) {
        Context parent = open.peek();
        ElementHandler h = parent.handlers.get(uri + " " + local);
        Context c = new Context(parent, h);
        c.attributes = atts;
        open.push(c);
        if (h != null) {
          h.handleStart(c);
        }
      }

      public void characters(char[] ch, int start, int length) {
        open.peek().text.append(ch, start, length);
      }

      public void endElement(String uri, String local, String qName) {
        Context c = open.pop();
        if (c.handler != null) {
          c.handler.handleEnd(c);
        }
      }
    });
  }

  /** One element's context (the root's for the document itself). */
  protected static final class Context implements ElementStartContext, ElementEndContext {
    private final Context parent;
    private final ElementHandler handler;
    private final Map<Key, Object> values = new HashMap<>();
    private final Map<String, ElementHandler> handlers = new HashMap<>();
    private final StringBuilder text = new StringBuilder();
    private Attributes attributes;

    Context(Context parent, ElementHandler handler) {
      this.parent = parent;
      this.handler = handler;
    }

    public void putValue(Key key, Object value) {
      values.put(key, value);
    }

    public Object getValue(Key key) {
      for (Context c = this; c != null; c = c.parent) {
        if (c.values.containsKey(key)) {
          return c.values.get(key);
        }
      }
      return null;
    }

    public void registerChildHandler(String namespaceURI, String localName, ElementHandler h) {
      handlers.put(namespaceURI + " " + localName, h);
    }

    public String getAttributeValue(String name) {
      return attributes == null ? null : attributes.getValue(name);
    }

    public String getText() {
      return text.toString();
    }
  }
}
