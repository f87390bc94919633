/*
 * Drill-down action that opens the DBViewer service on the object given by the name and type
 * properties. It uses the connection name taken from the context, which the inherited Listener
 * passed to init stores.
 */
package oracle.dbtools.raptor.metrics.actionobject;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import oracle.dbtools.raptor.service.db.DBViewer;
import oracle.ide.model.SingletonProvider;

public class DBDrilldown extends AbstractDrilldownAction {
  protected class Listener extends AbstractDrilldownAction.Listener {

  }

  public DBDrilldown() {
    init(new Listener());
  }

  private final StringProperty nameProperty = new SimpleStringProperty(this, "name");

  public String getName() {
    return nameProperty.get();
  }

  public void setName(String name) {
    nameProperty.set(name);
  }

  public StringProperty nameProperty() {
    return nameProperty;
  }

  private final StringProperty typeProperty = new SimpleStringProperty(this, "type");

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
  protected boolean onDrilldown(String connectionName) {
    // Returns false without showing anything when no DBViewer is registered; otherwise it returns
    // true once show has been called.
    DBViewer viewer = SingletonProvider.find(DBViewer.class);
    if (viewer != null) {
      viewer.show(connectionName, getName(), getType());
      return true;
    }
    return false;
  }

}
