package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;

/**
 * An editable monitor.
 */
public abstract class EditableMonitor implements Monitor {

    /**
     * Opens updates while the instance runs and closes them once it stops.
     */
    protected class Listener implements InstanceListener {

        /* (non-Javadoc)
         * @see oracle.dbtools.raptor.metrics.panel.InstanceListener#onStart(oracle.dbtools.raptor.metrics.panel.Context, oracle.dbtools.raptor.metrics.engine.DXListenerList)
         */
        @Override
        public void onStart(Context context, DXListenerList listenerList) {
            // Lets the first update after start through, even with auto update off.
            openToUpdate = true;
        }

        /* (non-Javadoc)
         * @see oracle.dbtools.raptor.metrics.panel.InstanceListener#onStop(oracle.dbtools.raptor.metrics.panel.Context, oracle.dbtools.raptor.metrics.engine.DXListenerList)
         */
        @Override
        public void onStop(Context context, DXListenerList listenerList) {
            // Blocks updates after stop until the next start.
            openToUpdate = false;
        }
    }

    /* ---------- > openToUpdate ---------- */

    /**
     * If true, the next update is allowed to update the back end.
     */
    private boolean openToUpdate;

    /* ---------- < openToUpdate ---------- */

    /* ---------- > autoUpdate: BooleanProperty ---------- */

    /**
     * The automatic update property.
     */
    private final BooleanProperty autoUpdate = new SimpleBooleanProperty();

    /**
     * Indicates whether the back end will be updated on changes.
     */
    public boolean isAutoUpdate() {
        return autoUpdate.get();
    }

    /**
     * Indicates whether the back end will be updated on changes.
     */
    public void setAutoUpdate(boolean update) {
        autoUpdate.set(update);
    }

    /**
     * Indicates whether the back end will be updated on changes.
     */
    public BooleanProperty autoUpdateProperty() {
        return autoUpdate;
    }

    /* ---------- < autoUpdate: BooleanProperty ---------- */

    /**
     * Returns whether this update may proceed, then resets the flag to the auto update setting.
     */
    protected boolean onUpdate() {
        // Reads then resets: with auto update off only one update passes per start; with it on
        // every update passes until stop.
        boolean open = openToUpdate;
        openToUpdate = isAutoUpdate();
        return open;
    }
}
