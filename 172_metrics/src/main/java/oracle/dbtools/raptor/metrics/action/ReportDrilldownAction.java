package oracle.dbtools.raptor.metrics.action;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableMap;

import oracle.dbtools.raptor.service.report.ReportViewer;
import oracle.ide.model.SingletonProvider;

/**
 * Action implementation to open server navigator at the provided Report.
 */
public class ReportDrilldownAction extends AbstractDrilldownAction {

    /** The report path */
    private final StringProperty pathProperty = new SimpleStringProperty(this, "path");

    /** The bindings */
    private final ObservableMap<String, Object> binds = FXCollections.observableHashMap();

    /** Cached ReportId */
    private String cachedId;

    /**
     * Return the report path for the drill down.
     * 
     * 
     * @return The path
     */
	public String getPath() {
        return pathProperty.get();
    }

    /**
     * Set the report path for the drill down.
     * 
     * @param path The report path
     */
    public void setPath(String path) {
        this.pathProperty.set(path);
    }

    /**
     * Return the report path binding.
     * 
     * 
     * @return The report path binding
     */
    public StringProperty pathProperty() {
        return pathProperty;
    }

    /**
     * Return the report bindings for the drill down.
     * 
     * 
     * @return The bindings
     */
	public ObservableMap<String, Object> getBinds() {

        return binds;
    }

    @Override
    protected boolean onDrilldown(String connectionName) {
        ReportViewer viewer = SingletonProvider.find(ReportViewer.class);
        if ( viewer != null ) {
        	// The id is resolved once from the first path; later path changes do not update it.
        	if (cachedId == null ){		
                    cachedId = viewer.getId(getPath());
                } 
        	// The live bindings map is passed, so entries added to it before a drilldown are
        	// included.
        	viewer.show(connectionName, cachedId, getBinds());
        	
        	return true;
        }
        
        return false;
    }
}
