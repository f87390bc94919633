package oracle.bali.xml.grammar.common;

import java.util.Collection;

import oracle.bali.xml.grammar.Annotation;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.IdentityConstraint;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.SubstitutionGroup;
import oracle.bali.xml.grammar.Type;

/**
 * A wrapper class used to reference an ElementDef instance.
 */
public class ElementDefReference implements ElementDef {
  /**
   * Constructs a ElementDefReference for the specified ElementDef, assuming minOccurs and
   * maxOccurs values to be 1.
   *
   * @param elementDef The ElementDef to create a reference to
   */
  public ElementDefReference(ElementDef elementDef) {
    // One occurrence at minimum and at maximum, the same as the field defaults.
    this(elementDef, 1, 1);
  }
  
  /**
   * Constructs a ElementDefReference for the specified ElementDef with the specified
   * minOccurs and maxOccurs values.
   *
   * @param elementDef The ElementDef to create a reference to
   * @param minOccurs the minimum number of times the ElementDef can be used
   * @param maxOccurs the maximum number of times the ElementDef can be used
   *
   * @throws IllegalArgumentException if the elementDef parameter is null or is a reference
   */
  public ElementDefReference(ElementDef elementDef, int minOccurs, int maxOccurs) {
    // Only a non-reference definition can be wrapped, so a reference never points to another
    // reference and getReferencedElementDef() reaches the real definition in one step.
    if (elementDef == null) {
      throw new IllegalArgumentException("Cannot create a reference to a null ElementDef");
    } else if (elementDef.isReference()) {
      throw new IllegalArgumentException("Cannot create a reference to a non-global ElementDef");
    }

    _reference = elementDef;
    _minOccurs = minOccurs;
    _maxOccurs = maxOccurs;
  }

  public boolean isReference() {
    return true;
  }
  
  public ElementDef getReferencedElementDef() {
    return _reference;
  }

  public int getMinOccurs() {
    return _minOccurs;
  }
  
  /**
   * The setters do not check that minOccurs stays at or below maxOccurs, and nothing else here
   * checks that either.
   */
  public void setMinOccurs(int minOccurs) {
    _minOccurs = minOccurs;
  }

  public int getMaxOccurs() {
    return _maxOccurs;
  }
  
  public void setMaxOccurs(int maxOccurs) {
    _maxOccurs = maxOccurs;
  }

  /**
   * Every ElementDef query is passed to the referenced definition, so only minOccurs and maxOccurs
   * belong to this reference.
   */
  public QualifiedName getQualifiedName() {
    return _reference.getQualifiedName();
  }
  
  public String getName() {
    return _reference.getName();
  }

  public String getTargetNamespace() {
    return _reference.getTargetNamespace();
  }

  public String getDefaultValue() {
    return _reference.getDefaultValue();
  }
  
  public String getFixedValue() {
    return _reference.getFixedValue();
  }
  
  public Annotation getAnnotation() {
    return _reference.getAnnotation();
  }

  public Collection getAttributeDefs() {
    return _reference.getAttributeDefs();
  }

  public AttributeDef getAttributeDefByName(String attributeName) {
    return _reference.getAttributeDefByName(attributeName);
  }

  public AttributeDef getAttributeDefByName(String uri, String attributeName) {
    return _reference.getAttributeDefByName(uri, attributeName);
  }

  public AttributeDef getAttributeDefByName(QualifiedName qName) {
    return _reference.getAttributeDefByName(qName);
  }

  public Collection getElementDefs() {
    return _reference.getElementDefs();
  }

  public ElementDef getElementDefByName(String elementName) {
    return _reference.getElementDefByName(elementName);
  }

  public ElementDef getElementDefByName(String uri, String elementName) {
    return _reference.getElementDefByName(uri, elementName);
  }

  public ElementDef getElementDefByName(QualifiedName qName) {
    return _reference.getElementDefByName(qName);
  }

  public Type getType() {
    return _reference.getType();
  }

  public SubstitutionGroup getSubstitutionGroup() {
    return _reference.getSubstitutionGroup();
  }
  
  /**
   * Group membership changes go to the referenced definition, so they are shared by every
   * reference to it.
   */
  public void addToSubstitutionGroup(ElementDef elementDef) {
    _reference.addToSubstitutionGroup(elementDef);
  }
  
  public void removeFromSubstitutionGroup(ElementDef elementDef) {
    _reference.removeFromSubstitutionGroup(elementDef);
  }

  public Collection getParentElementDefs() {
    return _reference.getParentElementDefs();
  }

  public boolean isAbstract() {
    return _reference.isAbstract();
  }

  public boolean hasIdentityConstraints() {
    return _reference.hasIdentityConstraints();
  }
    
  public Collection<IdentityConstraint> getIdentityConstraints() {
    return _reference.getIdentityConstraints();
  }
  
  /**
   * The ElementDef this reference represents.
   */
  private ElementDef _reference = null;
  private int _minOccurs = 1;
  private int _maxOccurs = 1;
}
