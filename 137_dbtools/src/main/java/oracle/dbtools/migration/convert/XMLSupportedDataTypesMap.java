package oracle.dbtools.migration.convert;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A plug-in's supported data types map read from its XML file: one {@code rule} element a
 * conversion, in the order the rules are offered, e.g.
 * {@code <rule sourceName="money" targetName="NUMBER" targetPrecision="19" targetScale="4"/>}
 * ({@code sourcePrecision}, {@code sourceScale}, {@code targetPrecision} and {@code targetScale}
 * are optional).
 */
public class XMLSupportedDataTypesMap extends SupportedDataTypesMap {

    public XMLSupportedDataTypesMap(InputStream in) throws SAXException, IOException {
        if (in == null) {
            throw new IOException("no supported data types map"); //$NON-NLS-1$
        }
        NodeList rules;
        try {
            rules = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                .getElementsByTagName("rule"); //$NON-NLS-1$
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        } finally {
            in.close();
        }
        for (int i = 0; i < rules.getLength(); i++) {
            Element r = (Element)rules.item(i);
            addRule(new DataTypeMappingRule(spec(r, "source"), spec(r, "target"))); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    private static DataTypeSpecification spec(Element rule, String side) throws SAXException {
        String name = rule.getAttribute(side + "Name"); //$NON-NLS-1$
        if (name.isEmpty()) {
            throw new SAXException("rule without " + side + "Name"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return new DataTypeSpecification(name, number(rule, side + "Precision"), number(rule, side + "Scale")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static Integer number(Element rule, String attribute) throws SAXException {
        String v = rule.getAttribute(attribute).trim();
        if (v.isEmpty()) {
            return null;
        }
        try {
            return Integer.valueOf(v);
        } catch (NumberFormatException e) {
            throw new SAXException(attribute + "=" + v); //$NON-NLS-1$
        }
    }
}
