package oracle.dbtools.raptor.ssh.navigator;

import java.text.MessageFormat;

import javax.swing.Icon;

import oracle.dbtools.raptor.ssh.SshSupportResources;
import oracle.dbtools.raptor.ssh.core.Client;
import oracle.dbtools.raptor.ssh.core.ClientEvent;
import oracle.dbtools.raptor.ssh.core.HostDescriptor;
import oracle.dbtools.raptor.ssh.core.StoreEvent;
import oracle.dbtools.raptor.ssh.core.Tunnel;
import oracle.dbtools.raptor.ssh.core.TunnelDescriptor;
import oracle.ide.model.UpdateMessage;

/**
 * Navigator leaf for a single tunnel, showing its local or remote type, target and bound port.
 */
public class SshTunnelElement extends SshBaseElement {
    
    /**
     * Arguments: {0} name, {1} hostname, {2} host port, {3} port label, {4} port or disconnected
     * text.
     */
    private static final String TOOLTIP_FORMAT = "<HTML>{0}<BR><B>Hostname</B>: {1}<BR><B>Host port</B>: {2}<BR><B>{3}</B>: {4}<BR></HTML>";
    
    static SshTunnelElement createTunnelElement(String name, TunnelDescriptor desc) {
        SshTunnelElement result = new SshTunnelElement(name, desc);
        result.initListeners();
        return result;
    }
    
    private SshTunnelElement(String name, TunnelDescriptor desc) {
        mName = name;
        mDesc = desc;
    }

    private String mName;
    private TunnelDescriptor mDesc;
    // cached formatted tooltip string
    private String mTooltip;

    TunnelDescriptor getTunnel() {
        return mDesc;
    }

    public String getShortLabel() {
        return mName;
    }
    
    public String getToolTipText() {
        if (mTooltip == null) {
            // -1 means no bound port known yet, so the tooltip shows the disconnected text; a forward
            // opened before this row was made (by a database connection) names its port.
            Tunnel open = Client.getInstance().getOpenTunnel(mDesc);
            mTooltip = formatTooltip(open != null ? open.getPort() : -1);
        }
        return mTooltip;
    }
    
    @Override
    protected Icon loadIcon() {
        return SshSupportResources.getIcon(mDesc.getType() == TunnelDescriptor.Type.LOCAL ? "LOCAL_TUNNEL_ICON"
                                                                                          : "REMOTE_TUNNEL_ICON");
    }
    
    /**
     * A negative port is shown as disconnected; for example, port 1521 shows as "1521".
     */
    private String formatTooltip(int port) {
        String hostname = mDesc.getHostname();
        int hostport = mDesc.getHostport();
        String titleKey = mDesc.getType().equals(TunnelDescriptor.Type.LOCAL) ? "SSH_TUNNEL_TOOLTIP_LOCALPORT"
                                                                              : "SSH_TUNNEL_TOOLTIP_REMOTEPORT";
        String title = SshSupportResources.getString(titleKey);
        String portStr = port >= 0 ? Integer.toString(port) : SshSupportResources.getString("SSH_TUNNEL_TOOLTIP_DISCONNECTED");
        // Host port goes through toString so MessageFormat does not add locale grouping, giving
        // "22" rather than a grouped form.
        return MessageFormat.format(TOOLTIP_FORMAT, mName, hostname, Integer.toString(hostport), title, portStr);
    }
    
    @Override
    protected void handleTunnelChanged(StoreEvent event) {
        // The descriptor is replaced and the cached tooltip dropped, so it is built again from the
        // new details when next shown.
        if (mDesc.equals(event.getOldDescriptor()) && isOf(event.getHostDescriptor())) {
            TunnelDescriptor tunnel = event.getTunnelDescriptor();
            mName = tunnel.getName();
            mDesc = tunnel;
            mTooltip = null;
            UpdateMessage.fireStructureChanged(this);
        }
    }
    
    /** A port forward of the same name and target under another host is not this row's (descriptors compare no host). */
    private boolean isOf(HostDescriptor host) {
        return host.getName().equals(mDesc.getHost().getName());
    }

    @Override
    protected void handleHostChanged(StoreEvent event) {
        // The host edited by its Properties... (renamed, moved): this port forward opens, edits and
        // deletes through the host as it is now.
        if (event.getOldDescriptor().equals(mDesc.getHost())) {
            mDesc.setHost(event.getHostDescriptor());
        }
    }

    @Override
    protected void processClientEvent(ClientEvent event) {
        switch (event.getType()) {
        case TUNNEL_OPENED:
        case TUNNEL_CLOSED:
            Tunnel tunnel = event.getTunnel();
            TunnelDescriptor desc = tunnel.getDescriptor();
            if (mDesc.equals(desc) && isOf(desc.getHost())) {
                SshController.updateOverlays(this);
                // On close the port is expected to be negative, which shows the disconnected text.
                mTooltip = formatTooltip(tunnel.getPort());
                UpdateMessage.fireStructureChanged(this);
            }
            break;
        }
    }
}
