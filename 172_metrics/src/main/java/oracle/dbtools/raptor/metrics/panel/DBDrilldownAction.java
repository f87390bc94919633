/*
 * Drills down into the database viewer service. It passes the drilldown id together with the name
 * and type held in observable properties.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import oracle.dbtools.raptor.service.db.DBViewer;
import oracle.ide.model.SingletonProvider;

public class DBDrilldownAction extends AbstractDrilldownAction {
    private final StringProperty nameProperty = new SimpleStringProperty(this, "name");
    private final StringProperty typeProperty = new SimpleStringProperty(this, "type");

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

    @Override
    protected void onDrilldown(String id) {
        // When no viewer singleton is found, nothing happens. Name and type may be null and are
        // passed on as they are.
        DBViewer viewer = SingletonProvider.find(DBViewer.class);

        if (viewer != null) {
            viewer.show(id, getName(), getType());
        }
    }
}
