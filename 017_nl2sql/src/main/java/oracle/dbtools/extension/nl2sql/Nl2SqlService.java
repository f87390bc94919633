/*
 * Turns a natural-language question into SQL text through two rounds of chat-model calls. First
 * the model gets a schema overview and names primary and fallback tables. The chosen tables are
 * recorded for the session, and then the model gets detailed metadata for the primary tables and
 * returns SQL. When the model answers NEED_MORE_CONTEXT, fallback tables are added in batches and
 * the detail round repeats. One call counter per generateSql call is shared by both rounds, and
 * size limits are checked on the question, each context text, each model response and the final
 * SQL.
 */
package oracle.dbtools.extension.nl2sql;

import dev.langchain4j.data.message.ChatMessage;
import dev.langchain4j.model.chat.ChatModel;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import oracle.dbtools.rag.core.ModelFactory;
import oracle.dbtools.rag.core.config.ModelConfigFile;
import oracle.dbtools.rag.core.config.ModelsConfigManager;
import oracle.dbtools.rag.exceptions.ModelConfigPersistenceException;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.schemainfo.SchemaInfoLevel;
import oracle.dbtools.raptor.newscriptrunner.commands.schemainfo.SchemaInfoRequest;
import oracle.dbtools.raptor.newscriptrunner.commands.schemainfo.SchemaInfoResult;
import oracle.dbtools.raptor.newscriptrunner.commands.schemainfo.SchemaInfoService;

final class Nl2SqlService {
    private static final int MAX_QUESTION_CHARS = 2000;
    private static final int MAX_SCHEMA_OVERVIEW_CHARS = 80000;
    private static final int MAX_TABLE_DETAILS_CHARS = 80000;
    /**
     * The model is allowed up to 10 primary tables, and at most 20 tables in total (primary plus
     * fallback) are kept from its answer.
     */
    private static final int MAX_PRIMARY_TABLES = 10;
    private static final int MAX_SELECTED_TABLES = 20;
    private static final int MAX_FALLBACK_RETRIES = 5;
    private static final int FALLBACK_TABLE_BATCH_SIZE = 5;
    /**
     * Counted across both rounds of one generateSql call. The flow makes at most seven calls: one
     * table-selection call, one first generation call and one generation call after each of up to
     * five fallback retries.
     */
    private static final int MAX_LLM_CALLS = 9;
    private static final int MAX_MODEL_RESPONSE_CHARS = 20000;
    private static final int MAX_GENERATED_SQL_CHARS = 20000;
    /**
     * Both messages are looked up once, when the class is loaded, and reused for every failure of
     * their kind.
     */
    private static final String GENERATION_FAILURE_MESSAGE = Nl2SqlExtensionMessages.getString("NL2SQL_GENERATION_FAILURE");
    private static final String NON_SQL_MODEL_RESPONSE_MESSAGE = Nl2SqlExtensionMessages.getString("NL2SQL_NON_SQL_MODEL_RESPONSE");

    private final SchemaInfoService schemaInfoService;
    private final ReadinessSessionObjectRepository sessionObjectRepository;
    private final ChatModelProvider chatModelProvider;

    /**
     * The default provider reads the model configuration again on every generateSql call, because
     * load() is invoked per call.
     */
    Nl2SqlService() {
        this(new SchemaInfoService(), new ReadinessSessionObjectRepository(), Nl2SqlService::loadChatModel);
    }

    /**
     * Used to supply collaborators directly; a null for any of them fails at construction time
     * instead of on first use.
     */
    Nl2SqlService(
            SchemaInfoService schemaInfoService,
            ReadinessSessionObjectRepository sessionObjectRepository,
            ChatModelProvider chatModelProvider) {
        this.schemaInfoService = Objects.requireNonNull(schemaInfoService);
        this.sessionObjectRepository = Objects.requireNonNull(sessionObjectRepository);
        this.chatModelProvider = Objects.requireNonNull(chatModelProvider);
    }

