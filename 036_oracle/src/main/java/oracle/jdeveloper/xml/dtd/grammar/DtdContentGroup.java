/*
 * Models an unnamed DTD content group: an ordered list of grammar components (elements and nested
 * groups) with occurrence bounds and a variety code that picks the separator used when it is
 * printed. Callers fill it with addComponent and setOccurs. getComponents returns a lazily built
 * "exploded" list in which elements whose tags are both optional become a choice of the element
 * and its own content, and elements included by the grammar are appended as an extra repeating
 * group. includeElements pushes included elements down into the content groups of contained
 * DtdElements, while excludeElements recurses into nested groups and prunes matches.
 * excludeElements clears the cached exploded list so it is rebuilt on the next read.
 */
package oracle.jdeveloper.xml.dtd.grammar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import oracle.bali.xml.grammar.Annotation;
import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.ContentGroup;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.Particle;

/*
 * Internal content group that doesn't have a name.  
 */
public class DtdContentGroup implements ContentGroup {
    /**
     * The variety replaces the field default and decides both the separator asText prints and the
     * variety copied into the inner group built during explosion.
     */
    public DtdContentGroup(int variety) {
        _variety = variety;
    }

    public final String getName() {
        return null;
    }

    public final Annotation getAnnotation() {
        return null;
    }

    public String getTargetNamespace() {
        return null;
    }

    public int getMinOccurs() {
        return _min;
    }

    /**
     * The value -1 is what getOccursString treats as unbounded, so min 1 with max -1 prints "+".
     */
    public int getMaxOccurs() {
        return _max;
    }

    public boolean isReference() {
        return false;
    }

    public ContentGroup getReferencedContentGroup() {
        return null;
    }

    /**
     * Returns the cached exploded list rather than _components, so callers see optional-tag
     * elements expanded and any included-element group appended; the list is built only on the
     * first call after it was cleared.
     */
    public Collection getComponents() {
        if (_components == null)
            return Collections.EMPTY_LIST;

        _explodeComponents();
        return _explodedComponents;
    }

    public int getVariety() {
        return _variety;
    }

    public void setOccurs(int min, int max) {
        _min = min;
        _max = max;
    }

    /**
     * Merges the new elements into the included set, then drops any that are excluded, so
     * exclusion always wins over inclusion.
     */
    public void includeElements(Collection<GrammarComponent> elements) {
        if (elements == null || elements.isEmpty())
            return;

        if (_includedElements == null)
            _includedElements = new HashSet<GrammarComponent>();

        boolean added = _includedElements.addAll(elements);

        if (_excludedElements != null)
            _includedElements.removeAll(_excludedElements);

        // propagate the included elements to the contained elements
        if (added) {
            // Each element reachable through nested DtdContentGroups gets the whole included set.
            // The "added" check stops this once a group already holds every given element, which
            // ends the back-and-forth when content models refer to one another.
            ArrayList contentElements = new ArrayList();
            _collectElements(this, contentElements);

            for (int i = 0; i < contentElements.size(); i++) {
                ElementDef element = (ElementDef)contentElements.get(i);

                if (element.isReference()) {
                    element = element.getReferencedElementDef();
                }

                if (element instanceof DtdElement) {
                    ((DtdElement)element).includeElements(_includedElements);
                }
            }
        }
    }

    /**
     * Walks the raw component lists depth first, replacing references with their targets. Nested
     * groups of other classes are not entered, and duplicates are kept because the target is a
     * list.
     */
    private static void _collectElements(DtdContentGroup group, Collection elements) {
        if (group == null || group._components == null)
            return;

        Iterator componenets = group._components.iterator();

        while (componenets.hasNext()) {
            GrammarComponent component = (GrammarComponent)componenets.next();

            if (component instanceof ElementDef) {
                ElementDef element = (ElementDef)component;

                if (element.isReference()) {
                    element = element.getReferencedElementDef();
                }

                elements.add(element);
            } else if (component instanceof DtdContentGroup) {
                _collectElements((DtdContentGroup)component, elements);
            }
        }
    }

