/*
 * Checks client-written DESCRIPTION annotations for tables and columns against the connected
 * schema, then either reports which ones would be applied or writes them through
 * metadata_annotations.set. The registered handler first validates the execution mode, the
 * execution type, the connection and the AI enrichment install, in that order, and then parses the
 * annotations argument and logs the call. Each entry then goes through a fixed chain of rejection
 * checks: internal object, object existence, description in the client's own list, description in
 * the database. Accepted entries are either listed (PREVIEW) or persisted one at a time (PERSIST),
 * and the outcome is returned as a JSON summary. Errors come back as a JSON object with an "error"
 * field, marked as an error result.
 */
package oracle.dbtools.extension.mcp.tools;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.modelcontextprotocol.json.McpJsonDefaults;
import io.modelcontextprotocol.json.McpJsonMapper;
import io.modelcontextprotocol.server.McpServer;
import io.modelcontextprotocol.server.McpSyncServerExchange;
import io.modelcontextprotocol.spec.McpSchema;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.dbtools.extension.mcp.exceptions.AuditTableException;
import oracle.dbtools.extension.mcp.schemas.Schemas;
import oracle.dbtools.extension.mcp.utils.McpUtils;
import oracle.dbtools.mcp.McpMessages;
import oracle.dbtools.mcp.api.Mcp;
import oracle.dbtools.rag.utils.AIEnrichmentStatusChecker;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * MCP tool to apply {@code DESCRIPTION} annotations to schema tables and columns.
 *
 * <p>The client is responsible for generating the text;
 * this tool only receives the already-generated annotations and applies or previews them.
 *
 * <p>Two execution modes are supported:
 * <ul>
 *   <li>{@code PREVIEW} (default): validates the input and returns which objects
 *       would be annotated without persisting anything.</li>
 *   <li>{@code PERSIST}: persists accepted annotations using
 *       {@code METADATA_ANNOTATIONS.SET} and returns a persistence summary.</li>
 * </ul>
 *
 * <p>The provided list of annotations must include only objects that are missing
 * a DESCRIPTION annotation. The tool validates the input to prevent annotating
 * objects that already have one.</p>
 */
public class AnnotationGenerateTool implements Mcp.Feature {

    /**
     * Tool name registered with the server, also passed to the MCP log as the calling tool's name.
     */
    public static final String NAME = "annotation_generate";

    private static final String TITLE = "Generate Annotations";

    public static final String DESCRIPTION = """
            Persists or previews DESCRIPTION annotations for schema tables and columns provided by the MCP client.
            The tool can persist annotations through the metadata_annotations APIs or return them in preview mode.
            """;

    /**
     * Four positional binds: label, annotation text, identifier type as produced by
     * resolveIdentifierType, and the entry's name exactly as the client sent it.
     */
    private static final String SET_ANNOTATION_SQL =
            "begin metadata_annotations.set(label => ?, value => ?, identifier_type => ?, identifier_name => ?); end;";

    private static final String CHECK_OBJECT_SQL =
            "SELECT COUNT(*) FROM user_objects WHERE object_name = ?";

    /**
     * Dictionary lookups in the current user's schema; objectExists binds names trimmed and
     * upper-cased, so only names stored in upper case match.
     */
    private static final String CHECK_TABLE_SQL =
            "SELECT COUNT(*) FROM user_tables WHERE table_name = ?";

    private static final String CHECK_COLUMN_SQL =
            "SELECT COUNT(*) FROM user_tab_columns WHERE table_name = ? AND column_name = ?";

    /**
     * A count above zero means a DESCRIPTION annotation already exists; both sides of the name
     * comparisons are upper-cased.
     */
    private static final String CHECK_DESCRIPTION_TABLE_SQL =
            "SELECT COUNT(*) FROM METADATA_ANNOTATIONS_USAGE WHERE ANNOTATION_TYPE = 'TABLE' "
                    + "AND UPPER(ANNOTATION_NAME) = 'DESCRIPTION' AND UPPER(OBJECT_NAME) = ?";

