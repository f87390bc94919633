/*
 * Binds a target property one way to a source value. resolve looks up both from their object and
 * property names and reports whether both were found, bind makes the target follow the source, and
 * unbind releases it.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.property.Property;
import javafx.beans.value.ObservableValue;

/**
 * An object-object binding.
 * 
 */
public class PropertyBinding extends AbstractBinding
{
  private Property property;
  
  private ObservableValue sourceValue;
  
  @Override
  protected boolean resolve(Context context)
  {
    this.property = (Property)resolveObservable(getObject(), getProperty());
    this.sourceValue = (ObservableValue)resolveObservable(getSourceObject(), getSourceProperty());
    
    return this.property != null && this.sourceValue != null;
  }

  @Override
  protected void bind()
  {
    this.property.bind(this.sourceValue);
  }

  @Override
  protected void unbind()
  {
    this.property.unbind();
  }
}
