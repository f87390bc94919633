/*
 * Completes a CREATE PROPERTY GRAPH statement in place and checks it against the database catalog.
 * expand fills a missing graph schema, then processes every vertex table before any edge table.
 * That order lets edge tables compare their declared source and destination vertex keys with
 * vertex keys that are already resolved. Each table is checked for existence, given its primary
 * key when no key is stated, and has its labels turned into explicit, column-checked properties.
 * Edge tables also get source and destination keys derived from foreign keys when none are given.
 * Every failure surfaces as PgqlToSqlException, built through throwTableError where a table is
 * involved.
 */
package oracle.pg.rdbms.pgql;

import java.util.ArrayList;
import java.util.List;

import oracle.pgql.lang.ddl.propertygraph.CreatePropertyGraph;
import oracle.pgql.lang.ddl.propertygraph.EdgeTable;
import oracle.pgql.lang.ddl.propertygraph.ElementTable;
import oracle.pgql.lang.ddl.propertygraph.Key;
import oracle.pgql.lang.ddl.propertygraph.Label;
import oracle.pgql.lang.ddl.propertygraph.Property;
import oracle.pgql.lang.ddl.propertygraph.VertexTable;
import oracle.pgql.lang.ir.ExpAsVar;
import oracle.pgql.lang.ir.QueryExpression;
import oracle.pgql.lang.ir.SchemaQualifiedName;

public class PgqlCpgRdbmsExpander {

    private final PgqlConnection pgqlConn;
    /**
     * When true, at least one vertex table is required, and an edge table may not fall back to its
     * own key in place of a missing foreign key.
     */
    private final boolean forPgView;

    private PgqlCpgRdbmsExpander(PgqlConnection pgqlConn, boolean forPgView) {
        this.pgqlConn = pgqlConn;
        this.forPgView = forPgView;
    }

    public static PgqlCpgRdbmsExpander getPgqlCpgRdbmsExpander(PgqlConnection pgqlConn, boolean forPgView) {
        return new PgqlCpgRdbmsExpander(pgqlConn, forPgView);
    }

    public void expand(CreatePropertyGraph cpg) {
        if (cpg.getGraphName().getSchemaName() == null) {
            cpg.getGraphName().setSchemaName(pgqlConn.getSchema());
        }
        // Only the view path rejects an empty vertex table list; otherwise a graph with no vertex
        // tables passes this method.
        if (forPgView && cpg.getVertexTables().size() == 0) {
            throw new PgqlToSqlException("At least one vertex table should be specified to create PG view");
        }
        for (VertexTable vt : cpg.getVertexTables()) {
            expandElementTable(vt, "vertex");
        }
        for (EdgeTable et : cpg.getEdgeTables()) {
            expandElementTable(et, "edge");
            // expandElementTable runs first so the edge table's schema and own key are set before
            // getForeignKey compares table names or falls back to that key.
            expandEdgeTable(et);
        }
    }

    public void expandElementTable(ElementTable et, String tableType) {
        SchemaQualifiedName tableName = et.getTableName();
        if (tableName.getSchemaName() == null) {
            // Writes the connection's schema into the statement itself, so the catalog lookups
            // below and later consumers see a qualified name.
            tableName.setSchemaName(pgqlConn.getSchema());
        }
        if (!PgqlCreatePgUtils.existsTableOrView(pgqlConn, tableName.getSchemaName(), tableName.getName())) {
            throwTableError(et, tableType, "does not exist");
        }
        // A missing key becomes the primary-key columns, sorted by column name by the lookup
        // query. A table without a primary key is an error. An explicit key is only checked column
        // by column.
        if (et.getKey() == null) {
            List<String> key = PgqlCreatePgUtils.getPrimaryKey(pgqlConn, et);
            if (key != null) {
                et.setKey(new Key(key));
            } else {
                throwTableError(et, tableType, "does not have a primary key, please provide one");
            }
        } else {
            verifyKeyColumnsExist(et.getKey(), et, tableType, "table");
        }
        for (Label l : et.getLabels()) {
            expandLabel(l, et, tableType);
        }
    }

