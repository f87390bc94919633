/*
 * Asks the metrics service to re-run a job identified by the connection type name, the connection
 * name from the loaded context and a path. The context is captured by an instance listener when
 * the object is loaded, so get depends on onLoad having run first. Any exception reported to the
 * service callback is only logged, and get returns true whatever the callback reports.
 */
package oracle.dbtools.raptor.metrics.actionobject;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import oracle.dbtools.raptor.metrics.engine.DXIds;
import oracle.dbtools.raptor.metrics.engine.DXService;
import oracle.dbtools.raptor.metrics.panel.Action;
import oracle.dbtools.raptor.metrics.panel.ConnectionNameAttribute;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;

public class JobRefresh implements Action
{
    /**
     * Null until onLoad is called; it supplies the connection name for the job id.
     */
    private Context context;
    
    protected class Listener implements InstanceListener
    {
        @Override
        public void onLoad(Context context)
        {
            JobRefresh.this.context = context;
        }
    }
    
    public JobRefresh() {init(new Listener());}
    
    private final StringProperty connectionTypeNameProperty = new SimpleStringProperty(this, "connectionTypeName");
    public String getConnectionTypeName() { return connectionTypeNameProperty.get(); }
    public void setConnectionTypeName(String connectionTypeName) { connectionTypeNameProperty.set(connectionTypeName); }
    public StringProperty connectionTypeNameProperty() { return connectionTypeNameProperty; }
    
    private final StringProperty pathProperty = new SimpleStringProperty(this, "path");
    public String getPath() { return pathProperty.get(); }
    public void setPath(String path) { pathProperty.set(path); }
    public StringProperty pathProperty() { return pathProperty; }

    @Override
    public Boolean get()
    {
        // request job re-run
        DXService.requestJobRun(DXIds.newId(getConnectionTypeName(), ConnectionNameAttribute.get(context), getPath()), e ->
        {
            // error reporting
            if(e.getException() != null)
            {
                // A failed request is only logged and does not change the action's result.
                Logger.getLogger(getClass().getName()).log(Level.WARNING, "unable to request job refresh", e.getException());
            }
        });

        return true;
    }
}
