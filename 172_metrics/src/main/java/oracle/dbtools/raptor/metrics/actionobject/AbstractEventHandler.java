/*
 * Event handler that, for each event, copies the node the event concerns, the event source and the
 * event target into read-only properties. It then runs the action held by AbstractHandler and
 * clears the properties afterwards. The action reads these properties while it runs, and they are
 * null between events. A true result from the action consumes the event, which stops a
 * CompositeEventHander from passing it on to later child handlers.
 */
package oracle.dbtools.raptor.metrics.actionobject;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.event.EventTarget;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;

/**
 * JavaFX event-handler. A simple event handler will copy event properties to
 * a property block for access by the action.
 *
 */
public abstract class AbstractEventHandler<T extends Event> extends AbstractHandler implements EventHandler<T> {
  private final ObjectProperty<Node> sourceNodeProperty = new SimpleObjectProperty<>(this, "sourceNode");

  public Node getSourceNode() {
    return sourceNodeProperty.get();
  }

  public ReadOnlyObjectProperty<Node> sourceNodeProperty() {
    return sourceNodeProperty;
  }

  private final ObjectProperty<Object> eventSourceProperty = new SimpleObjectProperty<>(this, "eventSource");

  public Object getEventSource() {
    return eventSourceProperty.get();
  }

  public ReadOnlyObjectProperty<Object> eventSourceProperty() {
    return eventSourceProperty;
  }

  private final ObjectProperty<Object> eventTargetProperty = new SimpleObjectProperty<>(this, "eventTarget");

  public Object getEventTarget() {
    return eventTargetProperty.get();
  }

  public ReadOnlyObjectProperty<Object> eventTargetProperty() {
    return eventTargetProperty;
  }

  protected AbstractEventHandler() {
  }

  @Override
  public void handle(T event) {
    // setProperties always returns true here. An override that returns false skips the action and
    // the clearing step.
    if (setProperties(event)) {
      try {
        if (callAction()) {
          event.consume();
        }
      } finally {
        // Clearing in finally also runs when the action throws, so no event data outlives the
        // call.
        clearProperties();
      }
    }
  }

  protected boolean setProperties(T event) {
    Node node = null;

    EventTarget target = event.getTarget();
    if (target != null) {
      // For a menu item the target is the item and not a node, so the node is taken from the owner
      // of its context menu. Choosing an item from a menu opened on a label makes the label the
      // source node. An item with no parent popup leaves the node null.
      if (target instanceof MenuItem) {
        MenuItem item = (MenuItem) target;
        ContextMenu parentPopup = item.getParentPopup();
        if (parentPopup != null) {
          node = parentPopup.getOwnerNode();
        }
      } else if (target instanceof Node) {
        node = (Node) target;
      }
    }
    sourceNodeProperty.set(node);

    eventSourceProperty.set(event.getSource());

    eventTargetProperty.set(target);

    return true;
  }

  protected void clearProperties() {
    sourceNodeProperty.set(null);
    eventSourceProperty.set(null);
    eventTargetProperty.set(null);
  }

}
