package oracle.dbtools.raptor.metrics.action;

import oracle.dbtools.raptor.metrics.panel.AbstractContextObject;
import oracle.dbtools.raptor.metrics.panel.Action;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.NamedValues;

/**
 * Abstract drilldown action that provides common behavior between different drilldowns although
 * it itself is not drilldown specific.
 * 
 * Future extensions, should extend this class for consistency.
 */
public abstract class AbstractDrilldownAction extends AbstractContextObject implements Action {

    private Context context;
    
    @Override
    protected void onInit(Context context) {
        // Kept for call; calling call before init fails on the null context.
        this.context = context;
    }

    @Override
    public Boolean call(NamedValues values) {
        // The result of the action is whatever the subclass reports; the named values are ignored.
        return onDrilldown(context.getConnectionName());
    }
    
    /**
     * Implementers should override this method to open drilldown, returning success of action.
     * 
     * 
     * @param connectionName The connection name from the current context
     * @return {@code true} if action completes successfully, otherwise {@code false}
     */
    protected abstract boolean onDrilldown(String connectionName);

}
