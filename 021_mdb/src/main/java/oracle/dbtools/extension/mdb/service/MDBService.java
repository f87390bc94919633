/*
 * Contract for reading an Access file and moving its content into a database connection. The list
 * methods report the file's tables, its saved queries or both through the context. The copy
 * methods copy one table, all tables or all saved queries, each with a prefix argument.
 */
package oracle.dbtools.extension.mdb.service;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.extension.mdb.exceptions.NoDataAvailableException;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.bridge.BridgeException;

/**
 * Lists the tables and saved queries (views) of an Access file and copies them to the connection;
 * the context's provider comes from MDBProviderFactory.
 */
public interface MDBService {

    void copyTable(ScriptRunnerContext ctx, Connection conn, String mdbPath, String tableName, String prefix)
            throws BridgeException, SQLException;

    /**
     * The declared NoDataAvailableException is unchecked, so callers are not forced to catch it.
     */
    void copyTables(ScriptRunnerContext ctx, Connection conn, String mdbPath, String prefix)
            throws SQLException, NoDataAvailableException, BridgeException;

    void listTables(ScriptRunnerContext ctx, Connection conn, String mdbPath) throws Exception;

    void copyViews(ScriptRunnerContext ctx, Connection conn, String mdbPath, String prefix)
            throws SQLException, IOException, NoDataAvailableException;

    /**
     * Unlike listTables and listAll, this declares only SQLException and IOException.
     */
    void listViews(ScriptRunnerContext ctx, Connection conn, String mdbPath) throws SQLException, IOException;

    void listAll(ScriptRunnerContext ctx, Connection conn, String mdbPath) throws Exception;
}
