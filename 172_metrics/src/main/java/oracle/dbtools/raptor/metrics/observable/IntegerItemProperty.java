/*
 * A long property that serves as an integer item reference. It wraps itself in a
 * NumberItemChangeAdapter, which stores each delivered number here on the JavaFX thread.
 * Registration and the connected and available flags are delegated to that adapter.
 */
package oracle.dbtools.raptor.metrics.observable;

import java.net.URI;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.LongExpression;
import javafx.beans.property.SimpleLongProperty;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;

class IntegerItemProperty extends SimpleLongProperty implements DXInteger {

   private final NumberItemChangeAdapter adapter;

   IntegerItemProperty() {
      // The adapter writes through setValue(Number), which stores the number's longValue, so a
      // fractional value such as 2.9 is held as 2.
      adapter = new NumberItemChangeAdapter(this);
   } // IntegerItemProperty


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
   public LongExpression getObservable() {
      return this;
   } // getObservable


} // IntegerItemProperty
