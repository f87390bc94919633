/*
 * Lists the scheduler file watchers of one schema whose names match the criteria's pattern.
 * listObjects runs a query against all_scheduler_file_watchers through a QueryWrapper. Its
 * callback turns each row into an ObjectInfo in a list, and that list is returned.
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

public class SCHFileWatcherLister extends DBObjectLister {
    public SCHFileWatcherLister(DBObjectProvider provider) {
        super(provider);
    }

    @Override
    public Collection<ObjectInfo> listObjects(DBObjectCriteria criteria) throws DBException {
        // The provider passed to the constructor must be a Database, or this cast throws
        // ClassCastException.
        final Database db = (Database)getProvider();
        // This one Schema is bound as the owner value and is also attached to every ObjectInfo
        // built below.
        final Schema schema = db.getSchema(criteria.getSchemaName());
        final List<ObjectInfo> info = new ArrayList<ObjectInfo>();
        // The name is matched with LIKE, so getNameLike() may be a pattern; a null one matches
        // every name.
        QueryWrapper _wrap = new QueryWrapper(db, 
            "select " +
 "file_watcher_name object_name, " +
"'SCHFILEWATCHER' object_type " +
" from all_scheduler_file_watchers " +
" where file_watcher_name like ?" +
" and owner = ?", new Object[] /*inserts*/ {  criteria.getNameLike() != null ? criteria.getNameLike() : "%", schema });
        // The anonymous callback can only capture final locals, so this copy gives it access to
        // the wrapper.
        final QueryWrapper wrap = _wrap;
        _wrap.executeQuery(new QueryWrapper.QueryRunnable() {
            public void processResultSet(ResultSet rs) throws DBException {
                try {
                    while (rs.next()) {
                        String objectname = rs.getString(1);
                        String objecttype = rs.getString(2);
                    
                        ObjectInfo newobj = new ObjectInfo(objecttype, schema, objectname, null);
                        info.add(newobj);
                    }
                } catch (SQLException e) {
                    // processResultSet may only throw DBException, so the checked SQLException
                    // goes to the wrapper's throwDBException.
                    wrap.throwDBException(e);
                }
            }
        });
        // If no watcher matches, an empty list comes back, not null.
        return info;
    }

}
