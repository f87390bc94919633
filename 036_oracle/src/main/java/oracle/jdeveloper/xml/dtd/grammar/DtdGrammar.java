/*
 * Models the root of a DTD grammar: it stores the grammar's identity (name, namespace, root
 * element name, public ID, location, case sensitivity) and the maps of elements, attributes,
 * entities and notations the loader supplies through package-private setters. Elements are keyed
 * by DtdElement.getName, which is already lowercased in case-insensitive grammars, and lookups
 * lowercase the requested name to match. Types, content groups and attribute groups are not
 * modeled, so those accessors return empty collections or null. isWildcardType lets DtdElement
 * decide when its content spans the whole grammar.
 */
package oracle.jdeveloper.xml.dtd.grammar;

import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.ContentGroup;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarIdentifier;
import oracle.bali.xml.grammar.Type;

public class DtdGrammar extends DtdGrammarComponent implements Grammar {


    DtdGrammar(String name, String namespace, String root, String publicID, URL location, boolean caseSensitive) {
        this.name = name;
        this.targetNamespace = namespace;
        this.caseSensitive = caseSensitive;
        this.root = root;
        this.publicID = publicID;
        this.location = location;
    }
    
    public String getTargetNamespace() {
        return targetNamespace;
    }

    public String getName() {
        return name;
    }

    public Collection getElementDefs() {
        // Returns an empty list until the first addElement.
        if (elements == null) return Collections.EMPTY_LIST;
        return elements.values();
    }

    public ElementDef getElementDefByName(String elementName) {
        return getDtdElement(elementName);
    }

    public Collection getAttributeDefs() {
        return attributes.values();
    }

    public AttributeDef getAttributeDefByName(String attributeName) {
        // Attributes are looked up by the exact name given, without the lowercasing that element
        // lookups apply.
        return attributes.get(attributeName);
    }

    public Collection getTypes() {
        return Collections.EMPTY_LIST;
    }

    public Type getTypeByName(String typeName) {
        return null;
    }

    public Collection getContentGroups() {
        return Collections.EMPTY_LIST;
    }

    public ContentGroup getContentGroupByName(String groupName) {
        return null;
    }

    public Collection getAttributeGroups() {
        return Collections.EMPTY_LIST;
    }

    public GrammarIdentifier getGrammarIdentifier() {
        // Built once and cached. A null location gives a null location string, and the namespace
        // and public ID complete the identifier.
        if (_identifier == null) {
            String locationString = null;

            if (location != null) {
                locationString = location.toExternalForm();
            }

            _identifier = GrammarIdentifier.getGrammarIdentifier(targetNamespace, publicID, locationString);
        }

        return _identifier;
    }

    public int getGrammarVariety() {
        return 1;
    }

    public URL getLocation() {
        return location;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public String getRootElementName() {
        return root;
    }

    public String getPublicID() {
        return publicID;
    }

    public Map<String, Notation> getNotations() {
        return notations;
    }

    public Map<String, Entity> getEntityValues() {
        return entityValues;
    }

    public Map<String, Entity> getEntities() {
        return entities;
    }

    @Override
    String getMetadataElementName() {
        return "grammarMetadata";
    }

    void setAttributes(Map<String, DtdAttribute> attributes) {
        this.attributes = attributes;
    }

    void setNotations(Map notations) {
        this.notations = notations;
    }

    void setEntityValues(Map<String, Entity> entityValues) {
        this.entityValues = entityValues;
    }

    void setEntities(Map<String, Entity> entities) {
        this.entities = entities;
    }

    void addElement(ElementDef element) {
        if (elements == null) elements = new HashMap<String, ElementDef>();
        // Keyed by the element's normalized name; adding a second element with the same name
        // replaces the first.
        elements.put(element.getName(), element);
    }

    void postLoading() {
        if (elements == null) return;
    }

    /**
     * A null name returns null. Names are lowercased in case-insensitive grammars so they match
     * the keys DtdElement produced.
     */
    private ElementDef getDtdElement(String elementName) {
        if (elements == null || elementName == null)
            return null;
        if (!caseSensitive)
            elementName = elementName.toLowerCase();

        return elements.get(elementName);
    }

    Collection getParentElementDefs(DtdElement element) {
        return null;
    }

    /**
     * True when the type has a wildcard matching this grammar's namespace; DtdElement then treats
     * every grammar element as allowed content.
     */
    boolean isWildcardType(ComplexType type) {
        return GrammarUtils.getMatchingWildcard(type, this.getTargetNamespace()) != null;
    }

    private final String name;
    private final String root;
    private final String targetNamespace;
    private final String publicID;
    private final URL location;

    private boolean caseSensitive;
    /**
     * These maps start as the shared empty map and are replaced whole by their setters.
     */
    private Map notations = Collections.EMPTY_MAP;
    private Map<String, Entity> entityValues = Collections.EMPTY_MAP;
    private Map<String, Entity> entities = Collections.EMPTY_MAP;
    private Map<String, DtdAttribute> attributes = Collections.EMPTY_MAP;
    /**
     * Null until the first addElement; getElementDefs and getDtdElement both handle the null case.
     */
    private Map<String, ElementDef> elements;
    private GrammarIdentifier _identifier;
}
