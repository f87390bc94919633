/* Stand-in for the IDE platform's settings file reader and writer: a HashStructure kept as an XML
   document (a root element of the given namespace; <hash n="key">, <list n="key"> and
   <value n="key" v="text"/> elements). */
package oracle.ide.marshal.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import oracle.javatools.data.HashStructure;
import oracle.javatools.data.ListStructure;

public class HashStructureIO {
  private final String namespace;
  private final String rootName;

  public HashStructureIO(String namespace, String rootName) {
    this.namespace = namespace;
    this.rootName = rootName;
  }

  /** Reads the document at url into the structure. */
  public void open(URL url, HashStructure into) throws IOException {
    try (InputStream in = url.openStream()) {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      Document doc = f.newDocumentBuilder().parse(in);
      read(doc.getDocumentElement(), into);
    } catch (IOException e) {
      throw e;
    } catch (Exception e) {
      throw new IOException(e);
    }
  }

  /** Reads the document at url into a new structure. */
  public Object load(URL url) throws IOException {
    HashStructure h = HashStructure.newInstance();
    open(url, h);
    return h;
  }

  /** Writes the structure to the file of url. */
  public void save(URL url, HashStructure from) throws IOException {
    try {
      Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      Element root = doc.createElementNS(namespace, rootName);
      doc.appendChild(root);
      write(doc, root, from);
      Path file = Paths.get(oracle.ide.net.URLFileSystem.getPlatformPathName(url)); // an encoded URL or the platform's, not encoded
      if (file.getParent() != null) {
        Files.createDirectories(file.getParent());
      }
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.INDENT, "yes");
      try (OutputStream out = Files.newOutputStream(file)) {
        t.transform(new DOMSource(doc), new StreamResult(out));
      }
    } catch (IOException e) {
      throw e;
    } catch (Exception e) {
      throw new IOException(e);
    }
  }

  private static void read(Element e, HashStructure into) {
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element) {
        Element c = (Element) n;
        String key = c.getAttribute("n");
        switch (c.getLocalName() == null ? c.getTagName() : c.getLocalName()) {
          case "hash":
            HashStructure h = HashStructure.newInstance();
            read(c, h);
            into.putHashStructure(key, h);
            break;
          case "list":
            ListStructure l = ListStructure.newInstance();
            for (Node v = c.getFirstChild(); v != null; v = v.getNextSibling()) {
              if (v instanceof Element) {
                l.add(((Element) v).getAttribute("v"));
              }
            }
            into.putListStructure(key, l);
            break;
          default:
            into.put(key, c.getAttribute("v"));
        }
      }
    }
  }

  private void write(Document doc, Element to, HashStructure from) {
    for (String key : from.keySet()) {
      Object v = from.get(key);
      if (v == null) {
        continue;
      }
      Element e;
      if (v instanceof HashStructure) {
        e = doc.createElementNS(namespace, "hash");
        write(doc, e, (HashStructure) v);
      } else if (v instanceof ListStructure) {
        e = doc.createElementNS(namespace, "list");
        for (Object item : ((ListStructure) v).toArray()) {
          Element i = doc.createElementNS(namespace, "value");
          i.setAttribute("v", String.valueOf(item));
          e.appendChild(i);
        }
      } else {
        e = doc.createElementNS(namespace, "value");
        e.setAttribute("v", String.valueOf(v));
      }
      e.setAttribute("n", key);
      to.appendChild(e);
    }
  }
}
