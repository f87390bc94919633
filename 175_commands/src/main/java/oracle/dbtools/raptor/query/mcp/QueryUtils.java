package oracle.dbtools.raptor.query.mcp;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;

/**
 * The data dictionary statements that describe a schema (SCHEMA-INFO and the tools that hand a
 * schema's description to a language model), from SchemaInfoQueries.xml. Each is the one that
 * fits the connection's database release, or null when none does (those that read the objects'
 * annotations need release 23). They take the named binds :schema, :objects_list (names
 * separated by commas, empty: all) and :sub_object_list_regex (a pattern on the columns' names,
 * '%' or empty: all).
 */
public final class QueryUtils {
    private static QueryXMLSupport s_xml;

    private QueryUtils() {
    }

    private static synchronized QueryXMLSupport queries() {
        if (s_xml == null) {
            s_xml = QueryXMLSupport.getQueryXMLSupport(new MetaResource(QueryUtils.class.getClassLoader(),
                    "oracle/dbtools/raptor/query/mcp/SchemaInfoQueries.xml")); //$NON-NLS-1$
        }
        return s_xml;
    }

    private static String sql(ScriptRunnerContext ctx, String id) {
        QueryXMLSupport xml = queries();
        Query query = xml == null ? null : xml.getQuery(id, ctx.getCurrentConnection());
        return query == null ? null : query.getSql();
    }

    /** The objects, a row each: type, name, status, comment. */
    public static String getSchemaObjectsBasic(ScriptRunnerContext ctx) {
        return sql(ctx, "schema.info.objects.basic"); //$NON-NLS-1$
    }

    /** A line per object: its type, name, columns (type, nullability, comment) and comment. */
    public static String getSchemaObjectsFull(ScriptRunnerContext ctx) {
        return sql(ctx, "schema.info.objects.full"); //$NON-NLS-1$
    }

    /** A line per table or view, as getSchemaObjectsFull, with the columns' annotations. */
    public static String getSchemaObjectsFullTables(ScriptRunnerContext ctx) {
        return sql(ctx, "schema.info.objects.full.tables"); //$NON-NLS-1$
    }

    /** A line per object type: how many, their names, comments and annotations. */
    public static String getSchemaOverview(ScriptRunnerContext ctx) {
        return sql(ctx, "schema.info.overview"); //$NON-NLS-1$
    }

    /** A line per table: its columns and primary key, as a short CREATE TABLE outline. */
    public static String getOptimizedDdl(ScriptRunnerContext ctx) {
        return sql(ctx, "schema.info.optimized.ddl"); //$NON-NLS-1$
    }
}
