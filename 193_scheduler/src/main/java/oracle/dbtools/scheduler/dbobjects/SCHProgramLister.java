/*
 * Lists the scheduler programs of one schema whose names match the criteria's pattern, using
 * all_scheduler_programs. listObjects resolves the schema and passes a parameterised query to a
 * QueryWrapper. An anonymous callback then turns each result row into an ObjectInfo, collected in
 * a list that the method returns.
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

public class SCHProgramLister extends DBObjectLister {
    public SCHProgramLister(DBObjectProvider provider) {
        super(provider);
    }

    @Override
    public Collection<ObjectInfo> listObjects(DBObjectCriteria criteria) throws DBException {
        final Database db = (Database)getProvider();
        // The same Schema filters the query by owner and is attached to each ObjectInfo, so
        // results always belong to the requested schema.
        final Schema schema = db.getSchema(criteria.getSchemaName());
        final List<ObjectInfo> info = new ArrayList<ObjectInfo>();
        // Binding order follows the placeholders: name first, then owner; the name is a LIKE
        // pattern, and a null one matches every name.
        QueryWrapper _wrap = new QueryWrapper(db, 
            "select " +
 "program_name object_name, " +
"'SCHPROGRAM' object_type " +
" from all_scheduler_programs " +
" where program_name like ?" +
" and owner = ?", new Object[] /*inserts*/ {  criteria.getNameLike() != null ? criteria.getNameLike() : "%", schema });
        // Anonymous classes can only capture final locals, which is why the wrapper is copied here
        // before the callback uses it.
        final QueryWrapper wrap = _wrap;
        _wrap.executeQuery(new QueryWrapper.QueryRunnable() {
            public void processResultSet(ResultSet rs) throws DBException {
                try {
                    while (rs.next()) {
                        String objectname = rs.getString(1);
                        String objecttype = rs.getString(2);
                    
                        // Column 2 is the literal 'SCHPROGRAM', matching SCHProgram.TYPE, so each
                        // entry carries that type; the fourth argument is always null here.
                        ObjectInfo newobj = new ObjectInfo(objecttype, schema, objectname, null);
                        info.add(newobj);
                    }
                } catch (SQLException e) {
                    // The checked SQLException cannot propagate from processResultSet, so the
                    // wrapper converts it.
                    wrap.throwDBException(e);
                }
            }
        });
        // An empty list, not null, is returned when no program matches.
        return info;
    }

}
