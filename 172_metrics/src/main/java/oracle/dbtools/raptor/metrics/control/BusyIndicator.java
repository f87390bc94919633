/*
 * Region base with an observable busy flag that defaults to false; any change to it calls
 * requestLayout, so subclasses can react to the flag in their layout pass.
 */
package oracle.dbtools.raptor.metrics.control;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.layout.Region;

public abstract class BusyIndicator extends Region {

   private final BooleanProperty busyProperty = new SimpleBooleanProperty(this, "busy", false) {
      protected void invalidated() {
         requestLayout();
      }
   };

   public void setBusy(boolean value) {
      busyProperty.setValue(value);
   }

   public boolean isBusy() {
      return busyProperty.getValue().booleanValue();
   }

   public BooleanProperty busyProperty() {
      return busyProperty;
   }
}
