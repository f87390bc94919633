/*
 * Plays the container node change effect whenever any data object of the monitor linked to the
 * indicator's target node changes value. onStart attaches one shared listener to every data
 * object's value property and onStop detaches it; both steps are skipped in snapshot contexts.
 * onStop must follow onStart in the same context, since it looks up the same monitor and data
 * objects to remove the listener from.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.DataObject;
import oracle.dbtools.raptor.metrics.panel.SnapshotAttribute;

/** Indicates a change in the value (or similar) of a control.
 */
public class ChangeIndicator extends AbstractChangeIndicatorObject {

    protected class Listener extends AbstractChangeIndicatorObject.Listener {
        @Override
        public void onStart(final Context context, DXListenerList listenerList) {
            super.onStart(context, listenerList);
            if (!SnapshotAttribute.get(context)) {
                Node linkedTarget = context.getLinkedTarget(Node.class, ChangeIndicator.this);
                Monitor linkedSource = context.getLinkedSource(Monitor.class, linkedTarget);
                // Without a linked monitor or data objects no listener is made, which onStop
                // detects through a null changeListener.
                if (linkedSource != null) {
                    List<DataObject<?>> dataObjects = linkedSource.getDataObjects(context);
                    if (dataObjects != null) {
                        changeListener = new ChangeListener<Object>() {
                            @Override
                            public void changed(ObservableValue<? extends Object> value, Object oldValue, Object newValue) {
                                // Old and new values are ignored; any change counts.
                                playContainerNodeChangeEffect(context);
                            }
                        };
                        for (DataObject<?> dataObject: dataObjects) {
                            dataObject.valueProperty().addListener(changeListener);
                        }
                    }
                }
            }
        }

        @Override
        public void onStop(Context context, DXListenerList listenerList) {
            super.onStop(context, listenerList);
            if (!SnapshotAttribute.get(context)) {
                if (changeListener != null) {
                    Node linkedTarget = context.getLinkedTarget(Node.class, ChangeIndicator.this);
                    Monitor linkedSource = context.getLinkedSource(Monitor.class, linkedTarget);
                    // Removal reaches only the objects getDataObjects returns now, so they must be
                    // the same ones the listener was added to.
                    List<DataObject<?>> dataObjects = linkedSource.getDataObjects(context);
                    for (DataObject<?> dataObject: dataObjects) {
                        dataObject.valueProperty().removeListener(changeListener);
                    }
                }
                // Cleared so that a later onStart builds a fresh listener.
                changeListener = null;
            }
        }
    }

    /** Construct a new <code>ChangeIndicator</code> object. */
    public ChangeIndicator() {
        init(new Listener());
    }

    private ChangeListener<Object> changeListener;
}
