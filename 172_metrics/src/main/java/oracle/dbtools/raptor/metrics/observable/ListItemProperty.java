/*
 * An observable list of rows that acts as a table item reference. A TableItemChangeListAdapter
 * built around this list applies incoming table changes to it. Registration, the connected,
 * available and updating flags are all delegated to that adapter, and getObservable returns this
 * list.
 */
package oracle.dbtools.raptor.metrics.observable;

import java.net.URI;

import javafx.beans.Observable;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.ListExpression;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;

class ListItemProperty extends SimpleListProperty<DXRow> implements DXList {

   private final TableItemChangeListAdapter adapter;

   ListItemProperty() {
      this(null);
   } // ListItemProperty


   ListItemProperty(String uriString) {
      // The extractor gives the list each row's column properties, so a cell change fires an
      // update change on the list, and not only adding or removing rows does. The array is sized
      // from the names the row holds when it is added.
      super(FXCollections.observableArrayList((DXRow dXRow) -> {
               final Observable[] rowProperties = new Observable[dXRow.getNames().size()];
               int i = 0;
               for (String field : dXRow.getNames()) {
                  rowProperties[i++] = dXRow.get(field, Comparable.class);
               }
               return rowProperties;
            }
      ));
      adapter = new TableItemChangeListAdapter(this, uriString);
   } // ListItemProperty


   @Override
   public void registerListener(URI uri, DXListenerList listenerList) {
      adapter.registerListener(uri, listenerList);
   } // registerListener


   @Override
   public void unregisterListener(DXListenerList listenerList) {
      adapter.unregisterListener(listenerList);
   } // unregisterListener


   @Override
   public BooleanExpression getConnected() {
      return adapter.getConnected();
   } // getConnected


   @Override
   public BooleanExpression getAvailable() {
      return adapter.getAvailable();
   } // getAvailable


   @Override
   public BooleanExpression getUpdating() {
      return adapter.getUpdating();
   } // getUpdating


   @Override
   public ListExpression<DXRow> getObservable() {
      return this;
   } // getObservable


} // ListItemProperty
