/* Stand-in for the IDE platform's reader of connection descriptor files: each <Reference name="..">
   of the file, with the <StringRefAddr addrType="KEY"><Contents>VALUE</Contents> entries under it,
   becomes the properties KEY=VALUE with ConnectionName=name. A file that is not such XML gives none. */
package oracle.jdeveloper.db.migration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CMConnectionsReader {
  private final String path;

  /** @param strict kept for the callers; the stand-in reads every reference it finds */
  public CMConnectionsReader(String path, boolean strict) {
    this.path = path;
  }

  public List<Properties> read() {
    List<Properties> connections = new ArrayList<>();
    try {
      NodeList refs = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path))
          .getElementsByTagName("Reference");
      for (int i = 0; i < refs.getLength(); i++) {
        Element ref = (Element) refs.item(i);
        Properties p = new Properties();
        p.setProperty("ConnectionName", ref.getAttribute("name"));
        NodeList addrs = ref.getElementsByTagName("StringRefAddr");
        for (int j = 0; j < addrs.getLength(); j++) {
          Element a = (Element) addrs.item(j);
          NodeList contents = a.getElementsByTagName("Contents");
          p.setProperty(a.getAttribute("addrType"), contents.getLength() > 0 ? contents.item(0).getTextContent() : "");
        }
        connections.add(p);
      }
    } catch (Exception e) {
      // not a descriptor file
    }
    return connections;
  }
}
