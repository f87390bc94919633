/* Stand-in for the IDE platform's IdeConstants: the ids of the IDE-wide changes its system sends. */
package oracle.ide;

import oracle.ide.model.UpdateMessage;

public interface IdeConstants {
  /** Sent when another project becomes the active one (the project is the modified object). */
  int ACTIVE_PROJECT_CHANGED = UpdateMessage.newMessageID("ACTIVE_PROJECT_CHANGED");
}
