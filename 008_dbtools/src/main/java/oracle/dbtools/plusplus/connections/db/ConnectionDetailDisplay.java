/*
 * Prints the display properties of one saved connection through the command context's message
 * logger. It looks the definition up by name, asks ConnectionHelperFactory for the helper matching
 * that definition, and writes each display entry as its own message. An unknown name prints
 * nothing; null display properties print one error message instead.
 */
package oracle.dbtools.plusplus.connections.db;

import oracle.dbtools.core.util.MessageLogger;

import java.util.Collection;

import oracle.dbtools.core.connections.helpers.ConnectionHelper;
import oracle.dbtools.core.connections.helpers.ConnectionHelperContext;
import oracle.dbtools.core.connections.helpers.ConnectionHelperFactory;
import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.plusplus.util.CommandContext;

public class ConnectionDetailDisplay {
    /**
     * JVM class initialization runs Holder once, on the first call to instance(), so every caller
     * shares one instance.
     */
    static private class Holder {
        static final private ConnectionDetailDisplay INSTANCE = new ConnectionDetailDisplay();
    }
    
    public static ConnectionDetailDisplay instance() {
        return Holder.INSTANCE;
    }

    
    public void displayConnectionDetails(CommandContext cmdCtx, String cName) {
        final ConnectionDefinition definition = ConnectionStoreCommand.getConnectionDefinition(cName, cmdCtx);
        if (definition!=null) {
            ConnectionHelper helper = ConnectionHelperFactory.findHelper(ConnectionHelperContext.of(definition,
                    cmdCtx.getMessageLogger()));
            Collection<ConnectionHelper.DisplayEntry> props = helper.getDisplayProperties();
            if (props==null) {
                cmdCtx.getMessageLogger().logUserMessage(ConnectionStoreResources.getString("ERROR_PROCESSING_CONNECTION_SHOW"));
                return;
            }
            for (ConnectionHelper.DisplayEntry entry : props) {
                cmdCtx.getMessageLogger().logUserMessage(entry.getDisplayOutput());
            }
        }
        
    }
}
