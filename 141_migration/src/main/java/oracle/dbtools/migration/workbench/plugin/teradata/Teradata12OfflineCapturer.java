/*
 * Captures Teradata metadata from pipe-delimited text export files into the migration repository,
 * one database at a time. captureInitializeImpl splits the table, view, key and procedure exports
 * into per-database temporary files and loads unique-key rows from the whole key export into
 * m_tablePKeys. captureStarting sets m_dbName, and captureObjects then sends each requested object
 * type to a capture method. Each capture method reads rows through BTEQExportReader, builds
 * repository objects and stores them with getStorer(), firing a listener event before and after
 * each store. Catalog and schema capture must run before tables, views and programs, because they
 * provide the context catalog, the SCHEMAID variable and the m_schemas entries those steps read.
 */
package oracle.dbtools.migration.workbench.plugin.teradata;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.AdditionalProperty;
import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdCatalog;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdConstraint;
import oracle.dbtools.metadata.persistence.MdConstraintDetail;
import oracle.dbtools.metadata.persistence.MdIndexDetail;
import oracle.dbtools.metadata.persistence.MdIndexe;
import oracle.dbtools.metadata.persistence.MdPartition;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdStoredProgram;
import oracle.dbtools.metadata.persistence.MdTable;
import oracle.dbtools.metadata.persistence.MdTrigger;
import oracle.dbtools.metadata.persistence.MdView;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.capture.AbstractOfflineCapturer;
import oracle.dbtools.migration.capture.CaptureAudience;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureEvent;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.capture.offline.OfflineCaptureException;
import oracle.dbtools.migration.teradata.offline.Messages;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;

public class Teradata12OfflineCapturer extends AbstractOfflineCapturer {
    /**
     * Directory that getLineReader resolves export file names against. captureInitializeImpl or
     * getAvailableDatabases must set it, together with m_props, before any export file is opened.
     */
    private String m_directory;

    /**
     * Context values that getContextValues reloads at the start of each handled object type in
     * captureObjects. m_ctxSchema is looked up in the repository by m_ctxSchemaId and stays null
     * when the context has no SCHEMAID or the lookup fails.
     */
    private MdSchema m_ctxSchema;

    private DBObjectId m_ctxSchemaId;

    private DBObjectId m_ctxConnectionId;

    private MdCatalog m_ctxCatalog;

    /**
     * Created and stored on the first MD_CATALOGS request and then reused, so one capturer
     * instance stores at most one catalog of its own.
     */
    private MdCatalog dummyCatalog = null;

    /**
     * Maps property keys such as TABLES_FILE, PKEY_FILE or INDEXES_FILE to file names inside
     * m_directory; getLineReader returns null for a key that has no entry.
     */
    private Properties m_props;

    /**
     * Per-database temporary files written by splitFiles, keyed by the DBNAME value. The capture
     * methods delete a file once they have read it, so a second request for the same database in
     * this instance finds no file and returns without storing anything.
     */
    private Map<String, File> m_schemaTablesFileMap = null;

    private Map<String, File> m_schemaViewsFileMap = null;

    private Map<String, File> m_schemaPKeysFileMap = null;

    private Map<String, File> m_schemaProcsFileMap = null;

    /**
     * Schemas stored by captureSchema, keyed by their trimmed name; captureStoredPrograms attaches
     * a program only when its DBNAME is found here.
     */
    private Map<String, MdSchema> m_schemas = new Hashtable<String, MdSchema>();

    private ArrayList<String> m_dblist = null;

    /**
     * Database chosen in captureStarting. Schema, table, primary key and procedure capture compare
     * names against it and skip anything that belongs to another database.
     */
    private String m_dbName = null;

    /**
     * Maps the type codes found in the TYPENAME column to the type names stored on columns.
     * mapTeradataType adds a character-set suffix to the CF, CO and CV entries, and it passes
     * codes that are missing here through uppercased.
     */
    protected Map<String, String> typeMap = new Hashtable<String, String>() {
        {
            put("AT", "ANSITIME");
            put("BF", "BYTEFIXED");
            put("BO", "BYTELARGEOBJECT");
            put("BS", "BINARYSTRING");
            put("BV", "BYTEVARYING");
            put("CF", "CHARFIXED");
            put("CO", "CHARLARGEOBJECT");
            put("CS", "CHARSTRING");
            put("CV", "CHARVARYING");
            put("D", "DECIMAL");
            put("DA", "DATE");
            put("DH", "DAYHOUR");
            put("DI", "DAYINTERVAL");
            put("DM", "DAYMINUTE");
            put("DS", "DAYSECOND");
            put("DT", "DATETAG");
            put("DY", "DAY");
            put("F", "REAL");
            put("HM", "HOURMINUTE");
            put("HR", "HOUR");
            put("HS", "HOURSECOND");
            put("I", "INTEGER");
            put("I1", "BYTEINT");
            put("I2", "SMALLINT");
            put("I8", "BIGINTEGER");
            put("LF", "CHARFIXEDLOCALE");
            put("LV", "CHARVARYINGLOCALE");
            put("MI", "MINUTE");
            put("MO", "MONTH");
            put("MS", "MINUTETOSECOND");
            put("NM", "NUMBERTAG");
            put("SC", "SECOND");
            put("SZ", "TIMESTAMPWITHTIMEZONE");
            put("TM", "TIMETAG");
            put("TS", "TIMESTAMPWITHOUTTIMEZONE");
            put("TZ", "ANSITIMEWITHTIMEZONE");
            put("UF", "CHARFIXEDUNICODE");
            put("UT", "USERDEFINEDTYPE");
            put("UV", "CHARVARYINGUNICODE");
            put("YI", "YEARINTERVAL");
            put("YM", "YEARMONTH");
            put("YR", "YEAR");
        }
    };

    protected Map<String, Integer> m_typeLenCodeMap = new Hashtable<String, Integer>() {
        {
            put("AT", 26);
            put("BF", 0);
            put("BO", -8);
            put("BS", 0);
            put("BV", -2);
            put("CF", 0);
            put("CO", -8);
            put("CS", 0);
            put("CV", 0);
            put("D ", 4);
            put("D", 4);
            put("DA", 10); // DATE
            put("DH", 0);
            put("DI", 0);
            put("DM", 0);
            put("DS", 0);
            put("DT", 0);
            put("DY", 0);
            put("F ", 0);
            put("F", 0); // FLOAT
            put("HM", 0);
            put("HR", 0);
            put("HS", 0);
            put("I ", 4);
            put("I", 4);
            put("I1", 1);
            put("I2", 2);
            put("I8", 8);
            put("LF", 0);
            put("LV", 0);
            put("MI", 11); // MINUTE
            put("MO", 0);
            put("MS", 0);
            put("NM", 0);
            put("SC", 0);
            put("SZ", 31);
            put("TM", 0);
            put("TS", 26); // TIMESTAMP
            put("TZ", 21); //ANISTIMEZONE
            put("UF", 0);
            put("UT", 0);
            put("UV", 0);
            put("YI", 0);
            put("YM", 0);
            put("YR", 0);                        
        }
    };

    /**
     * Unique-key rows from the whole key export, built by captureInitializeImpl. The outer key is
     * "DB.TABLE", the inner map is sorted by constraint name, and each list holds that
     * constraint's rows as column-to-value maps. For example, rows for SALES.ORDERS constraint K1
     * on columns ID and LINE give {"SALES.ORDERS": {"K1": [row ID, row LINE]}}.
     */
    Map<String, Map<String, List<Map<String, String>>>> m_tablePKeys = new TreeMap<String, Map<String, List<Map<String, String>>>>();

    /**
     * Splits the existing source file into a file for
     * each distinct value of the key column.  Used
     * to break large files by database name.
     *
     * @param fileKey Property naming the source file.
     * @param columnKey Key column name
     * @param prefix Prefix of the temporary files created.
     * @return  Returns a map of key value to File object.
     * @throws IOException
     */
    protected Map<String, File> splitFiles(String fileKey, String columnKey, String prefix) throws IOException {
        LineNumberReader lnr = null;
        File dbFile = null;
        // Writers for the current run of rows; they are closed and replaced whenever the key
        // column changes value.
        FileOutputStream fos = null;
        FileWriter fw = null;
        OutputStreamWriter osw = null;
        PrintWriter pw = null;
        // key holds the value of the previous kept row. Rows are grouped by runs, so the export
        // need not be sorted: for DBNAME values A, A, B, A the file for A gets the header and two
        // rows, B gets its own file, and the last A row is appended to A's existing file.
        String key = "";
        Map<String, File> fileMap = new Hashtable<String, File>();
        try {
            fileMap.clear();
            lnr = getLineReader(fileKey);

            // A missing or unreadable source file gives an empty map instead of an error, so later
            // lookups find no file and their capture methods return early.
            if (lnr == null) {
                return fileMap;
            }

            BTEQExportReader bter = new BTEQExportReader(lnr);

            while (bter.next()) {
                String dbValue = bter.get(columnKey);
                // Rows whose key column is absent are dropped and written to no file.
                if (dbValue != null) {
                    if (!dbValue.equals(key)) {
                        /*
                         * Close current files.
                         */
                        if (pw != null) {
                            // Closing the PrintWriter flushes its buffered rows before the next
                            // file is opened, so at most one temporary file is open at a time.
                            pw.close();
                            pw = null;
                        }

                        if (osw != null) {
                            osw.close();
                            osw = null;
                        }

                        if (fw != null) {
                            fw.close();
                            fw = null;

                        }

                        if (fos != null) {
                            fos.close();
                            fos = null;
                        }

                        dbFile = fileMap.get(dbValue);
                        if (dbFile == null) {
                            // A new temporary file starts with the original header line, so
                            // BTEQExportReader can later compute the same column offsets from it.
                            dbFile = File.createTempFile(prefix, ".txt");
                            fileMap.put(dbValue, dbFile);
                            fos = new FileOutputStream(dbFile);
                            osw = new OutputStreamWriter(fos, "UTF8");
                            pw = new PrintWriter(osw);
                            /*
                             * Add the header to the file;
                             */
                            pw.println(bter.getHeaderLine());
                        } else {
                            // Append mode keeps the rows written during an earlier run of this
                            // value, and the header is not written a second time.
                            fos = new FileOutputStream(dbFile, true);
                            osw = new OutputStreamWriter(fos, "UTF8");
                            pw = new PrintWriter(osw);
                        }
                        key = dbValue;
                    }
                    // The raw line is copied unchanged, so the header offsets still slice it
                    // correctly.
                    pw.println(bter.getLine());
                }
            }
        } catch (Throwable t) {
            // Any failure, including runtime errors, is wrapped in an IOException, which
            // captureInitializeImpl turns into an OfflineCaptureException.
            throw new IOException(t);
        } finally {
            if (pw != null) {
                pw.close();
                pw = null;
            }

            if (osw != null) {
                osw.close();
                osw = null;
            }

            if (fw != null) {
                fw.close();
                fw = null;

            }

            if (fos != null) {
                fos.close();
                fos = null;
            }

            if (lnr != null) {
                lnr.close();
                lnr = null;
            }
        }

        return fileMap;
    }

