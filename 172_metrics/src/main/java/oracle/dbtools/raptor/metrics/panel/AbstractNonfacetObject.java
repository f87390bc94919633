package oracle.dbtools.raptor.metrics.panel;

/**
 * <p>
 * A {@link AbstractContextObject} that is not a facet; any number of them can be bound.
 * </p>
 */
public abstract class AbstractNonfacetObject extends AbstractContextObject
{
   /**
    * <p>
    * Default implementation.
    * </p>
    */
    protected AbstractNonfacetObject() {
    }

   //Internal...
    @Override
    protected int getBindCardinality() {
        // Integer.MAX_VALUE works as "unlimited": nonfacet objects are not limited in number.
        return Integer.MAX_VALUE;
    }
}
