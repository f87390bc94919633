package oracle.dbtools.plusplus.connections.db.imp;

import java.util.ServiceLoader;

import oracle.dbtools.connections.db.DatabaseProvider;
import oracle.dbtools.core.connections.api.Connections;
import oracle.dbtools.core.util.MessageLogger;

/**
 * A factory for the ConnectionsConverter object -- used to extract the
 * desired ConnectionsConverter implementation based on the contents of
 * of the DatabaseProvider to be converted.
 * 
 *
 */
public interface ConnectionsConverterFactory {
    /**
     * Returns a boolean indicator of whether the converter factory
     * is able to create a ConnectionsConverter object from the 
     * given DatabaseProvider.  If the implementation returns true
     * when passed a DatabaseProvider, then createConverter(DatabaseProvider,MessageLogger)
     * will succeed.  If it returns false then it won't.
     * 
     * @param provider the DatabaseProvider to check
     * @return true if a converter object can be created from the given DatabaseProvider, false otherwise
     */
    public boolean canConvert(DatabaseProvider provider);
    
    /**
     * Creates a ConnectionsConverter from the given DatabaseProvider.
     * If canConvert(DatabaseProvider) returns false, then the DatabaseProvider
     * passed into this method will result in a null object being returned;
     * 
     * @param provider the DatabaseProvider to be converted
     * @param logging the MessageLogger used to report on errors or warnings in the converted DatabaseProvider
     * @param identifier the Identifier to use for the converted connection, if null, an allocated id is used
     * @return the ConnectionsConverter object, or null if the DatabaseProvider could not be converted
     */
    public ConnectionsConverter createConverter(DatabaseProvider provider, MessageLogger logging, Connections.Identifier identifier);
    
    /**
     * Creates a ConnectionsConverter from the given DatabaseProvider.
     * If canConvert(DatabaseProvider) returns false, then the DatabaseProvider
     * passed into this method will result in a null object being returned;
     * 
     * @param provider the DatabaseProvider to be converted
     * @param logging the MessageLogger used to report on errors or warnings in the converted DatabaseProvider
     * @return the ConnectionsConverter object, or null if the DatabaseProvider could not be converted
     */
    public default ConnectionsConverter createConverter(DatabaseProvider provider, MessageLogger logging) {
        // A null identifier makes the converter create its own unique one.
        return createConverter(provider, logging, null);
    }
    
    /**
     * Fallback that accepts nothing and creates nothing, so getConverter returns null when no
     * factory matches.
     */
    public static final ConnectionsConverterFactory NULL_FACTORY = new ConnectionsConverterFactory() {
        public boolean canConvert(DatabaseProvider provider) {
            return false;
        }
        public ConnectionsConverter createConverter(DatabaseProvider provider, MessageLogger logging, Connections.Identifier identifier) {
            return null;
        }
    };

    /**
     * Factories are found through the standard Java ServiceLoader mechanism; order follows the
     * service registrations.
     */
    public static final ServiceLoader<ConnectionsConverterFactory> LOADER = ServiceLoader.load(ConnectionsConverterFactory.class);
    
    /**
     * The first factory whose canConvert is true wins and later ones are never asked. Returns null
     * when none match; callers must check for it.
     */
    public static ConnectionsConverter getConverter(DatabaseProvider provider, MessageLogger logging, Connections.Identifier identifier) {
        ConnectionsConverter converter = null;
        for (ConnectionsConverterFactory factory: LOADER) {
            if (factory.canConvert(provider)) {
                converter = factory.createConverter(provider, logging, identifier);
                break;
            }
        }
        if (converter == null) {
            // With NULL_FACTORY this always yields null.
            converter = NULL_FACTORY.createConverter(provider, logging);
        }
        return converter;
    }

}
