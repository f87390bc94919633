/* Stand-in for the IDE platform's Controller: decides whether an action is enabled (update) and
   carries it out (handleEvent). */
package oracle.ide.controller;

import oracle.ide.Context;

public interface Controller {
  boolean handleEvent(IdeAction action, Context context);

  boolean update(IdeAction action, Context context);
}
