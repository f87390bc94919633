package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.DefaultProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import oracle.dbtools.raptor.metrics.dataobject.NumberDataObject;

/**
 *  A chart series declared with the name and a value source.
 *  You should bind the value to a DataObject.
 */
@DefaultProperty("item")
public class Series
{
  /**
   * The name of the series.
   */
  private final StringProperty nameProperty = new SimpleStringProperty(this, "name");
  
  /**
   * The item for the observable value.
   */
  private final ObjectProperty<NumberDataObject> itemProperty = new SimpleObjectProperty<>(this, "item,");
  
  /**
   * Public no-argument constructor for FXML; item is the default property, so a nested data object
   * element sets it.
   */
  public Series()
  {
    // No operation.
  }
  
  /**
   * Get the value of the the name property.
   *
   * @return name value
   */
  public String getName()
  {
    return this.nameProperty.get();
  }
  
  /**
   * Set the nameProperty value.
   *
   * @param name nameProperty to set
   */
  public void setName(String name)
  {
    this.nameProperty.set(name);
  }
  
  /**
   * Get the nameProperty.
   *
   * @return nameProperty value
   */
  public StringProperty nameProperty()
  {
    return this.nameProperty;
  }

  /**
   * Get the value of the the item property.
   *
   * @return item
   */
  public NumberDataObject getItem()
  {
    // Null until an item is set or bound.
    return this.itemProperty.get();
  }
  
  /**
   * Set the item value.
   *
   * @param item value to set
   */
  public void setItem(NumberDataObject item)
  {
    this.itemProperty.set(item);
  }
  
  /**
   * Get the behavior of the item.
   *
   * @return itemProperty
   */
  public ObjectProperty<NumberDataObject> itemProperty()
  {
    return this.itemProperty;
  }
}
