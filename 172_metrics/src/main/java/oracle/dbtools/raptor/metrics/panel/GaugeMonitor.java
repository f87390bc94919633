/*
 * Drives a Gauge control from one number data object. getDataObjects reports that single item.
 * onInit binds the gauge's value to the item's observable, and onClose unbinds it. Each step looks
 * the gauge up from the context.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.Collections;
import java.util.List;

import javafx.beans.DefaultProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;

import oracle.dbtools.raptor.metrics.control.Gauge;
import oracle.dbtools.raptor.metrics.dataobject.DataObject;
import oracle.dbtools.raptor.metrics.dataobject.NumberDataObject;

@DefaultProperty("item")
public class GaugeMonitor extends AbstractMonitorObject
{
  private final ObjectProperty<NumberDataObject> itemProperty = new SimpleObjectProperty<NumberDataObject>(this, "item");

  public NumberDataObject getItem()
  {
    return itemProperty.get();
  }
  public void setItem(NumberDataObject item)
  {
    itemProperty.set(item);
  }
  public ObjectProperty<NumberDataObject> itemProperty()
  {
    return itemProperty;
  }

  @Override
  protected Class<? extends Node> getBindToClass()
  {
    return Gauge.class;
  }

  @Override
  protected List<DataObject> getDataObjects(Context context)
  {
    return Collections.<DataObject>singletonList(getItem());
  }

  @Override
  protected void onInit(Context context)
  {
    Gauge gauge = context.getContainer(Gauge.class);

    // When the context holds no gauge nothing is bound. When it holds one, the item must already
    // be set, because getItem() is dereferenced here.
    if (gauge != null)
    {
      gauge.valueProperty().bind(getItem().getObservable());
    }
  }

  @Override
  protected void onClose(Context context)
  {
    Gauge gauge = context.getContainer(Gauge.class);

    if (gauge != null)
    {
      // After unbinding, the gauge keeps showing the last value it received.
      gauge.valueProperty().unbind();
    }
  }
}
