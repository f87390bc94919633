/*
 * Represents one SSH host in the navigator tree, with its port forwards as children. The children
 * come from the shared store on first expansion. After that, store events for this host's name add
 * or remove rows or rename the host, and client session events refresh the host's open or closed
 * overlay. Create instances through the factory so listeners start only once the fields are set.
 */
package oracle.dbtools.raptor.ssh.navigator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;

import oracle.dbtools.raptor.ssh.core.Client;
import oracle.dbtools.raptor.ssh.core.ClientEvent;
import oracle.dbtools.raptor.ssh.core.HostDescriptor;
import oracle.dbtools.raptor.ssh.core.Store;
import oracle.dbtools.raptor.ssh.core.StoreEvent;
import oracle.dbtools.raptor.ssh.core.TunnelDescriptor;
import oracle.ide.model.UpdateMessage;
import oracle.javatools.icons.OracleIcons;
import oracle.javatools.util.ModelUtil;

class SshHostElement extends SshFolderElement<SshTunnelElement> {
    
    
    /**
     * Listeners start after the constructor has set the name and descriptor, so handlers reached
     * by events find both already set.
     */
    static SshHostElement createHostElement(HostDescriptor desc) {
        SshHostElement result = new SshHostElement(desc.getName(), desc);
        result.initListeners();
        return result;
    }
    
    private SshHostElement(String name, HostDescriptor desc) {
        m_name = name;
        m_host = desc;
    }
    
    private String m_name;
    private HostDescriptor m_host;

    HostDescriptor getHost() {
        return m_host;
    }

    public String getShortLabel() {
        return m_name;
    }

    @Override
    protected Icon loadIcon() {
        return OracleIcons.getIcon("hostconnection.png");
    }
    
    

    /**
     * @see oracle.ide.nav.NavElement#mayHaveChildren
     */
    public boolean mayHaveChildren() {
        return true;
    }

    @Override
    protected List<SshTunnelElement> loadChildren() {
        List<SshTunnelElement> tunnels = new ArrayList<SshTunnelElement>();
        Store store = Client.getInstance().getStore();
        // Tunnel names are listed under the host's current name; a name whose descriptor lookup
        // returns null is skipped.
        Iterator nameIter = store.listTunnels(m_name).iterator();
        while (nameIter.hasNext()) {
            String currName = (String)nameIter.next();
            TunnelDescriptor desc = store.getTunnelDescriptor(m_name, currName);
            if (desc != null) {
                tunnels.add(SshTunnelElement.createTunnelElement(currName, desc));
            }
        }
        return tunnels;
    }
    
    @Override
    protected void handleHostChanged(StoreEvent event) {
        // Matches on the descriptor before the edit and takes the name from the new one, so later
        // tunnel events, which compare names, follow a renamed host.
        if (m_host.equals(event.getOldDescriptor())) {
            HostDescriptor host = event.getHostDescriptor();
            m_name = host.getName();
            m_host = host;
            UpdateMessage.fireObjectRenamed(this);
        }
    }
    
    @Override
    protected void handleTunnelAdded(StoreEvent event) {
        // Hosts are matched by name here, not by descriptor; addChild does nothing until the
        // children have been loaded.
        if (m_name.equals(event.getHostDescriptor().getName())) {
            TunnelDescriptor tunnel  = event.getTunnelDescriptor();
            addChild(SshTunnelElement.createTunnelElement(tunnel.getName(), tunnel));
        }
    }
    
    @Override
    protected void handleTunnelRemoved(StoreEvent event) {
        if (m_name.equals(event.getHostDescriptor().getName())) {
            final String tunnel = event.getTunnelDescriptor().getName();
            // Takes the first child whose tunnel name equals the removed one; if none matches, for
            // example before loading, nothing is removed.
            SshTunnelElement removedElem = findChild(new Matcher<SshTunnelElement>() {
                @Override
                public boolean matches(SshTunnelElement t) {
                    TunnelDescriptor desc = t.getTunnel();
                    return ModelUtil.areEqual(tunnel, desc.getName());
                }});
            if (removedElem != null) {
                removeChild(removedElem);
            }
        }
    }
    
    @Override
    protected void processClientEvent(ClientEvent event) {
        // Only session open or close events for this host's descriptor redraw its overlay; other
        // event types leave the row unchanged.
        switch (event.getType()) {
        case SESSION_OPENED:
        case SESSION_CLOSED:
            HostDescriptor host = event.getConnection().getDescriptor();
            if (m_host.equals(host)) {
                SshController.updateOverlays(this);
            }
            break;
        }
    }
}
