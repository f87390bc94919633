/*
 * Fixed complex type named empty, with no attributes, wildcard or base type, whose content group
 * allows no components. Unlike the any and text types, the group is created eagerly with each
 * instance, so getContentGroup never returns null.
 */
package oracle.jdeveloper.xml.dtd.grammar;

import java.util.Collection;
import java.util.Collections;

import oracle.bali.xml.grammar.Annotation;
import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.ContentGroup;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.grammar.Wildcard;

class ComplexTypeEmpty implements ComplexType {

    /**
     * The namespace is stored as given and returned unchanged by both the type and its content
     * group.
     */
    ComplexTypeEmpty(String namespace) {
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
        return 6;
    }

    public String getName() {
        return "empty";
    }

    public Annotation getAnnotation() {
        return null;
    }

    public String getTargetNamespace() {
        return _namespace;
    }

    public ContentGroup getContentGroup() {
        return _contentGroup;
    }


    /**
     * Minimum and maximum occurrences are both 0 and the component list is empty, so the group
     * admits nothing. Name and namespace are read from the enclosing instance.
     */
    private ContentGroup _contentGroup = new ContentGroup(){
        public boolean isReference() {
            return false;
        }

        public ContentGroup getReferencedContentGroup() {
            return null;
        }

        public int getVariety() {
            return 7;
        }

        public Collection getComponents() {
            return Collections.emptyList();
        }

        public int getMinOccurs() {
            return 0;
        }

        public int getMaxOccurs() {
            return 0;
        }

        public String getName() {
            return ComplexTypeEmpty.this.getName();
        }

        public String getTargetNamespace() {
            return ComplexTypeEmpty.this.getTargetNamespace();
        }

        public Annotation getAnnotation() {
            return null;
        }
    };
    
    private String _namespace;
}
