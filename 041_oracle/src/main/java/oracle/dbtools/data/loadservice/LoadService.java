package oracle.dbtools.data.loadservice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.data.model.GenericTable;
import oracle.dbtools.data.model.Table;
import oracle.dbtools.data.readservice.DataFormatException;
import oracle.dbtools.data.readservice.DelimitedReadService;
import oracle.dbtools.data.readservice.ReadParmsAPI;
import oracle.dbtools.data.readservice.ReadParmsDelimitedAPI;
import oracle.dbtools.data.readservice.ReadService;
import oracle.dbtools.db.DBUtil;

/**
 * A way of loading rows into a table (registered in {@link LoadServicesRegistry} by its type).
 * {@link #start} takes the source and the parameters, {@link #scan} reads the first rows when
 * the table is to be made from them (its DDL shown or run), {@link #load} loads the rows
 * ({@link #doLoad}, the service's own work) and writes the outcome to the response, and
 * {@link #finish} ends the load. The response holds the failed rows and the counts.
 */
public abstract class LoadService {
    private Connection m_conn;
    private String m_schemaName;
    private String m_tableName;
    private InputStream m_input;
    private OutputStream m_response;
    private LoadParmsAPI m_loadParms;
    private ReadParmsAPI m_readParms;
    private Logger m_logger = Logger.getLogger(LoadService.class.getName());
    private LoadServiceProgress m_monitor;
    private ReadService m_reader;
    private Table m_table;
    private ExitCode m_exitCode = ExitCode.EXIT_SUCCESS;
    private long m_rowsProcessed;
    private long m_rowsError;
    private volatile boolean m_cancelled;
    private boolean m_scanned;

    /** The type the service is registered under. */
    public abstract String getType();

    /** Loads the rows of the reader into the table. */
    protected abstract void doLoad();

    public void setMonitor(LoadServiceProgress monitor) {
        m_monitor = monitor;
    }

    public ExitCode start(Connection conn, String schemaName, String tableName, InputStream input, OutputStream response,
            LoadParmsAPI loadParms, ReadParmsAPI readParms, Logger logger) {
        m_conn = conn;
        m_schemaName = schemaName;
        m_tableName = tableName;
        m_input = input;
        m_response = response;
        m_loadParms = loadParms;
        m_readParms = readParms;
        if (logger != null) {
            m_logger = logger;
        }
        return m_exitCode;
    }

    /**
     * Reads up to the scan rows of the source when the table is to be made from it: the DDL of a
     * table with a column for each field (NUMBER, DATE or VARCHAR2 by what the fields hold) is
     * written to the response (SHOW) or run (CREATE).
     */
    public ExitCode scan() {
        if (m_loadParms.getDdlOption() == LoadParmsAPI.DDL_OPTION.NONE) {
            return m_exitCode;
        }
        m_scanned = true;
        try {
            ReadService reader = newReader(m_input);
            reader.start();
            String[] names = reader.getColumnNames();
            List<Object[]> rows = new ArrayList<Object[]>();
            while (reader.hasMoreRows() && rows.size() < Math.max(1, m_loadParms.getScanRows())) {
                rows.add(reader.readline());
            }
            String ddl = createTable(names, rows);
            if (m_loadParms.getDdlOption() == LoadParmsAPI.DDL_OPTION.SHOW) {
                responseWrite(ddl + ";");
            } else {
                try (PreparedStatement stmt = m_conn.prepareStatement(ddl)) {
                    stmt.executeUpdate();
                }
            }
        } catch (DataFormatException | SQLException | IOException e) {
            m_logger.log(Level.WARNING, e.getMessage());
            setExitCodeHighest(ExitCode.EXIT_SEVERE);
            try {
                responseErrorMsg(new String[] { translate("SCAN_ERR"), e.getMessage() });
            } catch (IOException e2) {
                m_logger.log(Level.WARNING, e2.getMessage());
            }
        }
        return m_exitCode;
    }

    private String createTable(String[] names, List<Object[]> rows) {
        StringBuilder ddl = new StringBuilder("CREATE TABLE ").append(qualifiedName()).append(" (");
        for (int i = 0; i < names.length; i++) {
            ddl.append(i == 0 ? "\n  " : ",\n  ").append(DBUtil.addDoubleQuote(getColumnName(names[i]))).append(' ')
                    .append(columnType(i, rows));
        }
        return ddl.append("\n)").toString();
    }

