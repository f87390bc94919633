package oracle.dbtools.app;

import java.io.InputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads options kept as XML: each element below the root is an option, its text the value (true
 * and false as Boolean, whole numbers as Integer, the rest as text).
 */
public class Persist2XML {
    private Persist2XML() {
    }

    public static Map<String, Object> read(URL url) throws Exception {
        Map<String, Object> options = new LinkedHashMap<String, Object>();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Element root;
        try (InputStream in = url.openStream()) {
            root = factory.newDocumentBuilder().parse(in).getDocumentElement();
        }
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            String value = n.getTextContent().trim();
            Object option = value;
            if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
                option = Boolean.valueOf(value);
            } else if (value.matches("-?\\d{1,9}")) {
                option = Integer.valueOf(value);
            }
            options.put(n.getNodeName(), option);
        }
        return options;
    }
}
