/*
 * Builds XML parser factories on which the JAXP secure-processing feature is on and external
 * general entities, external parameter entities and external DTDs are not loaded. The DOM factory
 * also turns off XInclude and entity-reference expansion. Each call makes and configures a new
 * instance, so callers share no parser state.
 */
package oracle.adfinternal.share.util;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * XML parser factories that read no external entities or DTDs, for documents (manifests, images)
 * that come from outside the code.
 */
public final class SecureParserFactory
{
    private SecureParserFactory()
    {
    }

    public static DocumentBuilderFactory getBuilderFactory()
    {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        try {
            f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            f.setFeature("http://xml.org/sax/features/external-general-entities", false);
            f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // The load-external-dtd feature is one that Xerces-based parsers recognize; a factory
            // that cannot support any of these features throws from setFeature.
            f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException e) {
            // Wrapped unchecked so callers of the DOM path need not declare the configuration
            // failure.
            throw new IllegalStateException(e);
        }
        f.setXIncludeAware(false);
        f.setExpandEntityReferences(false);
        return f;
    }

    public static SAXParser getSAXParser() throws ParserConfigurationException, SAXException
    {
        SAXParserFactory f = SAXParserFactory.newInstance();
        f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        f.setFeature("http://xml.org/sax/features/external-general-entities", false);
        f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // Unlike the DOM path, a feature the factory rejects reaches the caller as a checked
        // exception.
        return f.newSAXParser();
    }
}
