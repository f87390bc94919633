package oracle.dbtools.raptor.datatypes;

import java.sql.Connection;

/**
 * Hands the data types the connection they read type information and NLS settings from.
 */
public interface DataTypeConnectionProvider<C extends Connection> {
    C peekDataTypeConnection();

    C getDataTypeConnection();

    C getValidDataTypeConnection() throws DataTypeConnectionException;

    void unlockDataTypeConnection() throws DataTypeConnectionException;

    C lockDataTypeConnection() throws DataTypeConnectionException;

    C lockDataTypeConnection(boolean prompt) throws DataTypeConnectionException;

    C getNLSConnection();

    C peekNLSConnection();

    C getValidNLSConnection() throws DataTypeConnectionException;

    void unlockNLSConnection() throws DataTypeConnectionException;

    C lockNLSConnection() throws DataTypeConnectionException;

    C lockNLSConnection(boolean prompt) throws DataTypeConnectionException;

    Class<C> getDataTypeConnnectionClass();

    /** The factory the provider's types are made by. */
    DataTypeFactory getDataTypeFactory();

    /** Privileged view of a connection provider, for its owner (a context is built over it). */
    interface ConnectionProviderAccess {
        DataTypeConnectionProvider<?> getDataTypeConnectionProvider();
    }
}