    /**
     * Adds to the excluded set and removes those entries from the included set. It then strips
     * matching components here and in every nested DtdContentGroup, dropping any nested group left
     * empty.
     */
    public void excludeElements(List<GrammarComponent> elements) {
        if (elements == null || elements.isEmpty())
            return;

        if (_excludedElements == null)
            _excludedElements = new HashSet<GrammarComponent>();

        _excludedElements.addAll(elements);

        if (_includedElements != null)
            _includedElements.removeAll(_excludedElements);

        if (_components == null || _components.isEmpty())
            return;

        // Clearing the cache makes the next getComponents rebuild the exploded list from the
        // pruned components.
        _explodedComponents = null;
        ListIterator<GrammarComponent> iter = _components.listIterator();

        while (iter.hasNext()) {
            GrammarComponent component = iter.next();

            if (component instanceof DtdContentGroup) {
                DtdContentGroup group = (DtdContentGroup)component;
                group.excludeElements(elements);

                // getComponents() builds the nested group's exploded list. Exclusion clears that
                // cached list, so it is rebuilt here.
                if (group.getComponents().size() == 0)
                    iter.remove();
            } else {
                // Matching compares the component object itself, so a reference element is removed
                // only if the reference, not its target, is in the list.
                if (elements.contains(component))
                    iter.remove();
            }
        }
    }

    /**
     * Appends to the raw list only; an exploded list that was already built is left as it is.
     */
    public void addComponent(GrammarComponent component) {
        if (_components == null)
            _components = new LinkedList<GrammarComponent>();

        _components.add(component);
    }

    /**
     * One component prints without parentheses. Several are wrapped and joined by the variety's
     * separator, and the group's own suffix follows. For example, variety 8 holding a and b with
     * bounds 0 and -1 gives "(a | b)*".
     */
    public CharSequence asText() {
        StringBuffer buffer = new StringBuffer();
        Collection<GrammarComponent> components = _components;

        if (components.size() == 1) {
            GrammarComponent next = components.iterator().next();
            buffer.append(toString(next));
        } else if (components.size() > 1) {
            Iterator<GrammarComponent> elements = components.iterator();
            buffer.append("(");

            boolean first = true;
            while (elements.hasNext()) {

                if (!first) {
                    switch (_variety) {
                        case 7:
                            buffer.append(" & ");
                            break;
                        case 8:
                            buffer.append(" | ");
                            break;
                        case 9:
                            buffer.append(" , ");
                            break;
                        default:
                            buffer.append(" ");
                            break;
                    }
                }

                GrammarComponent next = elements.next();
                buffer.append(toString(next));
                first = false;
            }

            buffer.append(")");
        }

        buffer.append(getOccursString(this));
        return buffer;
    }

    /**
     * Only references get an occurrence suffix, because the bounds of an element inside a model
     * sit on the reference. Nested groups fall back to their own toString, which for
     * DtdContentGroup recurses through asText.
     */
    private static String toString(GrammarComponent gc) {
        if (gc instanceof ElementDef) {
            ElementDef e = (ElementDef)gc;
            if (e.isReference()) {
                return gc.getName() + getOccursString(e);
            } else {
                return gc.getName();
            }
        }

        return gc.toString();
    }

    /**
     * A min of 0 gives "?" when max is 1 and "*" for any other max. Min 1 with max -1 gives "+".
     * Every other pair, such as 1 and 1 or 2 and 5, prints nothing.
     */
    private static String getOccursString(Particle p) {
        if (p.getMinOccurs() == 0) {
            if (p.getMaxOccurs() == 1) {
                return "?";
            } else {
                return "*";
            }
        }

        if (p.getMinOccurs() == 1 && p.getMaxOccurs() == -1) {
            return "+";
        }

        return "";
    }

    public String toString() {
        return asText().toString();
    }

    /**
     * Forces explosion first, because the flag is set only while the exploded list is built.
     */
    boolean extendedToAllowText() {
        _explodeComponents();
        return _extendedToAllowText;
    }

