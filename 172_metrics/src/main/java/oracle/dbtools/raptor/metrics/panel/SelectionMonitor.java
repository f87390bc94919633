package oracle.dbtools.raptor.metrics.panel;

import java.util.Collections;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import oracle.dbtools.raptor.metrics.dataobject.DataObject;
import oracle.dbtools.raptor.metrics.dataobject.StringDataObject;

/**
 *  Composite state selection monitor.
 * 
 */
public class SelectionMonitor extends AbstractSelectionMonitor
{
  private final ObjectProperty<StringDataObject> selectorItemProperty = 
          new SimpleObjectProperty<>(this, "selectorItem");
  
  private ChangeListener<String> selectionListener;
  
  /**
   * The selector item.
   * 
   * @return selector
   */
  public StringDataObject getSelectorItem()
  {
    return this.selectorItemProperty.get();
  }
  
  /**
   * The selector item
   * 
   * @param dataObject the selector item to set
   */
  public void setSelectorItem(StringDataObject dataObject)
  {
    this.selectorItemProperty.set(dataObject);
  }
  
  /**
   * The selector item property.
   * 
   * @return selector property.
   */
  public ObjectProperty<StringDataObject> selectorItemProperty()
  {
    return this.selectorItemProperty;
  }
  
  /**
   * Return selector as data object.
   * 
   * @param context the context
   * @return list holding the selector item
   */
  @Override
  protected List<DataObject> getDataObjects(Context context)
  {
    // The selector item is this monitor's only data object.
    return Collections.<DataObject>singletonList(getSelectorItem());
  }
  
  /**
   * Starts the current value at once if the item is already available, then follows every later
   * value change.
   */
  @Override
  protected void onStart(Context context)
  {
    if (getSelectorItem().getAvailable().get())
    {
      start(getSelectorItem().getObservable().get());
    }
    
    // Start any new selections and stop the old selection.
    
    selectionListener = (ObservableValue<? extends String> oValue, String oldValue, String newValue) ->
    {
      // The previous value is stopped before the new one starts, so the two selections never run
      // together through this listener.
      stop((String)oldValue);
      start((String)newValue);
    };
    getSelectorItem().getObservable().addListener(selectionListener);
  }

  @Override
  protected void onStop(Context context)
  {
    // When the monitor stops, stop the selection of the current 
    // value.
    
    StringDataObject selectorItem = getSelectorItem();
    
    if (selectionListener != null)
    {
      selectorItem.getObservable().removeListener(selectionListener);
      selectionListener = null;
    }
    
    // Stops only the selection for the current value; closing everything is left to onClose.
    stop(selectorItem.getObservable().get());
  }
  
  @Override
  protected void onClose(Context context)
  {
    closeAll();
  }
}
