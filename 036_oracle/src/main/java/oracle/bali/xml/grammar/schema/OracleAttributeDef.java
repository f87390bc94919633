package oracle.bali.xml.grammar.schema;

import oracle.bali.xml.grammar.Annotation;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.SimpleType;
import oracle.xml.parser.schema.XSDAttribute;
import oracle.xml.parser.schema.XSDNode;
import oracle.xml.parser.schema.XSDSimpleType;

public class OracleAttributeDef 
  implements AttributeDef {

  /**
   * Returns the target namespace of the attribute.
   * <p>
   * <code>null</code> can be returned as the namespace and that indicates
   * that this namespace is the empty namespace.
   * 
   * @return The target namespace of the attribute or <code>null</code> if
   *         it has the empty namespace.
   */
  public String getTargetNamespace() {
    String namespace = _xsdAttribute.getTargetNS();
    // An empty target namespace is normalized to null, so callers only need to check for null.
    if ((namespace != null) && (namespace.length() == 0)) {
      namespace = null;
    }
    return namespace;
  }


  /**
   * Returns the local name of this attribute within its namespace.
   * 
   * @return The local name of this attribute
   */
  public String getName() {
    return _xsdAttribute.getName();
  }


  /**
   * Returns the qualified name of this attribute.
   *
   * @return The QualifiedName for this attribute.
   *
   * @see QualifiedName#getQualifiedName
   */
  public QualifiedName getQualifiedName() {
    // The raw target namespace is passed through here without turning an empty string into null,
    // unlike getTargetNamespace.
    return QualifiedName.getQualifiedName(_xsdAttribute.getTargetNS(), 
                                          _xsdAttribute.getName());
  }


  /**
   * Gets the type of the attribute which defines the character constraints
   * limiting its value.
   * 
   * @return The simple type definition for the attribute or
   *         <code>null</code> if the attribute has no simple type.
   */
  public SimpleType getType() {
    // Lazy double-checked initialization made correct by the volatile field; a missing or
    // non-simple type stays null and is looked up again on each call.
    if (_type == null) {
      synchronized (this) {
        if (_type == null) {
          XSDNode node = _xsdAttribute.getType();
          if ((node != null) && (node instanceof XSDSimpleType)) {
            XSDSimpleType itemType = (XSDSimpleType)node;        
            _type = _factory.getSimpleTypeWrapper(itemType);
          }
        }
      }
    }
    return _type;
  }

  /**
   * Returns the default value of this attribute or <code>null</code> if
   * no default is specified.
   * 
   * @return The default value of this attribute or <code>null</code>
   */
  public String getDefaultValue() {
    return _xsdAttribute.getDefaultVal();
  }


  /**
   * Returns the fixed value of this attribute or <code>null</code> if
   * no fixed value is specified.
   * 
   * @return The fixed value of this attribute or <code>null</code>
   */
  public String getFixedValue() {
    return _xsdAttribute.getFixedVal();
  }


  /**
   * Indicates if this attribute is required or optional.
   * 
   * @return True if the attribute is required, false if the attribute is optional.
   */
  public boolean isRequired() {
    return _xsdAttribute.isRequired();
  }


  /**
   * Indicates if this attribute refers to another
   * {@link AttributeDef AttributeDef}.
   * 
   * @return True if the attribute references another attribute
   */
  public boolean isReference() {
    AttributeDef reference = getReferencedAttributeDef();
    return (reference != null);
  }


  /**
   * Returns the {@link AttributeDef AttributeDef}
   * object which this attribute references.
   * 
   * @return the referenced AttributeDef or <code>null</code> if it
   *         is not a reference.
   */
  public AttributeDef getReferencedAttributeDef() {
    if (_referencedAttributeDef == null) {
      synchronized (this) {
        if (_referencedAttributeDef == null) {
          int refState = _xsdAttribute.getRefState();
          // Only reference states 0 and 1 are resolved; any other state is never treated as a
          // reference.
          if ((refState == 0) || (refState == 1)) {
            String refNamespace = _xsdAttribute.getRefNamespace();
            String refLocalName = _xsdAttribute.getRefLocalname();
            if (refLocalName != null) {
              AttributeDef referencedAttributeDef = 
                      _factory.resolveAttributeReference(refNamespace, 
                                                       refLocalName);
              // Resolving to itself would make isReference true and could loop for callers that
              // follow references, so it is stored as null.
              if (referencedAttributeDef == this) {
                // an attribute that resolves to itself is not treated
                // as a reference
                _referencedAttributeDef = null;
              }
              else {
                _referencedAttributeDef = referencedAttributeDef;
              }
            }
          }
        }
      }
    }
    
    return _referencedAttributeDef;
  }


  /**
   * Returns the annotation for this attribute.
   * 
   * @return The annotation for this attribute
   */
  public Annotation getAnnotation() {
    if (_annotation == null) {
      synchronized (this) {
        if (_annotation == null) {
          // Built at most once per instance because of the double check on the volatile field.
          _annotation = new OracleAnnotation(_xsdAttribute);
        }
      }
    }
    return _annotation;
  }

  public String toString() {
    return getName();
  }

  /**
   * Package-private: instances are meant to come from the factory, which may also hand out shared
   * wrappers.
   */
  OracleAttributeDef(OracleSchemaFactory factory, 
                     XSDAttribute xsdAttribute) {
    _factory = factory;
    _xsdAttribute = xsdAttribute;
  }

  private OracleSchemaFactory _factory = null;
  private XSDAttribute _xsdAttribute = null;
  private volatile OracleSimpleType _type = null;
  private volatile Annotation _annotation = null;
  private volatile AttributeDef _referencedAttributeDef = null;
}