    /**
     * Prepares a capture: it records the source directory and properties, splits four of the
     * exports by database, builds m_tablePKeys and registers the selected databases. The index,
     * index detail, partition, foreign key, check and trigger exports are not split; their capture
     * methods read the whole file on every call.
     */
    protected String captureInitializeImpl(String source, Properties props) throws OfflineCaptureException {
        /*
         * Save location of files for later processing
         */
        m_directory = source;
        m_props = props;

        /*
         * Split large files into small files divided by database name
         */
        try {
            m_schemaTablesFileMap = splitFiles("TABLES_FILE", "DBNAME", "tables_");
            m_schemaViewsFileMap = splitFiles("VIEWDEFN_FILE", "DBNAME", "views_");
            m_schemaPKeysFileMap = splitFiles("PKEY_FILE", "DBNAME", "pkeys_");
            m_schemaProcsFileMap = splitFiles("PROCS_FILE", "DBNAME", "procs_");
        } catch (IOException e1) {
            throw new OfflineCaptureException(e1);
        }

        try {
            LineNumberReader lnr = null;
            try {
                // The full key export is read again, not a split copy, so m_tablePKeys covers
                // every database. Foreign keys may reference tables in another database.
                lnr = getLineReader("PKEY_FILE");

                if (lnr == null) {
                    // Unlike splitFiles, a missing key file stops initialization here with an
                    // exception, which the surrounding code reports as a failed capture.
                    throw new NullPointerException("Unable to open primary key file");
                }

                BTEQExportReader bter = new BTEQExportReader(lnr);

                while (bter.next()) {
                    /*
                     * Column load order (UNIQUEFLAG not always in the file)
                     * DBNAME, TABNAME, CONSTNAME, COLNAME, COLSEQ, CREATEUSER, CREATETIME, TYPE,
                     * UNIQUEFLAG
                     */

                    String dbName = bter.get("DBNAME");
                    String tableName = bter.get("TABNAME");
                    String constraintName = bter.get("CONSTNAME");

                    /*
                     * Primary keys could appear as 'P' or 'U' (Primary|Unique), 'Q' or 'K'
                     * (Unique|Key);  If it is Q or P, we need the column UNIQUEFLAG to be 'Y' to
                     * indicate it is unique.  Otherwise it's just the parent.
                     */
                    String type = bter.get("TYPE");
                    String isUnique = bter.get("UNIQUEFLAG");

                    // Rows without database, table or constraint name cannot be keyed and are
                    // skipped.
                    if ((dbName == null) || (tableName == null) || (constraintName == null)) {
                        continue;
                    }

                    // The inner map is created before the type test. A table whose rows all fail
                    // that test is left with an empty map, and those tables are removed below.
                    Map<String, List<Map<String, String>>> constraints = m_tablePKeys.get(dbName + "." + tableName);

                    if (constraints == null) {
                        constraints = new TreeMap<String, List<Map<String, String>>>();
                        m_tablePKeys.put(dbName + "." + tableName, constraints);
                    }

                    // Kept rows are type K or U, or type Q or P with UNIQUEFLAG Y. For example, Q
                    // with UNIQUEFLAG N, or P with no UNIQUEFLAG column at all, is left out.
                    if (type.equals("K") || type.equals("U") || ((type.equals("Q") || type.equals("P")) && isUnique != null && isUnique.equals("Y"))) {
                        Map<String, String> detail = new TreeMap<String, String>();

                        // Every column of the row is copied, so findPKey can read COLNAME and
                        // updateFKey can read COLSEQ later.
                        String[] cols = bter.getColumnNames();

                        for (String col : cols) {
                            detail.put(col, bter.get(col));
                        }

                        List<Map<String, String>> details = constraints.get(constraintName);
                        if (details == null) {
                            details = new ArrayList<Map<String, String>>();
                            constraints.put(constraintName, details);
                        }

                        details.add(detail);
                    }
                }

                // Names are collected first and removed in a second loop, because removing entries
                // from the TreeMap while iterating its keySet would throw
                // ConcurrentModificationException.
                List<String> removeList = new Vector<String>();

                for (String tableName : m_tablePKeys.keySet()) {
                    if (m_tablePKeys.get(tableName).size() == 0) {
                        removeList.add(tableName);
                    }
                }

                for (String tableName : removeList) {
                    m_tablePKeys.remove(tableName);
                }

                /**
                 * Add the databases to capture
                 */
                m_dblist = getSelectedDatabaseList();
                // Each database the user selected is passed to addDatabaseToCapture;
                // captureStarting later takes m_dbName from getNextDatabase.
                for (String name : m_dblist) {
                    addDatabaseToCapture(name);
                }
            } finally {
                if (lnr != null) {
                    lnr.close();
                }

            }
        } catch (IOException ioe) {
            throw new OfflineCaptureException(ioe);
        }

        return "TeradataOffline";

    }

        /**
         * Sets m_dbName for the capture that follows and writes it to the trace file when one is
         * open.
         */
        @Override
       public void captureStarting() {
               m_dbName = getNextDatabase();
               getPwPrintln("captureStarting: " + m_dbName);
               getPwFlush();
       }

       public String getModelName() throws CaptureException {
        return "Teradata";
    }

    public String getSourceURL() throws CaptureException {
        return "/tmp/Teradata12";
    }

    /**
     * Null-safe comparison: two nulls are equal, a null and a non-null are not, and otherwise the
     * first object's equals decides.
     */
    public boolean equals(Object obj1, Object obj2) {
        if ((obj1 == null) && (obj2 == null)) {
            return true;
        } else if ((obj1 != null) && (obj2 != null)) {
            return obj1.equals(obj2);
        } else {
            return false;
        }
    }

        /**
         * Trace writer opened lazily by getPw and closed by cleanUp; pwLock guards both its
         * creation and its closing.
         */
        PrintWriter pw=null;
        Object pwLock = new Object();

        /**
         * Opens a trace file only when the fixed local directory exists, using the first unused
         * name in out1.txt, out2.txt and so on. With out1 and out2 present, the loop moves to out2
         * and then out3, which it writes. Otherwise, or when opening fails, it returns null and
         * tracing is skipped without an error.
         */
        private PrintWriter getPw() {
                synchronized ( pwLock ) {
                        if ( pw == null && new File("c:\\m").isDirectory() ) {
                                try {
                                        File f = new File("c:\\m\\out1.txt");
                                        int count = 2;
                                        while (f.exists()) {
                                                f = new File("c:\\m\\out"+(count++)+".txt");
                                        }
                                        FileWriter fw = new FileWriter(f);
                                        pw = new PrintWriter(fw);
                                } catch (Throwable t) {
                                }
                        }
                }
                return pw;
        }

        /**
         * Sends each requested object type to its capture method after reloading the context
         * values and writing a trace line. Tables, indexes, constraints, triggers and partitions
         * are all captured under MD_TABLES, in that order.
         */
        public void captureObjects(String objectType, CaptureContext context, MigrationObjectFilter filter) throws PersistenceException, CaptureException {
                try {
                        if ("MD_CATALOGS".equals(objectType)) {
                                getContextValues(context);

                                System.out.println("CaptureObjects: " + objectType + " m_dbName " + m_dbName + " (" + (m_ctxSchema == null ? "-" : m_ctxSchema.getName()) + ") [" + Thread.currentThread().getName() + " "+Thread.currentThread().getId()+"]");
                                getPwPrintln("CaptureObjects: " + objectType + " m_dbName " + m_dbName + " (" + (m_ctxSchema == null ? "-" : m_ctxSchema.getName()) + ") [" + Thread.currentThread().getName() + " "+Thread.currentThread().getId()+"]");
                                getPwFlush();

                                // captureDummyCatalog stores a catalog only on its first call;
                                // later MD_CATALOGS requests do nothing.
                                captureDummyCatalog(context);
                        }
                        else if ("MD_SCHEMAS".equals(objectType)) {
                                getContextValues(context);

                                System.out.println("CaptureObjects: " + objectType + " m_dbName " + m_dbName + " (" + (m_ctxSchema == null ? "-" : m_ctxSchema.getName()) + ") [" + Thread.currentThread().getName() + " "+Thread.currentThread().getId()+"]");
                                getPwPrintln("CaptureObjects: " + objectType + " m_dbName " + m_dbName + " (" + (m_ctxSchema == null ? "-" : m_ctxSchema.getName()) + ") [" + Thread.currentThread().getName() + " "+Thread.currentThread().getId()+"]");
                                getPwFlush();

                                captureSchemas(context);
                        } else if ("MD_TABLES".equals(objectType)) {
                                getContextValues(context);

                                System.out.println("CaptureObjects: " + objectType + " m_dbName " + m_dbName + " (" + (m_ctxSchema == null ? "-" : m_ctxSchema.getName()) + ") [" + Thread.currentThread().getName() + " "+Thread.currentThread().getId()+"]");
                                getPwPrintln("CaptureObjects: " + objectType + " m_dbName " + m_dbName + " (" + (m_ctxSchema == null ? "-" : m_ctxSchema.getName()) + ") [" + Thread.currentThread().getName() + " "+Thread.currentThread().getId()+"]");
                                getPwFlush();

                                                // Tables and their dependents are captured only when
                                                // the context schema is the database chosen in
                                                // captureStarting. A null m_ctxSchema throws here,
                                                // and the catch below logs it.
                                                String name = m_ctxSchema.getName();
                                                if ( m_dbName != null && m_dbName.equals(name) ) {
                                                        captureTables(context);

                                                        // captureTables does not return what it stored, so
                                                        // the table names and keys are read back from the
                                                        // repository to build the map the dependent captures
                                                        // match rows against.
                                                        CloseableIterator tables = getStorer().getPersistenceUtility().getTablesForSchemaId(m_ctxSchemaId);
                                                        Map<String, DBObjectId> tableMap = new HashMap<String, DBObjectId>();
                                                        while (tables.hasNext()) {
                                                                MdTable table = (MdTable) tables.next();
                                                                tableMap.put(table.getTableName(), table.getKey());
                                                        }

                                                tables.close();
                                                // With no tables stored for this schema there is
                                                // nothing to attach indexes, constraints, triggers
                                                // or partitions to, so those steps are skipped.
                                                if (tableMap.size() > 0) {
                                                                /*
                                                                 * Capture Indexes, Constraints, Triggers and Partitions
                                                                 */
                                                                captureIndexes(context, tableMap);
                                                                captureConstraints(context,tableMap);
                                                                captureTriggers(context, tableMap);
                                                                capturePartitions(context, tableMap);
                                                        }

                                                }

                        } else if ("MD_VIEWS".equals(objectType)) {
                                getContextValues(context);

                                System.out.println("CaptureObjects: " + objectType + " m_dbName " + m_dbName + " (" + (m_ctxSchema == null ? "-" : m_ctxSchema.getName()) + ") [" + Thread.currentThread().getName() + " "+Thread.currentThread().getId()+"]");
                                getPwPrintln("CaptureObjects: " + objectType + " m_dbName " + m_dbName + " (" + (m_ctxSchema == null ? "-" : m_ctxSchema.getName()) + ") [" + Thread.currentThread().getName() + " "+Thread.currentThread().getId()+"]");
                                getPwFlush();

                                captureViews(context);
                        } else if (objectType.equals("MD_INDEXES") || objectType.equals("MD_TRIGGERS")) {
                        } else if (objectType.equals("MD_STORED_PROGRAMS")) {
                                getContextValues(context);

                                System.out.println("CaptureObjects: " + objectType + " m_dbName " + m_dbName + " (" + (m_ctxSchema == null ? "-" : m_ctxSchema.getName()) + ") [" + Thread.currentThread().getName() + " "+Thread.currentThread().getId()+"]");
                                getPwPrintln("CaptureObjects: " + objectType + " m_dbName " + m_dbName + " (" + (m_ctxSchema == null ? "-" : m_ctxSchema.getName()) + ") [" + Thread.currentThread().getName() + " "+Thread.currentThread().getId()+"]");
                                getPwFlush();

                                captureStoredPrograms(context);
                        } else if (objectType.equals("MD_CONSTRAINTS")) {
                        }
                } catch (Exception ex) {
                    // An exception from any branch is logged as a warning, with its first stack
                    // frame as the message, and is not rethrown to the caller.
                    Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
                }
        }

