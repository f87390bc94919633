/*
 * Gates updates for a monitor. After start, the first onUpdate call is always allowed, and later
 * calls are allowed only while autoUpdate is on. Stop blocks updates until the next start.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

public abstract class EditableMonitor extends AbstractMonitorObject {
    private final BooleanProperty autoUpdate = new SimpleBooleanProperty();
    private boolean openToUpdate;

    public boolean isAutoUpdate() {
        return autoUpdate.get();
    }

    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate.set(autoUpdate);
    }

    public BooleanProperty autoUpdateProperty() {
        return autoUpdate;
    }

    protected boolean onUpdate() {
        // Returns the current gate, then re-arms it from autoUpdate. For example, with autoUpdate
        // off: start, then onUpdate gives true and the next onUpdate gives false.
        boolean isOpen = openToUpdate;

        openToUpdate = isAutoUpdate();
        return isOpen;
    }

    @Override
    protected void onStart(Context context) {
        openToUpdate = true;
    }

    @Override
    protected void onStop(Context context) {
        openToUpdate = false;
    }
}
