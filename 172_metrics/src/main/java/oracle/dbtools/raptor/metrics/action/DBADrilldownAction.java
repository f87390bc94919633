package oracle.dbtools.raptor.metrics.action;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import oracle.dbtools.raptor.service.dba.DBAViewer;
import oracle.ide.model.SingletonProvider;

/**
 * Action implementation to open server navigator at the provided DBA object.
 */
public class DBADrilldownAction extends AbstractDrilldownAction {

    /** The DBA object name */
    private final StringProperty nameProperty = new SimpleStringProperty(this, "name");
    
    /** The DBA object type */
    private final StringProperty typeProperty = new SimpleStringProperty(this, "type");
    
    /** The connection category */
    private final StringProperty connectionCategoryProperty = new SimpleStringProperty(this, "connectionCategory");
    
    /** The connection key */
    private final StringProperty connectionKeyProperty = new SimpleStringProperty(this, "connectionKey");
    
    /**
     * Return the DBA object name for the drill down.
     * 
     * 
     * @return The name
     */
    public String getName() {
        return nameProperty.get();
    }

    /**
     * Set the DBA object name for the drill down.
     * 
     * @param name The name
     */
    public void setName(String name) {
        this.nameProperty.set(name);
    }

    /**
     * Return the DBA object name binding.
     * 
     * 
     * @return The name binding
     */
    public StringProperty nameProperty() {
        return nameProperty;
    }

    /**
     * Return the DBA object type for the drill down.
     * 
     * 
     * @return The object type
     */
	public String getType() {
        return typeProperty.get();
    }

    /**
     * Set the DBA object type for the drill down.
     * 
     * @param type The object type
     */
    public void setType(String type) {
        this.typeProperty.set(type);
    }

    /**
     * Return the DBA object type binding.
     * 
     * 
     * @return The object type binding
     */
    public StringProperty typeProperty() {
        return typeProperty;
    }

    /**
     * Return the DBA connection category for the drill down.
     * 
     * 
     * @return The connection category
     */
	public String getConnectionCategory() {
        return connectionCategoryProperty.get();
    }

    /**
     * Set the DBA connection category for the drill down.
     * 
     * @param connectionCategory The connection category name
     */
    public void setConnectionCategory(String connectionCategory) {
        this.connectionCategoryProperty.set(connectionCategory);
    }

    /**
     * Return the DBA connection category binding.
     * 
     * 
     * @return The connection category binding
     */
    public StringProperty connectionCategoryProperty() {
        return connectionCategoryProperty;
    }

    /**
     * Return the connection key for the drilldown.
     * 
     * 
     * @return The connection key
     */
	public String getConnectionKey() {
        return connectionKeyProperty.get();
    }

    /**
     * Set the connection key for the drilldown.
     * 
     * @param connectionKey The connection key
     */
    public void setConnectionKey(String connectionKey) {
        this.connectionKeyProperty.set(connectionKey);
    }

    /**
     * Return the connection key binding for the drilldown.
     * 
     * 
     * @return The connection key binding
     */
    public StringProperty connectionKeyProperty() {
        return connectionKeyProperty;
    }

    @Override
    protected boolean onDrilldown(String connectionName) {
        // Returns false when no DBA viewer is registered, leaving nothing opened.
        DBAViewer viewer = SingletonProvider.find(DBAViewer.class);
        if ( viewer != null ) {
        	
        	String connectionCategory = getConnectionCategory();
        	
        	String connectionKey = getConnectionKey();
        	
        	// Only when both category and key are unset is the context connection name used;
        	// setting either one switches to the category/key lookup, and the other may then be
        	// null.
        	if (connectionCategory == null && connectionKey == null){
        	 viewer.show(connectionName, getName(), getType());
        	 } else {
        	 // The context connection name is ignored in this branch.
        	 viewer.show(connectionCategory, connectionKey , getName(), getType());
        	 }
        	
        	return true;
        }
        
        return false;
    }
}
