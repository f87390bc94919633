package oracle.dbtools.raptor.metrics.panel;

import java.util.Iterator;

import javafx.application.Platform;
import javafx.beans.DefaultProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import oracle.dbtools.raptor.metrics.dataobject.VarRefDataObject;

/**
 * <p>
 * A declarative component that invokes the {@link #onChange onChange} method following any change of value in any
 * of the referenced variables. Place the contained variable references inside the component's declaration.
 * </p>
 */
@DefaultProperty(value="varRefs")
public abstract class AbstractOnVarChangeAction extends AbstractDecoratorObject
{
    private final ObservableList<VarRefDataObject> varRefs;

    /**
     * Set when a notification is queued and cleared when it runs, so a burst of changes across all
     * variables yields one onChange call.
     */
    private boolean onChangePending;

   /**
    * <p>
    * Default implementation.
    * </p>
    */
    protected AbstractOnVarChangeAction() {
        varRefs = FXCollections.observableArrayList();
    }

   /**
    * <p>
    * Return the list of bound variables.
    * </p>
    * @return the list
    */
    public ObservableList<VarRefDataObject> getVarRefs() {
        return varRefs;
    }

   /**
    * <p>
    * Invoked on the FX application thread after one or more of the referenced variables changed value. Changes that
    * occur before the pending invocation runs are reported once.
    * </p>
    * @param context the runtime context object
    */
    protected abstract void onChange(final Context context);

   //Internal...
    @Override
    protected Class< ? extends AbstractContextObject> getBindAsClass() {
        return AbstractOnVarChangeAction.class;
    }

    @Override
    protected void onInit(final Context context) {
        for (final Iterator<VarRefDataObject> it = varRefs.iterator(); it.hasNext(); ) {
            // The listeners are never removed, so they stay attached to each variable's property
            // for as long as that property lives.
            it.next().getVar().getProperty().addListener((ChangeListener<Object>) (observable, oldValue, newValue) -> {
                if (!onChangePending) {
                    Platform.runLater(() -> {
                       //Allow later changes to schedule a new notification...
                        onChangePending = false;
                        onChange(context);
                        });
                    // This flag is not synchronized, so the coalescing holds only when the changes
                    // arrive on a single thread.
                    onChangePending = true;
                    }
                });
            }
    }
}