    private static final String CHECK_DESCRIPTION_COLUMN_SQL =
            "SELECT COUNT(*) FROM METADATA_ANNOTATIONS_USAGE WHERE ANNOTATION_TYPE = 'TABLE COLUMN' "
                    + "AND UPPER(ANNOTATION_NAME) = 'DESCRIPTION' AND UPPER(OBJECT_NAME) = ? AND UPPER(COLUMN_NAME) = ?";

    /**
     * Shared by input parsing, summary serialization and error formatting.
     */
    private static final McpJsonMapper JSON_MAPPER = McpJsonDefaults.getMapper();

    /**
     * Matched against the trimmed, upper-cased name, or the table part of a column name, so
     * "metadata_annotations.x" is rejected as internal before any database lookup.
     */
    private static final List<String> INTERNAL_OBJECTS = List.of(
            "DBTOOLS$MCP_LOG",
            "ANNOTATIONS_USAGE$",
            "ANNOTATIONS_GROUPS$",
            "ANNOTATIONS_GROUP_MEMBERS$",
            "ANNOTATIONS_PREBUILT$",
            "METADATA_ANNOTATIONS_USAGE",
            "METADATA_ANNOTATIONS_GROUPS",
            "METADATA_ANNOTATIONS_GROUP_MEM",
            "METADATA_PREBUILT_ANNOTATIONS",
            "METADATA_ANNOTATIONS",
            "PRVT_ANNOTATIONS_INTERNAL"
    );

