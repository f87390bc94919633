/*
 * Anonymous complex type for DTD content that wraps a content group, a namespace and a variety. It
 * takes its attribute definitions from an element attached later through setElement. Name, base
 * type and annotation are always null, and the type is never abstract.
 */
package oracle.jdeveloper.xml.dtd.grammar;

import java.util.Collection;
import java.util.Collections;

import oracle.bali.xml.grammar.Annotation;
import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.ContentGroup;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.grammar.Wildcard;

public class DtdComplexType implements ComplexType {
    public DtdComplexType(ContentGroup content, String namespace, int variety) {
        _content = content;
        _namespace = namespace;
        _variety = variety;
    }

    /**
     * Copies content, namespace, variety and element, but not the attribute wildcard. A null
     * namespace arrives as an empty string because it is read through getTargetNamespace.
     */
    DtdComplexType(DtdComplexType type) {
        this(type._content, type.getTargetNamespace(), type._variety);
        _element = type._element;
    }

    public final Annotation getAnnotation() {
        return null;
    }

    public final boolean isAbstract() {
        return false;
    }

    public final Type getBaseType() {
        return null;
    }

    public final int getDerivationMethod() {
        return 2;
    }

    public final String getName() {
        return null;
    }

    public Collection getAttributeDefs() {
        // Until setElement is called, the type reports no attributes.
        if (_element == null) {
            return Collections.EMPTY_LIST;
        } else {
            return _element.getAttributeDefs();
        }
    }

    public Wildcard getAttributeWildcard() {
        return _attributeWildcard;
    }

    public String getTargetNamespace() {
        // A null namespace is reported as the empty string.
        if (_namespace == null) {
            return "";
        } else {
            return _namespace;
        }
    }

    public int getVariety() {
        // The content group may later be extended to allow text, so the
        // variety is checked at runtime.

        if (_variety == 3) {
            // The change from 3 to 4 is one-way: once stored, later calls return 4 without
            // checking the group again.
            if (getContentGroup() instanceof DtdContentGroup &&
                ((DtdContentGroup)getContentGroup()).extendedToAllowText()) {
                _variety = 4;
            }
        }
        return _variety;
    }

    public ContentGroup getContentGroup() {
        return _content;
    }

    void setElement(DtdElement element) {
        _element = element;
    }

    void setAttributeWildcard(Wildcard wildcard) {
        _attributeWildcard = wildcard;
    }
    private Wildcard _attributeWildcard;
    private DtdElement _element;
    private ContentGroup _content;
    private String _namespace;
    private int _variety;
}
