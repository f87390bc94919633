package oracle.dbtools.rdfgraph.r2rml.language;

import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;

/**
 * Term map used to specify predicates.
 */
public class PredicateURINode extends PredicateMap
{
    /**
     * Prefix phrase to use in tree rendering.
     */
    public final static String BASE_LABEL =
        R2RMLArb.getString("PREDICATE_MAP");

    /**
     * Value is the node subject; the node type is whatever PredicateMap sets.
     */
    public PredicateURINode(String value) {
        super(value);
    }

    /**
     * Return the base label to use in the tree.
     * @return string with base label
     */
    @Override
    public String toString() {
        return BASE_LABEL;
    }
}
