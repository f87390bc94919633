/* Stand-in for the IDE platform's TraversableProxy: hands a dialog's entry and exit on to its
   page once enabled (the page is complete then). */
package oracle.ideimpl.db.panels;

import java.awt.Component;

import oracle.ide.panels.Traversable;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class TraversableProxy implements Traversable {
  private final Traversable page;
  private boolean enabled;

  public TraversableProxy(Traversable page) {
    this.page = page;
  }

  public void enable() {
    enabled = true;
  }

  public void onEntry(TraversableContext context) {
    if (enabled) {
      page.onEntry(context);
    }
  }

  public void onExit(TraversableContext context) throws TraversalException {
    if (enabled) {
      page.onExit(context);
    }
  }

  public Component getComponent() {
    return page.getComponent();
  }
}
