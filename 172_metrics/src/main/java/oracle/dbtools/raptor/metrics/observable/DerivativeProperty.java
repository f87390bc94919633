/*
 * A double property that carries a smoothed rate of change rather than the raw item value. Its
 * DerivativeChangeAdapter receives the item updates, computes slopes between queued samples and
 * writes them into this property. Registration and the connected and available flags are delegated
 * to that adapter.
 */
package oracle.dbtools.raptor.metrics.observable;

import java.net.URI;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.DoubleExpression;
import javafx.beans.property.SimpleDoubleProperty;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;

class DerivativeProperty extends SimpleDoubleProperty implements DXReal {

   private final DerivativeChangeAdapter adapter;

   /**
    * smoothBy is passed through unchanged; the value stays 0.0 and unavailable until more than
    * smoothBy samples have arrived.
    */
   DerivativeProperty(int smoothBy) {
      adapter = new DerivativeChangeAdapter(this, smoothBy);
   } // DerivativeProperty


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


} // DerivativeProperty
