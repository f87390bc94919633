/*
 * An observable map from keys to rows that acts as a table item reference. A
 * TableItemChangeMapAdapter built around this map applies incoming table changes to it.
 * Registration and the connected, available and updating flags are delegated to that adapter, and
 * getObservable returns this map.
 */
package oracle.dbtools.raptor.metrics.observable;

import java.net.URI;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.MapExpression;
import javafx.beans.property.SimpleMapProperty;
import javafx.collections.FXCollections;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;

class MapItemProperty extends SimpleMapProperty<DXKey, DXRow> implements DXMap {

   private final TableItemChangeMapAdapter adapter;

   MapItemProperty() {
      this(null);
   }

   MapItemProperty(String uriString) {
      // Rows are keyed by DXKey in a hash map, so lookups depend on Key's equals and hashCode.
      super(FXCollections.observableHashMap());
      adapter = new TableItemChangeMapAdapter(this, uriString);
   } // MapItemProperty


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
   public MapExpression<DXKey, DXRow> getObservable() {
      return this;
   } // getObservable


} // MapItemProperty
