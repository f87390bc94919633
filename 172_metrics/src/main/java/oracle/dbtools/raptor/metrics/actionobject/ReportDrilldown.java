package oracle.dbtools.raptor.metrics.actionobject;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableMap;

import oracle.dbtools.raptor.service.report.ReportViewer;
import oracle.ide.model.SingletonProvider;

/**
 * The report drilldown action.
 */
public class ReportDrilldown extends AbstractDrilldownAction {
  
  /**
   * The report drilldown action listener.
   */
  protected class Listener extends AbstractDrilldownAction.Listener {
    protected Listener() { }
  }
  
  /**
   * public class constructor
   */
  public ReportDrilldown() {
    init(new Listener());
  }
  
  /*==========================
  /
  / "path" property
  /
  */
  private final StringProperty pathProperty = new SimpleStringProperty(this, "path");
  public String getPath() { return pathProperty.get(); }
  public void setPath(String path) { pathProperty.set(path); }
  public StringProperty pathProperty() { return pathProperty; }
  
  /*============================
  /
  / "binds" attribute
  / the bind entries map where the data object property is mapped to the report bind values
  /
  */
  private final ObservableMap<String, Object> binds = FXCollections.<String,Object>observableHashMap();
  public ObservableMap<String, Object> getBinds() { return binds; }
  
  /**
   * Report identifier resolved from the path on first use and reused afterwards. A later change to
   * the path is not reflected once this is set.
   */
  private String cachedId;
  
  /**
   * Returns false when no ReportViewer singleton is registered, so the drilldown is reported as
   * not handled.
   */
  @Override
  protected boolean onDrilldown(String target) {
    
    // The viewer is looked up again on every drilldown; only the report identifier is cached.
    ReportViewer viewer = SingletonProvider.find(ReportViewer.class);
    if(viewer != null) {
      // caches the report identifier
      if(cachedId == null) cachedId = viewer.getId(getPath());
      
      // invoke the action on the found viewer
      viewer.show(target, cachedId, getBinds());
      // The same binds map instance is passed every time, so its current entries at call time are
      // what the viewer receives.
      return true;
    }
    return false;
  }
  
}