    /**
     * Builds the exploded component list: elements whose start and end tags
     * are both optional are replaced by a choice of the element and its own
     * content, and grammar-included elements are appended as an extra group.
     */
    private synchronized void _explodeComponents() {
        // check if it's necessary
        if (_components == null || _explodedComponents != null) {
            return;
        }

        // Works on a copy so _components keeps the declared content. The length is read once, and
        // set() replaces entries in place, so the indexes stay valid.
        _explodedComponents = new LinkedList(_components);
        int contentLength = _explodedComponents.size();

        for (int i = 0; i < contentLength; i++) {
            GrammarComponent currentComponent = _explodedComponents.get(i);

            if (currentComponent instanceof ElementDef) {
                ElementDef elementDef = (ElementDef)currentComponent;
                // The bounds are read before a reference is resolved, because the reference
                // carries them and the choice group that replaces it must inherit them.
                int minOccurs = elementDef.getMinOccurs();
                int maxOccurs = elementDef.getMaxOccurs();

                if (elementDef.isReference()) {
                    elementDef = elementDef.getReferencedElementDef();
                }

                if (elementDef instanceof DtdElement && elementDef.getType() instanceof ComplexType) {
                    DtdElement dtdElementDef = (DtdElement)elementDef;
                    ComplexType dtdType = (ComplexType)dtdElementDef.getType();

                    if (dtdElementDef.isStartTagRequired() || dtdElementDef.isEndTagRequired())
                        continue;

                    // When the element's type has variety 5 or 4, the flag is set, and
                    // extendedToAllowText later reports it.
                    if (dtdType.getVariety() == 5 || dtdType.getVariety() == 4) {
                        _extendedToAllowText = true;
                    }

                    // Variety 8 (printed with " | ") holds the element and its own content model,
                    // so either the element or its content can appear in its place.
                    DtdContentGroup explodedGroup = new DtdContentGroup(8);
                    explodedGroup.setOccurs(minOccurs, maxOccurs);
                    explodedGroup.addComponent(currentComponent);
                    explodedGroup.addComponent(dtdType.getContentGroup());
                    // Making the exploded list the raw list means this helper group is never
                    // exploded again when read.
                    explodedGroup._explodedComponents = explodedGroup._components;
                    _explodedComponents.set(i, explodedGroup);
                }
            }
        }

        // append grammar defined elements
        if (_includedElements != null && !_includedElements.isEmpty()) {
            // create content group of included elements
            DtdContentGroup includeGroup = new DtdContentGroup(7);
            includeGroup.setOccurs(0, -1);

            // append elements
            Iterator extraEl = _includedElements.iterator();
            while (extraEl.hasNext()) {
                includeGroup.addComponent((GrammarComponent)extraEl.next());
            }

            // create content group with explode components
            DtdContentGroup innerContentGroup = new DtdContentGroup(_variety);
            innerContentGroup.setOccurs(getMinOccurs(), getMaxOccurs());
            innerContentGroup._components = _components;
            innerContentGroup._explodedComponents = _explodedComponents;

            // set _components
            _components = new LinkedList<GrammarComponent>();
            _components.add(innerContentGroup);

            // set _explodeComponents
            _explodedComponents = new LinkedList<GrammarComponent>();
            _explodedComponents.add(innerContentGroup);
            _explodedComponents.add(includeGroup);

            // init minmax
            setOccurs(0, 1);

            // init variety
            _variety = 7;
        }
    }

    private int _variety = 9; // sequence

    /**
     * The declared content in order, null until the first addComponent.
     */
    private LinkedList<GrammarComponent> _components;
    /**
     * The cache returned by getComponents; null means it must be rebuilt.
     */
    private LinkedList<GrammarComponent> _explodedComponents;
    private boolean _extendedToAllowText;
    /**
     * Any change to either set removes excluded members from the included set.
     */
    private Set<GrammarComponent> _includedElements;
    private Set<GrammarComponent> _excludedElements;
    private int _min = 0;
    private int _max = 1;
}
