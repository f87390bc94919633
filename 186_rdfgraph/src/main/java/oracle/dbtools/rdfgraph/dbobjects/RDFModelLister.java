/*
 * Lists RDF models by querying all_tables for tables owned by the criteria's schema whose names
 * match its name pattern, turning each row into an ObjectInfo typed RDFModel. The query runs
 * through a QueryWrapper whose callback fills a list that listObjects returns afterwards.
 */
package oracle.dbtools.rdfgraph.dbobjects;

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

public class RDFModelLister extends DBObjectLister {

    public RDFModelLister(DBObjectProvider provider) {
        super(provider);
    }

    @Override
    public Collection<ObjectInfo> listObjects(DBObjectCriteria criteria) throws DBException {
         final Database provider = (Database)getProvider();
         final Schema schema = provider.getSchema(criteria.getSchemaName());
         final Collection<ObjectInfo> infos = new ArrayList<ObjectInfo>();
         // The name is matched with LIKE, so a pattern passed as the name-like value
         // matches every table whose name fits that pattern.
         String sql = "select table_name object_name, 'RDFModel' object_type  from all_tables "+
                 " where table_name like ? and owner = ?";
         // Bind values follow the placeholders in order: the name pattern fills the LIKE and the
         // Schema object fills the owner test.
         final QueryWrapper wrap = new QueryWrapper(provider, sql, new Object[] { criteria.getNameLike(), schema });
         
         wrap.executeQuery(new QueryWrapper.QueryRunnable() {

             @Override
             public void processResultSet(ResultSet set) throws DBException {
                 try {
                     while (set.next()) {
                         final String name = set.getString(1);
                         final String type = set.getString(2);
                         // The type comes from the query's literal column, so every row yields
                         // RDFModel; no parent object is given.
                         final ObjectInfo info = new ObjectInfo(type, schema, name, null);
                         infos.add(info);
                     }
                 } catch (SQLException e) {
                     // A JDBC failure while reading rows is rethrown as a DBException through the
                     // wrapper.
                     wrap.throwDBException(e);
                 }
             }        
         });
         
         // Empty when no table matches the pattern.
         return infos;
    }
    
}
