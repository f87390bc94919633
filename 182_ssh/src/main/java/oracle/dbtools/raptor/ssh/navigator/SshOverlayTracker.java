/*
 * Supplies the open or closed badge drawn over SSH navigator icons. A host row gets the open badge
 * when the client reports a connection to its descriptor open, and a port forward row when the
 * client reports that forward open. Both badges are built once when the class loads.
 */
package oracle.dbtools.raptor.ssh.navigator;

import oracle.dbtools.raptor.ssh.SshSupportResources;
import oracle.dbtools.raptor.ssh.core.Client;
import oracle.ide.explorer.IconOverlay;
import oracle.ide.explorer.IconOverlayTracker;
import oracle.ide.model.Element;

public final class SshOverlayTracker extends IconOverlayTracker {
    
    private static final IconOverlay CONNECTED_OVERLAY_INFORMATION;
    private static final IconOverlay DISCONNECTED_OVERLAY_INFORMATION;
    
    static {
        CONNECTED_OVERLAY_INFORMATION=new IconOverlay(SshSupportResources.getIcon("HOST_OPEN_OVERLAY_ICON"),
                                                   null,
                                                   null);
        DISCONNECTED_OVERLAY_INFORMATION=new IconOverlay(SshSupportResources.getIcon("HOST_CLOSED_OVERLAY_ICON"),
                                                      null,
                                                      null);
    }

    @Override
    protected boolean isControlled(Element elem) {
        // Claims every SshBaseElement, including ones that are neither a host nor a tunnel.
        return elem instanceof SshBaseElement;
    }

    @Override
    protected IconOverlay[] getOverlays(Element[] elems) {
        Client client = Client.getInstance();
        IconOverlay[] result = new IconOverlay[elems.length];
        for (int i = 0; i < elems.length; i++) {
            Element elem = elems[i];
            // The result array lines up with elems by index; an element that is neither a host nor
            // a tunnel leaves a null entry.
            if (elem instanceof SshHostElement) {
                result[i] = client.isConnectionOpen(((SshHostElement)elem).getHost()) 
                                            ? CONNECTED_OVERLAY_INFORMATION 
                                            : DISCONNECTED_OVERLAY_INFORMATION;
            } else if (elem instanceof SshTunnelElement) {
                result[i] = client.isTunnelOpen(((SshTunnelElement)elem).getTunnel()) 
                                            ? CONNECTED_OVERLAY_INFORMATION 
                                            : DISCONNECTED_OVERLAY_INFORMATION;
            }
        }
        return result;
    }

}
