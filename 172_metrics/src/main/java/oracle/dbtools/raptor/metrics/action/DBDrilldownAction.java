package oracle.dbtools.raptor.metrics.action;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import oracle.dbtools.raptor.service.db.DBViewer;
import oracle.ide.model.SingletonProvider;

/**
 * Action implementation to open server navigator at the provided service, service Id, or instance Id
 */
public class DBDrilldownAction extends AbstractDrilldownAction {

    /** The database object name */
    private final StringProperty nameProperty = new SimpleStringProperty(this, "name");
    
    /** The database object type */
    private final StringProperty typeProperty = new SimpleStringProperty(this, "type");
    
    /**
     * Return the database object name for the drilldown.
     * 
     * 
     * @return The object name
     */
    public String getName() {
        return nameProperty.get();
    }

    /**
     * Set the database object name for the drilldown.
     * 
     * @param name The object name
     */
    public void setName(String name) {
        this.nameProperty.set(name);
    }

    /**
     * Return the database object name binding for the drilldown.
     * 
     * 
     * @return The object name binding
     */
    public StringProperty nameProperty() {
        return nameProperty;
    }

    /**
     * Return the database object type for the drilldown.
     * 
     * 
     * @return The object type
     */
    public String getType() {
        return typeProperty.get();
    }

    /**
     * Set the database object type for the drilldown.
     * 
     * @param type The object type
     */
    public void setType(String type) {
        this.typeProperty.set(type);
    }

    /**
     * Return the database object type binding.
     * 
     * 
     * @return The object type binding
     */
    public StringProperty typeProperty() {
        return typeProperty;
    }

    @Override
    protected boolean onDrilldown(String connectionName) {
        // False when no DB viewer is registered; name and type are passed even if null.
        DBViewer viewer = SingletonProvider.find(DBViewer.class);
        if ( viewer != null ) {
            viewer.show(connectionName, getName(), getType());
            return true;
        }
        
        return false;
    }
}
