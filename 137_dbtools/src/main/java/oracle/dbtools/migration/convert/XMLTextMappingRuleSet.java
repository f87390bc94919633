package oracle.dbtools.migration.convert;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A converter's default value mapping rules read from its XML file: one {@code rule} element a
 * rule, in the order they are tried, e.g. {@code <rule pattern="getdate\(\)" replacement="SYSDATE"/>}
 * ({@code warn="true"} logs the rewrite as a warning).
 */
public class XMLTextMappingRuleSet extends TextMappingRuleSet {

    public XMLTextMappingRuleSet(InputStream in) throws SAXException, IOException {
        if (in == null) {
            throw new IOException("no default value mapping rules"); //$NON-NLS-1$
        }
        NodeList rules;
        try {
            rules = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("rule"); //$NON-NLS-1$
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        } finally {
            in.close();
        }
        for (int i = 0; i < rules.getLength(); i++) {
            Element r = (Element)rules.item(i);
            if (!r.hasAttribute("pattern")) { //$NON-NLS-1$
                throw new SAXException("rule without pattern"); //$NON-NLS-1$
            }
            addRule(r.getAttribute("pattern"), r.getAttribute("replacement"), "true".equals(r.getAttribute("warn"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }
}
