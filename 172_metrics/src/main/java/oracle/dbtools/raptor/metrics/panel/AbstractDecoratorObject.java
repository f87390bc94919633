package oracle.dbtools.raptor.metrics.panel;

import javafx.scene.Node;

/**
 * <p>
 * A component that decorates an object of class {@link Node}. Any number of decorators can be bound to
 * a {@link Node} object, and multiple bindings of the same type are acceptable.
 * </p>
 */
public abstract class AbstractDecoratorObject extends AbstractFacetObject
{
   /**
    * <p>
    * Default implementation.
    * </p>
    */
    protected AbstractDecoratorObject() {
    }

   //Internal...
    @Override
    protected Class< ? extends Node> getBindToClass() {
        // Binding to Node lets a decorator attach to any node in the scene graph.
        return Node.class;
    }

    @Override
    protected int getBindCardinality() {
        // Integer.MAX_VALUE works as "unlimited", so decorators of the same kind can be stacked on
        // one node.
        return Integer.MAX_VALUE;
    }
}
