/*
 * Facet objects of this kind report Node as the class they bind to and a bind cardinality of one.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.scene.Node;

public abstract class AbstractAugmentorObject extends AbstractFacetObject
{
    @Override
    protected Class<? extends Node> getBindToClass()
    {
        return Node.class;
    }

    @Override
    protected int getBindCardinality()
    {
        return 1;
    }
}
