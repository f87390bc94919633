package oracle.dss.util.persistence;

/**
 * The state of one XML read or write: the scope that holds the objects shared while it runs.
 */
public interface XMLContext
{
    /**
     * @return the scope of this read or write, or null
     */
    ObjectScope getScope();
}
