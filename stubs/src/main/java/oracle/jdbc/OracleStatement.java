/*
 * Stand-in for the maker's JDBC driver type OracleStatement (not served by any registry): a
 * java.sql.Statement with the Oracle-only members the project calls or its statements implement
 * (the REST driver's: column definitions, prefetch, change registration).
 */
package oracle.jdbc;

import java.sql.SQLException;
import java.sql.Statement;

import oracle.jdbc.dcn.DatabaseChangeRegistration;

public interface OracleStatement extends Statement {

    void clearDefines() throws SQLException;

    void closeWithKey(String key) throws SQLException;

    int creationState();

    void defineColumnType(int columnIndex, int type) throws SQLException;

    void defineColumnType(int columnIndex, int type, int maxSize) throws SQLException;

    void defineColumnType(int columnIndex, int type, String typeName) throws SQLException;

    void defineColumnType(int columnIndex, int type, int maxSize, short form) throws SQLException;

    void defineColumnTypeBytes(int columnIndex, int type, int maxSize) throws SQLException;

    void defineColumnTypeChars(int columnIndex, int type, int maxSize) throws SQLException;

    int getLobPrefetchSize() throws SQLException;

    void setLobPrefetchSize(int size) throws SQLException;

    long getRegisteredQueryId() throws SQLException;

    String[] getRegisteredTableNames() throws SQLException;

    int getRowPrefetch();

    void setRowPrefetch(int rows) throws SQLException;

    boolean isNCHAR(int columnIndex) throws SQLException;

    void setDatabaseChangeRegistration(DatabaseChangeRegistration registration) throws SQLException;
}
