/* Stand-in for the IDE platform's TriggerController: the controller of actions a manifest names
   (menu items that trigger a command); it can tell why an action is not enabled. */
package oracle.ide.controller;

import oracle.ide.Context;

public interface TriggerController extends Controller {
  /** Why the action cannot run in the context (shown instead of running it). */
  Object getInvalidStateMessage(IdeAction action, Context context);
}
