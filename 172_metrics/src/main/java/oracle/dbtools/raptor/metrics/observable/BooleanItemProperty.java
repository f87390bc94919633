/*
 * A boolean JavaFX property that is also a metrics item reference. It hands itself to a
 * BooleanItemChangeAdapter, which writes delivered values into it on the JavaFX application
 * thread. Registration and the connected and available flags are delegated to that adapter, and
 * getObservable returns the property itself.
 */
package oracle.dbtools.raptor.metrics.observable;

import java.net.URI;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.SimpleBooleanProperty;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;

class BooleanItemProperty extends SimpleBooleanProperty implements DXBoolean {

   private final BooleanItemChangeAdapter adapter;

   BooleanItemProperty() {
      // Starts false, so readers see false until the first value arrives; getAvailable tells the
      // two cases apart.
      super(false);
      adapter = new BooleanItemChangeAdapter(this);
   } // BooleanItemProperty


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
   public BooleanExpression getObservable() {
      return this;
   } // getObservable


} // BooleanItemProperty
