/*
 * Keeps named Swift credentials in the shared IDE connection storage and hands them to the
 * transfer code as OracleSwiftObjectStorage objects. A single lazily created instance fetches the
 * storage for SwiftConnectionInfoFactory.TYPE on every call. When a URL is looked up, its
 * namespace URL serves as the entry name. find and getInfo load that entry and build a storage
 * only for an enabled one. promptUserForAdd always runs the add dialog on the Swing event thread.
 */
package oracle.dbtools.swift.connection;

import java.io.IOException;

import javax.swing.SwingUtilities;

import oracle.dbtools.connections.NameExistsException;
import oracle.dbtools.connections.Storage;
import oracle.dbtools.connections.StorageException;
import oracle.dbtools.swift.config.AddSwiftCredentialPanel;
import oracle.dbtools.transfer.location.OracleSwiftObjectStorage;
import oracle.dbtools.transfer.location.OracleSwiftObjectStorageFactory;
import oracle.dbtools.transfer.location.OracleSwiftObjectStorageInfo;
import oracle.dbtools.util.Logger;
import oracle.jdevimpl.db.adapter.StorageWrapper;

public class SwiftConnections implements OracleSwiftObjectStorageFactory
{   
    private static SwiftConnections INSTANCE;
    
    public static synchronized SwiftConnections getInstance()
    {
        // Because getInstance is synchronized, the null check and the creation happen together, so
        // concurrent first calls still share one instance.
        if (null == INSTANCE) {
            INSTANCE = new SwiftConnections();
        }
        return INSTANCE;
    }
    
    private SwiftConnections() { ; }
    
    private Storage<SwiftConnectionInfo> getStorage()
    {
        return StorageWrapper.getDefaultWrapper().getStorage(SwiftConnectionInfoFactory.TYPE);
    }
    
    public String [] listConnections()
    {
        return getStorage().listConnections();
    }
    
    public SwiftConnectionInfo getConnectionInfo(final String name)
    {
        SwiftConnectionInfo info = null;
       
        try {
            // A storage error is logged and the method returns null, so callers must handle null.
            info = getStorage().getConnection(name, new SwiftConnectionInfoFactory());
        }
        catch (StorageException ex) {
            Logger.severe(getClass(), ex);
        }
        
        return info;
    }
    
    public void addConnection(final String name, final SwiftConnectionInfo info) throws SwiftConnectionException
    {
        try {
            getStorage().addConnection(name, info);
        }
        catch (NameExistsException ex) {
            // A duplicate name is reported as a SwiftConnectionException whose cause is an
            // IllegalArgumentException naming it; any other storage error is wrapped as it is.
            final IllegalArgumentException cause = new IllegalArgumentException("Duplicate name: "+name);
            throw new SwiftConnectionException(cause);
        }
        catch (StorageException ex) {
            throw new SwiftConnectionException(ex);
        }
    }
    
    public void removeConnection(final String name)
    {
        try {
            getStorage().removeConnection(name);
        }
        catch (StorageException ex) {
            Logger.severe(getClass(), ex);
        }
    }

    @Override
    public OracleSwiftObjectStorage find(final String url)
    {
        OracleSwiftObjectStorage storage = null;
        final String namespaceUrl = OracleSwiftObjectStorage.getNamespaceUrl(url);
        
        final SwiftConnectionInfo connectionInfo = getConnectionInfo(namespaceUrl);
        // A missing or disabled entry gives null, so no credentials are supplied for that URL.
        if (null != connectionInfo && connectionInfo.isEnabled()) {
            storage = new OracleSwiftObjectStorage(namespaceUrl, connectionInfo.getUserName());
            try {
                // If setting the password throws, the error is dropped and the storage is still
                // returned.
                storage.setPassword(new String(connectionInfo.getUserData()));
            }
            catch (final IOException ioe) {
                Logger.ignore(getClass(), ioe);
            }
        }
        
        return storage;
    }

    @Override
    public boolean canPromptUserForAdd()
    {
        return true;
    }
    
    @Override
    public boolean promptUserForAdd(final String url)
    {
        if (SwingUtilities.isEventDispatchThread()) {
            return AddSwiftCredentialPanel.runAsDialog(url);
        }
        else {
            // show the dialog on the event thread and wait for the answer
            synchronized(this) {
                // The lock lets only one background thread use the shared response field at a
                // time. The reset means that a failed invokeAndWait returns false.
                response = false;
                try {
                    // invokeAndWait blocks this thread until the dialog returns, and the lambda
                    // stores the result in the field that is read below.
                    SwingUtilities.invokeAndWait(() -> response = AddSwiftCredentialPanel.runAsDialog(url));
                }
                catch (Exception ex) {
                    Logger.warn(getClass(), ex);
                }
                return response;
            }
        }
    }
    /**
     * Written by the lambda on the event thread and read by the waiting caller while it still
     * holds the lock.
     */
    private Boolean response = new Boolean(false);

    @Override
    public OracleSwiftObjectStorageInfo getInfo(final String url)
    {
        final String namespaceUrl = OracleSwiftObjectStorage.getNamespaceUrl(url);
        // canPromptUserForAdd always returns true here, so the returned info always allows
        // prompting.
        final boolean canPrompt = canPromptUserForAdd();
        final OracleSwiftObjectStorage storage = find(url);

        final SwiftConnectionInfo connectionInfo = getConnectionInfo(namespaceUrl);
        // A URL with no saved entry counts as enabled, so only an entry that has been switched off
        // reports false.
        final boolean enabled = (null == connectionInfo) ? true : connectionInfo.isEnabled();
        
        return new OracleSwiftObjectStorageInfo() {
            @Override
            public OracleSwiftObjectStorage getStorage() {
                return storage;
            }

            @Override
            public boolean isEnabled() {
                return enabled;
            }
            
            @Override
            public boolean canPrompt() {
                return canPrompt;
            }
        };
    }
}
