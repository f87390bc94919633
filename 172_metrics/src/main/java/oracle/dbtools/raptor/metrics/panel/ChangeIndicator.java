/*
 * On start, attaches one listener to every data object of the monitor found on the container node,
 * and on stop detaches it. Start must come before stop, because stop removes only the listener
 * that start stored.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.scene.Node;

import oracle.dbtools.raptor.metrics.dataobject.DataObject;

/**
 * Plays the container's change effect whenever one of the data objects of the container's monitor changes.
 */
public class ChangeIndicator extends AbstractChangeIndicatorObject {
    /**
     * One shared instance, so the same reference can be removed from each observable; null means
     * nothing is registered.
     */
    private ChangeListener<Object> changeListener;
    
    @Override
    protected void onStart(Context context) {
        super.onStart(context);
        
        Node container = context.getContainer(Node.class);
        AbstractMonitorObject monitor = context.getFacet(AbstractMonitorObject.class, container.getProperties());
        
        if (monitor != null) {
            List<DataObject> dataObjectList = monitor.getDataObjects(context);
            
            if (dataObjectList != null) {
                changeListener = (x,y,z) -> playContainerNodeChangeEffect(context);

                for (DataObject dataObject : dataObjectList) {
                    dataObject.getObservable().addListener(changeListener);
                }
            }
        }
    }

    @Override
    protected void onStop(Context context) {
        super.onStop(context);
        
        // Skipped when start found no monitor or no data object list, because no listener was
        // added in that case.
        if (changeListener != null) {
            Node container = context.getContainer(Node.class);
            AbstractMonitorObject monitor = context.getFacet(AbstractMonitorObject.class, container.getProperties());

            for (DataObject dataObject : monitor.getDataObjects(context)) {
                dataObject.getObservable().removeListener(changeListener);
            }
        }
        
        changeListener = null;
    }
}
