package oracle.dbtools.raptor.metrics.observable;

import javafx.beans.property.Property;

/** atomic means not a table or map */
abstract class AtomicItemChangeAdapter<T> extends ItemChangeAdapter<T> {

   private final Property<T> property;

   AtomicItemChangeAdapter(Property<T> property) {
      this.property = property;
   } // AtomicItemChangeAdapter


   @Override
   void onChange(long tStamp, T value) {
      // Runs on the JavaFX application thread, because the base class dispatches onChange through
      // Platform.runLater, so the property's listeners fire there.
      property.setValue(value);
      // Set after the value so that an observer seeing available turn true already finds the
      // delivered value.
      setAvailable();
   } // onChange


} // AtomicItemChangeAdapter
