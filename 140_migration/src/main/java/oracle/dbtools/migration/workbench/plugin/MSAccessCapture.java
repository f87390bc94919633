/*
 * Captures an Access database from its exported XML into the migration repository as a task that
 * reports progress. The constructor creates a CaptureContext, subscribes this object to its events
 * and hands the same context and storer to the XML parser. doWork first stores a placeholder
 * project and connection and puts their keys in the context, then runs the parser. Only when the
 * parser succeeds does it register the connection as captured, record the parser's UA value in the
 * config and refresh the connection statistics. Capture events that arrive through raiseEvent
 * become progress updates.
 */
package oracle.dbtools.migration.workbench.plugin;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.MdProject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureEvent;
import oracle.dbtools.migration.capture.CaptureEventListener;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.core.navigator.CapturedDatabases;
import oracle.dbtools.migration.workbench.core.ui.AbstractCommonMigrationProgressRunnable;

public class MSAccessCapture extends AbstractCommonMigrationProgressRunnable implements CaptureEventListener {
    private CaptureContext _context;
    private MigrationStorer m_storer;
    private String m_mdbfile;
    private MSAccessXMLExporterFileParser m_parser;


    public MSAccessCapture(String mdbfile, MigrationStorer storer) {
        super();
        this.setTitle(MigrationAddinArb.getString("CAPTURERUNNER_TITLE"));
        this.setMessage(MigrationAddinArb.getString("CAPTURERUNNER_INITIAL_MESSAGE"));
        this._context = new CaptureContext();
        this._context.getAudience().addListener(this);
        m_parser = new MSAccessXMLExporterFileParser(mdbfile, storer, this._context);
        m_storer = storer;
        m_mdbfile = mdbfile;
    }

    /**
     * Returns Boolean.FALSE when storing fails or the parser reports failure; after a parser
     * failure the connection already stored is not added to CapturedDatabases.
     */
    protected Object doWork() throws Exception {
            MdConnection conn = null;
            try {
            //create and store a mdconnection for the new repository.  ServerInstance, Hostname and Databasename aren't set.
            conn = storeConnection();
            } catch (PersistenceException e) {
                Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").log(Level.WARNING, e.getLocalizedMessage());
                return Boolean.FALSE;
            }
            // Runs after storeConnection, so PROJECTID and CONNECTIONID are already set in the
            // context shared with the parser.
            boolean ok = m_parser.loadFile();
            if (!ok)
                return Boolean.FALSE;
            //register the captured connection
            CapturedDatabases.getInstance().addMdConnection(conn);
            int ua = m_parser.getUAValue();
            MigrationAddin.getMigrationConfig().updateUACode(ua);

            updateStatistics(conn);
        
        return Boolean.TRUE;

    }
    
    private void updateStatistics(MdConnection mdcon) throws PersistenceException {
        m_storer.getPersistenceUtility().updateConnectionStatistics(mdcon);
    }

    @Override
    public void raiseEvent(CaptureEvent event) {
        String eventPrefix = MigrationAddinArb.getString("STORING") + " " + event.getEventSource();
        switch (event.getEventId()) {
        case 1: {
            this.updateProgress(1, event,
                    MessageFormat.format("{0} {1}", "CAPTURING", event.getEventSource()));
            break;
        }
        case 2: {
            this.updateProgress(2, event,
                    MessageFormat.format("{0} {1}", event.getEventSource(), "CAPTURED"));
            break;
        }
        case 3: {
            this.updateProgress(3, event,
                    MessageFormat.format("{0} {1}", "STORING", event.getEventSource()));
            break;
        }
        case 4: {
            this.updateProgress(4, event,
                    MessageFormat.format("{0} {1}", "STORED", event.getEventSource()));
            break;
        }
        case 6: {
            this.updateProgress(6, event, MigrationAddinArb
                    .getString("START_CAPTURE"));
            break;
        }
        case 7: {
            this.updateProgress(7, event, MigrationAddinArb
                    .getString("END_CAPTURE"));
            break;
        }
        }
    }

    /**
     * No custom renderer or tooltip is set.
     */
    @Override
    public void setTableCellRenderer() {
    }

    @Override
    public void setToolTip() {
    }

    @Override
    public String[] getColumnNames() {
        return new String[] { 
                MigrationAddinArb.getString("OBJECT_TYPE"), 
                MigrationAddinArb.getString("OBJECTS_CAPTURED") 
        };
    }

    @Override
    public String getEventString(Object object) {
        String results = null;
        if (object != null && object instanceof CaptureEvent) {
            CaptureEvent event = (CaptureEvent) object;
            if (event.getEventId() == 3) {
                for (int i = 0; i < CaptureEvent.CAPTURE_OBJECTS.length; i++)
                    if (event.getEventSourceType().equalsIgnoreCase(CaptureEvent.CAPTURE_OBJECTS[i]))
                        results = CaptureEvent.CAPTURE_OBJECTS[i];
            }
        }
        return results;
    }


    /**
     * The project is stored first because the connection is created with its key; from then on the
     * objects returned by storeObject are used.
     */
    private MdConnection storeConnection() throws PersistenceException {
        //first create a project and store it to get and key for the connection
        MdProject proj = new MdProject("Dummy Access Project");
        MdProject storedProj =
            (MdProject)this.m_storer.storeObject(proj);
        //put storedProj key in context
        this._context.setContextVariable("PROJECTID",
                                         storedProj.getKey());
        //create new connection node passing key
        MdConnection conn =
            new MdConnection(storedProj.getKey());
        // Placeholder URL, user and password; the URL also becomes the source of the event built
        // next.
        conn.setDburl("dummy");
        conn.setUsername("dummy");
        conn.setPassword("dummy");
        // Built with ID 3 but fired only once, after its ID is changed to 4, so listeners receive
        // it as a STORED event.
        CaptureEvent ce =
            new CaptureEvent(3,
                             MSAccessMigrationAddinArb.getString("CONNECTION"),
                             conn.getDburl());

        // The model name is derived from the mdb file name by MSAccessPlugin.
        conn.setName(MSAccessPlugin.getModelNameFromMDBFileName(this.m_mdbfile));
        conn =
            (MdConnection)this.m_storer.storeObject(conn);
        // The property needs the connection's key, which exists only after the first store, so a
        // second store is needed to persist it.
        conn.addProperty("PLUGIN_ID",
                        MSAccessPlugin.class.getName(),
                        conn.getKey());
        conn =
            (MdConnection)this.m_storer.storeObject(conn);
        //put it in the context
        this._context.setContextVariable("CONNECTIONID",
                                         conn.getKey());
        ce.setEventId(4);
        this._context.getAudience().fireListeners(ce);
        return conn;
    }



}
