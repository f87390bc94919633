package oracle.bali.xml.grammar.schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.bali.xml.grammar.Annotation;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.ContentGroup;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.grammar.Wildcard;
import oracle.xml.parser.schema.XSDAny;
import oracle.xml.parser.schema.XSDAttribute;
import oracle.xml.parser.schema.XSDComplexType;
import oracle.xml.parser.schema.XSDGroup;
import oracle.xml.parser.schema.XSDNode;
import oracle.xml.parser.schema.XSDSimpleType;

/**
 * Represents a complex type defined in Grammar.
 */
public class OracleComplexType 
  implements ComplexType {

  /**
   * Returns the localized name of this type.
   * <p>
   * The localized name is the local, non-qualified name of the component.
   * 
   * @return  the localized name or <code>null</code> if this is an anonymous
   *          type.
   */
  public String getName() {
    return _xsdComplexType.getName();
  }
  
  
  /**
   * Returns the target namespace of this type.
   * <p>
   * The target namespace is used to help qualify the fully qualified name of
   * the type.
   *
   * @return  the namespace or <code>null</code> if it is the empty
   *          namespace.
   */
  public String getTargetNamespace() {
    String namespace = _xsdComplexType.getTargetNS();
    if ((namespace != null) && (namespace.length() == 0)) {
      namespace = null;
    }
    return namespace;
  }


  /**
   * Returns the content group of this complex type.
   * <p>
   * The content group is the model group used to define the content of this 
   * complex type.
   * <p>
   * The return may be <code>null</code> if there is no content defined, such 
   * as a simple type with only attributes.
   * 
   * @return  the content group or <code>null</code> if there is none.
   * 
   * @see ContentGroup
   */
  public ContentGroup getContentGroup() {
    return _getContentGroup();
  }


  /**
   * Returns <code>true</code> if this complex type is declared abstract.
   * 
   * @return <code>true</code> if this complex type is declared abstract.
   */
  public boolean isAbstract() {
    return _xsdComplexType.isAbstract();
  }


  /**
   * Returns the AttributeDefs for this complex type in as a collection of
   * {@link AttributeDef AttributeDef} objects.
   * 
   * @return the collection of attributes for this complex type as objects 
   *         of type {@link AttributeDef AttributeDef}.
   */
  public Collection getAttributeDefs() {
    return _getAttributeDefs();
  }


  /**
   * Returns the attribute wildcard of this complex type or <code>null</code>
   * if not present.
   * 
   * @return the attribute wildcard or <code>null</code>.
   */
  public Wildcard getAttributeWildcard() {
    return _getAttributeWildcard();
  }


  /**
   * Returns the base type of this complex type or <code>null</code> if
   * there is none.
   * 
   * @return the base type of this complex type or <code>null</code>.
   */
  public Type getBaseType() {
    return _getBaseType();
  }


  /**
   * Returns the derivation method of this complex type.
   * <p>
   * Types can be derived using a restriction, or an extension.
   * 
   * @return 0 for an extension, 1 for a restriction, 2 otherwise
   */
  public int getDerivationMethod() {
    // Maps the derivation name to 0 for extension and 1 for restriction; a null or any other
    // string gives 2.
    String xsdMethod = _xsdComplexType.getDerivedMethod();
    if ("extension".equals(xsdMethod)) {
      return 0;
    }
    else if ("restriction".equals(xsdMethod)) {
      return 1;
    }
    return 2;
  }

  /**
   * Returns the variety of the complex type, mapped from the content kind
   * of the underlying XSD complex type.
   * 
   * @return the variety of the complex type, or 10 if the content kind
   *         is not recognized.
   */
  public int getVariety() {
    // Maps the content kinds 12, 13, 11 and 10 to 3, 4, 5 and 6; anything else falls through to
    // 10.
    int complexVariety = _xsdComplexType.getContent();
    if (12 == complexVariety) {
      return 3;
    }
    else if (13 == complexVariety) {
      return 4;
    }
    else if (11 == complexVariety) {
      return 5;
    }      
    else if (10 == complexVariety) {
      return 6;
    }      
    return 10;
  }


  /**
   * Returns the annotation for this type.
   * 
   * @return The annotation for this type
   */
  public Annotation getAnnotation() {
    if (_annotation == null) {
      synchronized (this) {
        if (_annotation == null) {
          _annotation = new OracleAnnotation(_xsdComplexType);
        }
      }
    }
    return _annotation;
  }

  OracleComplexType(OracleSchemaFactory factory, 
                      XSDComplexType xsdComplexType) {
    _factory = factory;
    _xsdComplexType = xsdComplexType;
  }

  private ContentGroup _getContentGroup() {
    if (_contentGroup == null) {
      synchronized (this) {
        if (_contentGroup == null) {
          XSDGroup xsdGroup = _xsdComplexType.getGroup();
          // No group means a null result that is not cached, so each call asks the parser again.
          if (xsdGroup != null) {
            _contentGroup = _factory.getContentGroupWrapper(xsdGroup);
          }
        }
      }
    }
    return _contentGroup;    
  }
  
  
  private Type _getBaseType() {
    if (_baseType == null) {
      synchronized (this) {
        if (_baseType == null) {
          // Base types that are neither simple nor complex leave the result null.
          XSDNode xsdType = _xsdComplexType.getBaseType();
          if (xsdType != null) {
            if (xsdType instanceof XSDSimpleType) {
              XSDSimpleType simpleType = (XSDSimpleType)xsdType;
              _baseType = _factory.getSimpleTypeWrapper(simpleType);
            }
            else if (xsdType instanceof XSDComplexType) {
              XSDComplexType complexType = (XSDComplexType)xsdType;
              _baseType = _factory.getComplexTypeWrapper(complexType);
            }
          }
        }
      }
    }
    return _baseType;    
  }


  private List<AttributeDef> _getAttributeDefs() {
    if (_attributes == null) {
      synchronized (this) {
        if (_attributes == null) {    
          // Shared immutable empty list when there are no declarations; callers must not modify
          // the result.
          List<AttributeDef> newAttributeList = 
              _EMPTY_ATTRIBUTE_LIST;    
          XSDAttribute[] attrs = _xsdComplexType.getAttributeDeclarations();
          if ((attrs != null) && (attrs.length > 0)) {
            newAttributeList = new ArrayList<AttributeDef>(attrs.length);
            for (int i = 0; i < attrs.length; i++) {
              XSDAttribute anAttribute = attrs[i];
              // Null entries in the declaration array are dropped.
              if (anAttribute != null) {
                OracleAttributeDef attributeWrapper = _factory.getAttributeWrapper(anAttribute);
                newAttributeList.add(attributeWrapper);
              }
            }
          }
          // Assigned only after the list is complete, which is what makes the volatile double
          // check safe.
          _attributes = newAttributeList;
        }
      }
    }
    return _attributes;
  }


  private Wildcard _getAttributeWildcard() {
    if (_attributeWildcard == null) {
      synchronized (this) {
        if (_attributeWildcard == null) {
          XSDAny xsdAny = _xsdComplexType.getAttributeWildcard();
          if (xsdAny != null) {
            _attributeWildcard = _factory.getWildcardWrapper(xsdAny);
          }
        }
      }
    }
    return _attributeWildcard;
  }

  private OracleSchemaFactory _factory = null;
  private XSDComplexType _xsdComplexType = null;
  private volatile Type _baseType = null;
  private volatile List<AttributeDef> _attributes = null;
  private volatile ContentGroup _contentGroup = null;
  private volatile Annotation _annotation = null;
  private volatile Wildcard _attributeWildcard = null;
  
  private static final List<AttributeDef> _EMPTY_ATTRIBUTE_LIST = 
    Collections.emptyList();
}