    /**
     * Only builds the tool descriptor and registers the handler; no database work happens until a
     * client calls the tool.
     */
    @Override
    public void configure(Mcp.Definition definition) {

        McpServer.SingleSessionSyncSpecification SPECIFICATION = definition.specification();

        McpSchema.Tool TOOL = McpSchema.Tool.builder()
                .name(NAME)
                .title(TITLE)
                .annotations(ToolAnnotationSupport.toolAnnotations(TITLE, false, true, false, false))
                .description(DESCRIPTION)
                .inputSchema(Schemas.getSchema(Schemas.SchemaName.ANNOTATION_GENERATE))
                .build();

        // Each call returns either a summary result or an error result; rejections of single
        // entries do not make the call an error.
        SPECIFICATION.toolCall(TOOL, (McpSyncServerExchange exchange, McpSchema.CallToolRequest args) -> {
            List<McpSchema.Content> contents = new ArrayList<>();
            try {
                Map<String, Object> arguments = args.arguments();
                // Uses the context registered with the definition when present, otherwise a newly
                // created one.
                ScriptRunnerContext ctx = definition.find(ScriptRunnerContext.class).orElseGet(ScriptRunnerContext::new);
                String model = McpUtils.optionalArgument(arguments, "model", McpUtils.MODEL_DEFAULT_VALUE);
                String toolName = NAME;
                String mcp_client = exchange.getClientInfo().name();
                // The mode is case-insensitive, so "persist" becomes PERSIST, and it defaults to
                // PREVIEW; any other value fails before the connection is touched.
                String executionMode = McpUtils.optionalArgument(arguments, "execution_mode", "PREVIEW").toUpperCase(Locale.ROOT);
                if (!"PREVIEW".equals(executionMode) && !"PERSIST".equals(executionMode)) {
                    return buildErrorResult(McpMessages.getString("ANNOTATION_GENERATE_INVALID_EXECUTION_MODE"));
                }
                String execution_type = McpUtils.optionalArgument(arguments, "execution_type",
                        Schemas.ToolsExecutionType.SYNCHRONOUS.toString()).toUpperCase(Locale.ROOT);

                // Only SYNCHRONOUS is accepted; the default makes omitting the argument valid.
                if (!Schemas.ToolsExecutionType.SYNCHRONOUS.name().equals(execution_type)) {
                    return buildErrorResult(McpMessages.getString("ANNOTATION_GENERATE_ASYNC_NOT_SUPPORTED"));
                }

                /* ---- Validate connection ---- */
                Connection conn = ctx.getCurrentConnection();
                if (conn == null) {
                    return buildErrorResult(McpMessages.getString("NOT_CONNECTED"));
                }

                /* ---- Validate AI_ENRICHMENT package ---- */
                if (!AIEnrichmentStatusChecker.isInstalled(conn)) {
                    return buildErrorResult(McpMessages.getString("ANNOTATION_GENERATE_AI_ENRICHMENT_NOT_INSTALLED"));
                }

                /* ---- Parse input annotations ---- */
                List<AnnotationResult> providedAnnotations = parseAnnotations(arguments.get("annotations"));
                // Reached for a missing argument, a blank string, or a list whose only entries are
                // null, since parseAnnotations drops null list entries.
                if (providedAnnotations.isEmpty()) {
                    return buildErrorResult(McpMessages.getString("ANNOTATION_GENERATE_ANNOTATIONS_REQUIRED"));
                }

                /* ---- MCP logging ---- */
                McpUtils.mcpLogs(
                        ctx,
                        toolName,
                        model,
                        mcp_client,
                        McpUtils.McpCapabilities.TOOL,
                        McpMessages.format("ANNOTATION_GENERATE_LOG_MESSAGE", conn.getSchema()));

                List<AnnotationResult> accepted = new ArrayList<>();
                // Keyed by the localized reason text; insertion order keeps reasons in the order
                // they were first hit in the output.
                Map<String, List<String>> rejectedByReason = new LinkedHashMap<>();
                int rejectedCount = 0;

                // Checks run in a fixed order and the first failing one decides the reason, so
                // each entry is counted once, in one reason list at most. The internal-object
                // check runs first, so no queries are issued for those names.
                for (AnnotationResult annotation : providedAnnotations) {
                    // One incomplete entry aborts the whole call, discarding rejections gathered
                    // so far; nothing has been persisted yet because writing only starts after
                    // this loop.
                    if (annotation == null || isBlank(annotation.type()) || isBlank(annotation.name())
                            || isBlank(annotation.generatedAnnotation())) {
                        return buildErrorResult(McpMessages.getString("ANNOTATION_GENERATE_MISSING_FIELDS"));
                    }
                    if (isInternalAnnotationTarget(annotation)) {
                        addRejected(rejectedByReason, annotation,
                                McpMessages.getString("ANNOTATION_GENERATE_INTERNAL_OBJECT"));
                        rejectedCount++;
                        continue;
                    }
                    // Types other than table or column are never looked up, so they end up
                    // rejected here as not found.
                    if (!objectExists(conn, annotation)) {
                        addRejected(rejectedByReason, annotation,
                                McpMessages.getString("ANNOTATION_GENERATE_OBJECT_NOT_FOUND"));
                        rejectedCount++;
                        continue;
                    }
                    // The client's reported annotations are checked first because that costs no
                    // query; the database check still catches descriptions the client did not
                    // report.
                    if (hasDescriptionAnnotation(annotation.currentAnnotations())) {
                        addRejected(rejectedByReason, annotation,
                                McpMessages.getString("ANNOTATION_GENERATE_DESCRIPTION_EXISTS"));
                        rejectedCount++;
                        continue;
                    }
                    if (hasDescriptionAnnotationInDb(conn, annotation)) {
                        addRejected(rejectedByReason, annotation,
                                McpMessages.getString("ANNOTATION_GENERATE_DESCRIPTION_EXISTS_DB"));
                        rejectedCount++;
                        continue;
                    }
                    accepted.add(annotation);
                }

                // Each accepted entry is written on its own; a SQLException on one moves it into
                // the rejections with the driver message and the loop continues with the rest.
                if ("PERSIST".equals(executionMode)) {
                    int persistedCount = 0;
                    List<String> persistedObjects = new ArrayList<>();
                    for (AnnotationResult annotation : accepted) {
                        try {
                            String identifierType = resolveIdentifierType(annotation.type());
                            persistAnnotation(conn, "DESCRIPTION",
                                    annotation.generatedAnnotation(), identifierType, annotation.name());
                            persistedCount++;
                            // The summary lists the trimmed name, while persistAnnotation received
                            // the untrimmed name.
                            persistedObjects.add(annotation.name() == null ? "" : annotation.name().trim());
                        } catch (SQLException e) {
                            addRejected(rejectedByReason, annotation,
                                    McpMessages.format("ANNOTATION_GENERATE_PERSIST_FAILED",
                                            e.getLocalizedMessage()));
                            rejectedCount++;
                        }
                    }
                    // The total counts every parsed entry, and accepted_objects lists only entries
                    // actually written, so accepted_count here equals persisted_count.
                    Map<String, Object> summary = buildSummary(
                            providedAnnotations.size(),
                            persistedObjects,
                            rejectedCount,
                            rejectedByReason
                    );
                    summary.put("persisted_count", persistedCount);
                    contents.add(new McpSchema.TextContent(JSON_MAPPER.writeValueAsString(summary)));
                } else {
                    // For example, with three entries where one is internal and one already has a
                    // description in the database, the summary gives total 3, accepted 1, rejected
                    // 2, under two reason keys.
                    Map<String, Object> summary = buildSummary(
                            providedAnnotations.size(),
                            toObjectNames(accepted),
                            rejectedCount,
                            rejectedByReason
                    );
                    contents.add(new McpSchema.TextContent(JSON_MAPPER.writeValueAsString(summary)));
                }

                // The second argument marks the result as not an error.
                return new McpSchema.CallToolResult(contents, false, null, null);
            } catch (IOException | SQLException | AuditTableException e) {
                return buildErrorResult(e.getLocalizedMessage());
            }
        });
    }

