/*
 * Wraps a base type and an element definition as one complex type. Content and variety are read
 * from the base type. Target namespace, attribute definitions and, by default, the name are read
 * from the element. The three constructors chain down to the four-argument one, which sets every
 * final field once.
 */
package oracle.jdeveloper.xml.dtd.grammar;

import java.util.Collection;

import oracle.bali.xml.grammar.Annotation;
import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.ContentGroup;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.grammar.Wildcard;

// Complex type taking its content from a base type and its attributes from an element
class AttributeComplexType implements ComplexType {
    /**
     * Uses the element's name as the type name, so element must be non-null here.
     */
    public AttributeComplexType(Type baseType, ElementDef element) {
        this(element.getName(), baseType, element);
    }

    public AttributeComplexType(String name, Type baseType,
                                ElementDef element) {
        this(name, baseType, null, element);
    }

    public AttributeComplexType(String name, Type baseType,
                                Wildcard attributeWildcard, ElementDef element) {
        _name = name;
        _baseType = baseType;
        _element = element;

        // An explicit wildcard wins. Otherwise a complex base type's wildcard is inherited, and a
        // simple base leaves the wildcard null.
        if (attributeWildcard == null) {
            if (_baseType instanceof ComplexType) {
                _attrWildcard = ((ComplexType)_baseType).getAttributeWildcard();
            } else {
                _attrWildcard = null;
            }
        } else {
            _attrWildcard = attributeWildcard;
        }
    }

    public Annotation getAnnotation() {
        return null;
    }

    public boolean isAbstract() {
        return false;
    }

    public ContentGroup getContentGroup() {
        // For varieties 3 to 6 with a complex base, the base's group is returned. A simple base
        // falls through to default and yields null, like every other variety.
        switch (getVariety()) {
        case 3:
        case 4:
        case 5:
        case 6:
            if (_baseType instanceof ComplexType) {
                return ((ComplexType)_baseType).getContentGroup();
            }
        default:
            return null;
        }
    }

    public Type getBaseType() {
        return _baseType;
    }

    public int getDerivationMethod() {
        return 0;
    }

    public String getName() {
        return _name;
    }

    public String getTargetNamespace() {
        return _element.getTargetNamespace();
    }

    public Collection getAttributeDefs() {
        return _element.getAttributeDefs();
    }

    public Wildcard getAttributeWildcard() {
        return _attrWildcard;
    }

    private final Wildcard _attrWildcard;
    private final String _name;
    private final Type _baseType;
    private final ElementDef _element;

    /**
     * Dereferences _baseType, so a null base type fails here and also in getContentGroup.
     */
    public int getVariety() {
        return _baseType.getVariety();
    }
}
