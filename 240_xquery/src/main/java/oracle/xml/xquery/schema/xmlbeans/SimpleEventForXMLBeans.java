/*
 * Provides the one validator event used to check a bare string against a simple type. It carries
 * only text and a namespace context for prefix lookup, and reports no name, location or xsi
 * attributes. The validator sets the context and mode, fills m_text, passes the event in, and
 * clears it afterwards, so both hold only for one validation.
 */
package oracle.xml.xquery.schema.xmlbeans;

import javax.xml.namespace.QName;
import javax.xml.stream.Location;

import oracle.xml.xquery.context.NamespaceContext;
import oracle.xml.xquery.tokens.NamespaceToken;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.impl.common.ValidatorListener;
import org.apache.xmlbeans.impl.common.XmlWhitespace;

final class SimpleEventForXMLBeans implements ValidatorListener.Event {
  String m_text;

  private NamespaceContext  m_namespaceContext;

  public XmlCursor getLocationAsCursor() {
    return null;
  }

  public Location getLocation() {
    return null;
  }
  
  public QName getName() {
    return null;
  }

  public String getNamespaceForPrefix(String prefix) {
    if (m_namespaceContext != null) {
      // Looks the prefix up with the current resolution mode. If there is no context or no
      // binding, it returns null.
      NamespaceToken namespace = m_namespaceContext.getNamespace(prefix, m_prefixResolutionMode);
      if (namespace != null) {
        return namespace.getURI();
      }
    }
    return null;
  }

  public String getText() {
    return m_text;
  }

  public String getText(int whitespaceRule) {
    return XmlWhitespace.collapse(m_text, whitespaceRule);
  }

  public String getXsiLoc() {
    return null;
  }

  public String getXsiNil() {
    return null;
  }

  public String getXsiNoLoc() {
    return null;
  }

  public String getXsiType() {
    return null;
  }

  public boolean textIsWhitespace() {
    return XmlWhitespace.isAllSpace(m_text);
  }

  public void setPrefixResolutionMode(char prefixResolutionMode) {
    this.m_prefixResolutionMode = prefixResolutionMode;
   }

  // Non public data members and methods

  void clear() {
    // Clears the text and context but not the resolution mode, which the validator sets again
    // before each use.
    m_text = null;
    m_namespaceContext = null;
  }

  void setNamespaceContext(NamespaceContext namespaceContext) {
    this.m_namespaceContext = namespaceContext;
  }

  private char m_prefixResolutionMode = '\0';
}
