/*
 * Builds TimesTen Index objects for the database model from the SYS.TABLES and SYS.INDEXES catalog
 * tables. fillInObject first resolves the index's parent table or materialized view with one
 * catalog query, then lets the base builder fill the rest. fillInIndexes works the other way: it
 * lists a table's non-primary indexes, reuses cached Index objects or creates and caches new ones,
 * and attaches them to the table. In both queries the connection is locked before the query and
 * unlocked in the finally block.
 */
package oracle.dbtools.raptor.timesten;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;
import oracle.javatools.db.DBObjectID;
import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.Index;
import oracle.javatools.db.JdbcDatabase;
import oracle.javatools.db.Schema;
import oracle.javatools.db.SchemaObject;
import oracle.javatools.db.Table;
import oracle.javatools.db.jdbc.DMDBuilder;

public class TTIndexBuilder extends DMDBuilder<Index>{
    private static final Logger            theLogger     = Logger.getLogger(TTIndexBuilder.class.getPackage().getName());
    /**
     * Finds the owning table's name, owner and id from an index name and owner, joining the two
     * catalog tables on TBLID.
     */
    private static final String            theParentSQL  = ("SELECT T.TBLNAME, T.TBLOWNER, T.TBLID FROM SYS.TABLES T, SYS.INDEXES I WHERE I.IXNAME=? AND I.IXOWNER=? AND T.TBLID=I.TBLID");
    /**
     * Lists the name, owner and id of each index on a given table whose ISPRIMARY flag is 0x00,
     * which leaves primary key indexes out.
     */
    private static final String            theIndexSQL   = ("SELECT I.IXNAME, I.IXOWNER, I.IXID FROM SYS.TABLES T, SYS.INDEXES I WHERE T.TBLNAME=? AND T.TBLOWNER=? AND I.ISPRIMARY=0x00 AND T.TBLID=I.TBLID");
    private Connections                    theConnections = Connections.getInstance();
    /**
     * Id of the parent table from the most recent getParent lookup; overwritten on each call.
     */
    private long                           theParentTblId;   

    public TTIndexBuilder(JdbcDatabase db, String tableNamePrefix) {
        super(db,tableNamePrefix,"INDEX");
    }

    /**
     * Makes a bare Index in the given schema with its id set; fillInObject supplies its details
     * later.
     */
    @Override
    public Index createObject(String name, Schema schema, DBObjectID id) {
        Index x = new Index(name, schema);
        x.setID(id);
        return x;
    }

    @Override
    protected void fillInObject(Index obj) throws DBException {
        // The parent is set before super.fillInObject runs, so the base fill sees an index that
        // already has its table.
        SchemaObject parent = getParent(obj);
        obj.setParent(parent);
         
        
        super.fillInObject(obj);
    }

    /**
     * Returns null when the catalog has no row for the index. When a row exists but neither a
     * TABLE nor a MATERIALIZED VIEW of that name is found in the owner's schema, it throws. Any
     * exception, including that one, is rethrown wrapped in a DBException.
     */
    private SchemaObject getParent(Index ttIndex) throws DBException {
        Connection conn = null;
        ResultSet rs = null;
        SchemaObject parent = null;
        try {
            conn = getConnection();
            DBUtil util = DBUtil.getInstance(getConnection());

            theConnections.lock(conn);

            List<Object> args = new ArrayList<Object>(2);
            args.add(ttIndex.getName());
            args.add(ttIndex.getSchema().getName());
            rs = util.executeQuery(theParentSQL, args);
            if (rs.next()) {
                // Catalog names are trimmed before they are used for the schema and object
                // lookups.
                String tableName = rs.getString(1).trim(); 
                String tableOwner = rs.getString(2).trim();
                theParentTblId = rs.getLong(3);
                DBObjectProvider provider = getDatabase();
                Schema s = getSchema(tableOwner);
                if (s != null) {
                    parent = provider.getObject("TABLE", s, tableName);
                    if (parent == null) {
                        parent = provider.getObject("MATERIALIZED VIEW", s, tableName);
                    }
                }
                if (parent == null) {
                    throw new DBException(ttIndex, "Cannot find parent table for index " + ttIndex.getSchema().getName() + "." + ttIndex.getName());
                }
            }
        } catch (Exception e) {
            throw new DBException(e);
        } finally {
            try {
                DBUtil.closeResultSet(rs);
            } catch (Exception e) {
            }
            // Unlock runs even when the query or lookup fails, releasing the lock taken above.
            theConnections.unlock(conn);
        }

        return parent;
    }
    
    /**
     * Does nothing for parents that are not a Table. For each row, an index the database already
     * knows is reused; otherwise a new one is created and cached. Either way it is then registered
     * with this builder and added to the table. Zero rows only log at INFO level.
     */
    void fillInIndexes(SchemaObject parentObject) throws DBException {
        if (!(parentObject instanceof Table))
            return;
        Table table = (Table) parentObject;
        String tblname = parentObject.getName();
        String owner = parentObject.getSchema().getName();

        Connection conn = null;
        ResultSet rs = null;
  
        try {
            conn = getConnection();
            DBUtil util = DBUtil.getInstance(conn);
            theConnections.lock(conn);

            List<Object> args = new ArrayList<Object>(2);
            args.add(tblname);
            args.add(owner);
            rs = util.executeQuery(theIndexSQL, args);
            // Requires the builder's database to be a TimesTenPlugInDatabaseImpl; any other type
            // fails this cast and surfaces as a DBException.
            TimesTenPlugInDatabaseImpl db = (TimesTenPlugInDatabaseImpl) getDatabase();
            int cnt = 0;
            while (rs.next()) {
                String name = rs.getString(1).trim();
                String idxOwnr = rs.getString(2).trim();
                Index idx = (Index) db.findObject("INDEX", getSchema(idxOwnr), name);
                if (idx == null) {
                    idx = (Index) db.createSchemaObject(idxOwnr, name, "INDEX");
                    db.cacheObject(idx, true);
                }
                if (idx != null) {
                    this.registerObject(idx);
                }
                table.addIndex(idx);
                cnt++;
            }
            if (cnt == 0) {
                theLogger.log(Level.INFO, "No indexes to build for " + owner + "." + tblname);
            }
        } catch (Exception e) {
            throw new DBException(e);
        } finally {
            try {
                DBUtil.closeResultSet(rs);
            } catch (Exception e) {
            }
            theConnections.unlock(conn);
        }
    }


}
