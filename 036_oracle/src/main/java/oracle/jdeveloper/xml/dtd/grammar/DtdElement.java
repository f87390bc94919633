/*
 * Models one element declaration of a DTD grammar: its normalized name and namespace, attributes
 * keyed by qualified name, start and end tag requirements, and a content type wrapped in
 * AttributeComplexType. The loader fills it through package-private setters. Child element lookups
 * are resolved lazily from the content type: either to the whole grammar, when the type matches a
 * wildcard for the grammar's namespace, or to a map collected from the content groups. Elements
 * included before the content type exists are held and handed to the content group once
 * setContentType runs. In case-insensitive grammars, names are lowercased both when stored and
 * when looked up.
 */
package oracle.jdeveloper.xml.dtd.grammar;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.ContentGroup;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.IdentityConstraint;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.SubstitutionGroup;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.grammar.Wildcard;

public final class DtdElement extends DtdGrammarComponent implements ElementDef {
    /**
     *  Creates a new element with the given name.
     */
    DtdElement(DtdGrammar grammar, String elementName) {
        _grammar = grammar;

        // Lowercasing here matches the lowercasing done in DtdGrammar lookups, so case-insensitive
        // grammars find the element whatever case is asked for.
        if (_grammar.isCaseSensitive()) {
            _name = elementName;
        } else {
            _name = elementName.toLowerCase();
        }

        _targetNamespace = _grammar.getTargetNamespace();

        // An "xs:" prefix is stripped and moves the element into the XML Schema namespace, so
        // "xs:element" becomes "element" in that namespace.
        if (_name.startsWith("xs:") && _name.length() > 3) {
            _name = _name.substring(3);
            _targetNamespace = "http://www.w3.org/2001/XMLSchema";
        }

        // Any other prefix is dropped and the grammar namespace is kept, so "html:p" becomes "p".
        if (_name.contains(":")) {
            _name = _name.substring(_name.indexOf(":") + 1);
        }
    }

    public String getTargetNamespace() {
        return _targetNamespace;
    }

    public String getName() {
        return _name;
    }

    /**
     * Built once from the normalized name and namespace, then reused.
     */
    public QualifiedName getQualifiedName() {
        if (_qualifiedName == null) {
            _qualifiedName = QualifiedName.getQualifiedName(getTargetNamespace(), _name);
        }

        return _qualifiedName;
    }

    public Type getType() {
        return _type;
    }

    public Collection getAttributeDefs() {
        if (_attributes == null)
            return Collections.EMPTY_LIST;

        return _attributes.values();
    }

    public AttributeDef getAttributeDefByName(String attributeName) {
        return getAttributeDefByName(null, attributeName);
    }

    public AttributeDef getAttributeDefByName(String nameSpace, String attributeName) {
        return getAttributeDefByName(QualifiedName.getQualifiedName(nameSpace, attributeName));
    }

    public AttributeDef getAttributeDefByName(QualifiedName qName) {
        if (_attributes == null) return null;
        // Attributes are stored under the same normalized key, so lookup and storage agree on
        // case.
        return _attributes.get(getLocalQualifiedName(qName, false));
    }

    public Collection getParentElementDefs() {
        return _grammar.getParentElementDefs(this);
    }

    public boolean isReference() {
        return false;
    }

    public ElementDef getReferencedElementDef() {
        return null;
    }

    /**
     * The first call resolves the content model. A wildcard content type returns every element of
     * the grammar; otherwise the collected map's values are returned.
     */
    public Collection getElementDefs() {
        if (_elements == null) _getContainingElements();

        if (_anyContent) return _grammar.getElementDefs();

        Map elementMap = _getContainingElements();
        if (elementMap == null) return Collections.EMPTY_LIST;

        return elementMap.values();
    }

    public ElementDef getElementDefByName(String elementName) {
        return getElementDefByName(getTargetNamespace(), elementName);
    }

    public ElementDef getElementDefByName(String nameSpace, String elementName) {
        return getElementDefByName(QualifiedName.getQualifiedName(nameSpace, elementName));
    }

    public ElementDef getElementDefByName(QualifiedName qName) {
        // Identifier and attribute parts are dropped so the key matches the plain namespace and
        // name pairs stored in the map.
        if (qName.getIdentifier() != null || qName.getAttributeName() != null) {
            qName = QualifiedName.getQualifiedName(qName.getNamespace(), qName.getName());
        }
        
        if (_elements == null) _getContainingElements();

        if (_anyContent) {
            String grammarNS = _grammar.getTargetNamespace();
            String elementNS = qName.getNamespace();

            // Namespaces match when both are null or the strings are equal; an element from any
            // other namespace is not found under wildcard content.
            boolean sameNS = grammarNS == null && elementNS == null;

            if (!sameNS && elementNS != null && grammarNS != null) {
                sameNS = elementNS.equals(grammarNS);
            }

            if (sameNS) {
                return _grammar.getElementDefByName(qName.getName());
            } else {
                return null;
            }
        }

        Map elementMap = _getContainingElements();
        if (elementMap == null) return null;
        return (ElementDef)elementMap.get(getLocalQualifiedName(qName, true));
    }

    public SubstitutionGroup getSubstitutionGroup() {
        return _substitutionGroup;
    }

    public void addToSubstitutionGroup(ElementDef elementDef) {
        _substitutionGroup.addElementDef(elementDef);
    }

    public void removeFromSubstitutionGroup(ElementDef elementDef) {
        _substitutionGroup.removeElementDef(elementDef);
    }

    public boolean isAbstract() {
        return _abstract;
    }

