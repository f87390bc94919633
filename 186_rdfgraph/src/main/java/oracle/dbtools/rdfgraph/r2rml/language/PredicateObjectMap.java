package oracle.dbtools.rdfgraph.r2rml.language;

import java.util.HashSet;
import java.util.List;

import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;

/**
 * Tree node for an rr:PredicateObjectMap instance.  Includes predicate and
 * object maps.
 */
public class PredicateObjectMap extends R2RMLNode {
    /**
     * Prefix phrase to use in tree rendering.
     */
    public final static String BASE_LABEL =
        R2RMLArb.getString("PREDICATE_OBJECT_MAP");

    /**
     * Standard constructor.
     * @param value subject of the node
     */
    public PredicateObjectMap(String value) {
        super(value, "<http://www.w3.org/ns/r2rml#PredicateObjectMap>");
    }

    /**
     * Return the base label to use in the tree.
     * @return string with base label
     */
    @Override
    public String toString() {
        return BASE_LABEL;
    }

    /**
     * Set node description:
     * Referenced triples map -> references source
     * Otherwise -> predicate -> object
     */
    @Override
    public void compile()
    {
        // The superclass compile runs first so any base postprocessing is done before this node's
        // description is set.
        super.compile();   // call superclass version
        // Searches all descendants depth first, so a triples map nested under the object map
        // counts as a reference.
        TriplesMapNode pom =
            (TriplesMapNode)getFirstChildOfClass(TriplesMapNode.class);
        if (pom != null) {
            // The referenced map's source, not this map's own predicate and object, describes the
            // node.
            String ref = pom.getCleanSource();
            setDescription(R2RMLArb.getString("REFERENCES") + " " + ref);
        }
        else {
            // With no nested triples map the description falls back to "predicate -> object", and
            // is empty if neither part resolves.
            setDescription(compileDescription());
        }
    }

    /**
     * Form description from predicate and object:
     * Predicate -> Object
     * @return Predicate -> Object
     */
    private String compileDescription() {
        StringBuilder sb = new StringBuilder();
        R2RMLNode p = getSimplePredicate();
        if (p != null) {
            // Concatenating with "" turns a null value into the text "null" rather than throwing.
            sb.append("" + p.getValue());
            sb.append(" -> ");
        }
        R2RMLNode o = getSimpleObject();
        if (o != null) {
            // Quotes and backslashes are removed from the object value before display.
            sb.append("" + stripQuotes(o.getValue()));
        }
        return sb.toString();
    }

    /**
     * Get the predicate for the predicate object map.  If the mapping type
     * is not one of CONSTANT, TEMPLATE or COLUMN, return null.
     * @return predicate node or null
     */
    public R2RMLNode getSimplePredicate() {
        // The returned type may be null, in which case there is no predicate to return.
        String type = getPredicateMappingtype();
        if (type == null) {
            return null;
        }
        // Shortcut way to get predicate if rr:predicate is used
        if (type.equals(R2RMLArb.getString("CONSTANT"))) {
            // A direct rr:predicate child wins over any rr:predicateMap child.
            R2RMLNode ret = 
                getFirstChildByPredicate(R2RMLConstants.PREDICATE_PROPERTY_URI);
            if (ret != null) {
                return ret;
            }
        }
        // Here pred is null when only rr:predicate is present, but then the CONSTANT shortcut
        // above has already returned.
        R2RMLNode pred = getFirstChildByPredicate(R2RMLConstants.PREDICATEMAP_PROPERTY_URI);
        if (type.equals(R2RMLArb.getString("CONSTANT"))) {
            return pred.getFirstChildByPredicate(R2RMLConstants.CONSTANT_PROPERTY_URI);
        }
        if (type.equals(R2RMLArb.getString("TEMPLATE"))) {
            return pred.getFirstChildByPredicate(R2RMLConstants.TEMPLATE_PROPERTY_URI);
        }
        if (type.equals(R2RMLArb.getString("COLUMN"))) {
            return pred.getFirstChildByPredicate(R2RMLConstants.COLUMN_PROPERTY_URI);
        }
        return null;
    }

    /**
     * Get the object for the predicate object map.  If the mapping type
     * is not one of CONSTANT, TEMPLATE, COLUMN or REFERENCE, return null.
     * @return object node or null
     */
    public R2RMLNode getSimpleObject() {
        // A null type from getObjectMappingtype means there is no object to return.
        String type = getObjectMappingtype(); 
        if (type == null) {
            return null;
        }
        // Shortcut way to get object if rr:object is used
        if (type.equals(R2RMLArb.getString("CONSTANT"))) {
            R2RMLNode ret = 
                getFirstChildByPredicate(R2RMLConstants.OBJECT_PROPERTY_URI);
            if (ret != null) {
                return ret;
            }
        }
        // Only the first rr:objectMap is examined; further object maps are ignored here.
        R2RMLNode obj = getFirstChildByPredicate(R2RMLConstants.OBJECTMAP_PROPERTY_URI);
        if (type.equals(R2RMLArb.getString("CONSTANT"))) {
            return obj.getFirstChildByPredicate(R2RMLConstants.CONSTANT_PROPERTY_URI);
        }
        if (type.equals(R2RMLArb.getString("TEMPLATE"))) {
            return obj.getFirstChildByPredicate(R2RMLConstants.TEMPLATE_PROPERTY_URI);
        }
        // The object side uses COLUMN_BASED where the predicate side uses COLUMN, so the two type
        // strings must not be swapped.
        if (type.equals(R2RMLArb.getString("COLUMN_BASED"))) {
            return obj.getFirstChildByPredicate(R2RMLConstants.COLUMN_PROPERTY_URI);
        }
        if (type.equals(R2RMLArb.getString("REFERENCE"))) {
            // For a reference the returned node is the parent triples map, not a column or
            // template value.
            return obj.getFirstChildByPredicate(R2RMLConstants.PARENTTRIPLESMAP_PROPERTY_URI);
        }
        return null;
    }