    /**
     * conn may be null, in which case the context's current connection is used. sessionId may also
     * be null; then no table selection is recorded and no readiness session is passed to the
     * schema requests. Input problems raise IllegalArgumentException, and model or plan failures
     * raise IllegalStateException. The result is trimmed SQL that begins with an accepted
     * statement keyword.
     */
    String generateSql(Connection conn, ScriptRunnerContext ctx, String question, Long sessionId)
            throws SQLException, ModelConfigPersistenceException {
        Objects.requireNonNull(ctx, "ctx");
        Connection effectiveConnection = conn != null ? conn : Objects.requireNonNull(ctx.getCurrentConnection(), "conn");
        String trimmedQuestion = Objects.requireNonNull(question, "question").trim();
        if (trimmedQuestion.isEmpty()) {
            throw new IllegalArgumentException(Nl2SqlExtensionMessages.getString("NL2SQL_QUESTION_REQUIRED"));
        }
        requireWithinLimit("Question", trimmedQuestion, MAX_QUESTION_CHARS);

        // The context gets a connection only when it has none. The schema name recorded below is
        // read from the context's connection, which is the context's existing one whenever it
        // already had one.
        if (ctx.getCurrentConnection() == null) {
            ctx.setCurrentConnection(effectiveConnection);
        }

        // A null model means no chat model is configured, and that is reported before any schema
        // metadata is fetched.
        ChatModel model = chatModelProvider.load();
        if (model == null) {
            throw new IllegalStateException(Nl2SqlExtensionMessages.getString("NL2SQL_CHAT_MODEL_NOT_CONFIGURED"));
        }

        // Passing an empty object list joins to an empty objects string, so the overview is
        // requested without naming tables.
        String overviewContext = getSchemaInfo(ctx, SchemaInfoLevel.OVERVIEW, List.of(), sessionId);
        requireWithinLimit("Schema overview context", overviewContext, MAX_SCHEMA_OVERVIEW_CHARS);
        // A single counter spans the table-selection call and every generation retry, so the cap
        // holds for the whole question.
        ModelCallCounter llmCallCount = new ModelCallCounter();

        TablePlan tablePlan = parseTablePlan(chatWithLimit(model,
                buildTableSelectionMessages(trimmedQuestion, overviewContext), llmCallCount));
        // After parseTablePlan, primaries are empty only when the model named no tables at all,
        // because fallbacks are promoted when no primaries are given.
        if (tablePlan.primaryTables.isEmpty()) {
            throw new IllegalStateException(Nl2SqlExtensionMessages.getString("NL2SQL_NO_CANDIDATE_TABLES"));
        }

        // This runs before any SQL is generated, so the inserts are executed even if a later step
        // throws.
        sessionObjectRepository.appendSelectedSessionObjects(
                effectiveConnection,
                sessionId,
                normalizeIdentifier(ctx.getCurrentConnection().getSchema()),
                tablePlan.selectedTables());

        List<String> activeTables = new ArrayList<>(tablePlan.primaryTables);
        int fallbackRetryCount = 0;

        // Each round re-fetches details for all active tables, not just the new ones. Example with
        // 3 primaries and 8 fallbacks: the rounds use 3, then 8, then 11 tables, and a further
        // NEED_MORE_CONTEXT then ends in the generic failure because no fallbacks remain.
        while (true) {
            String detailsContext = getSchemaInfo(ctx, SchemaInfoLevel.TABLE_DETAILS, activeTables, sessionId);
            requireWithinLimit("Table details context", detailsContext, MAX_TABLE_DETAILS_CHARS);
            GenerationResult generationResult = parseGenerationResult(chatWithLimit(model,
                    buildSqlGenerationMessages(trimmedQuestion, detailsContext, activeTables), llmCallCount));
            if (!generationResult.needsMoreContext) {
                return generationResult.sql;
            }

            List<String> nextFallbacks = tablePlan.nextFallbackTables(activeTables);
            // Running out of fallbacks is checked before the retry limit, so it produces the
            // generic failure even when the limit is also reached.
            if (nextFallbacks.isEmpty()) {
                throw new IllegalStateException(GENERATION_FAILURE_MESSAGE);
            }
            if (fallbackRetryCount >= MAX_FALLBACK_RETRIES) {
                throw new IllegalStateException(
                        Nl2SqlExtensionMessages.format("NL2SQL_FALLBACK_RETRY_LIMIT_EXCEEDED", MAX_FALLBACK_RETRIES));
            }

            activeTables.addAll(nextFallbacks);
            fallbackRetryCount++;
        }
    }

