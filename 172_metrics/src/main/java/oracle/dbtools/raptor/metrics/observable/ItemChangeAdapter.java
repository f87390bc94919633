package oracle.dbtools.raptor.metrics.observable;

import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.SimpleBooleanProperty;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;
import oracle.dbtools.raptor.metrics.listener.DXConnectionEvent;
import oracle.dbtools.raptor.metrics.listener.DXError;
import oracle.dbtools.raptor.metrics.listener.DXItemListener;
import oracle.dbtools.raptor.metrics.listener.DXItemUpdateEvent;

/** Adapts item update events to properties. */
abstract class ItemChangeAdapter<T> implements DXItemListener<T> {

   /**
    * Set and cleared on the JavaFX thread when connection events arrive. onUnbindEnqueued clears
    * it directly on the calling thread.
    */
   private final SimpleBooleanProperty connected;
   private final SimpleBooleanProperty available;
   /**
    * Non-null exactly while registered; it blocks a second registration.
    */
   private URI registeredItemId;

   ItemChangeAdapter() {
      connected = new SimpleBooleanProperty();
      available = new SimpleBooleanProperty();
   } // ItemChangeAdapter


   /** Registers value change UI notification.
    * @param uri the id of the item to listen to
    * @param le for exposing event listeners; {@code null} is ignored except for logging an error message
    * @see oracle.dbtools.raptor.metrics.listener.DXItemListener
    * @see #unregisterListener
    */
   void registerListener(URI uri, DXListenerList le) {
      if (le != null) {
         // Only one registration is allowed per adapter; later calls only log until
         // unregisterListener clears the id.
         if (registeredItemId == null) {
            registeredItemId = uri;
            le.addItemListener(registeredItemId, getItemClass(), this);
         } else {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "listener already registered");
         }
      } else {
         Logger.getLogger(getClass().getName()).log(Level.SEVERE, "unexpected attempt to register an item listener");
      }
   } // registerListener


   /** Undoes the previous {@link #registerListener listener registration}.
    * @param le for exposing event listeners; {@code null} is ignored except for logging an error message
    * @see oracle.dbtools.raptor.metrics.listener.DXItemListener
    * @see #registerListener
    */
   void unregisterListener(DXListenerList le) {
      if (le != null) {
         if (registeredItemId != null) {
            le.addItemListener(registeredItemId, getItemClass(), this);
            // Cleared so that the adapter can be registered again.
            registeredItemId = null;
         } else {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "listener not registered");
         }
      } else {
         Logger.getLogger(getClass().getName()).log(Level.SEVERE, "unexpected attempt to register an item listener");
      }
   } // unregisterListener


   BooleanExpression getConnected() {
      return connected;
   } // getConnected


   BooleanExpression getAvailable() {
      return available;
   } // getAvailable


   abstract Class<T> getItemClass();


   /**
    * Always called on the JavaFX application thread, with the event's timestamp and value.
    */
   abstract void onChange(long tStamp, T value);


   boolean isAvailable() {
      return available.get();
   } // isAvailable


   void setAvailable() {
      available.set(true);
   } // setAvailable


   @Override
   public void onUpdate(DXItemUpdateEvent<T> e) {
      // Unchanged updates are dropped here, so subclasses see only real changes.
      if (e.isChanged()) {
         Platform.runLater(() -> {
            // Exceptions are caught so that a failing handler is logged and does not propagate on
            // the JavaFX thread.
            try {
               onChange(e.getTStamp(), e.getValue());
            } catch (RuntimeException ex) {
               Logger.getLogger(getClass().getName()).log(Level.SEVERE, "error thrown by metrics event handler", ex);
            }
         });
      }
   } // onUpdate


   @Override
   public void onConnect(DXConnectionEvent e) {
      Platform.runLater(() -> connected.set(true));
   } // onConnect


   @Override
   public void onDisconnect(DXConnectionEvent e) {
      Platform.runLater(() -> connected.set(false));
   } // onDisconnect


   @Override
   public void onUnbindEnqueued() {
      // Both flags are reset at once, so available drops to false only on unbind and not on
      // disconnect.
      connected.set(false);
      available.set(false);
   } // onUnbindEnqueued


   @Override
   public void onBindError(DXError e) {
      Logger.getLogger(getClass().getName()).log(Level.SEVERE, "error binding '" + e.getId() + "'", e.getException());
   } // onBindError


} // ItemChangeAdapter
