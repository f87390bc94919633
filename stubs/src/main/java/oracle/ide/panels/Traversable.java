/* Stand-in for the IDE platform's Traversable: a settings or wizard page; the dialog calls
   onEntry when it shows the page and onExit when it leaves it or commits. */
package oracle.ide.panels;

import java.awt.Component;

public interface Traversable {
  void onEntry(TraversableContext context);

  void onExit(TraversableContext context) throws TraversalException;

  Component getComponent();

  default String getHelpID() {
    return null;
  }

  default Component getDefaultFocusComponent() {
    return null;
  }
}
