package oracle.dbtools.raptor.metrics.observable;

import java.net.URI;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.value.ObservableValue;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;

/** An observable item held in some metrics. */
public interface DXObservable {

   /** Starts registering item value changes.
    * @param uri the item URI
    * @param listenerList for exposing event listeners; {@code null} is ignored except for logging an error message
    * @see #unregisterListener
    * @see #getConnected
    * @see #getAvailable
    * @see oracle.dbtools.raptor.metrics.listener.DXItemListener
    */
   void registerListener(URI uri, DXListenerList listenerList);

   /** Stops registering item value changes. On the first call after {@link #registerListener}, the unregistration
    * is performed. Subsequent {@code unregisterListener} calls only log an error message.
    * @param listenerList for exposing event listeners; {@code null} is ignored except for logging an error message
    * @see #registerListener
    * @see #getConnected
    * @see #getAvailable
    * @see oracle.dbtools.raptor.metrics.listener.DXItemListener
    */
   void unregisterListener(DXListenerList listenerList);

   /** Returns an observable boolean expression telling whether the item is connected.
    * The reference may be registered with {@link javafx.beans.value.ChangeListener}.
    * Calling the getter of the reference is thread-safe.
    * Its change listeners are invoked in the JavaFX application thread.
    * @see #registerListener
    * @see #getAvailable
    * @see #getObservable
    */
   BooleanExpression getConnected();

   /** Returns an observable boolean expression telling whether
    * a value has been delivered for the item.
    * Once a value has been delivered, the expression stays {@code true} even after a disconnect.
    * The reference may be registered with {@link javafx.beans.value.ChangeListener}.
    * Calling the getter of the reference is thread-safe.
    * Its change listeners are invoked in the JavaFX application thread.
    * @see #registerListener
    * @see #getConnected
    * @see #getObservable
    */
   BooleanExpression getAvailable();

   /** Returns an expression for this observable's value.
    * The reference may be registered with {@link javafx.beans.value.ChangeListener}.
    * Calling the getter of the reference is thread-safe.
    * Its change listeners are invoked in the JavaFX application thread.
    * @see #registerListener
    * @see #getAvailable
    */
   ObservableValue<?> getObservable();

} // DXObservable
