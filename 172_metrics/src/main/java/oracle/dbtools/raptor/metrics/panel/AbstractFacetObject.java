package oracle.dbtools.raptor.metrics.panel;

/**
 * <p>
 * A {@link AbstractContextObject} that binds to an existing {@link Node} facet.
 * </p>
 */
public abstract class AbstractFacetObject extends AbstractContextObject
{
   /**
    * <p>
    * Default implementation.
    * </p>
    */
    protected AbstractFacetObject() {
    }
}
