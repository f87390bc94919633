package oracle.bali.xml.grammar.schema;

import java.util.Collection;

import oracle.bali.xml.grammar.Annotation;
import oracle.xml.parser.schema.XSDAnnotation;
import oracle.xml.parser.schema.XSDNode;

import org.w3c.dom.Node;

/**
 * Read-only view over the parser's annotation of one schema node; every getter returns null when
 * the node has none.
 */
public class OracleAnnotation 
  implements Annotation {

  /**
   * Returns the application information items as a <code>Collection</code> of
   * <code>Node</code> objects specified in the
   * <code>&lt;appinfo&gt;</code> portion of the annotation.
   *
   * @return a <code>Collection</code> of application information items from
   *         the <code>&lt;appinfo&gt;</code> element in the type information or
   *         <code>null</code> if there is no annotation.
   */
  public Collection<Node> getApplicationInformation() {
    // Null means the node has no annotation, which is different from an annotation with no appinfo
    // items.
    if (_xsdAnnotation == null) {
      return null;
    }
    
    return _xsdAnnotation.getApplicationInformation();
  }


  /**
   * Returns the application information item source associated with the
   * <code>&lt;appinfo&gt;</code> element in the type information specified as:
   *
   * <PRE>
   *    &lt;appinfo source = xs:anyURI&gt;
   * </PRE>
   *
   * @return always <code>null</code>; the source is not available.
   */
  public String getApplicationInformationSource() {
    return null;
  }


  /**
   * Returns the user information items as a <code>Collection</code> of
   * objects specified in the user information portion of the annotation.
   *
   * @return a <code>Collection</code> of user information items or
   *         <code>null</code> if there is no annotation.
   */
  public Collection getUserInformation() {
    if (_xsdAnnotation == null) {
      return null;
    }
    
    return _xsdAnnotation.getUserInformation();
  }


  /**
   * Returns the user information item source associated with the
   * user information element in the type information.
   *
   * @return always <code>null</code>; the source is not available.
   */
  public String getUserInformationSource() {
    return null;
  }


  /**
   * Returns the attributes of the annotation.
   *
   * @return the collection of attributes or <code>null</code> if there
   *         is no annotation.
   */
  public Collection getAttributes() {
    if (_xsdAnnotation == null) {
      return null;
    }
    
    return _xsdAnnotation.getAttributes();
  }


  /**
   * The annotation is read once here; changes to the node later are not seen.
   */
  OracleAnnotation(XSDNode xsdNode) {
    _xsdAnnotation = xsdNode.getAnnotation();
  }
  
  private XSDAnnotation _xsdAnnotation = null;
}
