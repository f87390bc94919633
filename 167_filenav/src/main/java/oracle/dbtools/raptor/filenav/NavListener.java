/*
 * Keeps a static map from URL to tree node, one map for every caller. setNodeForURL replaces any
 * node already stored for that URL, and unsetNodeForURL removes the entry.
 */
package oracle.dbtools.raptor.filenav;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import oracle.ide.explorer.TNode;
import oracle.ide.vcs.VCSEvent;
import oracle.ide.vcs.VCSListener;

public class NavListener implements VCSListener {
    private static Map<URL, TNode> s_nodes = new HashMap<URL, TNode>();
    
    public static void setNodeForURL(URL u, TNode n) {
        s_nodes.put(u, n);
    }
    
    public static void unsetNodeForURL(URL u) {
        s_nodes.remove(u);        
    }

    public void notifyEvent(VCSEvent event) {
        switch (event.getEventType()) {
        default:
            break;
        }
    }
}
