package oracle.dbtools.raptor.metrics.action;

import oracle.dbtools.raptor.metrics.panel.AbstractFXMLConsumer;
import oracle.dbtools.raptor.metrics.panel.Action;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.NamedValues;

/**
 * Action to call passing all named values from the consumer.
 */
public class FXMLAction extends AbstractFXMLConsumer<Action> implements Action {
    
    /** Context of creating class */
    private Context context;

    @Override
    public Boolean call(NamedValues values) {
        // resolve FXML resources if not already resolved
        AbstractFXMLConsumer.LoadResult result = loadFXML(values, context.getPathResolver(), context.getClassLoader(),
                context.getBundleBaseName());
        // A null load result reports false without calling any action.
        if ( result != null ) {
            // The loaded FXML root must be an Action, otherwise the cast fails.
            return ((Action) result.getFxmlRoot()).call(values);
        }
        return false;
    }
    
    @Override
    protected void onInit(Context context) {
        this.context = context;
    }

}