    /**
     * A declaration always reports 1 and 1; the bounds of an element inside a content model come
     * from the component placed in that model.
     */
    public int getMinOccurs() {
        return 1;
    }

    public int getMaxOccurs() {
        return 1;
    }

    public String getDefaultValue() {
        return null;
    }

    public String getFixedValue() {
        return null;
    }

    /**
     * Both tags default to required; DtdContentGroup expands an element only when both are set to
     * false.
     */
    public boolean isStartTagRequired() {
        return _startTagReq;
    }

    public boolean isEndTagRequired() {
        return _endTagReq;
    }

    void setStartTagRequired(boolean startTagReq) {
        _startTagReq = startTagReq;
    }

    void setEndTagRequired(boolean endTagReq) {
        _endTagReq = endTagReq;
    }

    void addAttribute(DtdAttribute attribute) {
        if (_attributes == null)
            _attributes = new HashMap<QualifiedName, AttributeDef>();

        // A later attribute with the same normalized name replaces the earlier one.
        _attributes.put(getLocalQualifiedName(attribute.getQualifiedName(), false), attribute);
    }

    void setContentType(ComplexType type, Wildcard attributeWildcard) {
        // Elements held by includeElements are pushed into the new content group and then cleared,
        // so they are applied only once; this uses the unwrapped type's group.
        if (_includedElements != null && type != null) {
            ContentGroup elementContent = type.getContentGroup();

            if (elementContent instanceof DtdContentGroup) {
                ((DtdContentGroup)elementContent).includeElements(_includedElements);
            }

            _includedElements = null;
        }

        // The given type is wrapped together with the attribute wildcard and this element, and
        // every later lookup reads through the wrapper.
        _type = new AttributeComplexType(getName(), type, attributeWildcard, this);
    }

    void includeElements(Collection<GrammarComponent> elements) {
        if (_type == null) {
            // include elements later
            _includedElements = new LinkedList<GrammarComponent>(elements);
        } else {
            ContentGroup elementContent = _type.getContentGroup();

            if (elementContent instanceof DtdContentGroup) {
                ((DtdContentGroup)elementContent).includeElements(elements);
            }
        }
    }

    void setAbstract(boolean isAbstract) {
        _abstract = isAbstract;
    }

    /**
     * Resolved once under the lock. It returns null when the content is a wildcard, and otherwise
     * a map that is empty unless the base type's variety is 3 or 4.
     */
    private synchronized Map _getContainingElements() {
        if (_elements != null || _anyContent)
            return _elements;

        if (_grammar.isWildcardType(_type)) {
            // use whole grammar as content model
            _anyContent = true;
        } else {
            // resolve elements contained in content model
            ComplexType contentType = (ComplexType)_type.getBaseType();
            _elements = new HashMap<QualifiedName, ElementDef>();

            if (contentType.getVariety() == 3 || contentType.getVariety() == 4) {
                ContentGroup group = contentType.getContentGroup();
                collectElements(group, _elements);
            }
        }

        return _elements;
    }

    public String toString() {
        return getName();
    }

    public boolean hasIdentityConstraints() {
        return false;
    }

    public Collection<IdentityConstraint> getIdentityConstraints() {
        return null;
    }

    private QualifiedName getLocalQualifiedName(QualifiedName qName, boolean element) {
        if (_grammar.isCaseSensitive()) {
            return qName;
        } else {
            // In case-insensitive grammars the key is rebuilt from namespace and lowercased name,
            // which also drops identifier or attribute parts.
            return getLocalQualifiedName(qName.getNamespace(), qName.getName(), element);
        }
    }

    private QualifiedName getLocalQualifiedName(String namespace, String name, boolean element) {
        if (_grammar.isCaseSensitive()) {
            return QualifiedName.getQualifiedName(namespace, name);
        } else {
            if (element) {
                return QualifiedName.getQualifiedName(namespace, name.toLowerCase());
            } else {
                return QualifiedName.getQualifiedName(namespace, name.toLowerCase());
            }
        }
    }

    private void collectElements(ContentGroup group, Map<QualifiedName, ElementDef> elements) {
        if (group == null) {
            return;
        }

        // For DtdContentGroup this reads the exploded list, so the content of optional-tag
        // elements and grammar-included elements are collected too. Later entries with the same
        // key overwrite earlier ones.
        Iterator componenets = group.getComponents().iterator();

        while (componenets.hasNext()) {
            GrammarComponent component = (GrammarComponent)componenets.next();

            if (component instanceof ElementDef) {
                ElementDef elDef = (ElementDef)component;
                elements.put(getLocalQualifiedName(elDef.getQualifiedName(), true), elDef);
            } else if (component instanceof ContentGroup) {
                collectElements((ContentGroup)component, elements);
            }
        }
    }

    @Override
    String getMetadataElementName() {
        return "elementMetadata";
    }

    private DtdGrammar _grammar;
    private String _targetNamespace;
    private String _name;
    private QualifiedName _qualifiedName;
    private boolean _startTagReq = true;
    private boolean _endTagReq = true;
    private SubstitutionGroup _substitutionGroup = new SubstitutionGroup();
    private Map<QualifiedName, AttributeDef> _attributes;
    /**
     * Stays null when the content is a wildcard, so _anyContent alone marks that case as resolved.
     */
    private Map<QualifiedName, ElementDef> _elements;
    private boolean _anyContent;
    /**
     * Pending includes kept until setContentType runs.
     */
    private List<GrammarComponent> _includedElements;
    private ComplexType _type;
    private boolean _abstract;
}
