/*
 * Fills the SSH navigator's context menu based on what is selected. The root folder gets the
 * new-host item. Host nodes get tunnel creation, test, connect, disconnect, remove and command 56.
 * Tunnel nodes get connect, disconnect, remove and command 56. Items are added only when every
 * selected element is of the same class, so a mixed selection adds nothing. The action ids come
 * from SshController, which decides when each action is enabled.
 */
package oracle.dbtools.raptor.ssh.navigator;

import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.MenuConstants;
import oracle.ide.model.Element;
import oracle.jdeveloper.JDeveloperMenuConstants;

public class SshContextMenuListener implements ContextMenuListener
{
  public void menuWillShow(ContextMenu menu)
  {
    Element[] elements = menu.getContext().getSelection();
    // Nothing is added for a missing or empty selection, which also keeps checkType from seeing an
    // empty array.
    if (elements == null || elements.length == 0)
      return;

    boolean single = (elements.length == 1) ? true : false;

    if (checkType(Hosts.class, elements)) {
      menu.add(menu.createMenuItem(IdeAction.find(SshController.NEW_HOST_ID), 1.0F), 1.0F);
    } else if (checkType(SshHostElement.class, elements)) {
      // Tunnel creation needs a single host, so it is offered only when exactly one host is
      // selected. The remaining host items appear for any number of selected hosts.
      if (single) {
        menu.add(menu.createMenuItem(IdeAction.find(SshController.NEW_LOCAL_TUNNEL_ID), 1.0F),
            1.0F);
        menu.add(menu.createMenuItem(IdeAction.find(SshController.NEW_REMOTE_TUNNEL_ID), 1.0F),
            1.0F);
      }
      menu.add(menu.createMenuItem(IdeAction.find(SshController.TEST_ID), 1.0F), MenuConstants.SECTION_EDIT_CTXT_MENU);
      menu.add(menu.createMenuItem(IdeAction.find(SshController.CONNECT_ID), 1.0F), MenuConstants.SECTION_EDIT_CTXT_MENU);
      menu.add(menu.createMenuItem(IdeAction.find(SshController.DISCONNECT_ID), 1.0F),
          MenuConstants.SECTION_EDIT_CTXT_MENU);
      menu.add(menu.createMenuItem(IdeAction.find(SshController.REMOVE_ID), 1.0F),
          MenuConstants.SECTION_EDIT_CTXT_MENU);
      menu.add(menu.createMenuItem(IdeAction.find(56), 1.0F),
          JDeveloperMenuConstants.SECTION_EDIT_PROPERTIES_CTXT_MENU);
    } else if (checkType(SshTunnelElement.class, elements)) {
      menu.add(menu.createMenuItem(IdeAction.find(SshController.CONNECT_ID), 1.0F), MenuConstants.SECTION_EDIT_CTXT_MENU);
      menu.add(menu.createMenuItem(IdeAction.find(SshController.DISCONNECT_ID), 1.0F),
          MenuConstants.SECTION_EDIT_CTXT_MENU);
      menu.add(menu.createMenuItem(IdeAction.find(SshController.REMOVE_ID), 1.0F),
          MenuConstants.SECTION_EDIT_CTXT_MENU);
      menu.add(menu.createMenuItem(IdeAction.find(56), 1.0F),
          JDeveloperMenuConstants.SECTION_EDIT_PROPERTIES_CTXT_MENU);
    }
  }

  public void menuWillHide(ContextMenu menu)
  {
  }

  public boolean handleDefaultAction(Context context)
  {
    return false;
  }

  /**
   * Returns true only if every element is an instance of clazz. For example, a host plus a tunnel
   * fails both the host and the tunnel checks. An empty array would pass, but menuWillShow returns
   * before that can happen.
   */
  private boolean checkType(Class<? extends Element> clazz, Element[] elements)
  {
    for (Element e : elements) {
      if (!clazz.isInstance(e))
        return false;
    }
    return true;
  };

}
