package oracle.dbtools.raptor.metrics.facet;

import java.util.List;

import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.DataObject;
import oracle.dbtools.raptor.metrics.panel.Facet;

/**
 * Monitors bind as Monitor. getDataObjects returns null unless overridden, so callers must handle
 * null.
 */
public interface Monitor extends Augmentor {

    /**
     * Monitors should always augment on instances of Monitor.
     */
    @Override
    default Class<? extends Facet> getBindAsClass() { return Monitor.class; }

    /**
     * Returns the data objects used by this monitor.
     *
     * @param   context
     *          the context for this monitor.
     *
     * @return The list of data objects, or {@code null} by default.
     */
    default List<DataObject<?>> getDataObjects(Context context) { return null; }

}
