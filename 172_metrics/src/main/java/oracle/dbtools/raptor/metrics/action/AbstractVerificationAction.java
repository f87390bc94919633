package oracle.dbtools.raptor.metrics.action;

import oracle.dbtools.raptor.metrics.panel.AbstractContextObject;
import oracle.dbtools.raptor.metrics.panel.Action;
import oracle.dbtools.raptor.metrics.panel.NamedValues;

/**
 * Abstract action implementation that provides a verification condition. Subclasses should determine
 * verification taking into account required preferences and conditions.
 */
public abstract class AbstractVerificationAction extends AbstractContextObject implements Action {

    @Override
    public Boolean call(NamedValues values) {
        // Inverted: the action reports true only when verification fails.
        return !isVerified();
    }
    
    /**
     * Overide this method to determine if the action is verified.
     * 
     * 
     * @return {@code true} if verified, otherwise {@code false}
     */
    protected abstract boolean isVerified();
    
}
