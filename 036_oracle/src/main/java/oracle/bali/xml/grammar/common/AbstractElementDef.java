package oracle.bali.xml.grammar.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.ContentGroup;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.IdentityConstraint;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.SubstitutionGroup;
import oracle.bali.xml.grammar.SubstitutionGroupEvent;
import oracle.bali.xml.grammar.SubstitutionGroupListener;
import oracle.bali.xml.grammar.Type;

/**
 * Base for element definitions that builds name lookup maps for child elements and attributes
 * lazily from the complex type, and listens to the substitution groups of child elements so that
 * their members can also be looked up as children.
 */
public abstract class AbstractElementDef implements ElementDef,
                                                    SubstitutionGroupListener {
  public AbstractElementDef() {
  }

  public Collection getAttributeDefs() { 
    return _getAttributeMap().values();
  }
  
  public final AttributeDef getAttributeDefByName(String uri, String localName) {
    QualifiedName qname = QualifiedName.getQualifiedName(uri, localName);
    return getAttributeDefByName(qname);
  }

  public final AttributeDef getAttributeDefByName(String attributeName) {
    // The unqualified form always looks attributes up with a null namespace, unlike
    // getElementDefByName(String), which uses this element's target namespace.
    return getAttributeDefByName(null, attributeName);
  }

  public AttributeDef getAttributeDefByName(QualifiedName attrQName) {
    return _getAttributeMap().get(attrQName);
  }

  public Collection getElementDefs() {
    return _getElementMap().values();
  }

  public final ElementDef getElementDefByName(String uri, String localName) {
    QualifiedName qname = QualifiedName.getQualifiedName(uri, localName);
    return getElementDefByName(qname);
  }

  public final ElementDef getElementDefByName(String elementName) {
    // Child elements are resolved in this element's own target namespace, so a child in another
    // namespace needs the (uri, localName) or QualifiedName form.
    return getElementDefByName(getTargetNamespace(), elementName);
  }

  public ElementDef getElementDefByName(QualifiedName elementName) {
    return _getElementMap().get(elementName);
  }

  public Collection getParentElementDefs() {
    return null;
  }
   
  /** @see #getReferencedElementDef() */
  public boolean isReference() {
    return false;
  }
   
  /** @see #isReference() */
  public ElementDef getReferencedElementDef() {
    return null;
  }
  
  // methods to handle substitution groups
  public void addToSubstitutionGroup(ElementDef elementDef) {
    getSubstitutionGroup().addElementDef(elementDef);
  }
  
  public void removeFromSubstitutionGroup(ElementDef elementDef) {
    getSubstitutionGroup().removeElementDef(elementDef);
  }
  
  public QualifiedName getQualifiedName() { 
    return QualifiedName.getQualifiedName(getTargetNamespace(), getName());
  }
  
  public String toString() {
    return getName();
  }
  
  //===================== INTERFACE IdentityConstraintContainer ===============

  public boolean hasIdentityConstraints() {
    return false; // optimized implementation, other classes with
                  // identity constraints must override this
  }

  public Collection<IdentityConstraint> getIdentityConstraints() {
    return Collections.emptyList(); // override if necessary
  }

  //=================== INTERFACE SubstitutionGroupListener =========================
  
  public void elementAdded(SubstitutionGroupEvent e) {
    // No map has been built yet, or it was dropped by invalidate(); the next lookup rebuilds it
    // from the substitution groups as they are then, so there is nothing to patch.
    synchronized (this) {
      Map<QualifiedName, ElementDef> elementMap = _elementMap;
      if (elementMap == null) {
        return;
      }

      ElementDef elementDef = e.getElementDef();
    
      // add the new ElementDef to a copy of the element map, published only when complete
      Map<QualifiedName, ElementDef> newElementMap =
        new LinkedHashMap<QualifiedName, ElementDef>(elementMap);
      newElementMap.put(elementDef.getQualifiedName(), elementDef);
      _elementMap = newElementMap;
    }
  }
  
  public void elementRemoved(SubstitutionGroupEvent e) {
    if (_elementMap == null) {
      return;
    }

    ElementDef elementDef = e.getElementDef();

    // Don't remove the ElementDef if it is held in another
    // SubstitutionGroup.
    if (_containedInSubstGroups(elementDef)) {
      return;
    }

    _elementMap.remove(elementDef.getQualifiedName());    
  }

  //=================== PRIVATE METHODS ================================

  /**
   * Invalidates this ElementDef. This causes any information that may have
   * been cached for this ElementDef to be flushed.
   * 
   * @see #_elementMap
   */
  protected void invalidate() {
    // Drops both maps and detaches from every group listened to, so a rebuild starts from the
    // current type and does not add listeners a second time.
    synchronized (this) {
      _attributeMap = null;
      _elementMap = null;
      
      if (_substGroups != null) {
        Iterator iter = _substGroups.iterator();
        while (iter.hasNext()) {
          SubstitutionGroup substGroup = (SubstitutionGroup) iter.next();
          substGroup.removeSubstitutionGroupListener(this);    
        }     
      }
      
      _substGroups = null;
     }
  }
  
  
  /**
   * Returns the element name map by making sure the map is instantiated.
   */
  private Map<QualifiedName, ElementDef> _getElementMap() {
    Map<QualifiedName, ElementDef> returnMap = _elementMap;
    // Double-checked lazy build: the volatile field is read once without the lock, and the map is
    // built under the lock and published only when complete.
    if (returnMap == null) {
      synchronized (this) {
        if (_elementMap == null) {
          // A type that is not complex has no child elements, so a shared immutable empty map is
          // used and no map is allocated per element.
          Map<QualifiedName, ElementDef> newElementMap = _EMPTY_ELEMENT_MAP;

          Type elementType = getType();
          if (elementType != null && elementType instanceof ComplexType) {
            newElementMap = new LinkedHashMap<QualifiedName, ElementDef>();

            ComplexType complexType = (ComplexType)elementType;
            ContentGroup group = complexType.getContentGroup();
            if (group != null) {
              _addContentGroup(newElementMap, group);
            }
          }

          // Assigned only after filling so that readers outside the lock never see a half-built
          // map.
          _elementMap = newElementMap;
        }

        returnMap = _elementMap;
      }
    }

    return returnMap;
  }

  /**
   * Returns the attribute name map by making sure the map is instantiated.
   */
  private Map<QualifiedName, AttributeDef> _getAttributeMap() {
    Map<QualifiedName, AttributeDef> returnMap = _attributeMap;
    if (returnMap == null) {
      synchronized (this) {
        if (_attributeMap == null) {
          Map<QualifiedName, AttributeDef> newAttributeMap = _EMPTY_ATTRIBUTE_MAP;

          Type elementType = getType();
          if (elementType != null && elementType instanceof ComplexType) {
            newAttributeMap = new LinkedHashMap<QualifiedName, AttributeDef>(8);

            ComplexType complexType = (ComplexType)elementType;
            Collection attributeDefs = complexType.getAttributeDefs();
            if (attributeDefs != null) {
              Iterator iter = attributeDefs.iterator();
              while (iter.hasNext()) {
                AttributeDef attributeDef = (AttributeDef)iter.next();
                // Attributes with no name cannot be keyed and are left out of the map.
                if (attributeDef.getName() != null) {
                  newAttributeMap.put(attributeDef.getQualifiedName(), attributeDef);
                }
              }
            }
          }

          _attributeMap = newAttributeMap;
        }

        returnMap = _attributeMap;
      }
    }

    return returnMap;
  }
  
  /**
   * Adds the specified content group to the given map.
   */
  private void _addContentGroup(Map<QualifiedName, ElementDef> newElementMap, ContentGroup group) {
    // loop over all components of the content group map all
    // contained element definitions to their name;
    // recursively process content groups
    if (group != null) {
      Collection groupComponents = group.getComponents();
      if (groupComponents != null) {
        Iterator iter = groupComponents.iterator();
        while (iter.hasNext()) {
          GrammarComponent component = (GrammarComponent)iter.next();
    
          // Nested groups are flattened, so children at any depth of the content model share a
          // single map, and on a name clash the later put wins.
          if (component instanceof ContentGroup) {
            ContentGroup subGroup = (ContentGroup)component;
            _addContentGroup(newElementMap, subGroup);
          } else if (component instanceof ElementDef) {
            ElementDef childElement = (ElementDef)component;
            
            // add the element contained in content to the new map
            if (!childElement.isAbstract() && (childElement.getName() != null)) {   
              newElementMap.put(childElement.getQualifiedName(), childElement);

            }

            // populate the substitution group map
            SubstitutionGroup substGroup = childElement.getSubstitutionGroup();
    
            // Every element child adds its group and a listener, even for a group already added by
            // an earlier child. This is why elementRemoved checks all groups before removing
            // anything.
            if (_substGroups == null) {
             _substGroups = new ArrayList<SubstitutionGroup>();
            }
            
            _substGroups.add(substGroup);
            
            // The listener is registered before the group's members are read, so members added
            // afterwards reach the map through elementAdded.
            substGroup.addSubstitutionGroupListener(this);
            
            Collection substGroupCollection = substGroup.getElementDefs();
            
            if (substGroupCollection != null) {
              Iterator substIter = substGroupCollection.iterator();
              while (substIter.hasNext()) {
                ElementDef aSubst = (ElementDef)substIter.next();              
                newElementMap.put(aSubst.getQualifiedName(), aSubst);
              }
            }
          }
        }
      }
    }
  }
  
  // Check to see if the ElementDef passed in is in any more of the SubstitutionGroups we are a part of
  private boolean _containedInSubstGroups(ElementDef elementDef) {
    if (_substGroups == null) {
      return false;
    }
    
    Iterator iter = _substGroups.iterator();
    while (iter.hasNext()) {
      SubstitutionGroup substGroup = (SubstitutionGroup)iter.next();
      if (substGroup.containsElementDef(elementDef)) {
        return true;
      }
    }
    return false;
  }

  /**
   * A map of the named attribute declarations of this ElementDef's complex
   * type, keyed by their QualifiedName. If this value is null, it implies
   * that the map needs to be created.
   * 
   * Initially null and created on-demand; invalidate() reverts back to
   * on-demand creation.
   * 
   * @see #getAttributeDefs()
   * @see #invalidate()
   */
  private volatile Map<QualifiedName, AttributeDef> _attributeMap = null;

  /**
   * A map of the element declarations contained in this ElementDef's
   * content, including members of their substitution groups, keyed by
   * their QualifiedName. If this value is null, it implies that the map
   * needs to be created.
   * 
   * Initially null and created on-demand; invalidate() reverts back to
   * on-demand creation.
   * 
   * @see #getElementDefs()
   * @see #invalidate()
   */
  private volatile Map<QualifiedName, ElementDef> _elementMap = null;
  
  // Maintain a record of all the substitution groups we listen to
  
  private ArrayList<SubstitutionGroup> _substGroups = null;
  
  private static final Map<QualifiedName, AttributeDef> _EMPTY_ATTRIBUTE_MAP = Collections.emptyMap();
  
  private static final Map<QualifiedName, ElementDef> _EMPTY_ELEMENT_MAP = Collections.emptyMap();
}