    /** NUMBER when every value is a number, DATE when every value is a date, else VARCHAR2. */
    private String columnType(int column, List<Object[]> rows) {
        boolean numbers = true;
        boolean dates = true;
        int width = 1;
        for (Object[] row : rows) {
            String value = column < row.length && row[column] != null ? row[column].toString() : "";
            if (value.isEmpty()) {
                continue;
            }
            width = Math.max(width, value.getBytes(Charset.forName("UTF-8")).length);
            try {
                new BigDecimal(value.trim());
            } catch (NumberFormatException e) {
                numbers = false;
            }
            dates = dates && value.trim().matches("\\d{4}-\\d{2}-\\d{2}");
        }
        if (numbers && !rows.isEmpty()) {
            return "NUMBER";
        }
        if (dates && !rows.isEmpty()) {
            return "DATE";
        }
        if (m_loadParms.getDdlColSize() == LoadParmsAPI.DDL_COL_SIZE.MAX) {
            width = 4000;
        } else if (m_loadParms.getDdlColSize() != LoadParmsAPI.DDL_COL_SIZE.ACTUAL) {
            width = Math.min(4000, Math.max(32, Integer.highestOneBit(width - 1) << 1));
        }
        return "VARCHAR2(" + width + ")";
    }

    public boolean checkScanned() {
        return m_scanned;
    }

    public ExitCode load() {
        return load(m_input, false);
    }

    /**
     * Loads the rows of the input (read again from its start when the scan read it), commits when
     * the parameters say so, and writes the counts to the response.
     */
    public ExitCode load(InputStream input, boolean isScanned) {
        m_input = input;
        long start = System.currentTimeMillis();
        try {
            m_table = new GenericTable(m_conn, m_schemaName, m_tableName).getTable();
            if (m_table == null) {
                throw new DataLoadException(translate("TABLE_NOT_EXIST", new Object[] { qualifiedName() }), ExitCode.EXIT_SEVERE);
            }
            m_reader = newReader(input);
            doLoad();
            if (m_loadParms.isDoCommit()) {
                commitConn();
            }
            responseWrite("#" + translate("INFO") + " " + translate("STAT_ROWS_PROCESSED", new Object[] { m_rowsProcessed }));
            responseWrite("#" + translate("INFO") + " " + translate("STAT_ROWS_ERROR", new Object[] { m_rowsError }));
            if (!m_loadParms.isDoCommit()) {
                responseWrite("#" + translate("INFO") + " " + translate("STAT_NONE_COMMITTED"));
            }
            responseWrite("#" + translate("INFO") + " " + translate(m_exitCode == ExitCode.EXIT_SUCCESS ? "LOAD_COMPLETED" : "LOAD_FAILED")
                    + " " + translate("STAT_ELAPSED_TIME", new Object[] { (System.currentTimeMillis() - start) / 1000.0 }));
        } catch (DataLoadException e) {
            setExitCodeHighest(e.getExitCode());
            try {
                responseErrorMsg(new String[] { e.getMessage() });
            } catch (IOException e2) {
                m_logger.log(Level.WARNING, e2.getMessage());
            }
        } catch (IOException e) {
            m_logger.log(Level.WARNING, e.getMessage());
            setExitCodeHighest(ExitCode.EXIT_SEVERE);
        }
        return m_exitCode;
    }

    private ReadService newReader(InputStream input) {
        ReadParmsDelimitedAPI parms = m_readParms instanceof ReadParmsDelimitedAPI ? (ReadParmsDelimitedAPI) m_readParms
                : new ReadParmsDelimitedAPI.Builder().build();
        return new DelimitedReadService(input, parms);
    }

    public ExitCode finish() {
        if (m_reader != null) {
            m_reader.close();
        }
        try {
            if (m_response != null) {
                m_response.flush();
            }
        } catch (IOException e) {
            m_logger.log(Level.WARNING, e.getMessage());
        }
        return m_exitCode;
    }

    protected LoadParmsAPI getLoadParms() {
        return m_loadParms;
    }

    protected ReadService getReader() {
        return m_reader;
    }

    protected ReadParmsAPI getReaderParms() {
        return m_readParms;
    }

