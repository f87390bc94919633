/*
 * Writes LocalDateTime item updates into the wrapped property, and registers under the
 * LocalDateTime item class.
 */
package oracle.dbtools.raptor.metrics.observable;

import java.time.LocalDateTime;

import javafx.beans.property.Property;

class DateTimeItemChangeAdapter extends AtomicItemChangeAdapter<LocalDateTime> {

   DateTimeItemChangeAdapter(Property<LocalDateTime> property) {
      super(property);
   } // DateTimeItemChangeAdapter


   @Override
   Class<LocalDateTime> getItemClass() {
      return LocalDateTime.class;
   }

} // DateTimeItemChangeAdapter