        /**
         * Copies SCHEMAID, CONNECTIONID and CATALOG from the context into fields that the capture
         * methods read, and loads the schema object for SCHEMAID.
         */
        private void getContextValues(CaptureContext context) throws PersistenceException {
                m_ctxSchemaId = (DBObjectId) context.getContextVariable("SCHEMAID");
                m_ctxConnectionId = (DBObjectId) context.getContextVariable("CONNECTIONID");

                m_ctxCatalog = (MdCatalog) context.getContextVariable("CATALOG");

            m_ctxSchema = null;
            if (m_ctxSchemaId != null) {
                        try {
                    // When the schema id is not found, a warning is logged and m_ctxSchema stays
                    // null.
                    m_ctxSchema = MdSchema.retrieveExistingInstance(MigrationAddin.getPersistenceManager(), m_ctxSchemaId);
                                } catch (NoSuchObjectException e) {
                            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                                }
            }
        }

        /**
         * Stores one catalog named Teradata with its dummy flag set to Y. captureTables reads this
         * flag through the context catalog and then leaves the catalog name out of table paths.
         */
        private boolean captureDummyCatalog(CaptureContext context) throws PersistenceException {
        /*
				 * Create the dummy catalog once.
				 */
                if (dummyCatalog == null) {
                        dummyCatalog = new MdCatalog(m_ctxConnectionId);
                        dummyCatalog.setDummyFlag("Y");
                        dummyCatalog.setCatalogName("Teradata");
                        // The event is fired with id 3, the object is stored, and the same event
                        // is fired again with id 4. Every capture method below repeats this
                        // pattern around its stores.
                        CaptureEvent ce = new CaptureEvent(3, MigrationAddinArb.getString("MD_CATALOGS"), "");
                        context.getAudience().fireListeners(ce);
                        // storeObject returns the persisted object, which replaces the local one
                        // so that its key can be read later.
                        dummyCatalog = (MdCatalog) getStorer().storeObject(dummyCatalog);
                        ce.setEventId(4);
                        context.getAudience().fireListeners(ce);
                }

                return true;

        }

        /**
         * Captures the schema for m_dbName only; nothing happens when captureStarting has not set
         * a database.
         */
        private void captureSchemas(CaptureContext context) throws PersistenceException, IOException {
                LineNumberReader lnr = null;

                try {
                        String dbName = m_dbName;
                        if ( dbName != null ) {
                                captureSchema(context, dbName);
                        }
                } finally {
                    if (lnr != null) {
                        lnr.close();
                        lnr = null;
                    }
                }
        }

        /**
         * Creates the schema under the context catalog only when the trimmed name equals m_dbName.
         * The context CATALOG must be set, which the MD_CATALOGS step provides.
         */
        private void captureSchema(CaptureContext context, String tableSchema) throws PersistenceException {
                tableSchema = tableSchema.trim();
                if ( m_dbName.equals(tableSchema) ) {
                        MdSchema schema = new MdSchema(m_ctxCatalog.getKey());
                        schema.setName(tableSchema);
                        CaptureEvent ce = new CaptureEvent(3, MigrationAddinArb.getString("MD_SCHEMAS"), schema.getName());
                        context.getAudience().fireListeners(ce);
                        schema = (MdSchema) getStorer().storeObject(schema);
                        // The stored schema is kept by name so captureStoredPrograms can find its
                        // key.
                        m_schemas.put(tableSchema, schema);
                        ce.setEventId(4);
                        context.getAudience().fireListeners(ce);

                // The new key is stored as the SCHEMAID context variable, the same variable
                // getContextValues reads.
                context.setContextVariable("SCHEMAID", schema.getKey());
                }
        }

    /**
     * Reads this schema's split table file and stores one table per run of rows, plus one column
     * per row with its type, nullability, precision, scale, default and length properties. The
     * temporary file is deleted afterwards.
     */
    private void captureTables(CaptureContext context) throws PersistenceException, IOException {
        LineNumberReader lnr = null;
        File tableFile = null;

        DBObjectId connId = (DBObjectId) context.getContextVariable("CONNECTIONID");
        try {
            String tableSchemaName = m_ctxSchema.getName();
            // Each schema has a file with tables
            tableFile = m_schemaTablesFileMap.get(tableSchemaName);
            if (tableFile == null || !tableFile.exists() || !tableFile.isFile()) {
                return;
            }

            // The file is opened as UTF-8, the encoding splitFiles used to write it.
            lnr = new LineNumberReader(new InputStreamReader(new FileInputStream(tableFile), "UTF8"));

            BTEQExportReader bter = new BTEQExportReader(lnr);

            /*
             * Column load order
             * DBNAME, TABNAME, COLNAME, SCALE, LENGTH, COLTYPE, TYPE, NULLS, DEFAULTVAL, TYPENAME, CHARTYPE
             */
            int pos = 1;
            // dbName and tabName hold the current table. A change in either one starts a new
            // MdTable, so the rows of one table must be consecutive; a table name that reappears
            // after another table is stored as a second table.
            String dbName = "";
            String tabName = "";
            MdTable t = null;

            while (bter.next()) {
                String ttName = bter.get("DBNAME");
                String ttTable = bter.get("TABNAME");
                if (!ttName.equals(tableSchemaName) || ttName == null || ttTable == null) {
                    continue;
                }

                if (ttName.equals(dbName) && ttTable.equals(tabName)) {
                    // Do nothing
                } else {
                    dbName = ttName;
                    tabName = ttTable;
                    // pos is reset to 0 and incremented before each column, so a table's first
                    // column gets position 1.
                    pos = 0;
                    boolean isDummy = false;
                    isDummy = m_ctxCatalog.getDummyFlag() == null ? false : m_ctxCatalog.getDummyFlag().equals("Y");

                    // With the dummy catalog and schema SALES, table ORDERS gets the path
                    // "SALES.ORDERS"; with a real catalog named C it gets "C.SALES.ORDERS".
                    String tablePath = isDummy == true ? "" : m_ctxCatalog.getCatalogName() + ".";
                    if (m_ctxSchema != null) {
                        tablePath += (m_ctxSchema.getName() + ".");
                    }
                    // Adding MdTable to MdCatalog or MdSchema;
                    MdTable table = new MdTable(m_ctxSchemaId, tabName, tablePath + tabName);
                    // The owning database name is recorded as the creator.
                    table.setCreatedBy(dbName);
                    CaptureEvent ce = new CaptureEvent(3, MigrationAddinArb.getString("MD_TABLES"), table.getTableName());

                    context.getAudience().fireListeners(ce);
                    t = (MdTable) getStorer().storeObject(table);
                    ce.setEventId(4);
                    context.getAudience().fireListeners(ce);
                } // table creation
                String typeName = bter.get("TYPENAME");
                String charType = bter.get("CHARTYPE");
                String userName = bter.get("COLUMNUDTNAME");
                String type = mapTeradataType(typeName,charType,userName);
                String colName = bter.get("COLNAME");
                String precision = bter.get("LENGTH");
                String scale = bter.get("SCALE");
                String nulls = bter.get("NULLS");
                String defaultVal = bter.get("DEFAULTVAL");
                Integer dumpLenCode = null;
                AdditionalProperty pprop = null;
                pos++;

                if (type != null) {
                    if (type.equals("BF") || type.equals("BO") || type.equals("BS") || type.equals("BV")) {
                        defaultVal = null;
                    }
                }

                MdColumn col = new MdColumn(t.getKey(), colName, pos);
                if (type != null) {
                    // Type names absent from typeMap pass through mapTeradataType uppercased, so
                    // these branches match PERIOD type names taken straight from the export. Each
                    // one tags the column for conversion and replaces precision and scale with
                    // fixed values.
                    if (type.equals("PERIODDATE")) {
                        pprop = new AdditionalProperty("TERADATA_PERIODDATE_COLUMN", "needconverting");
                        col.addProperty(pprop, connId);
                        precision = Integer.toString(28);
                        scale = Integer.toString(0);
                    } else if (type.equals("PERIODTIMESTAMPWITHTIMEZONE")) {
                        pprop = new AdditionalProperty("TERADATA_PERIODTIMESTAMPWITHTIMEZONE_COLUMN", "needconverting");
                        col.addProperty(pprop, connId);
                        precision = Integer.toString(72);
                        scale = Integer.toString(0);
                    } else if (type.equals("PERIODTIMESTAMP")) {
                        pprop = new AdditionalProperty("TERADATA_PERIODTIMESTAMP_COLUMN", "needconverting");
                        col.addProperty(pprop, connId);
                        precision = Integer.toString(60);
                        scale = Integer.toString(0);
                    } else if (type.equals("PERIODTIME")) {
                        pprop = new AdditionalProperty("TERADATA_PERIODTIME_COLUMN", "needconverting");
                        col.addProperty(pprop, connId);
                        precision = Integer.toString(38);
                        scale = Integer.toString(0);
                    } else if (type.equals("PERIODTIMEWITHTIMEZONE")) {
                        pprop = new AdditionalProperty("TERADATA_PERIODTIMEWITHTIMEZONE_COLUMN", "needconverting");
                        col.addProperty(pprop, connId);
                        precision = Integer.toString(50);
                        scale = Integer.toString(0);
                    } else if (type.equals("USERDEFINEDTYPE")) {
                        String uTyp = bter.get("COLUMNUDTNAME");
                        if (uTyp != null) {
                            if (uTyp.equals("ST_GEOMETRY")) {
                                pprop = new AdditionalProperty("TERADATA_ST_GEOMETRY_COLUMN", "needconverting");
                                col.addProperty(pprop, connId);
                                type = "ST_GEOMETRY";
                                dumpLenCode = -2;
                            } else if (uTyp.equals("MBR")) {
                                pprop = new AdditionalProperty("TERADATA_MBR_COLUMN", "needconverting");
                                col.addProperty(pprop, connId);
                                type = "MBR";
                                dumpLenCode = -2;
                            }
                        }
                    }
                }

                CaptureAudience capAudience = context.getAudience();
                col.setColumnType(type);

                // Y, y or 1 means nullable; any other value, such as N or 0, is stored as N.
                if (nulls.toUpperCase().equals("Y") || nulls.equals("1")) {
                    nulls = "Y";
                } else {
                    nulls = "N";
                }

                col.setNullable(nulls);

                // The export writes a missing value as the text "null". Any other non-numeric text
                // makes Integer.valueOf throw, which ends this table capture, and the finally
                // block still deletes the file.
                if (precision != null && !precision.equals("null")) {
                    col.setPrecision(Integer.valueOf(precision));
                }

                if (scale != null && !scale.equals("null")) {
                    col.setScale(Integer.valueOf(scale));
                }

                if (nulls != null && !nulls.equals("null")) {
                    col.setNullable(nulls);
                }

                // a column with no default (the export's "null") keeps none: it was given the text "null" as its default
                if (defaultVal != null && !defaultVal.equals("null")) {
                    col.setDefaultValue(defaultVal);
                }

                // Columns of the mapped time, timestamp and date types that carry a DEFAULTVAL get
                // an extra property holding that default text.
                if (defaultVal != null) {
                    if (type.equals("ANSITIME") || type.equals("ANSITIMEWITHTIMEZONE")) {
                        pprop = new AdditionalProperty("TERADATA_CHECK_TIME_DEFAULT", defaultVal);
                        col.addProperty(pprop, connId);
                    }
                    if (type.equals("TIMESTAMPWITHTIMEZONE") || type.equals("TIMESTAMPWITHOUTTIMEZONE")) {
                        pprop = new AdditionalProperty("TERADATA_CHECK_TIMESTAMP_DEFAULT", defaultVal);
                        col.addProperty(pprop, connId);
                    }
                    if (type.equals("DATE")) {
                        pprop = new AdditionalProperty("TERADATA_CHECK_DATE_DEFAULT", defaultVal);
                        col.addProperty(pprop, connId);
                    }
                }

                // TYPENAME is read again as the raw code, because getTypeLenCode works on codes
                // rather than the mapped names.
                String dbTypeName = bter.get("TYPENAME");
                Integer maxLength = bter.getInteger("LENGTH");
                Integer dTotDigits = bter.getInteger("DTOTDIGITS");
                Integer dFracDigits = bter.getInteger("DFRACDIGITS");

                if (dbTypeName != null) {
                    if (dumpLenCode == null) {
                        dumpLenCode = getTypeLenCode(dbTypeName, maxLength, dTotDigits, dFracDigits);
                        if (dumpLenCode == null || dumpLenCode == 0) {
                            dumpLenCode = col.getPrecision() == null ? 0 : col.getPrecision();
                        }
                        if (dumpLenCode > 64000) {
                            System.out.println("> 64000");
                        }
                    }
                    // The code is stored as a string property owned by the context connection id.
                    pprop = new AdditionalProperty("TERADATA_DUMPLENDECODE", dumpLenCode.toString());
                    col.addProperty(pprop, connId);
                }
                if (maxLength != null) {
                    pprop = new AdditionalProperty("TERADATA_MAXLENGTH", maxLength.toString());
                    col.addProperty(pprop, connId);
                }

                CaptureEvent cCe = new CaptureEvent(3, "COLUMN", col.getColumnName());
                capAudience.fireListeners(cCe);
                getStorer().storeObject(col);
                cCe.setEventId(4);
                capAudience.fireListeners(cCe);
            }
        } finally {
            if (lnr != null) {
                lnr.close();
                lnr = null;
            }

            // The temporary file is deleted even when an exception stopped the loop, so later
            // requests for this schema find no file.
            if (tableFile != null && tableFile.exists()) {
                tableFile.delete();
            }
        }
    }

