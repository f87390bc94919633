/*
 * An object property holding a LocalDateTime that also acts as a metrics item reference. A
 * DateTimeItemChangeAdapter is built around this property and stores each delivered value into it
 * on the JavaFX thread. Registration and the connected and available flags are passed through to
 * that adapter, and getObservable returns this property.
 */
package oracle.dbtools.raptor.metrics.observable;

import java.net.URI;
import java.time.LocalDateTime;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.ObjectExpression;
import javafx.beans.property.SimpleObjectProperty;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;

class DateTimeItemProperty extends SimpleObjectProperty<LocalDateTime> implements DXDateTime {

   private final DateTimeItemChangeAdapter adapter;

   /**
    * The value starts null, the SimpleObjectProperty default, and stays null until the adapter
    * delivers a first value.
    */
   DateTimeItemProperty() {
      adapter = new DateTimeItemChangeAdapter(this);
   } // DateTimeItemProperty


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
   public ObjectExpression<LocalDateTime> getObservable() {
      return this;
   } // getObservable


} // DateTimeItemProperty
