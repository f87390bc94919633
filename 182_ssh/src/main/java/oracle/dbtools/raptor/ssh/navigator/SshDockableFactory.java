/*
 * Hands the docking framework the navigator window and its default view id, both taken from the
 * SshNavigatorManager singleton.
 */
package oracle.dbtools.raptor.ssh.navigator;

import oracle.dbtools.raptor.view.AbstractDockableFactory;
import oracle.ide.docking.DockableView;
import oracle.ide.layout.ViewId;

public class SshDockableFactory extends AbstractDockableFactory
{
  @Override
  protected DockableView getDockableImpl()
  {
    return SshNavigatorManager.getInstance().getNavigatorWindow();
  }

  @Override
  protected ViewId getDefaultViewId()
  {
    return SshNavigatorManager.getInstance().getViewId();
  }

}
