/*
 * Concrete event handler for any JavaFX Event; all of its behavior is inherited from
 * AbstractEventHandler.
 */
package oracle.dbtools.raptor.metrics.actionobject;

import javafx.event.Event;

public class ActionEventHandler extends AbstractEventHandler<Event> {
  public ActionEventHandler() {
    super();
  }
}
