package oracle.bali.xml.grammar.schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import oracle.bali.xml.grammar.Annotation;
import oracle.bali.xml.grammar.AttributeGroup;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.Wildcard;
import oracle.xml.parser.schema.XSDAny;
import oracle.xml.parser.schema.XSDAttrGroup;
import oracle.xml.parser.schema.XSDAttribute;

/**
 * An <code>OracleAttributeGroup</code> implements a read-only
 * AttributeGroup model on top of an XSD attribute group.
 */
public class OracleAttributeGroup 
  implements AttributeGroup {

  /**
   * Returns the localized name of this attribute group.
   * <p>
   * The localized name is the local, non-qualified name of the attribute 
   * group.
   * 
   * @return  the localized name or <code>null</code> if this is an anonymous
   *          attribute group.
   */
  public String getName() {
    return _xsdAttrGroup.getName();
  }
  
  
  /**
   * Returns the namespace of this attribute group.
   * <p>
   * The namespace is the namespace of the grammar this definition is
   * declared in.
   * 
   * @return  the namespace or <code>null</code> if it is the empty
   *          namespace.
   */
  public String getTargetNamespace() {
    String namespace = _xsdAttrGroup.getTargetNS();
    if ((namespace != null) && (namespace.length() == 0)) {
      namespace = null;
    }
    return namespace;
  }
  
  
  /**
   * Returns the annotation associated with this attribute group.
   * 
   * @return  the annotation for the attribute group
   */
  public Annotation getAnnotation() {
    if (_annotation == null) {
      synchronized (this) {
        if (_annotation == null) {
          _annotation = new OracleAnnotation(_xsdAttrGroup);
        }
      }
    }
    return _annotation;
  }
  
  
  /**
   * Returns all of the components from this attribute group.
   * <p>
   * If there are no components, then an empty collection is returned.
   * <p>
   * The collection returned by this method is not guaranteed to be 
   * unmodifiable, meaning that clients altering this collection may also 
   * be altering the underlying collection in this AttributeGroup.
   * 
   * @return  the collection of components in this attribute group
   *          represented by {@link GrammarComponent GrammarComponent} objects.   
   */
  public Collection getComponents() {
    // Returns the cached list itself; when the group has no components this is the shared
    // immutable empty list, so modifying it would throw.
    return _getComponents();
  }
  
  
  /**
   * Returns the attribute wildcard of this attribute group.
   * 
   * @return  the attribute wildcard represented by a {@link Wildcard 
   *          Wildcard} object or <code>null</code>.   
   */
  public Wildcard getAttributeWildcard() {
    return _getAttributeWildcard();
  }
  

  OracleAttributeGroup(OracleSchemaFactory factory, 
              XSDAttrGroup xsdAttrGroup) {
    _factory = factory;
    _xsdAttrGroup = xsdAttrGroup;
  }

  private List<GrammarComponent> _getComponents() {
    if (_attributes == null) {
      synchronized (this) {
        if (_attributes == null) {
          // Stays the shared empty list unless the node vector has entries, so empty groups
          // allocate nothing.
          List<GrammarComponent> newAttributeList = _EMPTY_ATTRIBUTE_LIST;
   
          Vector xsdAttrs = _xsdAttrGroup.getNodeVector();
          if ((xsdAttrs != null) && (xsdAttrs.size() > 0)) {
            newAttributeList = new ArrayList<GrammarComponent>(xsdAttrs.size());
            for (int i = 0; i < xsdAttrs.size(); i++) {
              Object obj  = xsdAttrs.get(i);
              // Nulls and node kinds other than attributes and attribute groups are skipped, so
              // the list can be shorter than the vector.
              if (obj != null) {
                if (obj instanceof XSDAttribute) {
                  XSDAttribute attribute = (XSDAttribute)obj;
                  OracleAttributeDef attributeWrapper = 
                            _factory.getAttributeWrapper(attribute);
                  newAttributeList.add(attributeWrapper);
                }
                else if (obj instanceof XSDAttrGroup) {
                  XSDAttrGroup attrGroup = (XSDAttrGroup)obj;
                  OracleAttributeGroup attrGroupWrapper = 
                            _factory.getAttributeGroupWrapper(attrGroup);
                  newAttributeList.add(attrGroupWrapper);                
                }
              }
            }
          }

          // Published only once fully built, so other threads never see a half-filled list through
          // the volatile field.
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
          XSDAny xsdAny = _xsdAttrGroup.getWildcard();
          // With no wildcard the field stays null and the parser is asked again on every call.
          if (xsdAny != null) {
            _attributeWildcard = _factory.getWildcardWrapper(xsdAny);
          }
        }
      }
    }
    return _attributeWildcard;
  }

  
  private OracleSchemaFactory _factory = null;
  private XSDAttrGroup _xsdAttrGroup = null;
  private volatile List<GrammarComponent> _attributes = null;
  private volatile Annotation _annotation = null;
  private volatile Wildcard _attributeWildcard = null;
  
  private static final List<GrammarComponent> _EMPTY_ATTRIBUTE_LIST = 
    Collections.emptyList();

}
