/*
 * Supplies the root folder of the SSH navigator tree as one shared instance whose children are
 * host nodes, one per host in the client's store. Children are built from the store when first
 * loaded. After that they are kept in step by the store listeners that the static block registers:
 * an added host appends a new child, and a removed host drops the child with the same descriptor
 * name.
 */
package oracle.dbtools.raptor.ssh.navigator;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.ssh.SshSupportResources;
import oracle.dbtools.raptor.ssh.core.Client;
import oracle.dbtools.raptor.ssh.core.HostDescriptor;
import oracle.dbtools.raptor.ssh.core.Store;
import oracle.dbtools.raptor.ssh.core.StoreEvent;

public final class Hosts extends SshFolderElement<SshHostElement>
{
  /**
   * Static initializers run in textual order, so INSTANCE is already assigned when the block below
   * registers its listeners.
   */
  final static Hosts INSTANCE = new Hosts();

  static {
    INSTANCE.initListeners();
  }

  private Hosts()
  {
  }

  @Override
  public String getShortLabel()
  {
    return SshSupportResources.getString("NAVIGATOR_ROOT");
  }

  @Override
  public String getLongLabel()
  {
    return getShortLabel();
  }

  @Override
  protected Icon loadIcon()
  {
    return RaptorImagesArb.getIcon("SERVERS");
  }

  @Override
  public boolean mayHaveChildren()
  {
    return true;
  }

  @Override
  protected List<SshHostElement> loadChildren()
  {
    List<SshHostElement> nodes = new ArrayList<>();
    Store store = Client.getInstance().getStore();
    // Builds one child per key from listHosts, in the order the store returns them; an empty store
    // gives an empty list.
    for (String key : store.listHosts()) {
      HostDescriptor host = store.getHostDescriptor(key);
      nodes.add(SshHostElement.createHostElement(host));
    }
    return nodes;
  }

  @Override
  protected void handleHostAdded(StoreEvent event)
  {
    addChild(SshHostElement.createHostElement(event.getHostDescriptor()));
  }

  @Override
  protected void handleHostRemoved(StoreEvent event)
  {
    final String name = event.getHostDescriptor().getName();
    // Compares by descriptor name, so the matching child is found even if its descriptor is a
    // different object from the event's. If no child matches, nothing is removed.
    SshHostElement host = findChild(new Matcher<SshHostElement>() {
      public boolean matches(SshHostElement element)
      {
        HostDescriptor desc = element.getHost();
        return ModelUtil.areEqual(name, desc.getName());
      }
    });
    if (host != null) {
      removeChild(host);
    }
  }

}
