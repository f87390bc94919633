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

public class SCHChainLister extends DBObjectLister {
	  /**
	   * @param provider the database provider
	   */
	  public SCHChainLister(DBObjectProvider provider) {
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
	    // The provider must be a Database; any other provider fails this cast.
	    Database db = (Database) getProvider();
	    final Schema schema = db.getSchema(criteria.getSchemaName());
	    ArrayList<ObjectInfo> objects = new ArrayList<ObjectInfo>();

	    // Matches the name with LIKE against the value from getNameLike, or every name when
	    // it is null. The owner is bound to the Schema object.
	    final QueryWrapper query = new QueryWrapper(db,
	      "select chain_name object_name, 'SCHCHAIN' object_type  " +
	      "from all_scheduler_chains  " +
          "where chain_name like ? and owner = ?",
	      new Object[] { criteria.getNameLike() != null ? criteria.getNameLike() : "%", schema });

	    query.executeQuery(new QueryWrapper.QueryRunnable() {
	        public void processResultSet(ResultSet rs) throws DBException {
	          try {
	            while (rs.next()) {
	              String name = rs.getString(1);
	              String type = rs.getString(2);
	              // The type comes from the query literal, so it always equals SCHChain.TYPE; no
	              // extra detail is attached.
	              ObjectInfo objinfo = new ObjectInfo(type, schema, name, null);
	              objects.add(objinfo);
	            }
	          }
	          catch (SQLException e) {
	            // SQL errors are rethrown as DBException rather than being swallowed.
	            query.throwDBException(e);
	          }
	        }
	      });
	    // The list is empty when no chain matches.
	    return objects;
	  }
	}
