/*
 * Fixed complex type named any, with no attributes, wildcard or base type, whose content group
 * accepts wildcard content in the given namespace. The content group and its one-element component
 * list are built lazily on first request and then reused. Repeated calls therefore return the same
 * objects.
 */
package oracle.jdeveloper.xml.dtd.grammar;

import java.util.Collection;
import java.util.Collections;

import oracle.bali.xml.grammar.Annotation;
import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.ContentGroup;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.grammar.Wildcard;

// <any>
class ComplexTypeAny implements ComplexType {

    /**
     * The namespace is stored as given and returned unchanged, null included.
     */
    ComplexTypeAny(String namespace) {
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
        return 4;
    }

    public String getName() {
        return "any";
    }

    public Annotation getAnnotation() {
        return null;
    }

    public String getTargetNamespace() {
        return _namespace;
    }

    public ContentGroup getContentGroup() {
        if (_contentGroup == null) {
            _contentGroup = new AnyContentGroup();
        }
        return _contentGroup;
    }

    private ContentGroup _contentGroup;
    private String _namespace;
    
    /**
     * Non-static inner class, so its namespace follows the owning ComplexTypeAny and getComponents
     * shares that instance's cached list.
     */
    private class AnyContentGroup implements ContentGroup {

        public String getName() {
            return "any";
        }

        public String getTargetNamespace() {
            return ComplexTypeAny.this.getTargetNamespace();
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
            return getName();
        }
    }
    private static final boolean INCLUDE_PCDATA = true;
    
    /**
     * Builds an immutable single-element list holding one WildcardContent for this namespace;
     * callers cannot add to it, and later calls return the cached list.
     */
    private Collection _getComponents() {
        if (_components == null) {
            _components = Collections.singletonList(new WildcardContent(getTargetNamespace(), 0));
        }
        return _components;
    }

    private Collection _components;
}
