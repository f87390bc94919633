package oracle.dbtools.raptor.metrics.actionobject;

import java.util.Iterator;

import javafx.beans.DefaultProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventHandler;

/**
 * Aggregating event handler. The child handlers are invoked in order. If any
 * child handler consumes the event then the event is the last to be handled.
 * 
 *
 */
@DefaultProperty("childHandlers")
public class CompositeEventHander<T extends Event> implements EventHandler<T> {
  /**
   * Children share the same event object, so consumption by one is visible to the loop.
   */
  private final ObservableList<EventHandler<T>> childHandlers = FXCollections.observableArrayList();

  public ObservableList<EventHandler<T>> getChildHandlers() {
    return childHandlers;
  }
  
  public CompositeEventHander() {
  }
  
  @Override
  public void handle(T event) {
	  for (Iterator<EventHandler<T>> iterator = childHandlers.iterator(); iterator.hasNext();) {
		  EventHandler<T> handler = iterator.next();
		  handler.handle(event);
		  // Stops at the first child that consumes the event. Later children are skipped.
		  if(event.isConsumed()) {
			  return;
		  }
	  }
  }
}
