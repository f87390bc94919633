package oracle.bali.xml.util.xpath;

import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;

/**
 * A base abstract class for evaluating XPath expressions.
 */
public abstract class AbstractXPathEvaluator implements XPathEvaluator
{
    /**
     * Return the namespace context object for use with a XPath evaluation
     * attempt.
     *
     * @return The namespace context object.
     */
    public XPathNamespaceContext getXPathNamespaceContext()
    {
        // The context is shared and mutable; prefixes added through it affect every later
        // evaluation by this evaluator.
        return _nsContext;
    }


    /**
     * Add a namespace/prefix pair to be used with the XPath evaluation
     * attempt.
     *
     * @param prefix The prefix to let resolve a namespace URI.
     * @param namespace The namespace URI that should be resolved to.
     */
    public void addNamespacePrefix(String prefix, String namespace)
    {
        // Adding an existing prefix replaces its namespace.
        getXPathNamespaceContext().addNamespacePrefix(prefix, namespace);
    }


    /**
     * Remove a namespace prefix from the namespace prefix/namespace pairs
     * that will be used with the XPath evaluation attempt.
     *
     * @param prefix The prefix to remove.
     */
    public void removeNamespacePrefix(String prefix)
    {
        getXPathNamespaceContext().removeNamespacePrefix(prefix);
    }


    /**
     * Return a copy of the prefix/namespace map to be used with the XPath
     * evaluation attempt.
     *
     * @return The prefix/namespace map.
     */
    public Map<String, String> getPrefixNamespaceMap()
    {
        // The returned map is a copy; changing it does not alter the prefixes used for evaluation.
        return getXPathNamespaceContext().getPrefixNamespaceMap();
    }

    /**
     * Setup a new prefix/namespace map for use with the XPath
     * evaluation attempt.
     *
     * @param prefixNamespaceMap The new prefix/namespace map.
     */
    public void setPrefixNamespaceMap(Map<String, String> prefixNamespaceMap)
    {
        // Replaces the whole context object, so a context obtained earlier from the getter no
        // longer affects this evaluator; a null map yields an empty context.
        _nsContext = new XPathNamespaceContext(prefixNamespaceMap);
    }

    /**
     * Evaluate an XPath statement.
     *
     * <p>Note that all namespace prefix/namespace pairs that will be needed
     * to resolve the given xpath statement must have been added prior to the
     * evaluation with the addNamespacePrefix or setPrefixNamespaceMap
     * methods.</p>
     *
     * @param xpath The xpath statement.
     * @param contextNode The context node used to evaluate the XPath.
     * @param expectedReturnType The expected return type: or XPathConstants.
     * <i>value</i> .
     * @return The result of the XPath evaluation; note that the class of the
     * result depends on the expected
     * return type supplied: XPathConstants.BOOLEAN => Boolean;
     * XPathConstants.NUMBER => Double; XPathConstants.STRING => String;
     * XPathConstants.NODE => org.w3c.dom.Node; XPathConstants.NODESET =>
     * org.w3c.dom.NodeList.
     */
    public abstract Object evaluateXPath(String xpath,
                                         Node contextNode,
                                         QName expectedReturnType)
        throws XPathExpressionException;


    /**
     * Returns the XPath factory used for compiling XPath expressions.
     *
     * @return The XPath factory
     */
    public abstract XPathFactory getXPathFactory();


    /**
     * Each evaluator starts with its own empty prefix map.
     */
    private XPathNamespaceContext _nsContext = new XPathNamespaceContext();
}
// end of AbstractXPathEvaluator.java
