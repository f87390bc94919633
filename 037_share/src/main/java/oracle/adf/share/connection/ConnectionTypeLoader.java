package oracle.adf.share.connection;

/**
 * Fills a registry with the connection types an application's class loader offers.
 */
public interface ConnectionTypeLoader
{
    void loadConnectionTypes(ConnectionTypeRegistry registry, ClassLoader appLoader);
}
