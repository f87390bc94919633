package oracle.dbtools.migration.capture;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import oracle.dbtools.migration.capture.offline.MultiDatabaseOfflineCapturer;
import oracle.dbtools.migration.capture.offline.OfflineCaptureException;
import oracle.dbtools.migration.workbench.core.MigrationStorer;

/**
 * An offline capturer of one or more databases: the databases chosen for the capture are queued
 * (addDatabaseToCapture) when it is initialized and taken one at a time (getNextDatabase) as each
 * capture pass starts.
 */
public abstract class AbstractOfflineCapturer implements MultiDatabaseOfflineCapturer {
    private MigrationStorer m_storer;
    private String m_inputDirectory;
    private Properties m_properties;
    private String m_encoding;
    private ArrayList<String> m_selectedDatabases = new ArrayList<String>();
    private final LinkedList<String> m_toCapture = new LinkedList<String>();
    private String m_currentDatabase;

    /** Reads the capture's properties; returns the capture's name (null when it cannot be captured). */
    protected abstract String captureInitializeImpl(String inputDirectory, Properties properties) throws OfflineCaptureException;

    /** A capture pass is starting: take the next database. */
    public abstract void captureStarting();

    public String captureInitialize(String outputDirectory, Properties properties, MigrationStorer storer) throws OfflineCaptureException {
        return captureInitialize(outputDirectory, properties, storer, null);
    }

    public String captureInitialize(String outputDirectory, Properties properties, MigrationStorer storer, String encoding)
            throws OfflineCaptureException {
        m_storer = storer;
        m_inputDirectory = outputDirectory;
        m_properties = properties;
        m_encoding = encoding;
        m_toCapture.clear();
        return captureInitializeImpl(outputDirectory, properties);
    }

    public MigrationStorer getStorer() {
        return m_storer;
    }

    protected String getInputDirectory() {
        return m_inputDirectory;
    }

    protected Properties getProperties() {
        return m_properties;
    }

    /** The encoding of the capture files (null: the platform's). */
    protected String getEncoding() {
        return m_encoding;
    }

    public void setSelectedDatabaseList(List<String> databases) {
        m_selectedDatabases = new ArrayList<String>(databases);
    }

    public ArrayList<String> getSelectedDatabaseList() {
        return m_selectedDatabases;
    }

    protected void addDatabaseToCapture(String database) {
        m_toCapture.add(database);
    }

    /** Takes the next database to capture (null when none is left). */
    protected String getNextDatabase() {
        m_currentDatabase = m_toCapture.poll();
        return m_currentDatabase;
    }

    protected String getCurrentDatabase() {
        return m_currentDatabase;
    }

    public boolean hasMoreDatabase() {
        return !m_toCapture.isEmpty();
    }

    public String[] getScriptFiles(int scriptType) throws OfflineCaptureException {
        return null;
    }

    public String getEnterpriseCaptureFileName() {
        return null;
    }

    /**
     * The databases the capture's files in this folder (for the Access exporter's file, the file)
     * hold, read without capturing them: what the capture step offers to choose from. None known
     * here.
     */
    public List<String> getAvailableDatabases(String inputDirectory, Properties properties) throws OfflineCaptureException {
        return new ArrayList<String>();
    }

    /** A view's source as a CREATE VIEW statement (the capturer adds what its source lacks). */
    public String putInViewPrefix(String sql, String name) {
        return sql;
    }

    public String getModelName() throws CaptureException {
        return m_currentDatabase;
    }

    public String getSourceURL() throws CaptureException {
        return m_inputDirectory;
    }
}