    /**
     * Object names are comma-joined for the request, and the result text is trimmed so that the
     * caller's length check does not count surrounding whitespace.
     */
    private String getSchemaInfo(ScriptRunnerContext ctx, SchemaInfoLevel level, List<String> objectNames, Long sessionId)
            throws SQLException {
        SchemaInfoRequest.Builder requestBuilder = SchemaInfoRequest.builder()
                .level(level)
                .objectsList(String.join(",", objectNames))
                .readinessSession(sessionId == null ? null : sessionId.toString());
        if (level == SchemaInfoLevel.TABLE_DETAILS) {
            requestBuilder.filter("");
        }
        SchemaInfoResult result = schemaInfoService.getSchemaInfo(
                ctx,
                requestBuilder.build());
        return result.toText().trim();
    }

    private List<ChatMessage> buildTableSelectionMessages(String question, String overviewContext) {
        return Nl2SqlPromptResources.renderTableSelectionMessages(question, overviewContext, MAX_PRIMARY_TABLES);
    }

    private List<ChatMessage> buildSqlGenerationMessages(String question, String detailsContext, List<String> activeTables) {
        return Nl2SqlPromptResources.renderSqlGenerationMessages(
                question,
                String.join(", ", activeTables),
                detailsContext);
    }

    /**
     * The counter is checked and incremented before the call, so a call that throws still uses up
     * one of the allowed calls. A null reply text becomes an empty string, which later parsing
     * rejects as non-SQL.
     */
    private String chatWithLimit(ChatModel model, List<ChatMessage> messages, ModelCallCounter callCounter) {
        if (callCounter.count >= MAX_LLM_CALLS) {
            throw new IllegalStateException(Nl2SqlExtensionMessages.format("NL2SQL_LLM_CALL_LIMIT_EXCEEDED", MAX_LLM_CALLS));
        }
        callCounter.count++;

        String response = Objects.requireNonNullElse(model.chat(messages).aiMessage().text(), "");
        if (response.length() > MAX_MODEL_RESPONSE_CHARS) {
            throw new IllegalStateException(
                    Nl2SqlExtensionMessages.format("NL2SQL_MODEL_RESPONSE_EXCEEDS_LIMIT", MAX_MODEL_RESPONSE_CHARS));
        }
        return response;
    }

    /**
     * Only lines starting with PRIMARY_TABLES: or FALLBACK_TABLES: (any case) are read, and
     * repeated label lines add to the same list. Example: primaries A through L (12) and fallbacks
     * [K, X]. The overflow is [K, L]; K stays in its fallback place, so the fallbacks become [L,
     * K, X]. The union is then de-duplicated and capped at 20, and a table named in both lists
     * stays primary only.
     */
    private TablePlan parseTablePlan(String response) {
        String normalized = normalizeModelResponse(response);
        List<String> primaryTables = new ArrayList<>();
        List<String> fallbackTables = new ArrayList<>();
        for (String line : normalized.split("\\R")) {
            String trimmed = line.trim();
            if (trimmed.regionMatches(true, 0, "PRIMARY_TABLES:", 0, "PRIMARY_TABLES:".length())) {
                primaryTables.addAll(parseTableList(trimmed.substring("PRIMARY_TABLES:".length())));
            } else if (trimmed.regionMatches(true, 0, "FALLBACK_TABLES:", 0, "FALLBACK_TABLES:".length())) {
                fallbackTables.addAll(parseTableList(trimmed.substring("FALLBACK_TABLES:".length())));
            }
        }
        if (primaryTables.isEmpty() && !fallbackTables.isEmpty()) {
            int primaryCount = Math.min(MAX_PRIMARY_TABLES, fallbackTables.size());
            primaryTables.addAll(fallbackTables.subList(0, primaryCount));
            fallbackTables = new ArrayList<>(fallbackTables.subList(primaryCount, fallbackTables.size()));
        }
        if (primaryTables.size() > MAX_PRIMARY_TABLES) {
            List<String> overflow = new ArrayList<>(primaryTables.subList(MAX_PRIMARY_TABLES, primaryTables.size()));
            primaryTables = new ArrayList<>(primaryTables.subList(0, MAX_PRIMARY_TABLES));
            List<String> reorderedFallbackTables = new ArrayList<>(overflow);
            for (String tableName : overflow) {
                if (fallbackTables.contains(tableName)) {
                    reorderedFallbackTables.remove(tableName);
                }
            }
            reorderedFallbackTables.addAll(fallbackTables);
            fallbackTables = reorderedFallbackTables;
        }

        LinkedHashSet<String> selectedTables = new LinkedHashSet<>(primaryTables);
        selectedTables.addAll(fallbackTables);
        List<String> cappedSelectedTables = new ArrayList<>(selectedTables);
        if (cappedSelectedTables.size() > MAX_SELECTED_TABLES) {
            cappedSelectedTables = new ArrayList<>(cappedSelectedTables.subList(0, MAX_SELECTED_TABLES));
        }

        // Distinct primaries are counted because repeated PRIMARY_TABLES lines can contain
        // duplicates. Example: 10 primaries and 15 fallbacks give a capped list of 20, split into
        // 10 primary and 10 fallback.
        int primaryCount = Math.min(new LinkedHashSet<>(primaryTables).size(), cappedSelectedTables.size());
        return new TablePlan(
                cappedSelectedTables.subList(0, primaryCount),
                cappedSelectedTables.subList(primaryCount, cappedSelectedTables.size()));
    }

