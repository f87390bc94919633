/*
 * Turns a stream of numeric samples into a rate of change that is written to a double property.
 * Each update first schedules the inherited value capture and then schedules setDerivative. Both
 * run in order on the JavaFX thread, so setDerivative sees the sample that was just stored.
 * Samples are kept newest first, and the deque holds at most smoothBy entries.
 */
package oracle.dbtools.raptor.metrics.observable;

import java.util.Deque;
import java.util.LinkedList;

import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.util.Pair;

import oracle.dbtools.raptor.metrics.listener.DXItemUpdateEvent;

class DerivativeChangeAdapter extends ItemChangeAdapter<Number> {

   private final DoubleProperty property;
   private Number currentValue;
   private final int smoothBy;
   private final Deque<Pair<Long, Number>> deque;

   DerivativeChangeAdapter(DoubleProperty property, int smoothBy) {
      super();
      this.property = property;
      this.smoothBy = smoothBy;
      deque = new LinkedList<>();
   } // DerivativeChangeAdapter


   @Override
   Class<Number> getItemClass() {
      return Number.class;
   }

   @Override
   public void onUpdate(DXItemUpdateEvent<Number> e) {
      super.onUpdate(e);
      Platform.runLater(() -> setDerivative(e.getTStamp()));
   }

   @Override
   void onChange(long tStamp, Number value) {
      currentValue = value;
   } // onChange


   /**
    * With smoothBy 1, the samples (1000, 50) and then (3000, 150) give dt 2.0 and dy 100, so 50 is
    * written; the first sample only fills the deque.
    */
   private void setDerivative(long timeStamp) {
      if (deque.size() == smoothBy) {
         Pair<Long, Number> oldPoint = deque.removeLast();
         final double dt = (timeStamp - oldPoint.getKey()) / (double) 1000;
         final double dy = currentValue.doubleValue() - oldPoint.getValue().doubleValue();
         property.setValue(dy / dt);
         setAvailable();
      }
      deque.addFirst(new Pair<>(timeStamp, currentValue));
   } // setDerivative


} // DerivativeChangeAdapter
