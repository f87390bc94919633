/*
 * Writes String item updates into the wrapped property, and registers with the listener list under
 * the String item class.
 */
package oracle.dbtools.raptor.metrics.observable;

import javafx.beans.property.Property;

class StringItemChangeAdapter extends AtomicItemChangeAdapter<String> {

   StringItemChangeAdapter(Property<String> property) {
      super(property);
   }

   @Override
   Class<String> getItemClass() {
      return String.class;
   }


} // StringItemChangeAdapter
