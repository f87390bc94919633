/*
 * Chooses and instantiates the ConnectionTypeLoader to use. getLoader first tries to load a
 * design-time loader class by name and, when that class is absent, falls back to
 * ManifestConnectionTypeLoader. Each call creates a new loader, and an instantiation failure is
 * logged as severe and rethrown.
 */
package oracle.adf.share.connection;

import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.adf.share.common.ClassUtils;

public class ConnectionTypeLoaderFactory {
    // the internal loader for runtime
    private static final Class RUNTIME_LOADER_CLASS = ManifestConnectionTypeLoader.class;
    
    // the design-time version of the loader
    private static final String DT_LOADER_CLASS = 
                "oracle.jdevimpl.connection.model.hook.DTConnectionTypeLoader";
    
    // logger and resourcebundle
    private static final String SOURCE_CLASS = 
                    ConnectionTypeLoaderFactory.class.getName();
    /**
     * Method label passed to logp so that log records name the getLoader operation.
     */
    private static final String GET_CONNECTION_TYPE_LOADER = "getExtensionLoader()";    
    private static final String resourceBundle = "oracle.adf.share.connection.resources.Messages";
    private static final ResourceBundle resBundle =   
                ResourceBundle.getBundle(resourceBundle);    

    public static ConnectionTypeLoader getLoader() {
        Class loaderClass = null;
        ConnectionTypeLoader loader = null;

        try {
            // Only ClassNotFoundException is tolerated here; it leaves loaderClass null, so the
            // runtime loader is used.
            loaderClass = ClassUtils.forName(ConnectionTypeLoaderFactory.DT_LOADER_CLASS, ConnectionTypeLoaderFactory.class);
        } catch (ClassNotFoundException tolerable) {
            /* design-time loader not available; fall back to the runtime loader */
        }

        try {
            if (loaderClass == null) {
                loaderClass = RUNTIME_LOADER_CLASS;
            }
            // Requires an accessible no-argument constructor on whichever class was chosen.
            loader = (ConnectionTypeLoader) loaderClass.newInstance();
        } catch (Exception e) {
            // The wrapped exception is both logged, with the class name in the message, and
            // thrown, so callers see an unchecked error.
            RuntimeException re = new RuntimeException(e);
            Logger logger = Logger.getLogger("oracle.adf.share.connection");
            logger.logp(Level.SEVERE, SOURCE_CLASS, 
            GET_CONNECTION_TYPE_LOADER, 
            MessageFormat.format(resBundle.getString("CONNTYPE_NOTINITED"), 
                                 loaderClass),
            re);
            throw re;
        }

        return loader;
    }

    private ConnectionTypeLoaderFactory() {}
}
