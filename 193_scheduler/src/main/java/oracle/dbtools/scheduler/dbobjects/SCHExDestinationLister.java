/*
 * Lists external scheduler destinations whose names match the criteria pattern, as ObjectInfo
 * entries typed SCHEXDESTINATION. listObjects resolves the criteria schema, runs one query through
 * QueryWrapper, and collects rows in the callback into the returned list.
 */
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

public class SCHExDestinationLister extends DBObjectLister {
	  /**
	   * @param provider the database provider
	   */
	  public SCHExDestinationLister(DBObjectProvider provider) {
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
	    Database db = (Database) getProvider();
	    final Schema schema = db.getSchema(criteria.getSchemaName());
	    ArrayList<ObjectInfo> objects = new ArrayList<ObjectInfo>();

	    // Unlike the other listers here, the query binds only the name pattern, with "%" matching
	    // every name when none is given; no owner column is compared.
	    final QueryWrapper query = new QueryWrapper(db,
	      "select destination_name object_name, 'SCHEXDESTINATION' object_type  " +
	      "from all_scheduler_external_dests  " +
          "where destination_name like ?",
	      new Object[] { criteria.getNameLike() != null ? criteria.getNameLike() : "%" });

	    query.executeQuery(new QueryWrapper.QueryRunnable() {
	        public void processResultSet(ResultSet rs) throws DBException {
	          try {
	            while (rs.next()) {
	              String name = rs.getString(1);
	              String type = rs.getString(2);
	              // Each row is tagged with the schema from the criteria, not a value read from
	              // the row.
	              ObjectInfo objinfo = new ObjectInfo(type, schema, name, null);
	              objects.add(objinfo);
	            }
	          }
	          catch (SQLException e) {
	            // SQL errors while reading rows are rethrown as DBException through the query
	            // wrapper.
	            query.throwDBException(e);
	          }
	        }
	      });
	    return objects;
	  }
	}
