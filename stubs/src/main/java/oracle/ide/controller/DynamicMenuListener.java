/* Stand-in for the IDE platform's DynamicMenuListener: offers menu items that depend on the
   current context (the view in focus). */
package oracle.ide.controller;

import javax.swing.JComponent;

import oracle.ide.Context;

public interface DynamicMenuListener {
  JComponent[] gatherDynamicActions(Context context);
}