    // -------------------------------------------------------------------------
    // Parsing helpers
    // -------------------------------------------------------------------------

    private static List<AnnotationResult> parseAnnotations(Object raw) throws IOException {
        // Accepts either an already decoded list (a JSON array in the arguments) or text holding a
        // JSON array.
        if (raw == null) {
            return Collections.emptyList();
        }
        if (raw instanceof List<?> list) {
            List<AnnotationResult> parsed = new ArrayList<>();
            for (Object entry : list) {
                if (entry == null) {
                    continue;
                }
                // Each element, typically a map, is converted through the record's JsonProperty
                // names, for example "generated_annotation" to generatedAnnotation.
                parsed.add(JSON_MAPPER.convertValue(entry, AnnotationResult.class));
            }
            return parsed;
        }
        // Any other value is read as JSON array text, such as
        // "[{\"type\":\"table\",\"name\":\"EMP\",...}]".
        String json = raw.toString().trim();
        if (json.isEmpty()) {
            return Collections.emptyList();
        }
        AnnotationResult[] parsed = JSON_MAPPER.readValue(json.getBytes(StandardCharsets.UTF_8), AnnotationResult[].class);
        return Arrays.asList(parsed);
    }

    // -------------------------------------------------------------------------
    // Persistence helpers
    // -------------------------------------------------------------------------

    private static String resolveIdentifierType(String type) {
        // A null type defaults to TABLE, "column" maps to "TABLE COLUMN", and other values come
        // back trimmed and upper-cased; the check methods treat everything but TABLE and TABLE
        // COLUMN as unsupported.
        if (type == null) {
            return "TABLE";
        }
        String normalized = type.trim().toUpperCase(Locale.ROOT);
        if ("COLUMN".equals(normalized)) {
            return "TABLE COLUMN";
        }
        return normalized;
    }

