/*
 * Single shared manager for the SSH navigator: it creates the navigator window under a fixed view
 * id and names one navigator site.
 */
package oracle.dbtools.raptor.ssh.navigator;

import java.util.logging.Logger;

import oracle.dbtools.raptor.navigator.core.NavigatorManager;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.ide.layout.ViewId;

public class SshNavigatorManager extends NavigatorManager {

    final static Logger LOGGER = Logger.getLogger(SshNavigatorManager.class.getName());

    static final String SSH_NAVIGATOR_WINDOW_ID = "SshNavigatorWindow";  // NOI18N
    private static final String DEFAULT_NAME = "SshNavigatorName";  // NOI18N

    private SshNavigatorManager() {
        super();
    }
    
    /**
     * Holder idiom: the instance is created when getInstance first reads it, and class
     * initialisation makes that creation thread-safe.
     */
    private static class Holder {
        static final SshNavigatorManager INSTANCE = new SshNavigatorManager();
    }

    public synchronized static SshNavigatorManager getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    protected NavigatorWindow createNavigatorWindow() {
        return new SshNavWindow(getViewId());
    }
    
    @Override
    public ViewId getViewId() {
        // A new ViewId built from the same two constant strings is returned on every call.
        return new ViewId(SSH_NAVIGATOR_WINDOW_ID, DEFAULT_NAME);
    }

    private static final String SITE_ID = "ssh_nav";

    @Override
    protected String[] getNavigatorSiteIDs() {
        return new String[] { SITE_ID };
    }

}
