package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableMap;

import oracle.dbtools.raptor.service.report.ReportViewer;
import oracle.ide.model.SingletonProvider;

/**
 *  Shows a report when an event occurs.
 * 
 */
public class ReportDrilldownAction extends AbstractDrilldownAction
{
  private final StringProperty pathProperty = new SimpleStringProperty(this, "path");
  
  /**
   * Passed unchanged to the viewer on every drilldown, so edits to the map apply to the next
   * drilldown.
   */
  private final ObservableMap<String, Object> binds = FXCollections.observableHashMap();
  
  /**
   * Resolved from the path on the first drilldown with a viewer present; later path changes are
   * not seen. A null id is looked up again next time.
   */
  private String cachedId;
  
  public ReportDrilldownAction()
  {
    // No operation.
  }
  
  /**
   * Get the value of the the reportPath property.
   *
   * @return reportPath value
   */
  public String getPath()
  {
    return this.pathProperty.get();
  }
  
  /**
   * Set the pathProperty value.
   *
   * @param path pathProperty to set
   */
  public void setPath(String path)
  {
    this.pathProperty.set(path);
  }
  
  /**
   * Get the pathProperty.
   *
   * @return pathProperty value
   */
  public StringProperty pathProperty()
  {
    return this.pathProperty;
  }
  
  /**
   * Get the binds to declare for the report.
   *
   * @return binds value
   */
  public ObservableMap<String, Object> getBinds()
  {
    return this.binds;
  }

  @Override
  protected void onDrilldown(String object)
  {
    // Without a registered ReportViewer the drilldown does nothing.
    ReportViewer viewer = SingletonProvider.find(ReportViewer.class);
    
    if (viewer != null)
    {
      if (this.cachedId == null)
      {
        this.cachedId = viewer.getId(getPath());
      }
      
      viewer.show(object, this.cachedId, getBinds());
    }
  }
}
