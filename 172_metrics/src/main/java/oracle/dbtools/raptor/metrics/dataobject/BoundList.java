/*
 * Exposes a DXList of DXRow items as a bound list data object, created on first use and then
 * reused. Its connected, available, updating and value properties all delegate to that list's own
 * observables. The inner Listener registers the supplied item listeners with the list on start and
 * unregisters them on stop. The derivedColumns property picks a plain or a derived list, and it is
 * read only once, when the list is first created.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.ListExpression;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;
import oracle.dbtools.raptor.metrics.observable.DXList;
import oracle.dbtools.raptor.metrics.observable.DXObservables;
import oracle.dbtools.raptor.metrics.observable.DXRow;
import oracle.dbtools.raptor.metrics.panel.BoundListDataObject;
import oracle.dbtools.raptor.metrics.panel.ConnectionNameAttribute;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;

/**
 * {@linkplain BoundList} is a concrete implementation of {@linkplain BoundListDataObject}.
 */
public class BoundList extends AbstractBoundDataObject<ObservableList<DXRow>>
    implements BoundListDataObject
{
  /**
   * {@linkplain Listener} is the default implementation of {@linkplain InstanceListener} to register and unregister for property changes.
   */
  protected class Listener
    implements InstanceListener
  {
    @Override
    public void onStart(Context context, DXListenerList itemListeners)
    {
      // The registration id comes from createItemId applied to the connection name read from this
      // start context.
      getList().registerListener(createItemId(ConnectionNameAttribute.get(context)), itemListeners);
    }

    @Override
    public void onStop(Context context, DXListenerList itemListeners)
    {
      // Unregistration takes only the listener list, not the id used at start.
      getList().unregisterListener(itemListeners);
    }
  }

  /**
   * Null until getList first runs; once assigned it is never replaced.
   */
  private DXList value;

  public BoundList()
  {
    init(new Listener());
  }
  
  /**
   * Must be set before any property, value or start call reaches getList, because a later change
   * does not rebuild the list.
   */
  private final StringProperty derivedColumnsProperty = new SimpleStringProperty(this, "derivedColumns");
  public String getDerivedColumns() {return derivedColumnsProperty.get();}
  public void setDerivedColumns(String derivedColumns) { derivedColumnsProperty.set(derivedColumns); }
  public StringProperty derivedColumnsProperty() { return derivedColumnsProperty; }

  @Override
  public BooleanExpression connectedProperty()
  {
    return getList().getConnected();
  }

  @Override
  public BooleanExpression availableProperty()
  {
    return getList().getAvailable();
  }

  public boolean isUpdating() {return updatingProperty().get();}
  public BooleanExpression updatingProperty() {return getList().getUpdating();}

  @Override
  public ObservableList<DXRow> getValue()
  {
    return valueProperty().getValue();
  }

  @Override
  public ListExpression<DXRow> valueProperty()
  {
    return getList().getObservable();
  }

  /**
   * Returns the current {@linkplain DXList}. If no {@linkplain DXList} exists, creates one.
   */
  private DXList getList()
  {
    if (value == null) {
      final String derivedColumns = getDerivedColumns();
      // Null selects newList; any non-null string is handed to newDerivedList.
      if (derivedColumns == null)
        value = DXObservables.newList();
      else
        value = DXObservables.newDerivedList(derivedColumns);
    }
    return value;
  }
}
