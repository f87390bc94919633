/*
 * Asks the panel's context to restart the current panel each time the action is invoked.
 */
package oracle.dbtools.raptor.metrics.action;

import oracle.dbtools.raptor.metrics.panel.AbstractContextObject;
import oracle.dbtools.raptor.metrics.panel.Action;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.NamedValues;

/**
 * Action implementation to request a restart of the current panel.
 */
public class PanelReloadAction extends AbstractContextObject implements Action {

    /**
     * Set by onInit, which must run before call uses it.
     */
    private Context context;
    
    @Override
    protected void onInit(Context context) {
        this.context = context;
    }
    
    @Override
    public Boolean call(NamedValues values) {
        context.requestPanelRestart();
        // Reports success unconditionally once the restart has been requested.
        return true;
    }
}
