/* Stand-in for the IDE platform's ContextMenuListenerSupport: the listeners of a context menu,
   handed to the menu made over it. */
package oracle.ide.controller;

import java.util.ArrayList;
import java.util.List;

public class ContextMenuListenerSupport {
  final List<ContextMenuListener> listeners = new ArrayList<>();

  public static ContextMenuListenerSupport createInstance() {
    return new ContextMenuListenerSupport();
  }

  public void addContextMenuListener(ContextMenuListener l, Object filter) {
    listeners.add(l);
  }
}
