package oracle.dbtools.raptor.metrics.panel;

/**
 * <p>
 * A component responsible for monitoring and controlling a specific {@link Node} bound to the same context.
 * At most one monitor can be bound to a {@link Node}.
 * </p>
 */
public abstract class AbstractMonitorObject extends AbstractFacetObject
{
   /**
    * <p>
    * Default implementation.
    * </p>
    */
    protected AbstractMonitorObject() {
    }

   //Internal...
    @Override
    protected Class< ? extends AbstractContextObject> getBindAsClass() {
        return AbstractMonitorObject.class;
    }

    @Override
    protected int getBindCardinality() {
        // A cardinality of 1 means that at most one monitor can bind to a node.
        return 1;
    }
}