    /**
     * Three shapes are accepted: an SQL: prefix followed by a statement, a NEED_MORE_CONTEXT
     * directive, or a bare statement. Example: "need_more_context: no join key" asks for more
     * tables, while "NEED_MORE_CONTEXTS" is not a directive and fails as non-SQL.
     */
    private GenerationResult parseGenerationResult(String response) {
        String normalized = normalizeModelResponse(response);
        if (normalized.regionMatches(true, 0, "SQL:", 0, 4)) {
            String sql = normalized.substring(4).trim();
            if (sql.isEmpty()) {
                throw new IllegalStateException(NON_SQL_MODEL_RESPONSE_MESSAGE);
            }
            return GenerationResult.sql(requireAcceptedSql(sql));
        }
        if (isNeedMoreContextResponse(normalized)) {
            return GenerationResult.needMoreContext();
        }
        if (isAcceptedSql(normalized)) {
            return GenerationResult.sql(requireAcceptedSql(normalized));
        }
        throw new IllegalStateException(NON_SQL_MODEL_RESPONSE_MESSAGE);
    }

    /**
     * Blank tokens are dropped, names are uppercased, and duplicates keep their first position.
     */
    private List<String> parseTableList(String csv) {
        LinkedHashSet<String> tables = new LinkedHashSet<>();
        for (String token : csv.split(",")) {
            String normalized = normalizeTableName(token);
            if (normalized != null) {
                tables.add(normalized);
            }
        }
        return new ArrayList<>(tables);
    }

    /**
     * Removes one surrounding Markdown code fence with an optional language tag, and only when the
     * reply starts with the fence. Example: "```sql\nSELECT 1\n```" becomes "SELECT 1".
     */
    private String normalizeModelResponse(String response) {
        String normalized = Objects.requireNonNullElse(response, "").trim();
        if (normalized.startsWith("```")) {
            normalized = normalized.replaceFirst("^```[a-zA-Z]*\\s*", "");
            normalized = normalized.replaceFirst("\\s*```$", "");
        }
        return normalized.trim();
    }

    /**
     * Each keyword must be followed by a space, so "SELECT\n*" with a newline right after the
     * keyword is rejected. Locale.ROOT keeps the uppercasing independent of the default locale.
     */
    private boolean isAcceptedSql(String response) {
        String upper = response.trim().toUpperCase(Locale.ROOT);
        return upper.startsWith("SELECT ")
                || upper.startsWith("WITH ")
                || upper.startsWith("INSERT ")
                || upper.startsWith("UPDATE ")
                || upper.startsWith("DELETE ")
                || upper.startsWith("MERGE ");
    }

    private String requireAcceptedSql(String sql) {
        String trimmedSql = sql.trim();
        if (trimmedSql.isEmpty() || !isAcceptedSql(trimmedSql)) {
            throw new IllegalStateException(NON_SQL_MODEL_RESPONSE_MESSAGE);
        }
        if (trimmedSql.length() > MAX_GENERATED_SQL_CHARS) {
            throw new IllegalStateException(
                    Nl2SqlExtensionMessages.format("NL2SQL_GENERATED_SQL_EXCEEDS_LIMIT", MAX_GENERATED_SQL_CHARS));
        }
        return trimmedSql;
    }

