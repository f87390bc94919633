/* Stand-in for the IDE platform's Object2Dom: writes an object (a bean, a collection, strings) to
   an XML file and reads it back, through the JDK's XML bean encoder. */
package oracle.ide.marshal.xml;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

public class Object2Dom {
  private String namespaceURI;

  public static Object2Dom newInstance() {
    return new Object2Dom();
  }

  public void setNamespaceURI(String uri) {
    namespaceURI = uri;
  }

  public String getNamespaceURI() {
    return namespaceURI;
  }

  /** Writes the object to the file at url (the root tag is the encoder's own here). */
  public void toDocument(Object object, String rootTag, URL url) throws Object2DomException {
    try {
      File f = new File(url.toURI());
      f.getParentFile().mkdirs();
      try (XMLEncoder out = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(f)))) {
        out.writeObject(object);
      }
    } catch (IOException | URISyntaxException | RuntimeException e) {
      throw new Object2DomException(e);
    }
  }

  /** The object written to the file at url. */
  public Object toObject(URL url) throws FileNotFoundException, Object2DomException {
    File f;
    try {
      f = new File(url.toURI());
    } catch (URISyntaxException e) {
      throw new Object2DomException(e);
    }
    try (XMLDecoder in = new XMLDecoder(new BufferedInputStream(new FileInputStream(f)))) {
      return in.readObject();
    } catch (FileNotFoundException e) {
      throw e;
    } catch (RuntimeException e) {
      throw new Object2DomException(e);
    }
  }
}
