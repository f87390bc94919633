/*
 * Drills down into the DBA viewer service. Name, type, and an optional connection category and key
 * are held in observable string properties. onDrilldown looks up the viewer singleton and passes
 * it either the drilldown id or the connection pair, together with the name and type.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import oracle.dbtools.raptor.service.dba.DBAViewer;
import oracle.ide.model.SingletonProvider;

public class DBADrilldownAction extends AbstractDrilldownAction {
    /**
     * Each property is created with this bean and an attribute name, so listeners can tell which
     * attribute changed.
     */
    private final StringProperty nameProperty = new SimpleStringProperty(this, "name");
    private final StringProperty typeProperty = new SimpleStringProperty(this, "type");
    private final StringProperty connectionCategoryProperty = new SimpleStringProperty(this, "connectionCategory");
    private final StringProperty connectionKeyProperty = new SimpleStringProperty(this, "connectionKey");

    public String getName() {
        return nameProperty.get();
    }

    public void setName(String name) {
        nameProperty.set(name);
    }

    public StringProperty nameProperty() {
        return nameProperty;
    }

    public String getType() {
        return typeProperty.get();
    }

    public void setType(String type) {
        typeProperty.set(type);
    }

    public StringProperty typeProperty() {
        return typeProperty;
    }

    public String getConnectionCategory() {
        return connectionCategoryProperty.get();
    }

    public void setConnectionCategory(String connectionCategory) {
        connectionCategoryProperty.set(connectionCategory);
    }

    public StringProperty connectionCategoryProperty() {
        return connectionCategoryProperty;
    }

    public String getConnectionKey() {
        return connectionKeyProperty.get();
    }

    public void setConnectionKey(String connectionKey) {
        connectionKeyProperty.set(connectionKey);
    }

    public StringProperty connectionKeyProperty() {
        return connectionKeyProperty;
    }

    @Override
    protected void onDrilldown(String id) {
        // If no viewer singleton is registered, the drilldown silently does nothing.
        DBAViewer viewer = SingletonProvider.find(DBAViewer.class);

        if (viewer != null) {
            String connectionCategory = getConnectionCategory();
            String connectionKey = getConnectionKey();

            // The id identifies the target only when both category and key are null. If either one
            // is set, the second call is used and the id is dropped. For example, a category with
            // a null key still passes the category and a null key.
            if (connectionCategory == null && connectionKey == null) {
                viewer.show(id, getName(), getType());
            } else {
                viewer.show(connectionCategory, connectionKey, getName(), getType());
            }
        }
    }
}
