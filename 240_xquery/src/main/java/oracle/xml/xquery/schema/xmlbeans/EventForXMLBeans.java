package oracle.xml.xquery.schema.xmlbeans;

import javax.xml.namespace.QName;
import javax.xml.stream.Location;

import oracle.xml.xquery.context.NamespaceContext;
import oracle.xml.xquery.context.NamespaceContextStack;
import oracle.xml.xquery.tokens.NamespaceBinding;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.impl.common.ValidatorListener;
import org.apache.xmlbeans.impl.common.XmlWhitespace;

/**
 * An implementation of ValidatorListener.Event for validation of XML documents.
 */

final class EventForXMLBeans implements ValidatorListener.Event {
  /**
   * One instance is reused across validation events; the fields are overwritten for each event.
   */
  QName m_qName;

  String m_text;

  // XSI attributes
  String m_xsiNil;
  String m_xsiNoLoc;
  String m_xsiLoc;
  String m_xsiType;

  private NamespaceContextStack m_namespaceContextStack;

  // No location information is available.
  public XmlCursor getLocationAsCursor() {
    return null;
  }

  // No location information is available.
  public Location getLocation() {
    return null;
  }

  public QName getName() {
    return m_qName;
  }

  public String getNamespaceForPrefix(String prefix) {
    // Without a pushed context, every prefix resolves to null. The lookup uses the resolution mode
    // set most recently.
    if (m_namespaceContextStack == null)
      return null;
    NamespaceBinding binding =
      m_namespaceContextStack.getCurrent().getNamespace(prefix, prefixResolutionMode);
    return (binding == null) ? null : binding.getURI();
  }

  public String getText() {
    return m_text;
  }

  /**
   * Return text for this event, optionally applying whitespace rules. The rules
   * parameter must be one of the _xxxRule values defined in
   * org.apache.xmlbeans.impl.common.XmlWhitespace.
   */
  public String getText(int whitespaceRule) {
    return XmlWhitespace.collapse(m_text, whitespaceRule);
  }

  public String getXsiLoc() {
    return m_xsiLoc;
  }

  public String getXsiNil() {
    return m_xsiNil;
  }

  public String getXsiNoLoc() {
    return m_xsiNoLoc;
  }

  public String getXsiType() {
    return m_xsiType;
  }

  public boolean textIsWhitespace() {
    return XmlWhitespace.isAllSpace(m_text);
  }

  public void setPrefixResolutionMode(char prefixResolutionMode) {
    this.prefixResolutionMode = prefixResolutionMode;
  }


  // Non public data members and methods

  void clear() {
    // Resets only the name, the text, xsi:nil and xsi:type. The namespace stack and the resolution
    // mode survive across events.
    m_qName = null;
    m_text = null;
    m_xsiNil = null;
    m_xsiType = null;
  }

  NamespaceContext getNamespaceContext() {
    // Requires an earlier pushNamespaceContext, since the stack is only created there.
    return m_namespaceContextStack.getCurrent();
  }

  void pushNamespaceContext() {
    if (m_namespaceContextStack == null)
      m_namespaceContextStack = new NamespaceContextStack();
    m_namespaceContextStack.push();
  }

  void popNamespaceContext() {
    // Each pop must match an earlier push.
    m_namespaceContextStack.pop();
  }

  /**
   * '\0' is the same mode the shorter validate overloads pass.
   */
  private char 
    prefixResolutionMode = '\0'
  ;
}
