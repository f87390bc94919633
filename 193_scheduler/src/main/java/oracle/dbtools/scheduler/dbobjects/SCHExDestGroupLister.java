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

public class SCHExDestGroupLister extends DBObjectLister {
	  /**
	   * @param provider the database provider
	   */
	  public SCHExDestGroupLister(DBObjectProvider provider) {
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

	    // The EXTERNAL_DEST filter separates these rows from DB_DEST groups held in the same view.
	    // The name is matched as a pattern (all when absent) within the owner.
	    final QueryWrapper query = new QueryWrapper(db,
	      "select group_name object_name, 'SCHEXDESTGROUP' object_type  " +
	      "from all_scheduler_groups  " +
	      "where group_type='EXTERNAL_DEST' " + 
          " AND group_name like ? and owner = ?",
	      new Object[] { criteria.getNameLike() != null ? criteria.getNameLike() : "%", schema });

	    query.executeQuery(new QueryWrapper.QueryRunnable() {
	        public void processResultSet(ResultSet rs) throws DBException {
	          try {
	            while (rs.next()) {
	              String name = rs.getString(1);
	              String type = rs.getString(2);
	              // The type comes from the query literal and matches SCHExDestGroup.TYPE.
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
	    return objects;
	  }
	}
