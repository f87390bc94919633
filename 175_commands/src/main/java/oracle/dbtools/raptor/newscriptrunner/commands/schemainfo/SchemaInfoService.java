/*
 * Builds a schema description for the current connection as a list of titled text sections.
 * getSchemaInfo fills in defaults for the request, fetches up to five query texts from QueryUtils,
 * and uses the requested level to pick which of them to run. Each chosen query runs with three
 * named binds. Its rows either go through the result set formatter or are cut down to their first
 * column, depending on the call and the format. The context's sql.format and sql.format.full
 * properties are changed for the call and put back in a finally block, so the caller's output
 * settings survive both success and SQLException.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.schemainfo;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import oracle.dbtools.db.ResultSetFormatter;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.Messages;
import oracle.dbtools.raptor.query.mcp.QueryUtils;
import oracle.jdbc.OraclePreparedStatement;

public class SchemaInfoService {
    /**
     * Section titles and the warning text are localized messages, looked up once when the class is
     * initialized.
     */
    public static final String SCHEMA_OVERVIEW = Messages.getString("SCHEMA_INFO_SECTION_SCHEMA_OVERVIEW"); //$NON-NLS-1$
    public static final String DETAILED_SCHEMA_OBJECTS_OVERVIEW =
            Messages.getString("SCHEMA_INFO_SECTION_DETAILED_SCHEMA_OBJECTS_OVERVIEW"); //$NON-NLS-1$
    public static final String BASIC_SCHEMA_OBJECTS_LISTING =
            Messages.getString("SCHEMA_INFO_SECTION_BASIC_SCHEMA_OBJECTS_LISTING"); //$NON-NLS-1$
    public static final String OPTIMIZED_TABLE_DDL_OUTLINE =
            Messages.getString("SCHEMA_INFO_SECTION_OPTIMIZED_TABLE_DDL_OUTLINE"); //$NON-NLS-1$
    public static final String WARNING = Messages.getString("SCHEMA_INFO_SECTION_WARNING"); //$NON-NLS-1$
    public static final String ANNOTATIONS_UNAVAILABLE_WARNING =
            Messages.getString("SCHEMA_INFO_ANNOTATIONS_UNAVAILABLE_WARNING"); //$NON-NLS-1$

    /**
     * Stored in sql.format when CSV output is requested; any other format stores null there
     * instead.
     */
    public static final String CSV_SQL_FORMAT = "csv"; //$NON-NLS-1$

    /**
     * Requires a non-null context with an open connection, and treats a null request as an empty
     * one. Returns an empty result when QueryUtils gives no query at all. Otherwise it returns one
     * section for each query that the level selects and that exists.
     */
    public SchemaInfoResult getSchemaInfo(ScriptRunnerContext ctx, SchemaInfoRequest request)
            throws SQLException {
        Objects.requireNonNull(ctx, "ctx"); //$NON-NLS-1$
        if (ctx.getCurrentConnection() == null) {
            throw new IllegalStateException(Messages.getString("SCHEMA_INFO_CONNECTION_REQUIRED")); //$NON-NLS-1$
        }

        // Defaults are: the connection's schema, an empty objects list, filter "%", level BRIEF
        // and format TABLE, which match the option defaults declared in SchemaInfoType.
        SchemaInfoRequest effectiveRequest = request == null
                ? SchemaInfoRequest.builder().build()
                : request;
        String schema = resolveSchema(ctx, effectiveRequest.getSchema());
        String objectsList = valueOrDefault(effectiveRequest.getObjectsList(), ""); //$NON-NLS-1$
        String filter = valueOrDefault(effectiveRequest.getFilter(), "%"); //$NON-NLS-1$
        SchemaInfoLevel level = Objects.requireNonNullElse(effectiveRequest.getLevel(), SchemaInfoLevel.BRIEF);
        SchemaInfoFormat format = Objects.requireNonNullElse(effectiveRequest.getFormat(), SchemaInfoFormat.TABLE);

        String schemaObjectsBasicQuery = QueryUtils.getSchemaObjectsBasic(ctx);
        String schemaObjectsQuery = QueryUtils.getSchemaObjectsFull(ctx);
        String schemaObjectsTablesQuery = QueryUtils.getSchemaObjectsFullTables(ctx);
        String schemaOverviewQuery = QueryUtils.getSchemaOverview(ctx);
        String optimizedDdlQuery = QueryUtils.getOptimizedDdl(ctx);
        // The call is a no-op only when all five are null; the checks inside the switch handle any
        // single missing query.
        if (schemaObjectsQuery == null
                && schemaObjectsTablesQuery == null
                && schemaOverviewQuery == null
                && optimizedDdlQuery == null
                && schemaObjectsBasicQuery == null) {
            return new SchemaInfoResult(List.of());
        }

        // Output format settings are overridden while rendering and restored afterwards.
        Object previousSqlFormat = ctx.getProperty(ScriptRunnerContext.SQL_FORMAT); //$NON-NLS-1$
        Object previousSqlFormatFull = ctx.getProperty("sql.format.full"); //$NON-NLS-1$
        try {
            applyFormat(ctx, format);
            List<SchemaInfoSection> sections = new java.util.ArrayList<>();
            switch (level) {
                // OVERVIEW and TABLE_DETAILS report a missing query as the annotations warning
                // section instead of dropping it silently.
                case OVERVIEW:
                    if (schemaOverviewQuery != null) {
                        sections.add(section(SCHEMA_OVERVIEW,
                            renderTextQuery(ctx, schemaOverviewQuery, schema, objectsList, filter, format)));
                    } else {
                        sections.add(annotationWarningSection());
                    }
                    break;

                case TABLE_DETAILS:
                    if (schemaObjectsTablesQuery != null) {
                        sections.add(section(DETAILED_SCHEMA_OBJECTS_OVERVIEW,
                            renderTextQuery(ctx, schemaObjectsTablesQuery, schema, objectsList, filter, format)));
                    } else {
                        sections.add(annotationWarningSection());
                    }
                    break;

                // DETAILED can yield up to three sections, in this order: basic listing, DDL
                // outline, detailed overview. The basic listing always goes through the formatter,
                // whatever the format.
                case DETAILED:
                    if (schemaObjectsBasicQuery != null) {
                        sections.add(section(BASIC_SCHEMA_OBJECTS_LISTING,
                            renderQuery(ctx, schemaObjectsBasicQuery, schema, objectsList, filter)));
                    }
                    if (optimizedDdlQuery != null) {
                        String optimizedDdlResult = renderTextQuery(
                            ctx, optimizedDdlQuery, schema, objectsList, filter, format);
                        if (optimizedDdlResult != null) {
                            sections.add(section(OPTIMIZED_TABLE_DDL_OUTLINE, optimizedDdlResult));
                        }
                    }
                    if (schemaObjectsQuery != null) {
                        sections.add(section(DETAILED_SCHEMA_OBJECTS_OVERVIEW,
                            renderTextQuery(ctx, schemaObjectsQuery, schema, objectsList, filter, format)));
                    }
                    break;

                // Any other level falls through to BRIEF, which gives a single basic listing, or
                // nothing when that query is absent.
                case BRIEF:
                default:
                    if (schemaObjectsBasicQuery != null) {
                        sections.add(section(BASIC_SCHEMA_OBJECTS_LISTING,
                            renderQuery(ctx, schemaObjectsBasicQuery, schema, objectsList, filter)));
                    }
                    break;
            }
            return new SchemaInfoResult(sections);
        } finally {
            ctx.putProperty(ScriptRunnerContext.SQL_FORMAT, previousSqlFormat); //$NON-NLS-1$
            ctx.putProperty("sql.format.full", previousSqlFormatFull); //$NON-NLS-1$
        }
    }

    /**
     * A null or blank schema means the connection's current schema, read through
     * Connection.getSchema; for example "  " resolves to the session schema.
     */
    private String resolveSchema(ScriptRunnerContext ctx, String schema)
            throws SQLException {
        if (schema != null && !schema.isBlank()) {
            return schema;
        }
        return ctx.getCurrentConnection().getSchema();
    }

    private String valueOrDefault(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }

    private SchemaInfoSection section(String title, String content) {
        return new SchemaInfoSection(title, content);
    }

    /**
     * Pairs the WARNING title with the annotations-unavailable text; used when the OVERVIEW or
     * TABLE_DETAILS query is missing.
     */
    SchemaInfoSection annotationWarningSection() {
        return section(WARNING, ANNOTATIONS_UNAVAILABLE_WARNING);
    }

    /**
     * Non-CSV formats clear "sql.format" to null, and "sql.format.full" is always cleared, so
     * formatter output is not shaped by the caller's own settings.
     */
    private void applyFormat(ScriptRunnerContext ctx, SchemaInfoFormat format) {
        ctx.putProperty(ScriptRunnerContext.SQL_FORMAT, format == SchemaInfoFormat.CSV ? CSV_SQL_FORMAT : null); //$NON-NLS-1$
        ctx.putProperty("sql.format.full", null); //$NON-NLS-1$
    }

    /*
     * CSV output goes through the result set formatter; otherwise the first column of each row is returned.
     */
    private String renderTextQuery(ScriptRunnerContext ctx, String query,
                                   String schema, String objectsList, String filter, SchemaInfoFormat format) throws SQLException {
        if (format == SchemaInfoFormat.CSV) {
            return renderQuery(ctx, query, schema, objectsList, filter);
        }
        return renderFirstColumn(ctx, query, schema, objectsList, filter);
    }

    /**
     * Binds the three values by name, runs the query and adds column 1 of every row followed by a
     * newline. Two rows "A" and "B" give "A\nB\n", no rows give the empty string, and a SQL NULL
     * is appended as the text null.
     */
    private String renderFirstColumn(ScriptRunnerContext ctx, String query,
                                     String schema, String objectsList, String filter) throws SQLException {
        try (OraclePreparedStatement ps =
                     (OraclePreparedStatement) ctx.getCurrentConnection().prepareStatement(query)) {
            // Values are bound by name through the Oracle driver, so they reach the named
            // placeholders schema, objects_list and sub_object_list_regex in the query text.
            ps.setStringAtName("schema", schema); //$NON-NLS-1$
            ps.setStringAtName("objects_list", objectsList); //$NON-NLS-1$
            ps.setStringAtName("sub_object_list_regex", filter); //$NON-NLS-1$
            try (ResultSet rs = ps.executeQuery()) {
                StringBuilder out = new StringBuilder();
                while (rs.next()) {
                    out.append(rs.getString(1)).append('\n');
                }
                return out.toString();
            }
        }
    }

    /**
     * Formats the whole result set with a ResultSetFormatter built from the context that
     * applyFormat has just set up, and returns the captured bytes decoded as UTF-8.
     */
    private String renderQuery(ScriptRunnerContext ctx, String query,
                               String schema, String objectsList, String filter) throws SQLException {
        try (OraclePreparedStatement ps =
                     (OraclePreparedStatement) ctx.getCurrentConnection().prepareStatement(query);
             ByteArrayOutputStream output = new ByteArrayOutputStream();
             BufferedOutputStream bufferedOutput = new BufferedOutputStream(output)) {
            ps.setStringAtName("schema", schema); //$NON-NLS-1$
            ps.setStringAtName("objects_list", objectsList); //$NON-NLS-1$
            ps.setStringAtName("sub_object_list_regex", filter); //$NON-NLS-1$
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetFormatter formatter = new ResultSetFormatter(ctx);
                // Progress is reported through the context's task progress updater while the rows
                // are formatted.
                formatter.setProgressUpdater(ctx.getTaskProgressUpdater());
                formatter.formatResults(bufferedOutput, rs, query);
                // Flush before reading the byte array; otherwise bytes still held in the buffered
                // stream would be missing from the returned text.
                bufferedOutput.flush();
                return output.toString(StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // Write failures on the in-memory streams are rethrown as SQLException, so callers
            // deal with a single checked exception type.
            throw new SQLException(Messages.getString("SCHEMA_INFO_RENDER_ERROR"), e); //$NON-NLS-1$
        }
    }

}
