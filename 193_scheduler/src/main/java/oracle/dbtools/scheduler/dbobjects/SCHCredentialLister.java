package oracle.dbtools.scheduler.dbobjects;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import oracle.javatools.db.DBException;
import oracle.javatools.db.DBObjectCriteria;
import oracle.javatools.db.DBObjectLister;
import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.Database;
import oracle.javatools.db.Schema;
import oracle.javatools.db.execute.QueryWrapper;

public class SCHCredentialLister extends DBObjectLister {
	  /**
	   * @param provider the database provider
	   */
	  public SCHCredentialLister(DBObjectProvider provider) {
	    super(provider);
	  }

	  /**
	   * List objects that match the criteria.
	   *
	   * @param criteria the criteria that selects the objects to list.
	   * @return the list of objects
	   * @throws DBException if a database error occurs
	   */
	  public Collection<ObjectInfo> listObjects(DBObjectCriteria criteria) throws DBException {
	    // The provider must be a Database, or this cast fails.
	    Database db = (Database) getProvider();
	    final Schema schema = db.getSchema(criteria.getSchemaName());
	    ArrayList<ObjectInfo> objects = new ArrayList<ObjectInfo>();

	    // Name pattern match plus owner filter; an absent name criterion matches all names.
	    final QueryWrapper query = new QueryWrapper(db,
	      "select credential_name object_name, 'SCHCREDENTIAL' object_type  " +
	      "from all_scheduler_credentials  " +
          "where credential_name like ? and owner = ?",
	      new Object[] { criteria.getNameLike() != null ? criteria.getNameLike() : "%", schema });

	    query.executeQuery(new QueryWrapper.QueryRunnable() {
	        public void processResultSet(ResultSet rs) throws DBException {
	          try {
	            while (rs.next()) {
	              String name = rs.getString(1);
	              String type = rs.getString(2);
	              // The type is taken from the query literal, so it always equals
	              // SCHCredential.TYPE.
	              ObjectInfo objinfo = new ObjectInfo(type, schema, name, null);
	              objects.add(objinfo);
	            }
	          }
	          catch (SQLException e) {
	            // SQL failures surface as DBException.
	            query.throwDBException(e);
	          }
	        }
	      });
	    // An empty list means no credential with that name in the schema.
	    return objects;
	  }
	}