    private boolean isNeedMoreContextResponse(String response) {
        int directiveLength = "NEED_MORE_CONTEXT".length();
        if (!response.regionMatches(true, 0, "NEED_MORE_CONTEXT", 0, "NEED_MORE_CONTEXT".length())) {
            return false;
        }
        // The directive must be the whole response or be followed directly by a colon.
        return response.length() == directiveLength || response.charAt(directiveLength) == ':';
    }

    /**
     * A null value counts as length 0. The exception is IllegalArgumentException even when the
     * value is fetched schema context rather than user input.
     */
    private void requireWithinLimit(String label, String value, int max) {
        String effectiveValue = Objects.requireNonNullElse(value, "");
        if (effectiveValue.length() > max) {
            throw new IllegalArgumentException(
                    Nl2SqlExtensionMessages.format("NL2SQL_INPUT_EXCEEDS_LIMIT", label, max));
        }
    }

    /**
     * Quote and bracket characters are removed anywhere in the token before uppercasing. Example:
     * "\"Emp\"" becomes "EMP", and a token that is blank after trimming yields null.
     */
    private String normalizeTableName(String rawValue) {
        if (rawValue == null) {
            return null;
        }
        return normalizeIdentifier(rawValue
                .trim()
                .replace("`", "")
                .replace("\"", "")
                .replace("'", "")
                .replace("[", "")
                .replace("]", ""));
    }

    private String normalizeIdentifier(String rawValue) {
        if (rawValue == null) {
            return null;
        }
        String normalized = rawValue.trim();
        if (normalized.isEmpty()) {
            return null;
        }
        return normalized.toUpperCase(Locale.ROOT);
    }

    /**
     * Returns null when there is no configuration or it has no chat model; generateSql turns that
     * null into a not-configured error.
     */
    private static ChatModel loadChatModel() throws ModelConfigPersistenceException {
        ModelConfigFile config = ModelsConfigManager.loadConfig();
        if (config != null && config.getChatModel() != null) {
            return ModelFactory.createOciChatModelInstance(config.getChatModel());
        }
        return null;
    }

    /**
     * May return null to signal that no model is configured.
     */
    interface ChatModelProvider {
        ChatModel load() throws ModelConfigPersistenceException;
    }

    /**
     * Mutable and passed by reference, so every chatWithLimit call in one generateSql run updates
     * the same count.
     */
    private static final class ModelCallCounter {
        private int count;
    }

    /**
     * parseTablePlan builds both lists from one de-duplicated list, so they share no table names.
     * The constructor copies its arguments, so the plan does not depend on the subList views it is
     * given.
     */
    private static final class TablePlan {
        private final List<String> primaryTables;
        private final List<String> fallbackTables;

        private TablePlan(List<String> primaryTables, List<String> fallbackTables) {
            this.primaryTables = new ArrayList<>(primaryTables);
            this.fallbackTables = new ArrayList<>(fallbackTables);
        }

        private List<String> selectedTables() {
            LinkedHashSet<String> selectedTables = new LinkedHashSet<>(primaryTables);
            selectedTables.addAll(fallbackTables);
            return new ArrayList<>(selectedTables);
        }

        /**
         * Walks the fallbacks in plan order, skips tables that are already active, and stops at a
         * batch of 5. Example: with fallbacks A to G and none active, the batches are A to E, then
         * F and G, and then an empty list.
         */
        private List<String> nextFallbackTables(List<String> activeTables) {
            List<String> nextFallbacks = new ArrayList<>(FALLBACK_TABLE_BATCH_SIZE);
            for (String fallbackTable : fallbackTables) {
                if (activeTables.contains(fallbackTable)) {
                    continue;
                }
                nextFallbacks.add(fallbackTable);
                if (nextFallbacks.size() == FALLBACK_TABLE_BATCH_SIZE) {
                    break;
                }
            }
            return nextFallbacks;
        }
    }

    private static final class GenerationResult {
        private final boolean needsMoreContext;
        private final String sql;

        /**
         * sql is null exactly when needsMoreContext is true.
         */
        private GenerationResult(boolean needsMoreContext, String sql) {
            this.needsMoreContext = needsMoreContext;
            this.sql = sql;
        }

        private static GenerationResult sql(String sql) {
            return new GenerationResult(false, sql);
        }

        private static GenerationResult needMoreContext() {
            return new GenerationResult(true, null);
        }
    }
}
