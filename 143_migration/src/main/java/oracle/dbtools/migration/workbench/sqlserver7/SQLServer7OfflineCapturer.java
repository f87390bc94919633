package oracle.dbtools.migration.workbench.sqlserver7;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.capture.AbstractOfflineCapturer;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.capture.offline.OfflineCaptureException;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationStorer;

/**
 * The SQL Server 7 plug-in's offline capture. The capture's folder holds a folder per database,
 * MASTER among them (its sysdatabases and syslogins list the server's databases and logins), each
 * with a file per system table, named as the table (sysobjects.dat for the staging table
 * SS7_SYSOBJECTS), as bcp writes it in character mode: the table's columns in the staging table's
 * order after its DB_ID, separated by the migration settings' column delimiter, each row ended by
 * the row delimiter. The staging tables are made in the repository and loaded (DB_ID 1 for
 * MASTER, else the database's dbid there); the chosen databases are then captured from them by
 * the offline object capturer.
 */
public class SQLServer7OfflineCapturer extends AbstractOfflineCapturer {
    protected SQLServer7AbstractCapturer m_objectCapturer;

    public SQLServer7OfflineCapturer(MigrationStorer storer, Connection repositoryConnection) {
    }

    /** The capturer of the objects in the staging tables. */
    protected SQLServer7AbstractCapturer createObjectCapturer(MigrationStorer storer, Connection repositoryConnection) {
        return new SQLServer7CaptureObjectsOfflineCapturer(storer, repositoryConnection);
    }

    protected String[] getSourceModelTableList() {
        return new SQLServer7OfflineCaptureTables().getSourceModelTableList();
    }

    protected String[] getCreateStatements() {
        return new SQLServer7OfflineCaptureTables().getCreateStatements();
    }

    protected String[] getDropStatements() {
        return new SQLServer7OfflineCaptureTables().getDropStatements();
    }

    /** The staging tables' prefix before the system table's name. */
    protected String getTablePrefix() {
        return "SS7_"; //$NON-NLS-1$
    }

    @Override
    protected String captureInitializeImpl(String inputDirectory, Properties properties) throws OfflineCaptureException {
        Connection conn = getStorer().getPersistenceManager().getConn();
        try {
            makeStagingTables(conn);
            File[] folders = new File(inputDirectory).listFiles(File::isDirectory);
            File master = null;
            for (File f : folders == null ? new File[0] : folders) {
                master = f.getName().equalsIgnoreCase("MASTER") ? f : master; //$NON-NLS-1$
            }
            if (master == null) {
                throw new OfflineCaptureException("no MASTER folder in " + inputDirectory); //$NON-NLS-1$
            }
            load(conn, master, 1);
            for (File f : folders) {
                int dbid = getDatabaseId(conn, f.getName());
                if (f != master && dbid != 0) {
                    load(conn, f, dbid);
                }
            }
            conn.commit();
        } catch (SQLException | IOException e) {
            throw new OfflineCaptureException(e);
        }
        for (String db : getSelectedDatabaseList()) {
            addDatabaseToCapture(db);
        }
        m_objectCapturer = createObjectCapturer(getStorer(), conn);
        return "SQLServerOffline"; //$NON-NLS-1$
    }

    /** The capture's database folders (MASTER among them). */
    @Override
    public List<String> getAvailableDatabases(String inputDirectory, Properties properties) {
        List<String> databases = new ArrayList<String>();
        File[] folders = new File(inputDirectory).listFiles(File::isDirectory);
        for (File f : folders == null ? new File[0] : folders) {
            databases.add(f.getName());
        }
        return databases;
    }

    /** Drops the staging tables left by an earlier capture (one that is not there is no error) and makes them anew. */
    private void makeStagingTables(Connection conn) throws SQLException {
        dropStagingTables(conn);
        try (Statement s = conn.createStatement()) {
            for (String create : getCreateStatements()) {
                s.execute(create);
            }
        }
    }

    private void dropStagingTables(Connection conn) {
        for (String drop : getDropStatements()) {
            try (Statement s = conn.createStatement()) {
                s.execute(drop);
            } catch (SQLException e) {
                // not there (yet)
            }
        }
    }

    /** Loads the folder's files into their staging tables, each row under the database's id. */
    private void load(Connection conn, File folder, int dbid) throws SQLException, IOException {
        String column = MigrationAddin.getMigrationConfig().getEndColumnDelimiter();
        String row = MigrationAddin.getMigrationConfig().getEndRowDelimiter();
        Charset charset = getEncoding() == null ? Charset.defaultCharset() : Charset.forName(getEncoding());
        for (String table : getSourceModelTableList()) {
            File file = new File(folder, table.substring(getTablePrefix().length()).toLowerCase() + ".dat"); //$NON-NLS-1$
            if (!file.isFile()) {
                continue;
            }
            String[] rows = new String(Files.readAllBytes(file.toPath()), charset).replaceFirst("^\uFEFF", "").split(java.util.regex.Pattern.quote(row));
            for (String line : rows) {
                line = line.replaceAll("^[\\r\\n]+", ""); //$NON-NLS-1$ //$NON-NLS-2$
                if (line.isEmpty()) {
                    continue;
                }
                List<String> values = new ArrayList<String>(java.util.Arrays.asList(line.split(java.util.regex.Pattern.quote(column), -1)));
                if (values.get(values.size() - 1).isEmpty() && line.endsWith(column)) {
                    values.remove(values.size() - 1);
                }
                StringBuilder sql = new StringBuilder("INSERT INTO ").append(table).append(" VALUES (?"); //$NON-NLS-1$ //$NON-NLS-2$
                for (int i = 0; i < values.size(); i++) {
                    sql.append(", ?"); //$NON-NLS-1$
                }
                try (PreparedStatement ps = conn.prepareStatement(sql.append(')').toString())) {
                    ps.setInt(1, dbid);
                    for (int i = 0; i < values.size(); i++) {
                        ps.setString(i + 2, values.get(i).isEmpty() ? null : values.get(i));
                    }
                    ps.executeUpdate();
                }
            }
        }
    }

    /** A database's dbid, as MASTER's sysdatabases gives it; 0 when it lists no such database. */
    private int getDatabaseId(Connection conn, String name) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("SELECT DBID FROM " + getTablePrefix() + "SYSDATABASES WHERE DB_ID = 1 AND UPPER(NAME) = UPPER(?)")) { //$NON-NLS-1$ //$NON-NLS-2$
            ps.setString(1, name);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getInt(1) : 0;
            }
        }
    }

    @Override
    public void captureStarting() {
        String db = getNextDatabase();
        try {
            SQLServer7AbstractCapturer.setSqlServerDatabaseToUse(db);
            m_objectCapturer.setDatabaseId(getDatabaseId(getStorer().getPersistenceManager().getConn(), db));
        } catch (SQLException e) {
            m_objectCapturer.setDatabaseId(0);
        }
    }

    public void captureObjects(String type, CaptureContext context, MigrationObjectFilter filter) throws PersistenceException, CaptureException {
        m_objectCapturer.captureObjects(type, context, filter);
    }

    /** None: the scripts that write the capture's files are not shipped with the plug-in. */
    public String[] generateScripts(String scriptFilePath, int scriptType) throws OfflineCaptureException {
        return null;
    }

    /** The last database captured: the staging tables go, as the other offline captures drop their copies. */
    public void cleanUp() throws OfflineCaptureException {
        if (!hasMoreDatabase() && getStorer() != null) {
            dropStagingTables(getStorer().getPersistenceManager().getConn());
        }
    }
}
