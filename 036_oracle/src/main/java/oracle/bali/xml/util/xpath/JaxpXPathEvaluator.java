package oracle.bali.xml.util.xpath;

import java.beans.Beans;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;

/**
 * An extension of the AbstractXPathEvaluator which uses the JAXP
 * XPath implementation to perform the evaluation.
 */
public class JaxpXPathEvaluator extends AbstractXPathEvaluator
{

    /** Default constructor */
    public JaxpXPathEvaluator()
    {
    }


    /**
     * Returns the XPath factory used for compiling XPath expressions.
     *
     * @return The XPath factory
     */
    public XPathFactory getXPathFactory()
    {
        // A new factory is created on each call and may be null when creation failed.
        return getJaxpXPathFactory();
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
    public Object evaluateXPath(String xpath,
                                Node contextNode,
                                QName expectedReturnType)
        throws XPathExpressionException
    {
        // The context is set again before every evaluation so prefix changes made since the last
        // call, or a replaced context, are picked up.
        _getXPath().setNamespaceContext(getXPathNamespaceContext());
        return _getXPath().evaluate(xpath, contextNode, expectedReturnType);
    }


    private XPath _getXPath()
    {
        // Created lazily and cached; this is not synchronized, so concurrent first use may create
        // more than one instance.
        if (_jaxpXPath == null)
        {
            // If the factory could not be created, this throws a NullPointerException.
            _jaxpXPath = getXPathFactory().newXPath();
        }

        return _jaxpXPath;
    }


    /**
     * This JAXP factory is used to instantiate the XPath expressions used
     * for the JAXP retrieval implementation.
     *
     * @return The JAXP XPath factory, or null if it couldn't be created
     */
    public static XPathFactory getJaxpXPathFactory()
    {
        XPathFactory jaxpFactory = null;
        try
        {
            // Any failure, including linkage errors, is caught below and turns into a null result
            // rather than an exception.
            jaxpFactory = XPathFactory.newInstance();
            
            // Only at design time; an existing value of the property is never overwritten.
            if (Beans.isDesignTime() && jaxpFactory != null)
            {
                // At design time, set the DTM Manager class name to a
                // known one if none has been set.
                final String dtmProp = System.getProperty(_DTM_MANAGER_SYS_PROP);
                if (dtmProp == null)
                {
                    // The property is process wide, so it affects every XPath use in the virtual
                    // machine.
                    System.setProperty(_DTM_MANAGER_SYS_PROP,
                                       _DTM_MANAGER_SYS_PROP_VALUE);
                }
            }
        }
        catch (Throwable t)
        {
            // The factory couldn't be created; XPath expressions cannot
            // be evaluated with this implementation.
            t.printStackTrace();
        }

        return jaxpFactory;
    }


    private static final String _DTM_MANAGER_SYS_PROP =
        "com.sun.org.apache.xml.internal.dtm.DTMManager";
    private static final String _DTM_MANAGER_SYS_PROP_VALUE =
        "com.sun.org.apache.xml.internal.dtm.ref.DTMManagerDefault";


    private XPath _jaxpXPath;    
}
// end of JaxpXPathEvaluator.java
