package oracle.dbtools.migration.workbench.plugin.teradata;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdCatalog;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.capture.AbstractOnlineCapturer;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureEvent;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.capture.QueryCapture;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationStorer;

/**
 * The Teradata plug-in's online capture: over the source's connection, its databases (the schema
 * query of Teradata12CaptureQueries) become the schemas of one dummy catalog, as in the offline
 * capture, and the tables and columns of each the dictionary's (DBC.TABLES, DBC.COLUMNS; a
 * column's type as the dictionary's type code).
 */
public class Teradata12Capturer extends AbstractOnlineCapturer {
    private static final String TABLES = "SELECT TRIM(TABLENAME) FROM DBC.TABLES WHERE DATABASENAME = '${schema}' AND TABLEKIND = 'T' ORDER BY 1"; //$NON-NLS-1$
    private static final String COLUMNS = "SELECT TRIM(COLUMNNAME), TRIM(COLUMNTYPE), COLUMNLENGTH, DECIMALFRACTIONALDIGITS, NULLABLE, DEFAULTVALUE" //$NON-NLS-1$
            + " FROM DBC.COLUMNS WHERE DATABASENAME = '${schema}' AND TABLENAME = '${table}' ORDER BY COLUMNID"; //$NON-NLS-1$

    public Teradata12Capturer(MigrationStorer storer, Connection sourceConnection) {
        super(storer, sourceConnection);
    }

    public void captureObjects(String objectType, CaptureContext context, MigrationObjectFilter filter) throws PersistenceException, CaptureException {
        try {
            if ("MD_CATALOGS".equals(objectType)) { //$NON-NLS-1$
                MdCatalog catalog = new MdCatalog((DBObjectId) context.getContextVariable("CONNECTIONID")); //$NON-NLS-1$
                catalog.setDummyFlag("Y"); //$NON-NLS-1$
                catalog.setCatalogName("Teradata"); //$NON-NLS-1$
                CaptureEvent event = new CaptureEvent(3, MigrationAddinArb.getString("MD_CATALOGS"), "Teradata"); //$NON-NLS-1$ //$NON-NLS-2$
                context.getAudience().fireListeners(event);
                getStorer().storeObject(catalog);
                event.setEventId(4);
                context.getAudience().fireListeners(event);
            } else if ("MD_SCHEMAS".equals(objectType) && filter != null) { //$NON-NLS-1$
                QueryCapture.doSchemaCapture(new Teradata12CaptureQueries().getQueryForType(objectType, filter), m_sourceConnection, getStorer(), context);
            } else if ("MD_SCHEMAS".equals(objectType)) { //$NON-NLS-1$
                QueryCapture.doSchemaCapture("SELECT DATABASENAMEI FROM DBC.DBASE", m_sourceConnection, getStorer(), context); //$NON-NLS-1$
            } else if ("MD_TABLES".equals(objectType)) { //$NON-NLS-1$
                QueryCapture.doTableCapture(TABLES, m_sourceConnection, getStorer(), context);
            } else if ("MD_COLUMNS".equals(objectType)) { //$NON-NLS-1$
                QueryCapture.doTypeCapture(COLUMNS, "MD_COLUMNSDEFAULTS", m_sourceConnection, getStorer(), context); //$NON-NLS-1$
            }
        } catch (SQLException e) {
            throw new CaptureException(e);
        }
    }
}
