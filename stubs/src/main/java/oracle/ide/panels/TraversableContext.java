/* Stand-in for the IDE platform's TraversableContext: what a page is shown with, the direction
   of travel and the property storage it edits. */
package oracle.ide.panels;

import oracle.ide.util.Namespace;
import oracle.javatools.data.PropertyStorage;

public class TraversableContext {
  public static final int FORWARD_TRAVERSAL = 1;
  public static final int BACKWARD_TRAVERSAL = -1;
  public static final String PROPERTY_STORAGE = "generic-PropertyStorage";
  private final Namespace namespace;
  private final int direction;

  public TraversableContext(Namespace namespace, int direction) {
    this.namespace = namespace;
    this.direction = direction;
  }

  public int getDirection() {
    return direction;
  }

  public Object getProperty(String name) {
    return namespace.get(name);
  }

  public PropertyStorage getPropertyStorage() {
    return (PropertyStorage) namespace.get(PROPERTY_STORAGE);
  }
}
