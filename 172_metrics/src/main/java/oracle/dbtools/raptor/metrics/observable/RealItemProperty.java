/*
 * A double property that acts as a real item reference. It wraps itself in a
 * NumberItemChangeAdapter, which stores each delivered number here on the JavaFX thread.
 * Registration and the connected and available flags are passed through to that adapter.
 */
package oracle.dbtools.raptor.metrics.observable;

import java.net.URI;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.DoubleExpression;
import javafx.beans.property.SimpleDoubleProperty;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;

class RealItemProperty extends SimpleDoubleProperty implements DXReal {

   private final NumberItemChangeAdapter adapter;

   /**
    * Shares the Number adapter with IntegerItemProperty; here setValue stores the number's
    * doubleValue.
    */
   RealItemProperty() {
      adapter = new NumberItemChangeAdapter(this);
   } // RealItemProperty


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
   public DoubleExpression getObservable() {
      return this;
   } // getObservable


} // RealItemProperty