    /**
     * Looks the object up in the user's dictionary, choosing the table or the column query from
     * the normalized type.
     */
    private static boolean objectExists(Connection conn, AnnotationResult annotation) throws SQLException {
        String normalizedType = resolveIdentifierType(annotation.type());
        String name = annotation.name();
        if ("TABLE".equals(normalizedType)) {
            String tableName = name == null ? null : name.trim().toUpperCase(Locale.ROOT);
            if (isBlank(tableName)) {
                return false;
            }
            try (PreparedStatement ps = conn.prepareStatement(CHECK_TABLE_SQL)) {
                ps.setString(1, tableName);
                try (ResultSet rs = ps.executeQuery()) {
                    // COUNT(*) returns exactly one row, so next() is not checked.
                    rs.next();
                    return rs.getInt(1) > 0;
                }
            }
        }
        if ("TABLE COLUMN".equals(normalizedType)) {
            // Column entries must be named TABLE.COLUMN; a name without a usable dot counts as not
            // found.
            String[] parts = splitColumnName(name);
            if (parts == null) {
                return false;
            }
            try (PreparedStatement ps = conn.prepareStatement(CHECK_COLUMN_SQL)) {
                ps.setString(1, parts[0]);
                ps.setString(2, parts[1]);
                try (ResultSet rs = ps.executeQuery()) {
                    rs.next();
                    return rs.getInt(1) > 0;
                }
            }
        }
        // Types other than TABLE and TABLE COLUMN are not looked up and count as missing, so they
        // are rejected before any later check.
        return false;
    }

    /**
     * A null name is not internal; it is rejected later, when objectExists finds no such object.
     */
    private static boolean isInternalAnnotationTarget(AnnotationResult annotation) {
        if (annotation == null || annotation.name() == null) {
            return false;
        }
        String normalizedType = resolveIdentifierType(annotation.type());
        String name = annotation.name().trim().toUpperCase(Locale.ROOT);
        if ("TABLE COLUMN".equals(normalizedType)) {
            String[] parts = splitColumnName(name);
            if (parts != null) {
                name = parts[0];
            }
        }
        return INTERNAL_OBJECTS.contains(name);
    }

    /**
     * Splits on the last dot and upper-cases both parts: " emp . ename " gives {"EMP", "ENAME"},
     * and "A.B.C" gives table "A.B" and column "C".
     */
    private static String[] splitColumnName(String name) {
        if (name == null) {
            return null;
        }
        String trimmed = name.trim();
        int dotIndex = trimmed.lastIndexOf('.');
        // A dot at the start or end, as in ".X" or "EMP.", or no dot at all, yields null.
        if (dotIndex <= 0 || dotIndex == trimmed.length() - 1) {
            return null;
        }
        String tableName = trimmed.substring(0, dotIndex).trim().toUpperCase(Locale.ROOT);
        String columnName = trimmed.substring(dotIndex + 1).trim().toUpperCase(Locale.ROOT);
        if (tableName.isEmpty() || columnName.isEmpty()) {
            return null;
        }
        return new String[]{tableName, columnName};
    }