    /**
     * Stores the indexes of the current schema's tables from INDEXES_FILE, then attaches their
     * columns from INDEXDETAILS_FILE. The second pass relies on columns stored by captureTables.
     */
    private void captureIndexes(CaptureContext context, Map<String, DBObjectId> tables) throws PersistenceException, IOException {
         // The caller's table map is refreshed from the repository, so it also receives any table
         // stored since it was built.
         CloseableIterator ishtables = getStorer().getPersistenceUtility().getTablesForSchemaId(m_ctxSchemaId);

         Map<String, MdIndexe> create_tables = new HashMap<String, MdIndexe>();
        while (ishtables.hasNext()) {
            MdTable table = (MdTable) ishtables.next();
            tables.put(table.getTableName(), table.getKey()); // this retrieves the created table part then put them into the tables(hash table to be used for indexes creation)
        }

        ishtables.close();
        ishtables = null;

        LineNumberReader lnr = null;
        try {
            // The whole index export is read for each database, and rows are kept only when their
            // DBNAME equals the context schema name.
            lnr = getLineReader("INDEXES_FILE");
            BTEQExportReader bter = new BTEQExportReader(lnr);
            while (bter.next()) {
                String indexName = null;
                String indexType = null;
                String indexOwner = null;
                String indexUnique = null;

                String dbName = bter.get("DBNAME");
                String tabName = bter.get("TABNAME");
                if ( dbName.equals(m_ctxSchema.getName()) ) {
                if (dbName == null || tabName == null) {
                    continue;
                }
                indexName = bter.get("INDNAME");
                indexType = bter.get("INDEXTYPE");
                indexUnique = bter.get("UNIQUERULE");
                indexOwner = bter.get("CREATEUSER");

                // An index on a table that is not in the map is logged as a warning and skipped,
                // and its details are skipped in the second pass as well.
                DBObjectId tableId = tables.get(tabName);
                if (tableId == null) {
                    Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").log(Level.WARNING, Messages.getString("Teradata12OfflineCapturer.11", new String[] {indexName}));
                    continue;
                }
                //all of the index details are fetched including the unique...
                MdIndexe index = new MdIndexe(tableId);
                index.setIndexName(indexName);
                index.setCreatedBy(indexOwner);
                // UNIQUERULE is stored as the index type, and the raw INDEXTYPE is kept as the
                // INDEX_TYPE property.
                index.setIndexType(indexUnique);
                AdditionalProperty addIndex = new AdditionalProperty("INDEX_TYPE", indexType);
                index.addProperty(addIndex, m_ctxConnectionId);
                CaptureEvent cCe = new CaptureEvent(3, MigrationAddinArb.getString("MD_INDEXES"),
                                                    index.getIndexName());
                context.getAudience().fireListeners(cCe);

                index = (MdIndexe) getStorer().storeObject(index);
                // Stored indexes are remembered under "DB.TABLE.INDEX", for example
                // "SALES.ORDERS.IX1", so the detail rows below can find their index.
                create_tables.put(dbName + "." + tabName + "." + indexName, index);
                cCe.setEventId(4);
                context.getAudience().fireListeners(cCe);
            }
            }
        } finally {
            if (lnr != null) {
                lnr.close();
                lnr = null;
            }
        }

        tables = null;

            try {

                PersistenceUtility pu = getStorer().getPersistenceUtility();

                // Second pass: each detail row adds one column to an index stored above, in the
                // order given by its COLSEQ.
                lnr = getLineReader("INDEXDETAILS_FILE");
                BTEQExportReader bter = new BTEQExportReader(lnr);
                /*
                 * Column load order:
                 * DBNAME, TABNAME, INDNAME, COLNAME, COLSEQ
                 */
                while (bter.next()) {
                    String dbName = bter.get("DBNAME");
                    String tabName = bter.get("TABNAME");
                    if ( dbName.equals(m_ctxSchema.getName()) ) {

                    if (dbName == null || tabName == null) {
                        continue;
                    }

                    MdIndexe indexDetail = create_tables.get(dbName + "." + tabName + "." + bter.get("INDNAME"));

                    /*
                     * Skip details whose index was not captured.
                     */
                    if (indexDetail == null) {
                        continue;
                    }

                    String cName = bter.get("COLNAME");
                    // A missing COLSEQ makes getInt throw NumberFormatException, which ends the
                    // pass.
                    int position = bter.getInt("COLSEQ");
                    // The column id is found by the index's table id and the column name, so the
                    // table's columns must already be stored.
                    DBObjectId colId = pu.getIdForColumn(indexDetail.getTableId(), cName);
                    MdIndexDetail indexdetail = new MdIndexDetail(indexDetail.getKey(), colId, position);
                    CaptureEvent cCe = new CaptureEvent(3, MigrationAddinArb.getString("MD_INDEX_DETAILS"),
                                                        indexDetail.getIndexName());
                    context.getAudience().fireListeners(cCe);
                    indexdetail = (MdIndexDetail) getStorer().storeObject(indexdetail);
                    cCe.setEventId(4);
                    context.getAudience().fireListeners(cCe);
                }
            }
        } finally {
            if (lnr != null) {
                lnr.close();
                lnr = null;
            }
        }
    }

    /**
     * Stores primary and unique keys first, then foreign keys, then check constraints, all for the
     * tables in the given map.
     */
    private void captureConstraints(CaptureContext context, Map<String, DBObjectId> tables) throws PersistenceException, IOException {
        capturePrimaryKeyConstraints(context, tables);
        captureForeignKeyConstraints(context, tables);
        captureCheckConstraints(context, tables);
    }

