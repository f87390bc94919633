/*
 * Writes numeric item updates into a number property and registers under Number, so integer and
 * real items share it.
 */
package oracle.dbtools.raptor.metrics.observable;

import javafx.beans.property.Property;

class NumberItemChangeAdapter extends AtomicItemChangeAdapter<Number> {

   NumberItemChangeAdapter(Property<Number> property) {
      super(property);
   }

   @Override
   Class<Number> getItemClass() {
      return Number.class;
   }


} // NumberItemChangeAdapter
