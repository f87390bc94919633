package oracle.dbtools.rdfgraph.r2rml.language;

import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;

/**
 * Root node of parsed R2RML graph.
 */
public class R2RMLRootNode extends R2RMLNode
{
    /**
     * Prefix phrase to use in tree rendering.
     */
    public final static String BASE_LABEL =
        R2RMLArb.getString("R2RML_MAPPING");

    public R2RMLRootNode(String sourceName) {
        // The source name becomes the node value and the type is the fixed pseudo-URI "<Root>".
        super(sourceName, "<Root>");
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
