/*
 * Drill-down action that opens the DBAViewer service for an object given by the name and type
 * properties. The nested Listener inherits the context capture from AbstractDrilldownAction and is
 * handed to init, so the connection name comes from the loaded context. The connectionCategory and
 * connectionKey properties can choose the connection instead.
 */
package oracle.dbtools.raptor.metrics.actionobject;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import oracle.dbtools.raptor.service.dba.DBAViewer;
import oracle.ide.model.SingletonProvider;

public class DBADrilldown extends AbstractDrilldownAction {
  protected class Listener extends AbstractDrilldownAction.Listener {

  }

  public DBADrilldown() {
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

  private final StringProperty connectionCategoryProperty = new SimpleStringProperty(this, "connectionCategory");

  public String getConnectionCategory() {
    return connectionCategoryProperty.get();
  }

  public void setConnectionCategory(String connectionCategory) {
    connectionCategoryProperty.set(connectionCategory);
  }

  public StringProperty connectionCategoryProperty() {
    return connectionCategoryProperty;
  }

  private final StringProperty connectionKeyProperty = new SimpleStringProperty(this, "connectionKey");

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
  protected boolean onDrilldown(String connectionName) {
    // With no DBAViewer registered, nothing is shown and false is returned.
    DBAViewer viewer = SingletonProvider.find(DBAViewer.class);
    if (viewer != null) {
      String connectionCategory = getConnectionCategory();
      String connectionKey = getConnectionKey();
      // The context's connection name is used only when both category and key are null. Setting
      // either one switches to the category-and-key call, so a category with a null key passes
      // that null key on and ignores connectionName.
      if ((connectionCategory == null) && (connectionKey == null)) {
        viewer.show(connectionName, getName(), getType());
      } else {
        viewer.show(connectionCategory, connectionKey, getName(), getType());
      }
      return true;
    }
    return false;
  }

}