    /**
     * Reads the current database's split key file and stores a PK or UNIQUE constraint per
     * distinct constraint name, with one detail per row. The file is deleted afterwards.
     */
    private void capturePrimaryKeyConstraints(CaptureContext context, Map<String, DBObjectId> tables) throws PersistenceException, IOException {
        LineNumberReader lnr2 = null;
        File keyFile = null;
        // constraints maps a name to its stored constraint for this call only. renamed maps
        // "TABLE.NAME" to the new name chosen when that name was already used on another table.
        Map<String, MdConstraint> constraints = new HashMap<String, MdConstraint>();
        Map<String, String> renamed = new HashMap<String, String>();

        PersistenceUtility pu = getStorer().getPersistenceUtility();

        try {
            keyFile = m_schemaPKeysFileMap.get(m_dbName);
            if (keyFile == null || !keyFile.exists() || !keyFile.isFile()) {
                return;
            }
            lnr2 = new LineNumberReader(new InputStreamReader(new FileInputStream(keyFile), "UTF8"));

            BTEQExportReader bter = new BTEQExportReader(lnr2);
            /*
             * DBNAME, TABNAME, CONSTNAME, COLNAME, COLSEQ
             * Primary keys could appear as 'P' or 'U' (Primary|Unique), 'Q' or 'K' (Unique|Key);  If it
             * is Q or P, we need the column UNIQUEFLAG to be 'Y' to indicate it is unique.  Otherwise
             * it's just the parent.  There could be some additional columns on the end
             */
            while (bter.next()) {
                String type = bter.get("TYPE");
                String uniqueFlag = null;
                MdConstraint pkcon = null;
                String name = bter.get("CONSTNAME");
                String database = bter.get("DBNAME");
                String tableName = bter.get("TABNAME");
                uniqueFlag = bter.get("UNIQUEFLAG");

                if (database == null || !database.equals(m_dbName) || tableName == null) {
                    continue;
                }
                DBObjectId tableID = tables.get(tableName);

                if (tableID == null) {
                    continue;
                }

                String cType = null;
                // K becomes PK; U or UNIQUE becomes UNIQUE; Q or P becomes UNIQUE only with
                // UNIQUEFLAG Y. Every other row is skipped.
                if (type.trim().equals("K")) {
                    cType = "PK";
                } else if (type.trim().equals("U") || type.trim().equals("UNIQUE")) {
                    cType = "UNIQUE";
                } else if (type.trim().equals("Q") || type.trim().equals("P")) {
                    if (uniqueFlag != null && uniqueFlag.equals("Y")) {
                        cType = "UNIQUE";
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }

                // Later rows of a constraint that was renamed pick up the new name, so all of its
                // columns attach to the same constraint.
                if (renamed.containsKey(tableName + "." + name)) {
                    name = renamed.get(tableName + "." + name);
                }
                MdConstraint tableConstraint = constraints.get(name);

                if (tableConstraint != null) {
                    DBObjectId idc = tableConstraint.getContainerId();
                    if (tableID.getId() != idc.getId()) {
                        tableConstraint = null;
                        renamed.put(tableName + "." + name, name + bter.getRecordNo());
                        name = name + bter.getRecordNo();
                    }
                }

                if (tableConstraint == null) {
                    if (cType != null) {
                        pkcon = new MdConstraint(tableID, "TERADATALANG");
                        pkcon.setName(name);
                        pkcon.setConstraintType(cType);
                        pkcon.setComments(bter.get("REMARKS"));
                        CaptureEvent cCe = new CaptureEvent(3, MigrationAddinArb.getString("MD_CONSTRAINTS"), pkcon.getName());
                        context.getAudience().fireListeners(cCe);
                        pkcon = (MdConstraint) getStorer().storeObject(pkcon);
                        constraints.put(name, pkcon);
                        cCe.setEventId(4);
                        context.getAudience().fireListeners(cCe);
                    } else {
                        Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").log(Level.WARNING, "Could not capture Constraint:" + name + " Unknown Type:" + type);
                        continue;
                    }
                }
                // The constraint is read back from the map because the new one was stored under a
                // possibly changed name.
                pkcon = constraints.get(name);
                if (pkcon == null) {
                    continue;
                }
                int seq = bter.getInt("COLSEQ");
                String cName = bter.get("COLNAME");

                CaptureEvent cCe2 = new CaptureEvent(3, MigrationAddinArb.getString("MD_CONSTRAINT_DETAILS"), cName);
                context.getAudience().fireListeners(cCe2);
                MdConstraintDetail pkcon_detail = null;
                // Errors from building the detail or finding its column are caught and ignored;
                // the store call below still runs.
                try {
                    pkcon_detail = new MdConstraintDetail(pkcon.getKey(), seq);
                    DBObjectId colID = pu.getIdForColumn(pkcon.getTableId(), cName);
                    pkcon_detail.setColumnId(colID);
                } catch (Exception ex) {
                }
                pkcon_detail = (MdConstraintDetail) getStorer().storeObject(pkcon_detail);
                cCe2.setEventId(4);
                context.getAudience().fireListeners(cCe2);
            }

        } finally {
            if (lnr2 != null) {
                lnr2.close();
                lnr2 = null;
            }

            if (keyFile != null && keyFile.exists()) {
                keyFile.delete();
            }
        }
    }

    /**
     * Stores one partition per INDCONSTR_FILE row for the current schema's tables, keeping the
     * constraint text as its native SQL.
     */
    private void capturePartitions(CaptureContext context, Map<String, DBObjectId> tables) throws PersistenceException, IOException {
        CloseableIterator ishtables = getStorer().getPersistenceUtility().getTablesForSchemaId(m_ctxSchemaId);


         Map<String, DBObjectId> create_tables = new HashMap<String, DBObjectId>();
        while (ishtables.hasNext()) {
            MdTable table = (MdTable) ishtables.next();
            tables.put(table.getTableName(), table.getKey());
        }
        ishtables.close();
        ishtables = null;

        LineNumberReader lnr = null;

        try {
            lnr = getLineReader("INDCONSTR_FILE");
            BTEQExportReader bter = new BTEQExportReader(lnr);
            /*
             * Columns:
             * NAME, TableName, IndexName, ConstraintType, ConstraintText
             */

            while (bter.next()) {
                // This export uses the column names NAME, TableName, IndexName, ConstraintType and
                // ConstraintText, not the DBNAME and TABNAME used by the other exports.
                String dbName = bter.get("NAME");
                String tabName = bter.get("TableName");
                if ( dbName.equals(m_ctxSchema.getName()) ) {
                if (dbName == null || tabName == null) {
                    continue;
                }
                String indexName = bter.get("IndexName");
                String indexType = bter.get("ConstraintType");
                String indexSql = bter.get("ConstraintText");

                DBObjectId tableId = tables.get(tabName);

                if (tableId == null) {
                    Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").log(Level.WARNING, Messages.getString("Teradata12OfflineCapturer.11", new String[] {indexName}));
                    continue;
                }

                MdPartition partition = new MdPartition(tableId);
                partition.setNativeSql(indexSql);
                // The comment "DB.TABLE.INDEX" identifies the partition and also labels its
                // events.
                partition.setComments(dbName + "." + tabName + "." + indexName);

                CaptureEvent cCe = new CaptureEvent(3, MigrationAddinArb.getString("MD_PARTITIONS"),
                                                    partition.getComments());
                context.getAudience().fireListeners(cCe);

                partition = (MdPartition) getStorer().storeObject(partition);
                cCe.setEventId(4);
                context.getAudience().fireListeners(cCe);
            }
            }
        } finally {
            if (lnr != null) {
                lnr.close();
                lnr = null;
            }
        }
    }

    /**
     * Finds a unique key of the referenced table whose columns are the same set as the foreign
     * key's referenced columns, in any order. Candidates are tried in constraint-name order; the
     * first match updates the details and returns true. For example, REFCOLNAME values (A, B)
     * match a key on (B, A): B is removed, then A, and the list becomes empty.
     */
    private boolean findPKey(Map<String, List<Map<String, String>>> pKeyMap, List<Map<String, String>> details) {
        if (pKeyMap == null) {
            return false;
        }

        List<String> refColumnNames = new Vector<String>();
        for (Map<String, String> detail : details) {
            String refColName = detail.get("REFCOLNAME");
            refColumnNames.add(refColName);
        }

        for (String key : pKeyMap.keySet()) {
            List<Map<String, String>> keyDetails = pKeyMap.get(key);
            // Only keys with the same number of columns are compared.
            if (details.size() == keyDetails.size()) { //Same number of columns
                // A fresh copy for each candidate key, so removals from an earlier candidate don't
                // carry over.
                List<String> names = new Vector<String>(refColumnNames);
                for (Map<String, String> detail : keyDetails) {
                    String colName = detail.get("COLNAME");
                    /*
                     * Remove if the columns are the same
                     */
                    if (names.contains(colName)) {
                        // remove drops one occurrence, so a repeated column name must appear as
                        // often in both lists.
                        names.remove(colName);
                        if (names.size() == 0) {
                            /*
                             * Update pKeyDetails with sequence position and referenced name
                             */
                            updateFKey(details, key, keyDetails);
                            return true;
                        }
                    }
                }

            }
        }

        return false;
    }

    /**
     * Marks every foreign key detail with the matched key name and copies into it the key column's
     * COLSEQ where COLNAME equals its REFCOLNAME. For example, a detail referencing ID, when key
     * K1 has ID at COLSEQ 2, gets REFCONSTNAME K1 and COLSEQ 2.
     */
    private void updateFKey(List<Map<String, String>> details, String pKeyName, List<Map<String, String>> pKeyDetail) {
        for (Map<String, String> detail : details) {
            String colName = detail.get("REFCOLNAME");
            detail.put("REFCONSTNAME", pKeyName);

            for (Map<String, String> pDetail : pKeyDetail) {
                /*
                 * Look for detail to which the colName matches.
                 */
                if (pDetail.get("COLNAME").equals(colName)) {
                    detail.put("COLSEQ", pDetail.get("COLSEQ"));
                }
            }
        }
    }

    /**
     * Groups the current schema's foreign key rows by table and constraint. Each group whose
     * referenced columns match a known unique key becomes a FOREIGN KEY constraint, with a detail
     * for every local column and every referenced column.
     */
    private void captureForeignKeyConstraints(CaptureContext context, Map<String, DBObjectId> tables) throws PersistenceException, IOException {
        LineNumberReader lnr2 = null;

        try {
            PersistenceUtility pu = getStorer().getPersistenceUtility();

            lnr2 = getLineReader("FKEY_FILE");
            BTEQExportReader bter2 = new BTEQExportReader(lnr2);
            Map<String, MdConstraint> constraints = new HashMap<String, MdConstraint>();
            // A TreeMap keyed by "TABLE.CONSTNAME", so groups are processed in sorted order.
            Map<String, List<Map<String, String>>> details = new TreeMap<String, List<Map<String, String>>>();

            /*
             * DBNAME, TABNAME, CONSTNAME, COLNAME, COLSEQ, REFTABSCHEMA, REFTABNAME, REFCOLNAME, CRTIMESTAMP,
             * DELETERULE, CHECKCOUNT, REFCONSTNAME, CONSTRAINTTAGS, COMMENTSTRING, COLTAGS
             */

            while (bter2.next()) {
                Map<String, String> detail = new TreeMap<String, String>();

                String dbName = bter2.get("DBNAME");
                String tabName = bter2.get("TABNAME");

                if (dbName == null || !dbName.equals(m_ctxSchema.getName()) || tabName == null) {
                    continue;
                }

                String[] cols = bter2.getColumnNames();
                for (String col : cols) {
                    detail.put(col, bter2.get(col));
                }

                // For example, rows of constraint FK_CUST on table ORDERS are grouped under
                // "ORDERS.FK_CUST".
                String key = detail.get("TABNAME") + "." + detail.get("CONSTNAME");
                List<Map<String, String>> constraintDetails = details.get(key);

                if (constraintDetails == null) {
                    constraintDetails = new ArrayList<Map<String, String>>();
                    details.put(key, constraintDetails);
                }

                constraintDetails.add(detail);
            }

            for (String key : details.keySet()) {
                List<Map<String, String>> detailList = details.get(key);
                // The group's first row supplies the referenced schema and table for the whole
                // constraint.
                Map<String, String> detail = detailList.get(0);
                String dbName = detail.get("DBNAME");
                String tabName = detail.get("TABNAME");
                String refTabSchema = detail.get("REFTABSCHEMA");
                String refTabName = detail.get("REFTABNAME");

                /*
                 * Find the primary key of the referenced table in the map.
                 */
                Map<String, List<Map<String, String>>> pKeyDetails = m_tablePKeys.get(refTabSchema + "." + refTabName);

                // A foreign key with no matching unique key in m_tablePKeys is skipped. A match
                // rewrites COLSEQ and REFCONSTNAME in detailList through updateFKey.
                if (!findPKey(pKeyDetails, detailList)) {
                    continue;
                }

                if (dbName == null || !dbName.equals(m_ctxSchema.getName()) || tabName == null) {
                    continue;
                }
                String conName = detail.get("CONSTNAME");

                // The referenced schema is looked up under the context CATALOGID. When the
                // referenced table cannot be resolved to an id, or the local table is not in the
                // map, the key is skipped.
                DBObjectId toSchemaID = pu.getIdForSchema((DBObjectId) context.getContextVariable("CATALOGID"), refTabSchema);
                DBObjectId toTableID = pu.getIdForTable(toSchemaID, refTabName);

                DBObjectId tableId = tables.get(tabName);

                if (tableId == null || toTableID == null) {
                    continue;
                }

                MdConstraint fkeyCon = constraints.get(conName);

                if (fkeyCon == null) {
                    fkeyCon = new MdConstraint(tableId, "TERADATALANG");
                    fkeyCon.setName(conName);
                    fkeyCon.setConstraintType("FOREIGN KEY");
                    fkeyCon.setComments(detail.get("REMARKS"));
                    fkeyCon.setReftableId(toTableID);

                    CaptureEvent detailEvent = new CaptureEvent(3, MigrationAddinArb.getString("MD_CONSTRAINTS"), fkeyCon.getName());
                    context.getAudience().fireListeners(detailEvent);

                    fkeyCon = (MdConstraint) getStorer().storeObject(fkeyCon);
                    constraints.put(conName, fkeyCon);
                    detailEvent.setEventId(4);
                    context.getAudience().fireListeners(detailEvent);
                }

                fkeyCon = constraints.get(conName);
                if (fkeyCon == null) {
                    continue;
                }

                // Each column adds two details: the local column at COLSEQ and the referenced
                // column at COLSEQ plus the column count with the ref flag set. Example: in a
                // one-column key, COLSEQ 1 gives details 1 and 2.
                for (Map<String, String> inDetail : detailList) {
                    /*
                     * Insert two detail records per column reference; the columns precede the
                     * referenced columns
                     */
                    int detailPos = Integer.valueOf(inDetail.get("COLSEQ"));

                    String colName = inDetail.get("COLNAME");

                    MdConstraintDetail fkeyConDetail = null;

                    CaptureEvent detailEvent = new CaptureEvent(3, MigrationAddinArb.getString("MD_CONSTRAINT_DETAILS"), colName);
                    context.getAudience().fireListeners(detailEvent);

                    fkeyConDetail = new MdConstraintDetail(fkeyCon.getKey(), detailPos);
                    DBObjectId colId = pu.getIdForColumn(fkeyCon.getTableId(), colName);

                    fkeyConDetail.setColumnId(colId);
                    fkeyConDetail = (MdConstraintDetail) getStorer().storeObject(fkeyConDetail);
                    detailEvent.setEventId(4);
                    context.getAudience().fireListeners(detailEvent);

                    String refColName = inDetail.get("REFCOLNAME");

                    CaptureEvent refDetailEvent = new CaptureEvent(3, MigrationAddinArb.getString("MD_CONSTRAINT_DETAILS"), refColName);
                    context.getAudience().fireListeners(refDetailEvent);

                    fkeyConDetail = new MdConstraintDetail(fkeyCon.getKey(), detailPos + detailList.size());
                    fkeyConDetail.setRefFlag("Y");
                    // Each detail has its owner column name and the referenced column name
                    DBObjectId ttcolId = pu.getIdForColumn(toTableID, refColName);

                    fkeyConDetail.setColumnId(ttcolId);
                    fkeyConDetail = (MdConstraintDetail) getStorer().storeObject(fkeyConDetail);
                    refDetailEvent.setEventId(4);
                    context.getAudience().fireListeners(refDetailEvent);
                }
            }

        } finally {
            if (lnr2 != null) {
                lnr2.close();
                lnr2 = null;
            }
        }
    }

    /**
     * Stores one CHECK constraint per row for the current schema's tables. Each constraint has a
     * single detail holding the condition text without its outer parentheses.
     */
    private void captureCheckConstraints(CaptureContext context, Map<String, DBObjectId> tables) throws PersistenceException, IOException {
        LineNumberReader lnr2 = null;

        try {
            String schemaID = m_ctxSchema.getName();
            lnr2 = getLineReader("CHECK_FILE");
            BTEQExportReader bter2 = new BTEQExportReader(lnr2);
            Map<String, MdConstraint> constraints = new HashMap<String, MdConstraint>();
            Map<String,Integer> check_ids = new HashMap<String,Integer>(); //this holds the check constraintids for when the constraintname is not present
            int check_id_count= 0;

            /*
             * DBNAME, TABNAME, CONSTRAINT_NAME, CONSTRAINT_ID,SEARCH_CONDITION
             */

            while (bter2.next()) {

                String dbName = bter2.get("DBNAME");
                String tabName = bter2.get("TABNAME");

                if (dbName == null || !dbName.equals(m_ctxSchema.getName()) || tabName == null) {
                    continue;
                }

                DBObjectId tableId = tables.get(tabName);

                if (tableId == null) {
                    continue;
                }

                // Despite its name, this is the context connection id; it becomes the owner of the
                // conversion property, as in the other capture methods.
                DBObjectId schemaid = (DBObjectId) context.getContextVariable("CONNECTIONID");

                String constraintName = bter2.get("CONSTRAINT_NAME");
                String conid = bter2.get("SEARCH_CONDITION");
                MdConstraint checkConstraint=null;
                String searchCondition = conid;
                String comments="";
                // An unnamed constraint is named after its table plus a number assigned per
                // distinct condition text across the whole file. For example, unnamed X and Y on
                // T1 give T1_C1 and T1_C2; then X on T2 gives T2_C1 and a new Z on T2 gives T2_C3.
                if ( constraintName == null ) {
                    // unnamed constraints are named after the table plus a number per distinct condition
    Integer check_id = check_ids.get(searchCondition);
                    if ( check_id == null) {
                            check_id_count++;
                            check_id=check_id_count;
                            check_ids.put(searchCondition,check_id);
                    }
                    constraintName = tabName + "_C" + check_id;
                }


                String constraintType = "CHECK";
                /*
                 * Each row creates a new check constraint with a single detail.
                 */

                checkConstraint = new MdConstraint(tableId, "TERADATALANG");
                checkConstraint.setName(constraintName);
                checkConstraint.setConstraintType(constraintType);
                checkConstraint.setComments(comments);
                AdditionalProperty prop = new AdditionalProperty("TERADATA_CHECKCONSTRAINT", "needconverting");
                checkConstraint.addProperty(prop, schemaid);

                CaptureEvent detailEvent = new CaptureEvent(3, MigrationAddinArb.getString("MD_CONSTRAINTS"), checkConstraint.getName());
                context.getAudience().fireListeners(detailEvent);

                checkConstraint = (MdConstraint) getStorer().storeObject(checkConstraint);
                constraints.put(constraintName, checkConstraint);
                detailEvent.setEventId(4);
                context.getAudience().fireListeners(detailEvent);


                MdConstraintDetail checkConstraintDetail = null;

                // A check constraint has exactly one detail, so its position is 1.
                checkConstraintDetail = new MdConstraintDetail(checkConstraint.getKey(), 1); //detailpos will always be one as the constraint name is unique

                // Remove the outer parenthesis
                if ( searchCondition.indexOf('(') >= 0 && searchCondition.lastIndexOf(')') >= 0 ) {
                // Keeps the text between the first "(" and the last ")": "(a > 0)" becomes "a >
                // 0", and "(x IN (1,2))" becomes "x IN (1,2)".
                searchCondition = searchCondition.substring(searchCondition.indexOf('(')+1); // take off the start character
                searchCondition = searchCondition.substring(0,searchCondition.lastIndexOf(')')); // take off the end character
                 }
                checkConstraintDetail.setConstraintText(searchCondition);
                // The detail is tied to no column; the condition text alone carries the check.
                checkConstraintDetail.setColumnId(null);


                CaptureEvent checkdetailEvent = new CaptureEvent(3, MigrationAddinArb.getString("MD_CONSTRAINT_DETAILS"), constraintName);
                context.getAudience().fireListeners(checkdetailEvent);

                checkConstraintDetail = (MdConstraintDetail) getStorer().storeObject(checkConstraintDetail);
                checkdetailEvent.setEventId(4);
                context.getAudience().fireListeners(checkdetailEvent);
            }
        } finally {
            if (lnr2 != null) {
                lnr2.close();
                lnr2 = null;
            }
        }
    }

    /**
     * Stores a trigger for each TRIGGERS_FILE row whose TABNAME is in the table map, copying the
     * name, remarks, event and native text. Rows are matched by table name alone.
     */
    private void captureTriggers(CaptureContext context, Map<String, DBObjectId> tables) throws PersistenceException, IOException {
        LineNumberReader lnr = null;
        try {
            lnr = getLineReader("TRIGGERS_FILE");
            BTEQExportReader bter = new BTEQExportReader(lnr);

            while (bter.next()) {
                String trigName = bter.get("TRIGNAME");
                String tabName = bter.get("TABNAME");
                if (tabName == null) {
                    continue;
                }

                DBObjectId tableId = tables.get(tabName);

                if (tableId == null) {
                    continue;
                }

                MdTrigger trigger = new MdTrigger(tableId, "T", "TERADATALANG");

                trigger.setTriggerName(trigName);
                trigger.setComments(bter.get("REMARKS"));
                trigger.setTriggerEvent(bter.get("TRIGEVENT"));
                trigger.setNativeSql(bter.get("TEXT"));

                CaptureEvent tEvent =  new CaptureEvent(3, MigrationAddinArb.getString("MD_TRIGGERS"), trigName);
                context.getAudience().fireListeners(tEvent);
                trigger = (MdTrigger) getStorer().storeObject(trigger);
                tEvent.setEventId(4);
                context.getAudience().fireListeners(tEvent);
            }
        } finally {
            if (lnr != null) {
                lnr.close();
                lnr = null;
            }
        }
    }

    /**
     * Reads the current schema's split view file and stores a view, with its native text, for each
     * row whose DBNAME matches; the file is deleted afterwards.
     */
    private void captureViews(CaptureContext context) throws PersistenceException, IOException {
        LineNumberReader lnr = null;

        File viewFile = null;
        try {
            viewFile = m_schemaViewsFileMap.get(m_ctxSchema.getName());
            if (viewFile == null || !viewFile.exists() || !viewFile.isFile()) {
                return;
            }
            lnr = new LineNumberReader(new InputStreamReader(new FileInputStream(viewFile), "UTF8"));

            BTEQExportReader bter = new BTEQExportReader(lnr);

            /*
             * DBNAME, VIEWNAME, TEXT, CREATE_TIME, CREATE_USER,
             */

            while (bter.next()) {
                String database = bter.get("DBNAME");
                String viewname = bter.get("VIEWNAME");
                String sql = bter.get("TEXT");

                if (database.equals(m_ctxSchema.getName())) {

                    MdView view = new MdView(m_ctxSchemaId, "TERADATALANG");
                    view.setViewName(viewname);
                    view.setNativeSql(sql);
                    view.setCreatedBy(database);

                    CaptureEvent cEvent = new CaptureEvent(3, MigrationAddinArb.getString("MD_VIEWS"), view.getViewName());
                    context.getAudience().fireListeners(cEvent);

                    view = (MdView) getStorer().storeObject(view);
                    cEvent.setEventId(4);
                    context.getAudience().fireListeners(cEvent);
                }
            }
        } catch(Throwable t) {
                // Any error is printed here and not rethrown, so view failures do not reach the
                // warning log in captureObjects.
                t.printStackTrace();
        } finally {
            if (lnr != null) {
                lnr.close();
                lnr = null;
            }

            if (viewFile != null && viewFile.exists()) {
                viewFile.delete();
            }
        }
    }

    /**
     * Returns the stored type name for a raw code, or null for a null code. For example, "cf" with
     * character set 2 becomes CHARFIXEDUNICODE, and an unknown code "xyz" comes back as "XYZ".
     */
    protected String mapTeradataType(String originalType,String charSet, String userName) {
        if (originalType == null) {
            return null;
        }
        String type = originalType.toUpperCase();
        String mappedValue = typeMap.get(type);
        // CHARTYPE 1 to 5 selects the suffix; any other value gets LATIN.
        if (type.equals("CF") || type.equals("CO") || type.equals("CV")) {
            if (charSet.equals("1")) {
                mappedValue = mappedValue + "LATIN";
            } else if (charSet.equals("2")) {
                mappedValue = mappedValue + "UNICODE";
            } else if (charSet.equals("3")) {
                mappedValue = mappedValue + "KANJISJIS";
            } else if (charSet.equals("4")) {
                mappedValue = mappedValue + "GRAPHIC";
            } else if (charSet.equals("5")) {
                mappedValue = mappedValue + "KANJI1";
            } else {
                mappedValue = mappedValue + "LATIN";
            }
        }

        // Codes missing from typeMap are returned uppercased, which is how the PERIOD type names
        // reach captureTables.
        if (mappedValue == null) {
            return type;
        }

        return mappedValue;
    }

    /**
     * Reads the split procedure file for m_dbName and stores a program, with type, comments,
     * creation date and native text, for each row whose DBNAME has a captured schema. The file is
     * deleted afterwards.
     */
    private void captureStoredPrograms(CaptureContext context) throws PersistenceException, IOException {

        LineNumberReader lnr = null;
        File procFile = null;
        try {
            procFile = m_schemaProcsFileMap.get(m_dbName);
            if (procFile == null || !procFile.exists() || !procFile.isFile()) {
                return;
            }

            lnr = new LineNumberReader(new InputStreamReader(new FileInputStream(procFile), "UTF8"));

            BTEQExportReader bter = new BTEQExportReader(lnr);

            /*
             * Column load order:
             * DBNAME, NAME, ROUTINETYPE, CREATE_TIME,
             */

            while (bter.next()) {
                String schemaName = bter.get("DBNAME");
                String name = bter.get("NAME");

                if (schemaName == null) {
                    continue;
                }
                m_ctxSchema.getName();
                // Programs attach to schemas stored by captureSchema; rows naming any other
                // database are skipped.
                MdSchema schema = m_schemas.get(schemaName);
                if (schema == null) {
                    continue;
                }

                MdStoredProgram program = new MdStoredProgram(schema.getKey(), "TERADATALANG");
                program.setName(name);
                program.setProgramtype(bter.get("ROUTINETYPE"));
                String nsCmts=bter.get("REMARKS");
                // Empty remarks and the literal text "null" are not stored as comments.
                if (nsCmts != null && nsCmts.length() > 0 && !nsCmts.equals("null")) {
                    program.setComments(bter.get("REMARKS"));
                }

                String sdate = bter.get("CREATE_TIME");

                try {
                        // Timestamp.valueOf expects the JDBC form yyyy-[m]m-[d]d hh:mm:ss[.f...].
                        // A value that does not parse, or is null, leaves the creation date unset.
                        Timestamp ts = Timestamp.valueOf(sdate);
                        Date d = new Date(ts.getTime());
                        program.setCreatedOn(d);
                } catch (Exception ex) {
                }

                program.setNativeSql(bter.get("TEXT"));

                CaptureEvent cCe = new CaptureEvent(3, MigrationAddinArb.getString("MD_STORED_PROGRAMS"), program.getName());
                context.getAudience().fireListeners(cCe);
                program = (MdStoredProgram) getStorer().storeObject(program);
                cCe.setEventId(4);
                context.getAudience().fireListeners(cCe);
            }
        } finally {
            if (lnr != null) {
                lnr.close();
                lnr = null;
            }
            if (procFile != null) {
                procFile.delete();
            }
        }
    }

    /*
     * Generate the files for extracting the information from Teradata
     * Copy the extraction script resources to the output directory.
     */
    public String[] generateScripts(String destinationDir, int osType) throws OfflineCaptureException {

        // osType selects the script set, and each resource is copied into destinationDir under its
        // plain name.
        String[] fileNames = getFilesToWrite(osType);
        String[] newFileNames = new String[fileNames.length];
        int count = 0;

        for (String fileName : fileNames) {
            // Keeps the text after the last "/"; for example "a/b.sh" gives "b.sh". Names without
            // a slash stay unchanged.
            String simpleFileName = fileName.substring(fileName.lastIndexOf('/') + 1);

            newFileNames[count++] = simpleFileName;

            writeFile(destinationDir, fileName, simpleFileName);
        }

        return newFileNames;
    }

    /**
     * Classpath folder that writeFile prefixes to each resource name.
     */
    protected String getFilesToWritePath() {
            return "/oracle/dbtools/migration/teradata/offline/resources12/";
    }
    /*
     * Resource names are resolved as getFilesToWritePath() + file name.
     * For example: /oracle/dbtools/migration/teradata/offline/resources12/extract.bteq
     */
    protected String [] getFilesToWrite(int osType) {
        String [] writeFiles = null;

        // osType 2 selects the shell script; any other value selects the batch script. Both sets
        // include extract.bteq and teradata.ocp.
        if (osType == 2) {
            writeFiles = new String[] {"startDump.sh", "extract.bteq", "teradata.ocp" };
        } else {
            writeFiles = new String[] {"startDump.bat", "extract.bteq", "teradata.ocp" };
        }
        return writeFiles;
    }

    public String[] getScriptFiles(int scriptType) throws OfflineCaptureException {
        return null;
    }

    /**
     * Writes a last trace line and closes the trace writer under pwLock; a later trace call would
     * open a new numbered file.
     */
    public void cleanUp() throws OfflineCaptureException {
            getPwPrintln("cleanUp(): " + m_dbName);
            getPwFlush();

            
                synchronized ( pwLock ) {
                        if ( pw != null ) {
                                pw.close();
                                pw = null;
                        }
                }
    }

    /**
     * Copies a classpath resource to dir under fileName and returns that path. An existing target
     * is left untouched, and its path is still returned.
     */
    public String writeFile(String dir, String resourceName, String fileName) throws OfflineCaptureException {
        BufferedOutputStream bos = null;
        InputStream configStream = null;
        File partial = null;

        try {
            String filePath = getFilesToWritePath();

            // The resource is found at getFilesToWritePath() plus resourceName, for example the
            // resources12 folder followed by startDump.sh.
            configStream = new BufferedInputStream(this.getClass().getResourceAsStream(filePath + resourceName));
            bos = null;

            /*
             * The file name is generally dirPath + File.separator + fileName
             */
            File propFile = new File(dir + File.separator + fileName);

            if (!propFile.exists()) {
                bos = new BufferedOutputStream(new FileOutputStream(propFile));
                // partial marks the target as incomplete until the copy has been flushed; if
                // anything fails before that, the finally block deletes the half-written file.
                partial = propFile;
                // The copy runs in chunks of up to 10000 bytes until read returns -1.
                byte[] bucket = new byte[10000];
                int copyCount = configStream.read(bucket);
                while (copyCount > -1) {
                    bos.write(bucket, 0, copyCount);
                    copyCount = configStream.read(bucket);
                }
                bos.flush();
                partial = null;
                configStream.close();
            }
            return propFile.getPath();
        } catch (FileNotFoundException de2) {
            throw new OfflineCaptureException(de2);
        } catch (IOException ioe) {
            throw new OfflineCaptureException(ioe);
        } finally {
            /*
             * Streams are closed.
             */
            try {
                if (configStream != null) {
                    configStream.close();
                    configStream = null;
                }
            } catch (IOException ioe2) {
                    }

            try {
                if (bos != null) {
                    bos.close();
                    bos = null;
                }
            } catch (IOException ioe2) {
            }
            if (partial != null) {
                partial.delete();
            }
        }
    }

    /** The databases of the extraction's tables file (its DBNAME column). */
    public List<String> getAvailableDatabases(String source, Properties props) throws OfflineCaptureException {
        // Lists the distinct DBNAME values of the tables export in first-seen order. It also
        // records the directory and properties, so it can run before captureInitializeImpl. A
        // missing tables file gives an empty list.
        m_directory = source;
        m_props = props;
        List<String> names = new ArrayList<String>();
        try (LineNumberReader lnr = getLineReader("TABLES_FILE")) {
            BTEQExportReader bter = lnr == null ? null : new BTEQExportReader(lnr);
            while (bter != null && bter.next()) {
                // contains keeps the list free of duplicates while preserving the order in which
                // names first appear.
                if (bter.get("DBNAME") != null && !names.contains(bter.get("DBNAME"))) {
                    names.add(bter.get("DBNAME"));
                }
            }
        } catch (IOException e) {
            throw new OfflineCaptureException(e);
        }
        return names;
    }

    /**
     * Builds a line reader for the file named by the given property and
     * returns it to the calling method, or null when the file cannot be read.
     *
     * @param fileName
     * @return
     * @throws IOException
     */
    private LineNumberReader getLineReader(String fileName) throws IOException {

        // The property value is a file name, trimmed and resolved against m_directory. A missing
        // property or an unreadable file gives null, and callers must handle that null.
        String dumpFileName = m_props.getProperty(fileName);

        LineNumberReader lnr = null;

        if (dumpFileName != null) {
            File dumpFile = new File(m_directory, dumpFileName.trim());

            if (dumpFile.canRead()) {
                FileReader tablesInput = new FileReader(dumpFile);
                lnr = new LineNumberReader(tablesInput);
            }
        }

        return lnr;
    }

    public String getEnterpriseCaptureFileName() {
       return "TeradataEnterpriseCaptureViews.xml";
    }

    /**
     * Computes the dump length code for a raw type code from the base map plus the column's length
     * and digit counts. For example, DS with 2 total and 6 fractional digits gives 11 + 2 + 6 =
     * 19, or 10 + 2 = 12 with 0 fractional digits.
     */
    protected Integer getTypeLenCode(String typeName, Integer columnLength, Integer totalDigits, Integer fracDigits) {
        Integer dumplenDecode = 0;
        String trimmedName = typeName.trim();
        try {
            if (typeName != null) {
                // The lookup uses the untrimmed name, which is why the base map also has
                // space-padded keys; the overrides below compare the trimmed name.
                dumplenDecode = m_typeLenCodeMap.get(typeName);
                // Fixed byte and character types use the column length directly; a null length
                // comes back as null, and captureTables then uses the precision.
                if (trimmedName.equals("BF")) {
                    dumplenDecode = columnLength;
                }
                if (trimmedName.equals("CF")) {
                    dumplenDecode = columnLength;
                }
                // For example, DH with 2 total digits gives 10 + 2 = 12.
                if (trimmedName.equals("DH")) { // DAY TO HOUR INTERVAL SUBTYPE DH10
                    dumplenDecode = 10 + totalDigits;
                }
                if (trimmedName.equals("DM")) { // DAY TO MINUTE INTERVAL SUBTYPE DM10
                    dumplenDecode = 10 + totalDigits;
                }
                if (trimmedName.equals("DS")) { // DAY TO SECOND INTERVAL SUBTYPE DS11(6)
                    if (fracDigits.intValue() > 0) {
                        dumplenDecode = 11 + totalDigits + fracDigits;
                    } else {
                        dumplenDecode = 10 + totalDigits;
                    }
                }
                if (trimmedName.equals("DY")) { // DAY INTERVAL SUBTYPE DY5
                    // For example, DY with 2 total digits gives 5 + 2 + 5 = 12.
                    dumplenDecode = 5 + totalDigits + 5;
                }
                if (trimmedName.equals("HM")) { // Hour to Minute INTERVAL SUBTYPE HM8
                    // HM, HR and HS give 12 for 3 total digits, 13 for 4 and 11 for any other
                    // count; HS adds 1 when there are fractional digits.
                    if (totalDigits == 3) {
                        dumplenDecode = 12;
                    } else if (totalDigits == 4) {
                        dumplenDecode = 13;
                    } else {
                        dumplenDecode = 11;
                    }
                }
                if (trimmedName.equals("HR")) { // Hour INTERVAL SUBTYPE HR7
                    if (totalDigits == 3) {
                        dumplenDecode = 12;
                    } else if (totalDigits == 4) {
                        dumplenDecode = 13;
                    } else {
                        dumplenDecode = 11;
                    }
                }
                if (trimmedName.equals("HS")) { // Hour to Second Interval SUBTYPE HS12(6)
                    if (totalDigits == 3) {
                        if (fracDigits > 0) {
                            dumplenDecode = 12 + 1;
                        } else {
                            dumplenDecode = 12;
                        }
                    } else if (totalDigits == 4) {
                        if (fracDigits > 0) {
                            dumplenDecode = 13 + 1;
                        } else {
                            dumplenDecode = 13;
                        }
                    } else {
                        if (fracDigits > 0) {
                            dumplenDecode = 11 + 1;
                        } else {
                            dumplenDecode = 11;
                        }
                    }
                }
                // MO gives 6 for 3 total digits, 7 for 4 and 5 otherwise.
                if (trimmedName.equals("MO")) { // Month INTERVAL SUBTYPE MO6
                    if (totalDigits == 3) {
                        dumplenDecode = 6;
                    } else if (totalDigits == 4) {
                        dumplenDecode = 7;
                    } else {
                        dumplenDecode = 5;
                    }
                }
                if (trimmedName.equals("MS")) { // Minute to Second INTERVAL SUBTYPE MS11(6)
                    // For example, MS with 6 fractional digits gives 12 + 6 = 18, and 11 with
                    // none; SC works the same way.
                    if (fracDigits > 0) {
                        dumplenDecode = 12 + fracDigits;
                    } else {
                        dumplenDecode = 11;
                    }
                }

                if (trimmedName.equals("SC")) { // SECOND INTERVAL SUBTYPE S11(6)
                    if (fracDigits > 0) {
                        dumplenDecode = 12 + fracDigits;
                    } else {
                        dumplenDecode = 11;
                    }
                }
                if (trimmedName.equals("YM")) { // year to month interval SUBTYPE YM4
                    // For example, YM or YR with 2 total digits gives 4 + 2 = 6.
                    dumplenDecode = 4 + totalDigits;
                }
                if (trimmedName.equals("YR")) { // year interval SUBTYPE YR4
                    dumplenDecode = 4 + totalDigits;
                }
            }
        } catch (Exception ex) {
            // Any exception, such as unboxing a null digit count, gives 0, which captureTables
            // replaces with the column precision.
            dumplenDecode = 0;
        }
        return dumplenDecode;
    }

        /**
         * Parses the fixed-position export format. The first line is a header of column names
         * separated by "|", and each later row is sliced at the offsets of those separators in the
         * header.
         */
        private class BTEQExportReader {
    /**
     * Start offsets by column name; the end offset is the position of the next "|" in the header.
     * The last column has no end entry and runs to the end of the row.
     */
    private Map<String, Integer> columnStartPosMap = new Hashtable<String,Integer>();
    private Map<String, Integer> columnEndPosMap = new Hashtable<String,Integer>();
    protected String headerLine;
    protected String nextLine;
    private LineNumberReader lnr;
    private String [] columnNames;
    protected int recordNo;

    /**
     * Reads the header line first and only then keeps the reader for next(). An empty file gives a
     * null header, no column offsets, and null from get.
     */
    public BTEQExportReader(LineNumberReader lnr) throws IOException {
            this(lnr.readLine());
            this.lnr = lnr;
    }

    public BTEQExportReader(String headerLine) throws IOException {
        this.headerLine = headerLine;
        if ( headerLine != null ) {
                // For the header "DBNAME |TABNAME |COLNAME", DBNAME spans offsets 0 to 7, TABNAME
                // 8 to 16, and COLNAME runs from 17 to the end of the line.
                columnNames = headerLine.split("[  |]+"); // split on runs of spaces and column separators
                int position = 0;


                columnStartPosMap.put(columnNames[0],position);
                for ( int i=1; i < columnNames.length; i++ ) {
                        // Each search starts just past the previous "|", so the n-th separator
                        // closes column n-1 and opens column n.
                        position = headerLine.indexOf('|',position);
                        if ( position >= 0 ) {
                                columnEndPosMap.put(columnNames[i-1], position);
                                columnStartPosMap.put(columnNames[i],++position);
                        }
                }
                nextLine = null;
        }
    }

    /**
     * Advances to the next row and returns false at end of file; get reads the row stored here.
     */
    public boolean next() throws IOException {
        nextLine = lnr.readLine();
        recordNo = lnr.getLineNumber();
        return nextLine != null;
    }

    /**
     * Returns the trimmed text of the column in the current row, or null for an unknown column
     * name. The row must reach the column's offsets, or substring throws.
     */
    public String get(String columnName) {
        String rtn = null;
        Integer start = columnStartPosMap.get(columnName);
        Integer end = columnEndPosMap.get(columnName);

        if ( start != null ) {
                if ( end == null ) {
                rtn = nextLine.substring(start);
                } else {
                rtn = nextLine.substring(start,end);
                }
        }

        return rtn != null ? rtn.trim() : null;
    }

    /**
     * A missing column throws NumberFormatException, the same exception that non-numeric text
     * produces.
     */
    public int getInt(String columnName) {
            String val = get(columnName);
            if ( val == null ) {
                    throw new NumberFormatException("Null value");
            }
            return Integer.valueOf(val).intValue();
    }

    /**
     * Returns null for a missing column or the text "null"; other non-numeric text makes
     * Integer.valueOf throw.
     */
    public Integer getInteger(String columnName) {
            String val = get(columnName);
            if ( val ==null || val.equals("null") ) {
                    return null;
            }
            return Integer.valueOf(val);
    }
    
    public String [] getColumnNames() {
            return columnNames;
    }

    public int getRecordNo() {
            return recordNo;
    }

    public String getHeaderLine() {
            return headerLine;
    }

    public String getLine() {
            return nextLine;
    }
    }
   
  /**
   * Writes a trace line when getPw has a trace file open, and does nothing otherwise.
   */
  private void getPwPrintln(String val) {
          PrintWriter l = getPw();
          if ( l != null ) {
                  l.println(val);
          }
  }

  /**
   * Flushes the trace file when one is open, so lines appear on disk as soon as they are written.
   */
  private void getPwFlush() {
          PrintWriter l = getPw();
          if ( l != null ) {
                  l.flush();
          }
  }

}
