/*
 * Fixed complex type named text, with no attributes, wildcard or base type, whose content group
 * holds a single built-in simple type from GrammarFactory. The group and its component list are
 * created lazily on the first getContentGroup or getComponents call and then cached. Each instance
 * hands out the same objects afterwards.
 */
package oracle.jdeveloper.xml.dtd.grammar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import oracle.bali.xml.grammar.Annotation;
import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.ContentGroup;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.grammar.Wildcard;

// <text>
class ComplexTypeText implements ComplexType {

    /**
     * The namespace is kept as given; the content group reads it back through getTargetNamespace.
     */
    ComplexTypeText(String namespace) {
        _namespace = namespace;
    }

    public boolean isAbstract() {
        return false;
    }

    public Collection getAttributeDefs() {
        return Collections.EMPTY_LIST;
    }

    public Wildcard getAttributeWildcard() {
        return null;
    }

    public Type getBaseType() {
        return null;
    }

    public int getDerivationMethod() {
        return 2;
    }

    public int getVariety() {
        return 5;
    }

    public String getName() {
        return "text";
    }

    public Annotation getAnnotation() {
        return null;
    }

    public String getTargetNamespace() {
        return _namespace;
    }

    public ContentGroup getContentGroup() {
        if (_contentGroup == null) {
            _contentGroup = new TextContentGroup();
        }
        return _contentGroup;
    }

    /**
     * Inner class, so the namespace and component cache come from the owning ComplexTypeText.
     * toString reports #CDATA rather than the group name.
     */
    private class TextContentGroup implements ContentGroup {

        public String getName() {
            return "text";
        }

        public String getTargetNamespace() {
            return ComplexTypeText.this.getTargetNamespace();
        }

        public Annotation getAnnotation() {
            return null;
        }

        public int getVariety() {
            return 8;
        }

        public int getMinOccurs() {
            return 0;
        }

        public int getMaxOccurs() {
            return -1;
        }

        public boolean isReference() {
            return false;
        }

        public ContentGroup getReferencedContentGroup() {
            return null;
        }

        public Collection getComponents() {
            return _getComponents();
        }
        
        public String toString() {
            return "#CDATA";
        }
    }
    private ContentGroup _contentGroup;
    private String _namespace;
    
    /**
     * Creates a mutable ArrayList holding GrammarFactory.getBuiltInType(3). Because the same list
     * is returned each time, any change a caller makes is seen by later callers.
     */
    private Collection _getComponents() {
        if (_components == null) {
            _components = new ArrayList();
            _components.add(GrammarFactory.getBuiltInType(3));
        }
        return _components;
    }
    private Collection _components;
}
