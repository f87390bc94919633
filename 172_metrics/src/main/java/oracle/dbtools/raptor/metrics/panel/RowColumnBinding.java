/*
 * Binds a target property to one column of whatever row a source row property currently holds.
 * resolve finds the target, the source row property and the column name, and fails if any is
 * missing. bind listens for invalidation of the row property so that each new row rebinds the
 * target to that row's column value, and a null row leaves the target unbound. unbind drops both
 * the binding and the listener.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import oracle.dbtools.raptor.metrics.observable.DXRow;

public class RowColumnBinding extends AbstractBinding
{
  private final StringProperty colNameProperty = new SimpleStringProperty();
  
  private Property property;
  
  private ReadOnlyObjectProperty<DXRow> sourceRowProperty;
  
  /**
   * The column name is captured at resolve time, so later changes to colName are not seen until
   * resolve runs again.
   */
  private String colName;
  
  private InvalidationListener rowListener;
  
  /**
   * Get the value of the the colName property.
   *
   * @return colName value
   */
  public String getColName()
  {
    return this.colNameProperty.get();
  }
  
  /**
   * Set the colNameProperty value.
   *
   * @param colName colNameProperty to set
   */
  public void setColName(String colName)
  {
    this.colNameProperty.set(colName);
  }
  
  /**
   * Get the colNameProperty.
   *
   * @return colNameProperty value
   */
  public StringProperty colNameProperty()
  {
    return this.colNameProperty;
  }
  
  @Override
  protected boolean resolve(Context context)
  {
    this.property = (Property)resolveObservable(getObject(), getProperty());
    this.sourceRowProperty = (ReadOnlyObjectProperty)resolveObservable(getSourceObject(), getSourceProperty());
    this.colName = getColName();
    
    return this.property != null && this.sourceRowProperty != null && this.colName != null;
  }

  @Override
  protected void bind()
  {
    // Whenever the row property gets set, rebind the property to the 
    // new column value.
    
    this.rowListener = (Observable s) ->
    {
      bindColumn();
    };
    
    // Binding once before adding the listener covers a row that is already present.
    bindColumn();
    
    this.sourceRowProperty.addListener(this.rowListener);
  }

  @Override
  protected void unbind()
  {
    // A null rowListener means bind never ran or unbind already ran, so nothing is done.
    if (this.rowListener != null)
    {
      if (this.property.isBound())
      {
        this.property.unbind();
      }
      
      this.sourceRowProperty.removeListener(this.rowListener);

      this.rowListener = null;
    }
  }
  
  private void bindColumn()
  {
    if (this.property.isBound())
    {
      this.property.unbind();
    }
    
    DXRow row = this.sourceRowProperty.get();
    
    if (row != null)
    {
      ObjectProperty<Comparable> xValue = row.get(this.colName, Comparable.class);

      this.property.bind(xValue);
    }
  }
}
