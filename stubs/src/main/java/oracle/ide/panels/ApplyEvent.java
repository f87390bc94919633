/* Stand-in for the IDE platform's ApplyEvent: a commit or cancel of pages, with the context they edited. */
package oracle.ide.panels;

import java.util.EventObject;

public class ApplyEvent extends EventObject {
  private static final long serialVersionUID = 1L;
  private final transient TraversableContext context;

  public ApplyEvent(Object source, TraversableContext context) {
    super(source);
    this.context = context;
  }

  public TraversableContext getTraversableContext() {
    return context;
  }
}
