/*
 * Online DB2 capture that hands every object type to one DB2OnlineCapturer, built on the first
 * captureObjects call and reused for all later calls, and that names the model from the
 * connection's user and catalog.
 */
package oracle.dbtools.migration.workbench.plugin;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.capture.AbstractOnlineCapturer;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationStorer;

/** DB2's online capture: hands each kind of object to the online capturer, made on first use. */
public class DB2Capturer extends AbstractOnlineCapturer {
  /**
   * Null until the first capture; getOnlineCapturer is the hook a subclass can override to supply
   * a different instance.
   */
  private DB2OnlineCapturer m_onlineCapturer;
  private String m_modelName;

  public DB2Capturer(MigrationStorer storer, Connection conn) {
    super(storer, conn);
  }

  /** The capturer that reads the source's catalog. */
  protected DB2OnlineCapturer getOnlineCapturer(MigrationStorer client, Connection conn) {
    return new DB2OnlineCapturer(client, conn);
  }

  public void captureObjects(String objectType, CaptureContext context, MigrationObjectFilter filter) throws PersistenceException, CaptureException {
    if (m_onlineCapturer == null) {
      m_onlineCapturer = getOnlineCapturer(getStorer(), m_sourceConnection);
    }
    m_onlineCapturer.captureObjects(objectType, context, filter);
  }

  /** The user and the database, as "user\database (DB2)". */
  public String getModelName() throws CaptureException {
    // Cached after the first success; if the metadata call throws, the field stays null and the
    // next call tries again, e.g. user ADMIN on catalog SAMPLE gives ADMIN\SAMPLE (DB2).
    if (m_modelName == null) {
      try {
        DatabaseMetaData meta = m_sourceConnection.getMetaData();
        m_modelName = meta.getUserName() + "\\" + m_sourceConnection.getCatalog() + " (DB2)"; //$NON-NLS-1$ //$NON-NLS-2$
      } catch (SQLException e) {
        throw new CaptureException(e);
      }
    }
    return m_modelName;
  }
}
