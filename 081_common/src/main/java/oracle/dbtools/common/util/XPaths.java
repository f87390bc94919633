package oracle.dbtools.common.util;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reading XML documents (namespace aware) and querying them with XPath expressions.
 */
public final class XPaths {
    private XPaths() {
    }

    /**
     * An XPath expression, compiled once with its namespace prefixes.
     */
    public static final class Expression {
        private Expression(final XPathExpression compiled) {
            this.compiled = compiled;
        }

        private final XPathExpression compiled;
    }

    /**
     * @param xpath     the expression
     * @param namespaces the prefixes the expression uses, or null
     */
    public static Expression expression(final String xpath, final NamespaceContext namespaces) {
        final javax.xml.xpath.XPath compiler = XPathFactory.newInstance().newXPath();
        if (namespaces != null) {
            compiler.setNamespaceContext(namespaces);
        }
        try {
            return new Expression(compiler.compile(xpath));
        } catch (final XPathExpressionException e) {
            throw new IllegalArgumentException(xpath, e);
        }
    }

    /**
     * Parses the document (the stream is not closed).
     */
    public static Document parse(final InputStream content) throws IOException {
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            return factory.newDocumentBuilder().parse(content);
        } catch (final ParserConfigurationException | SAXException e) {
            throw new IOException(e);
        }
    }

    /**
     * Parses the document and selects the first match of the expression.
     *
     * @param type Node, NodeList, String, Boolean or Double
     * @return the match, or null when a node is asked for and none matches
     */
    public static <T> T select(final InputStream content, final Expression expression, final Class<T> type)
            throws IOException {
        final Document document = parse(content);
        final QName kind = Node.class.isAssignableFrom(type) ? XPathConstants.NODE
                : NodeList.class.isAssignableFrom(type) ? XPathConstants.NODESET
                        : String.class == type ? XPathConstants.STRING
                                : Boolean.class == type ? XPathConstants.BOOLEAN : XPathConstants.NUMBER;
        try {
            return type.cast(expression.compiled.evaluate(document, kind));
        } catch (final XPathExpressionException e) {
            throw new IOException(e);
        }
    }
}