    /**
     * Get mapping type for PredicateObjectMap predicate based on child term
     * attributes:
     * <ul>
     * <li>PREDICATE or PREDICATE MAP with CONSTANT attribute => CONSTANT</li>
     * <li>COLUMN attribute => COLUMN</li>
     * <li>TEMPLATE attribute => TEMPLATE</li>
     * <li>default (unknown) => null</li>
     * </ul>
     *
     * @return String with mapping type or null
     */
    public String getPredicateMappingtype() {
        // Shortcut way to get predicate if rr:predicate is used
        if (getFirstChildByPredicate(R2RMLConstants.PREDICATE_PROPERTY_URI) != null) {
            // A direct rr:predicate child is treated as constant without looking at any predicate
            // map.
            return R2RMLArb.getString("CONSTANT");
        }
        // The cast assumes the rr:predicateMap child was built as a PredicateMap; another node
        // type throws ClassCastException.
        PredicateMap pn = 
            (PredicateMap)getFirstChildByPredicate(R2RMLConstants.PREDICATEMAP_PROPERTY_URI);
        if (pn == null) {
            return null;
        }
        // Checks run in order constant, column, template, so the first attribute found decides the
        // type.
        if (pn.getFirstChildByPredicate(R2RMLConstants.CONSTANT_PROPERTY_URI) != null) {
            return R2RMLArb.getString("CONSTANT");
        }
        if (pn.getFirstChildByPredicate(R2RMLConstants.COLUMN_PROPERTY_URI) != null) {
            return R2RMLArb.getString("COLUMN");
        }
        if (pn.getFirstChildByPredicate(R2RMLConstants.TEMPLATE_PROPERTY_URI) != null) {
            return R2RMLArb.getString("TEMPLATE");
        }
        return null;
    }

    /**
     * Get mapping type for PredicateObjectMap object based on child term
     * attributes:
     * <ul>
     * <li>OBJECT => CONSTANT</li>
     * <li>PARENTTRIPLESMAP attribute => REFERENCE</li>
     * <li>CONSTANT attribute => CONSTANT</li>
     * <li>COLUMN attribute => COLUMN_BASED</li>
     * <li>TEMPLATE attribute => TEMPLATE</li>
     * <li>default (unknown) => null</li>
     * </ul>
     *
     * @return String with mapping type or null
     */
    public String getObjectMappingtype() {
        // Shortcut way to get object if rr:object is used
        if (getFirstChildByPredicate(R2RMLConstants.OBJECT_PROPERTY_URI) != null) {
            return R2RMLArb.getString("CONSTANT");
        }
        TermMapNode tn = 
            (TermMapNode)getFirstChildByPredicate(R2RMLConstants.OBJECTMAP_PROPERTY_URI);
        if (tn == null) {
            return null;
        }
        // The parent triples map is checked before constant, column and template, so a reference
        // map with other attributes still reports REFERENCE.
        if (tn.getFirstChildByPredicate(R2RMLConstants.PARENTTRIPLESMAP_PROPERTY_URI) != null) {
            return R2RMLArb.getString("REFERENCE");
        }
        if (tn.getFirstChildByPredicate(R2RMLConstants.CONSTANT_PROPERTY_URI) != null) {
            return R2RMLArb.getString("CONSTANT");
        }
        if (tn.getFirstChildByPredicate(R2RMLConstants.COLUMN_PROPERTY_URI) != null) {
            return R2RMLArb.getString("COLUMN_BASED");
        }
        if (tn.getFirstChildByPredicate(R2RMLConstants.TEMPLATE_PROPERTY_URI) != null) {
            return R2RMLArb.getString("TEMPLATE");
        }
        return null;
    }

    /**
     * Return a list of predicate maps, including simple predicates.
     *
     * @return list of predicate maps
     */
    public List<R2RMLNode> getPredicateMaps() {
        // Both the shorthand and the full property are collected, in child order.
        HashSet<String> preds = new HashSet<String>();
        preds.add(R2RMLConstants.PREDICATE_PROPERTY_URI);
        preds.add(R2RMLConstants.PREDICATEMAP_PROPERTY_URI);
        return getChildrenByPredicateSet(preds);
    }

    /**
     * Return a list of object maps, including simple objects.
     *
     * @return list of object maps
     */
    public List<R2RMLNode> getObjectMaps() {
        HashSet<String> preds = new HashSet<String>();
        preds.add(R2RMLConstants.OBJECT_PROPERTY_URI);
        preds.add(R2RMLConstants.OBJECTMAP_PROPERTY_URI);
        return getChildrenByPredicateSet(preds);
    }

    /**
     * Return a list of graph maps, including simple graphs.
     *
     * @return list of graph maps
     */
    public List<R2RMLNode> getGraphMaps() {
        HashSet<String> preds = new HashSet<String>();
        preds.add(R2RMLConstants.GRAPH_PROPERTY_URI);
        preds.add(R2RMLConstants.GRAPHMAP_PROPERTY_URI);
        return getChildrenByPredicateSet(preds);
    }

}
