package oracle.dbtools.migration.workbench.sybase12;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.capture.AbstractOfflineCapturer;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.capture.DatabaseProviderRegistry;
import oracle.dbtools.migration.capture.offline.OfflineCaptureException;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationStorer;

/**
 * Sybase 12's offline capture. The capture's folder holds the server's databases,
 * {@code sysdatabases.dat} (name, dbid), and a folder for each database with its system tables
 * ({@code sysusers.dat}, {@code sysobjects.dat}, {@code syscolumns.dat}, {@code systypes.dat},
 * {@code syscomments.dat}, {@code sysindexes.dat}, {@code sysconstraints.dat}; a missing one has no
 * rows), fields and rows ended by the migration settings' column and row delimiters, as the plug-in's
 * bcp commands write them (a line break after a row's delimiter is skipped), an empty field a null.
 * The fields of each file are the columns of its copy in the repository (SYB12_..., below, in that
 * order). Each database in turn is loaded into the copies, which the object capturer's queries read.
 */
public class Sybase12OfflineCapturer extends AbstractOfflineCapturer {
    /** The copies of the system tables: name and columns, as the files give them. */
    protected static final String[][] TABLES = {
        { "SYB12_SYSDATABASES", "NAME VARCHAR(255)", "DBID INTEGER" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        { "SYB12_SYSUSERS", "SUID INTEGER", "DB_UID INTEGER", "GID INTEGER", "NAME VARCHAR(255)" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        { "SYB12_SYSOBJECTS", "NAME VARCHAR(255)", "ID INTEGER", "DB_UID INTEGER", "DB_TYPE CHAR(2)", "DELTRIG INTEGER" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        { "SYB12_SYSCOLUMNS", "ID INTEGER", "COLID INTEGER", "STATUS INTEGER", "DB_TYPE INTEGER", "LENGTH INTEGER", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
            "USERTYPE INTEGER", "CDEFAULT INTEGER", "NAME VARCHAR(255)", "PREC INTEGER", "SCALE INTEGER" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        { "SYB12_SYSTYPES", "USERTYPE INTEGER", "DB_TYPE INTEGER", "LENGTH INTEGER", "NAME VARCHAR(255)", "PREC INTEGER", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
            "SCALE INTEGER" }, //$NON-NLS-1$
        { "SYB12_SYSCOMMENTS", "ID INTEGER", "COLID INTEGER", "TEXT VARCHAR(4000)" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        { "SYB12_SYSINDEXES", "TABLE_ID INTEGER", "INDEX_NAME VARCHAR(255)", "INDEX_DESC VARCHAR(255)", "INDEX_KEYS VARCHAR(2000)" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        { "SYB12_SYSCONSTRAINTS", "TABLE_ID INTEGER", "CONSTRAINT_NAME VARCHAR(255)", "DB_DEFINITION VARCHAR(4000)" } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    private final Map<String, Integer> m_databases = new LinkedHashMap<String, Integer>();
    private Sybase12AbstractCapturer m_objectCapturer;
    private Connection m_repositoryConnection;
    private MigrationStorer m_storer;

    /**
     * @param storer what stores the captured objects (null: the one the capture is initialized with)
     * @param repositoryConnection where the copies are made (null: the storer's)
     */
    public Sybase12OfflineCapturer(MigrationStorer storer, Connection repositoryConnection) {
        m_storer = storer;
        m_repositoryConnection = repositoryConnection;
    }

    /** The capturer that reads the copies of the system tables over the repository's connection. */
    protected Sybase12AbstractCapturer createObjectCapturer(MigrationStorer storer, Connection connection) {
        return new Sybase12CaptureObjectsOfflineCapturer(storer, connection);
    }

    @Override
    protected String captureInitializeImpl(String inputDirectory, Properties properties) throws OfflineCaptureException {
        m_databases.clear();
        for (String[] row : read(new File(inputDirectory, "sysdatabases.dat"))) { //$NON-NLS-1$
            m_databases.put(row[0], Integer.valueOf(row[1].trim()));
        }
        List<String> databases = new ArrayList<String>(getSelectedDatabaseList().isEmpty() ? m_databases.keySet() : getSelectedDatabaseList());
        DatabaseProviderRegistry.bleachSystemObjects("Sybase", databases); //$NON-NLS-1$
        for (String database : databases) {
            if (!m_databases.containsKey(database)) {
                throw new OfflineCaptureException(database);
            }
            addDatabaseToCapture(database);
        }
        MigrationStorer storer = m_storer != null ? m_storer : getStorer();
        if (m_repositoryConnection == null) {
            m_repositoryConnection = storer.getPersistenceManager().getConn();
        }
        m_objectCapturer = createObjectCapturer(storer, m_repositoryConnection);
        return "Sybase12Offline"; //$NON-NLS-1$
    }

    /** The databases sysdatabases.dat lists. */
    @Override
    public List<String> getAvailableDatabases(String inputDirectory, Properties properties) throws OfflineCaptureException {
        List<String> databases = new ArrayList<String>();
        for (String[] row : read(new File(inputDirectory, "sysdatabases.dat"))) { //$NON-NLS-1$
            databases.add(row[0]);
        }
        return databases;
    }

    @Override
    public void captureStarting() {
        getNextDatabase();
    }

    public void captureObjects(String objectType, CaptureContext context, MigrationObjectFilter filter) throws PersistenceException, CaptureException {
        if ("MD_CATALOGS".equals(objectType)) { //$NON-NLS-1$
            try {
                load(getCurrentDatabase());
            } catch (SQLException | OfflineCaptureException e) {
                throw new CaptureException(e);
            }
            m_objectCapturer.setDatabaseId(m_databases.get(getCurrentDatabase()));
        }
        m_objectCapturer.captureObjects(objectType, context, filter);
    }

    /** Makes the copies of the system tables anew and fills them with the database's files. */
    protected void load(String database) throws SQLException, OfflineCaptureException {
        dropTables();
        for (String[] table : TABLES) {
            StringBuilder create = new StringBuilder("CREATE TABLE ").append(table[0]).append(" ("); //$NON-NLS-1$ //$NON-NLS-2$
            StringBuilder insert = new StringBuilder("INSERT INTO ").append(table[0]).append(" VALUES ("); //$NON-NLS-1$ //$NON-NLS-2$
            for (int i = 1; i < table.length; i++) {
                create.append(i > 1 ? ", " : "").append(table[i]); //$NON-NLS-1$ //$NON-NLS-2$
                insert.append(i > 1 ? ", ?" : "?"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            try (Statement s = m_repositoryConnection.createStatement()) {
                s.execute(create.append(')').toString());
            }
            String file = table[0].substring("SYB12_".length()).toLowerCase() + ".dat"; //$NON-NLS-1$ //$NON-NLS-2$
            File data = "SYB12_SYSDATABASES".equals(table[0]) ? new File(getInputDirectory(), file) //$NON-NLS-1$
                    : new File(new File(getInputDirectory(), database), file);
            try (PreparedStatement ps = m_repositoryConnection.prepareStatement(insert.append(')').toString())) {
                for (String[] row : read(data)) {
                    for (int i = 1; i < table.length; i++) {
                        String value = i <= row.length ? row[i - 1] : null;
                        boolean number = table[i].contains("INTEGER"); //$NON-NLS-1$
                        if (value == null || (number ? value.trim() : value).isEmpty()) {
                            ps.setNull(i, number ? java.sql.Types.INTEGER : java.sql.Types.VARCHAR);
                        } else if (number) {
                            ps.setInt(i, Integer.parseInt(value.trim()));
                        } else {
                            ps.setString(i, value);
                        }
                    }
                    ps.executeUpdate();
                }
            }
        }
    }

    /** The rows of a capture file, each split into its fields (none where the file is missing). */
    protected List<String[]> read(File file) throws OfflineCaptureException {
        List<String[]> rows = new ArrayList<String[]>();
        if (!file.isFile()) {
            return rows;
        }
        String text;
        try {
            text = new String(Files.readAllBytes(file.toPath()), getEncoding() == null ? Charset.defaultCharset() : Charset.forName(getEncoding()));
        } catch (IOException e) {
            throw new OfflineCaptureException(e);
        }
        String field = MigrationAddin.getMigrationConfig().getEndColumnDelimiter();
        String end = MigrationAddin.getMigrationConfig().getEndRowDelimiter();
        for (String row : text.replaceFirst("^\uFEFF", "").split(java.util.regex.Pattern.quote(end) + "\\r?\\n?")) { //$NON-NLS-1$
            if (!row.trim().isEmpty()) {
                rows.add(row.split(java.util.regex.Pattern.quote(field), -1));
            }
        }
        return rows;
    }

    private void dropTables() {
        for (String[] table : TABLES) {
            try (Statement s = m_repositoryConnection.createStatement()) {
                s.execute("DROP TABLE " + table[0]); //$NON-NLS-1$
            } catch (SQLException notThere) {
                // the copy was not made yet
            }
        }
    }

    public void cleanUp() throws OfflineCaptureException {
        if (m_repositoryConnection != null) {
            dropTables();
        }
    }

    /** No scripts are generated: the capture's files are the bcp output described above. */
    public String[] generateScripts(String scriptFilePath, int scriptType) throws OfflineCaptureException {
        return null;
    }
}
