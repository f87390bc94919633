package oracle.bali.xml.util.xpath;

import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;

/**
 * Evaluates XPath expressions against DOM nodes, with the namespace
 * prefixes the expressions use registered beforehand.
 *
 * @see AbstractXPathEvaluator
 */
public interface XPathEvaluator
{
  public void addNamespacePrefix(String prefix, String namespace);

  public void removeNamespacePrefix(String prefix);

  public Map<String, String> getPrefixNamespaceMap();

  public void setPrefixNamespaceMap(Map<String, String> prefixNamespaceMap);

  /**
   * @return the result, of the class the expected return type (one of
   *         <code>XPathConstants</code>) names
   */
  public Object evaluateXPath(String xpath, Node contextNode, QName expectedReturnType)
    throws XPathExpressionException;
}
