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

  /** The transition a wizard takes when it leaves the page (null: the state's default). */
  default Object getExitTransition() {
    return null;
  }
}
