/*
 * Re-indents XML by running it through an identity transformer that writes in the given encoding,
 * optionally without the XML declaration. Null or blank input comes back unchanged.
 */
package oracle.dbtools.extension.project.core.utils;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * XML (an object's SXML) indented for reading.
 */
public final class XMLFormatter {
    private XMLFormatter() {
    }

    public static String prettyFormat(String xml, String encoding, boolean ignoreDeclaration) throws Exception {
        if (xml == null || xml.isBlank()) {
            return xml;
        }
        TransformerFactory factory = TransformerFactory.newInstance();
        // Empty access lists keep the transformer from loading external DTDs or stylesheets.
        factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
        Transformer transformer = factory.newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, ignoreDeclaration ? "yes" : "no");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // Sets an indent of two spaces for transformers that read this Apache property.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        StringWriter out = new StringWriter();
        // Parsing and writing happen in one transform, so malformed XML makes the method throw.
        transformer.transform(new StreamSource(new StringReader(xml)), new StreamResult(out));
        return out.toString();
    }
}
