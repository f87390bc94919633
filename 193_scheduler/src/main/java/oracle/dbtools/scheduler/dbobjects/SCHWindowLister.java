/*
 * Lists scheduler windows whose names match the criteria's pattern by querying
 * all_scheduler_windows. listObjects builds a one-parameter query and runs it through a
 * QueryWrapper. An anonymous callback turns each result row into an ObjectInfo labelled with the
 * requested schema, added to a list that the method returns.
 */
package oracle.dbtools.scheduler.dbobjects;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.javatools.db.DBException;
import oracle.javatools.db.DBObjectCriteria;
import oracle.javatools.db.DBObjectLister;
import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.Database;
import oracle.javatools.db.Schema;
import oracle.javatools.db.execute.QueryWrapper;

public class SCHWindowLister extends DBObjectLister {
    public SCHWindowLister(DBObjectProvider provider) {
        super(provider);
    }

    @Override
    public Collection<ObjectInfo> listObjects(DBObjectCriteria criteria) throws DBException {
        final Database db = (Database)getProvider();
        // The resolved Schema is not used in the query here; it only labels each ObjectInfo built
        // from the rows.
        final Schema schema = db.getSchema(criteria.getSchemaName());
        final List<ObjectInfo> info = new ArrayList<ObjectInfo>();
        // Only the name is bound, with no owner filter, so every visible window whose name
        // matches is returned under the requested schema.
        QueryWrapper _wrap = new QueryWrapper(db, 
            "select " +
 "window_name object_name, " +
"'SCHWINDOW' object_type " +
" from all_scheduler_windows " +
" where window_name like ?" , new Object[] { criteria.getNameLike() != null ? criteria.getNameLike() : "%" });
        // Anonymous classes capture only final locals, so this copy gives the callback access to
        // the wrapper.
        final QueryWrapper wrap = _wrap;
        _wrap.executeQuery(new QueryWrapper.QueryRunnable() {
            public void processResultSet(ResultSet rs) throws DBException {
                try {
                    while (rs.next()) {
                        String objectname = rs.getString(1);
                        String objecttype = rs.getString(2);
                    
                        // The type is the query literal 'SCHWINDOW', which equals SCHWindow.TYPE.
                        ObjectInfo newobj = new ObjectInfo(objecttype, schema, objectname, null);
                        info.add(newobj);
                    }
                } catch (SQLException e) {
                    // processResultSet may throw only DBException, so the SQLException is passed
                    // to the wrapper instead.
                    wrap.throwDBException(e);
                }
            }
        });
        // When nothing matches, the result is an empty list, never null.
        return info;
    }

}
