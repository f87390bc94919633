/* Stand-in for the maker's XML print driver: writes a document as XML text through the JDK's
   transformer. */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class XMLPrintDriver {
  private final Writer out;
  private boolean pretty;

  public XMLPrintDriver(Writer out) {
    this.out = out;
  }

  public XMLPrintDriver(OutputStream out) {
    this(new OutputStreamWriter(out, StandardCharsets.UTF_8));
  }

  public void setFormatPrettyPrint(boolean pretty) {
    this.pretty = pretty;
  }

  public void printDocument(XMLDocument doc) throws IOException {
    try {
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.ENCODING, doc.getEncoding());
      if (pretty) {
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      }
      t.transform(new DOMSource(XMLNode.unwrap(doc)), new StreamResult(out));
      out.flush();
    } catch (TransformerException e) {
      throw new IOException(e);
    }
  }
}