    /**
     * Only the label is upper-cased; the annotation text is bound unchanged.
     */
    private static void persistAnnotation(Connection conn, String label, String value, String identifierType,
                                          String identifierName) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(SET_ANNOTATION_SQL)) {
            ps.setString(1, label.toUpperCase(Locale.ROOT));
            ps.setString(2, value);
            ps.setString(3, identifierType);
            ps.setString(4, identifierName);
            ps.execute();
        }
    }

    /**
     * Same type dispatch and name normalization as objectExists, but queries the annotation usage
     * view for an existing DESCRIPTION.
     */
    private static boolean hasDescriptionAnnotationInDb(Connection conn, AnnotationResult annotation)
            throws SQLException {
        String normalizedType = resolveIdentifierType(annotation.type());
        String name = annotation.name();
        if ("TABLE".equals(normalizedType)) {
            String tableName = name == null ? null : name.trim().toUpperCase(Locale.ROOT);
            if (isBlank(tableName)) {
                return false;
            }
            try (PreparedStatement ps = conn.prepareStatement(CHECK_DESCRIPTION_TABLE_SQL)) {
                ps.setString(1, tableName);
                try (ResultSet rs = ps.executeQuery()) {
                    rs.next();
                    return rs.getInt(1) > 0;
                }
            }
        }
        if ("TABLE COLUMN".equals(normalizedType)) {
            String[] parts = splitColumnName(name);
            if (parts == null) {
                return false;
            }
            try (PreparedStatement ps = conn.prepareStatement(CHECK_DESCRIPTION_COLUMN_SQL)) {
                ps.setString(1, parts[0]);
                ps.setString(2, parts[1]);
                try (ResultSet rs = ps.executeQuery()) {
                    rs.next();
                    return rs.getInt(1) > 0;
                }
            }
        }
        return false;
    }

    /**
     * LinkedHashMap fixes the key order of the serialized JSON; callers may add keys such as
     * persisted_count after the standard ones.
     */
    private static Map<String, Object> buildSummary(int totalAnnotations, List<String> acceptedObjects,
                                                    int rejectedCount, Map<String, List<String>> rejectedByReason) {
        Map<String, Object> summary = new LinkedHashMap<>();
        summary.put("total_annotations", totalAnnotations);
        summary.put("accepted_count", acceptedObjects.size());
        summary.put("accepted_objects", acceptedObjects);
        summary.put("rejected_count", rejectedCount);
        summary.put("rejected_by_reason", rejectedByReason);
        return summary;
    }

    /**
     * Null names are recorded as empty strings, so the list sizes still add up to the rejection
     * count.
     */
    private static void addRejected(Map<String, List<String>> rejectedByReason,
                                    AnnotationResult annotation, String reason) {
        String name = annotation == null ? null : annotation.name();
        String normalized = name == null ? "" : name.trim();
        rejectedByReason.computeIfAbsent(reason, key -> new ArrayList<>()).add(normalized);
    }

    /**
     * Used for preview output; null entries are skipped and names are trimmed the same way as in
     * the persist path.
     */
    private static List<String> toObjectNames(List<AnnotationResult> annotations) {
        List<String> names = new ArrayList<>();
        if (annotations == null) {
            return names;
        }
        for (AnnotationResult annotation : annotations) {
            if (annotation == null) {
                continue;
            }
            String name = annotation.name();
            names.add(name == null ? "" : name.trim());
        }
        return names;
    }

    // -------------------------------------------------------------------------
    // Generic utilities
    // -------------------------------------------------------------------------

    private static McpSchema.CallToolResult buildErrorResult(String message) {
        // If JSON serialization fails, the message is wrapped in the localized MCP_ERROR text
        // instead.
        String formatted;
        try {
            formatted = JSON_MAPPER.writeValueAsString(Map.of("error", message));
        } catch (IOException e) {
            formatted = McpMessages.format("MCP_ERROR", message);
        }
        return McpSchema.CallToolResult.builder()
                .content(Collections.singletonList(new McpSchema.TextContent(formatted)))
                .isError(true)
                .build();
    }

    // -------------------------------------------------------------------------
    // Inner data structures
    // -------------------------------------------------------------------------

    private record AnnotationEntry(String label, String value) {}

    /**
     * Whitespace-only strings count as blank, so a name of "  " fails the required-field check.
     */
    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Matches a label equal to DESCRIPTION after trimming, ignoring case, so " description "
     * counts; null entries and null labels are skipped.
     */
    private static boolean hasDescriptionAnnotation(List<AnnotationEntry> entries) {
        if (entries == null || entries.isEmpty()) {
            return false;
        }
        for (AnnotationEntry entry : entries) {
            if (entry == null || entry.label() == null) {
                continue;
            }
            if ("DESCRIPTION".equalsIgnoreCase(entry.label().trim())) {
                return true;
            }
        }
        return false;
    }

    /** One annotation entry provided by the client. */
    private record AnnotationResult(
            @JsonProperty("type") String type,
            @JsonProperty("name") String name,
            @JsonProperty("generated_annotation") String generatedAnnotation,
            @JsonProperty("current_annotations") List<AnnotationEntry> currentAnnotations,
            @JsonProperty("confidence_label") String confidenceLabel,
            @JsonProperty("rejection_reason") String rejectionReason
    ) {
        /**
         * Records are immutable, so this returns a copy with only rejectionReason replaced.
         */
        private AnnotationResult withRejectionReason(String reason) {
            return new AnnotationResult(
                    type,
                    name,
                    generatedAnnotation,
                    currentAnnotations,
                    confidenceLabel,
                    reason
            );
        }
    }
}
