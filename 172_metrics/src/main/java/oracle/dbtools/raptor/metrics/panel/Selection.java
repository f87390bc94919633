package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.DefaultProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 *  Assigns a panel factory to a selector value.
 * 
 */
@DefaultProperty("panelFactory")
public class Selection
{
  /**
   * The selector string this selection is registered under.
   */
  private final StringProperty selectorProperty = new SimpleStringProperty(this, "selector");
 
  /**
   * Default property, so in FXML a nested element without a property tag becomes the panel
   * factory.
   */
  private final ObjectProperty<PanelFactory> panelFactoryProperty = new SimpleObjectProperty<>(this, "panelFactory");
  
  /**
   * Public no-argument constructor, as FXML needs to create the object.
   */
  public Selection()
  {
    // No operation.
  }
  
  /**
   * Get the value of the the selector property.
   *
   * @return selector value
   */
  public String getSelector()
  {
    return this.selectorProperty.get();
  }
  
  /**
   * Set the selector value.
   *
   * @param selector value to set
   */
  public void setSelector(String selector)
  {
    this.selectorProperty.set(selector);
  }
  
  /**
   * Get the behavior of the selector.
   *
   * @return selectorProperty
   */
  public StringProperty selectorProperty()
  {
    return this.selectorProperty;
  }
  
  /**
   * Get the panel factory.
   *
   * @return panelFactory value
   */
  public PanelFactory getPanelFactory()
  {
    return this.panelFactoryProperty.get();
  }
  
  /**
   * Set the panel factory to use.
   *
   * @param panelFactory value to set
   */
  public void setPanelFactory(PanelFactory panelFactory)
  {
    this.panelFactoryProperty.set(panelFactory);
  }
  
  /**
   * Get the behavior of the panel factory.
   *
   * @return panelFactoryProperty
   */
  public ObjectProperty<PanelFactory> panelFactoryProperty()
  {
    return this.panelFactoryProperty;
  }
}
