/*
 * Host contract for LoadTablesTable: supplies load options, a passthrough and a load component,
 * and receives a finish callback.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.lfo;

import java.awt.Component;

import oracle.dbtools.raptor.timesten.TimesTenPassthrough;

public interface LoaderPanel {  
    public LoadOptions getLoadOptions();
    public TimesTenPassthrough getPassthrough();
    public Component getLoadComponent();
    public void updateOnFinish();
}