    public void expandEdgeTable(EdgeTable et) {
        if (et.getEdgeSourceKey() == null) {
            // A missing source key is taken from the edge table's single foreign key to the source
            // vertex table.
            et.setEdgeSourceKey(getForeignKey(et, et.getSourceVertexTable()));
        } else {
            verifyKeyColumnsExist(et.getEdgeSourceKey(), et, "edge", "source");
        }
        // Compared only when both the declared source vertex key and the vertex table's key exist.
        // For example, a vertex key (ID) against a declared (CODE) throws, while an undeclared one
        // is accepted.
        if (et.getSourceVertexKey() != null && et.getSourceVertexTable().getKey() != null
            && !et.getSourceVertexKey().equals(et.getSourceVertexTable().getKey())) {
            throw new PgqlToSqlException("The source vertex key of edge table " + et.getTableAlias() + " is "
                + et.getSourceVertexKey() + " but should be the same as the key " + et.getSourceVertexTable().getKey()
                + " of vertex table " + et.getSourceVertexTable().getTableAlias());
        }
        if (et.getEdgeDestinationKey() == null) {
            et.setEdgeDestinationKey(getForeignKey(et, et.getDestinationVertexTable()));
        } else {
            verifyKeyColumnsExist(et.getEdgeDestinationKey(), et, "edge", "destination");
        }
        if (et.getDestinationVertexKey() != null && et.getDestinationVertexTable().getKey() != null
            && !et.getDestinationVertexKey().equals(et.getDestinationVertexTable().getKey())) {
            throw new PgqlToSqlException("The destination vertex key of edge table " + et.getTableAlias() + " is "
                + et.getDestinationVertexKey() + " but should be the same as the key "
                + et.getDestinationVertexTable().getKey() + " of vertex table "
                + et.getDestinationVertexTable().getTableAlias());
        }
    }

    /**
     * Resolves the one foreign-key constraint from the edge table to the vertex table and returns
     * its columns in constraint position order. The lookup returns null when no constraint exists.
     * throwTableError always throws, so execution never reaches size() with a null list.
     */
    private Key getForeignKey(EdgeTable et, VertexTable vt) {
        SchemaQualifiedName etName = et.getTableName();
        SchemaQualifiedName vtName = vt.getTableName();
        List<List<String>> foreignKeys = PgqlCreatePgUtils.getForeignKeys(pgqlConn, et, vt);
        if (foreignKeys == null) {
            // outside of PG views, an edge table that is also the vertex table falls back to its own key
            if (!forPgView && etName.equals(vtName) && et.getKey() != null) {
                return et.getKey();
            } else {
                throwTableError(et, "edge", "does not have a key referencing " + vtName + ", please provide one");
            }
        }
        // For example, an edge table whose FROM_ID and TO_ID each carry a constraint to the same
        // vertex table yields two lists and must be given explicit keys.
        if (foreignKeys.size() > 1) {
            throw new PgqlToSqlException("Ambiguous key for edge provider " + et.getTableAlias() + ". Edge table "
                + etName + " has several columns referencing " + vtName + ", please specify a key");
        }
        return new Key(foreignKeys.get(0));
    }

    private void expandLabel(Label l, ElementTable et, String tableType) {
        SchemaQualifiedName tableName = et.getTableName();
        // Each catalog column not in the exception list becomes a property of the same name that
        // reads that column. The exception list is matched by exact string equality, so its names
        // must match the catalog spelling.
        if (l.isPropertiesAreAllColumns()) {
            List<String> columns = PgqlCreatePgUtils.getColumns(pgqlConn, tableName.getSchemaName(), tableName.getName());
            List<Property> properties = new ArrayList<>();
            for (String col : columns) {
                if (l.getPropertiesAreAllColumnsExcept() != null && l.getPropertiesAreAllColumnsExcept().contains(col)) {
                    continue;
                }
                properties.add(new Property(new QueryExpression.VarRef(new ExpAsVar(
                    new QueryExpression.Constant.ConstString(col), col, true)), col));
            }
            l.setProperties(properties);
            // Clearing both flags makes the label look like an explicit property list. Another
            // pass over the statement would then take the else branch and only verify those
            // columns.
            l.setPropertiesAreAllColumns(false);
            l.setPropertiesAreAllColumnsExcept(null);
        } else {
            for (Property property : l.getProperties()) {
                QueryExpression qe = property.getValueExpression();
                // Only a plain variable reference is accepted, and the referenced variable's name
                // is used as the column name to check.
                if (qe.getExpType() != QueryExpression.ExpressionType.VARREF) {
                    throw new PgqlToSqlException("Only column references are supported as table PROPERTIES");
                }
                String columnName = ((QueryExpression.VarRef) qe).getVariable().getName();
                verifyColumnExists(columnName, et, tableType, "property");
            }
        }
    }

    /**
     * keyType is "table", "source" or "destination". A missing column therefore reads, for
     * example, "does not have a source key column X".
     */
    private void verifyKeyColumnsExist(Key key, ElementTable et, String tableType, String keyType) {
        for (String column : key.getColumnNames()) {
            verifyColumnExists(column, et, tableType, keyType + " key");
        }
    }

    private void verifyColumnExists(String column, ElementTable et, String tableType, String columnType) {
        SchemaQualifiedName tableName = et.getTableName();
        if (!PgqlCreatePgUtils.existsColumn(pgqlConn, tableName.getSchemaName(), tableName.getName(), column)) {
            throwTableError(et, tableType, "does not have a " + columnType + " column " + column);
        }
    }

    /**
     * Always throws. An example message is "In edge provider E, table S.T does not exist".
     */
    private void throwTableError(ElementTable et, String tableType, String errorMessage) {
        throw new PgqlToSqlException("In " + tableType + " provider " + et.getTableAlias() + ", table "
            + et.getTableName() + " " + errorMessage);
    }
}
