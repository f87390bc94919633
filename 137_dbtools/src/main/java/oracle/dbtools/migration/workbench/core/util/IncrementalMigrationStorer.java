/*
 * Stores collector-produced persistable objects in the metadata repository, reusing rows that
 * already exist instead of always inserting new ones. storeObject checks three cases in order: a
 * connection resolves to the target connection, a dummy catalog resolves to the first catalog
 * recorded for that connection, and any other object is looked up by container id and name through
 * checkExisting. Only when none of these yields an existing object does it fall through to the
 * inherited storer. The target connection must be set before storeObject runs, since both the
 * connection and dummy-catalog cases read it.
 */
package oracle.dbtools.migration.workbench.core.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdCatalog;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.MgvAllCatalogsRec;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.workbench.core.BasicMigrationStorer;

/*
 * This version of the migration storer attempts to reuse existing values
 * in the database.
 **/
public class IncrementalMigrationStorer extends BasicMigrationStorer {
   /**
    * Target connection; its key scopes the catalog lookup for dummy catalogs.
    */
   private MdConnection m_connection;
   
   /*
    * Constructor.
    * @param target The target MD Connection.
    **/
   public IncrementalMigrationStorer(PersistenceManager persistenceManager,
                                     MdConnection target) {
      super(persistenceManager);
      setTargetMDConnection(target);
   }
   
   /*
    * Writes a collector generated object to a database.
    **/
   public PersistableObject storeObject(PersistableObject source) throws PersistenceException {
      if(source instanceof MdConnection) {
         // A source connection is never stored; every object is attached to the existing target
         // connection instead.
         return getTargetMDConnection();
      } else {
         if(source instanceof MdCatalog && MigrationUtils.catalogIsDummy((MdCatalog) source)) {
            // Dummy catalogs are not created; the catalog already recorded for the target
            // connection is reused.
            CloseableIterator iter = getPersistenceUtility().getCatalogsForConnectionId(m_connection.getKey());
            MdCatalog cat;
            try {
            // Only the first catalog returned is used; any further catalogs for the connection are
            // ignored.
            MgvAllCatalogsRec catRec = (MgvAllCatalogsRec) iter.next();
            try {
               cat = MdCatalog.retrieveExistingInstance(getPersistenceManager(), catRec.getCatalogId());
            } catch (NoSuchObjectException e) {
               // Wrapping keeps the missing-row case inside the PersistenceException contract of
               // storeObject.
               throw new PersistenceException(e);
            }
            } finally {
            // Reached on every path, so the iterator is always closed.
            iter.close();
            }
            return cat;
         } else {
                try {
                    DBObjectId id = checkExisting(source);
                    // A non-null id means a row with the same container and name exists, so that
                    // row is loaded and returned instead of inserting a duplicate.
                    if (id != null) {
                        try {
                            return getPersistenceUtility().loadPersistableObject(id, source.getObjectType());
                        } catch (NoSuchObjectException e) {
                            throw new PersistenceException(e);
                        }
                    }
                } catch (SQLException ex) {
                    throw new PersistenceException(ex);
                }
    
         }
      }
      // Reached only when no existing row matched, so a new object is stored.
      return super.storeObject(source);
        
   }
   
   /*
    * Returns the target MD Connection.
    **/
   protected MdConnection getTargetMDConnection() {
      return m_connection;
   }
   
   /*
    * Sets the target MD Connection.
    * @param conn The target MD Connection.
    **/
   protected void setTargetMDConnection(MdConnection conn) {
      m_connection = conn;
   }
   
   /*
    * Looks up an existing object with the same container and name.
    * @param source A collector generated object.
    **/
   private DBObjectId checkExisting(PersistableObject source) throws SQLException {
      // Objects without a container column cannot be matched this way and are treated as new.
      if(source.getContainerFieldName() == null) {
         return null;
      }

      String name = source.getObjectName();
      // Null, empty or whitespace-only names also skip the lookup; for example "  " trims to
      // length 0.
      if(name == null || name.trim().length() == 0) {
         return null;
      }
      // Table and column names come from the object's own metadata and are concatenated, while
      // container id and name are bound as parameters; for object type T, container column C and
      // name column N the query is SELECT ID FROM T WHERE C = ? AND N = ?.
      String query = "SELECT ID FROM "+ source.getObjectType()
         +" WHERE "
         +source.getContainerFieldName()
         +" = ? AND "
         +source.getObjectNameFieldName()
         +" = ?";
      PreparedStatement stmt;
      ResultSet rs = null;
      try {
         stmt = getPersistenceManager().getPreparedStatement(query);
         stmt.setLong(1, source.getContainerId().getId());
         stmt.setString(2, source.getObjectName());
         rs = stmt.executeQuery();
         // If several rows share the container and name, only the first one returned is used.
         if(rs.next()) {
            long id = rs.getLong(1);
            return new DBObjectId(id);
         } else {
            return null;
         }
      } finally {
         // Runs on every path, including exceptions, and closes the result set.
         CloseableResultSet.close(null, rs);
      }
   }

}