    protected Table getTable() {
        return m_table;
    }

    protected Connection getConnection() {
        return m_conn;
    }

    protected String getSchemaName() {
        return m_schemaName;
    }

    protected String getTableName() {
        return m_tableName;
    }

    protected Logger getLogger() {
        return m_logger;
    }

    private String qualifiedName() {
        String table = DBUtil.addDoubleQuote(m_tableName);
        return m_schemaName == null || m_schemaName.isEmpty() ? table : DBUtil.addDoubleQuote(m_schemaName) + "." + table;
    }

    /**
     * The table's column for a name of the source: the mapped name when the parameters map it,
     * else the name as the clean-names option makes it (TRANSFORM: upper case, a character that a
     * name may not hold becomes _, cut at 128; the 30 and 128 forms cut there; OFF and QUOTE keep it).
     */
    protected String getColumnName(String name) {
        if (name == null) {
            return null;
        }
        if (m_loadParms.getAliasToColumnMap() != null && m_loadParms.getAliasToColumnMap().get(name) != null) {
            return m_loadParms.getAliasToColumnMap().get(name);
        }
        LoadParmsAPI.CLEAN_NAMES clean = m_loadParms.getCleanNames();
        if (clean == null || clean == LoadParmsAPI.CLEAN_NAMES.OFF || clean == LoadParmsAPI.CLEAN_NAMES.QUOTE) {
            return name;
        }
        int max = clean == LoadParmsAPI.CLEAN_NAMES.TRANSFORM30 || clean == LoadParmsAPI.CLEAN_NAMES.QUOTE30 ? 30 : 128;
        if (clean == LoadParmsAPI.CLEAN_NAMES.QUOTE128 || clean == LoadParmsAPI.CLEAN_NAMES.QUOTE30) {
            return name.length() > max ? name.substring(0, max) : name;
        }
        String cleaned = name.trim().toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9_$#]", "_");
        if (!cleaned.isEmpty() && !Character.isLetter(cleaned.charAt(0))) {
            cleaned = "X" + cleaned;
        }
        return cleaned.length() > max ? cleaned.substring(0, max) : cleaned;
    }

    protected String translate(String key) {
        return LoadResources.getString(key);
    }

    protected String translate(String key, Object[] arguments) {
        return LoadResources.format(key, arguments);
    }

    /** Writes a line to the response. */
    protected void responseWrite(String line) throws IOException {
        Charset encoding = Charset.forName(m_loadParms.getResponseEncoding() == null ? "UTF-8" : encodingName());
        m_response.write((line + "\n").getBytes(encoding));
    }

    private String encodingName() {
        return "UTF8".equalsIgnoreCase(m_loadParms.getResponseEncoding()) ? "UTF-8" : m_loadParms.getResponseEncoding();
    }

    /** Writes each message as an error line of the response. */
    protected void responseErrorMsg(String[] messages) throws IOException {
        for (String message : messages) {
            if (message != null) {
                responseWrite("#" + translate("ERROR") + " " + message);
            }
        }
    }

    protected void addRowsProcessed() {
        m_rowsProcessed++;
        if (m_monitor != null) {
            m_monitor.progress(m_rowsProcessed, m_rowsError);
        }
    }

    protected void addRowsError() {
        m_rowsError++;
        if (m_monitor != null) {
            m_monitor.progress(m_rowsProcessed, m_rowsError);
        }
    }

    /** False once the load was cancelled or the failed rows passed the errors limit. */
    protected boolean checkCanProceed() {
        if (m_cancelled) {
            return false;
        }
        int limit = m_loadParms.getErrorsLimit();
        return !m_loadParms.isErrorsLimited() || limit < 0 || m_rowsError <= limit;
    }

    protected boolean isCancelled() {
        return m_cancelled;
    }

    protected void signalCancel() {
        m_cancelled = true;
    }

    protected void setExitCodeHighest(ExitCode exitCode) {
        m_exitCode = m_exitCode.highest(exitCode);
    }

    protected void commitConn() {
        try {
            if (!m_conn.getAutoCommit()) {
                m_conn.commit();
            }
        } catch (SQLException e) {
            m_logger.log(Level.WARNING, e.getMessage());
            setExitCodeHighest(ExitCode.EXIT_SEVERE);
        }
    }
}
