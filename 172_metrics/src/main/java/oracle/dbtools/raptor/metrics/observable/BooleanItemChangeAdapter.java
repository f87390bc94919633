/*
 * Writes Boolean item updates into the wrapped property, and registers with the listener list
 * under the Boolean item class.
 */
package oracle.dbtools.raptor.metrics.observable;

import javafx.beans.property.Property;

class BooleanItemChangeAdapter extends AtomicItemChangeAdapter<Boolean> {

   BooleanItemChangeAdapter(Property<Boolean> property) {
      super(property);
   } // BooleanItemChangeAdapter

   @Override
   Class<Boolean> getItemClass() {
      return Boolean.class;
   }


} // BooleanItemChangeAdapter
