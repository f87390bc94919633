package oracle.dbtools.raptor.nls;

import java.sql.Connection;

/**
 * Gives the NLS provider of a connection, in place of the one {@link NLSProvider} would choose.
 */
public interface INLSSupplier {
    DefaultNLSProvider getNLSProvider(Connection connection);

    /** The NLS provider of the named connection. */
    DefaultNLSProvider getNLSProvider(String connName);
}
