/*
 * Keeps the ORDS_METADATA schema's OAuth tables and views and runs the OAUTH package's routines
 * against them over plain JDBC. translate rewrites each user_ords_ view name into its
 * schema-qualified form, and call maps a routine's positional or named arguments onto its
 * parameter names and runs the matching SQL. Both call create first, which runs the DDL array in
 * order to build the schema, its tables and its views. The helpers prepare, update, insert and
 * first bind values the same way and close their statements, except where an open result set is
 * handed back with its statement set to close on completion. Cursors rewrites a query's
 * cursor(select ..) columns into hidden bind columns and wraps the statement and its result sets
 * in proxies that run each nested query for the current row.
 */
package oracle.dbtools.common.jdbc.ora.emulator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The product schema's OAuth objects as the emulator holds them: the tables of OAuth clients, their
 * roles and privileges, approvals and sessions in the schema ORDS_METADATA, the views
 * {@code user_ords_clients}, {@code user_ords_approvals}, {@code user_ords_pending_approvals},
 * {@code user_ords_client_privileges}, {@code user_ords_roles} and {@code user_ords_privilege_roles} over
 * them (a schema's own rows), and the routines of the PL/SQL package {@code OAUTH} that a block calls (by
 * position or by name): a client registered ({@code CREATE_CLIENT}, {@code GRANT_CLIENT_ROLE}) and
 * verified, approvals (an end user's pending ones too) and sessions made, a privilege defined with its
 * label, description and roles ({@code ORDS.DEFINE_PRIVILEGE}),
 * a session and its state found by its token, a token revoked. Made in the database the first time a statement names
 * one of them. A query's {@code cursor(select ..) name} column is read as the rows of its query for
 * the row.
 */
final class OracleEmulatorOAuth {

    /**
     * Every table and view lives in this schema: each SQL string below qualifies its names with
     * it, and translate puts it in front of each view name.
     */
    private static final String SCHEMA = "ORDS_METADATA";

    /**
     * Matches a view name only where it stands alone. A name preceded by a word character, $, #, a
     * dot or a quote, or followed by a word character, $ or #, is left as it is, so
     * ORDS_METADATA.user_ords_roles or 'user_ords_roles' isn't rewritten. Group 1 is the suffix in
     * its own case.
     */
    private static final Pattern VIEW = Pattern.compile("(?i)(?<![\\w$#.'\"])user_ords_(clients|approvals|pending_approvals|client_privileges|roles|privilege_roles)(?![\\w$#])");

    /** A call of the package: its routine and its arguments. */
    static final Pattern CALL = Pattern.compile("(?is)(?:oauth|ords(?=\\s*\\.\\s*define_privilege\\b))\\s*\\.\\s*(\\w+)\\s*(?:\\((.*)\\))?");

    /**
     * Finds the start of each cursor( column in any case, with whitespace allowed before the
     * parenthesis.
     */
    private static final Pattern CURSOR = Pattern.compile("(?i)\\bcursor\\s*\\(");

    /**
     * A qualified name x.y not preceded by a word character, $, # or a dot; group 1 is the
     * qualifier, which Cursors.of checks against the nested select's own tables and aliases to
     * tell outer references from its own columns.
     */
    private static final Pattern OUTER = Pattern.compile("(?i)(?<![\\w$#.])([a-z][\\w$#]*)\\.([a-z][\\w$#]*)");

    /** The pools' schema mappings (132 {@code JDBCPoolURLMapping}, 211), read from the schema's table. */
    private static final Pattern POOL_CONFIG = Pattern.compile("(?i)(?<![\\w$#])ords_metadata\\s*\\.\\s*unified_pool_config(?![\\w$#])");

    /** The statement with each view it names read from the schema's. */
    static String translate(Connection conn, String sql) throws SQLException {
        // One match is enough to decide; replaceAll below resets the matcher and rewrites every
        // match.
        Matcher view = VIEW.matcher(sql);
        if (!view.find()) {
            // A statement that names the pool configuration table but no view still needs the
            // schema to exist, so it triggers creation and then goes through unchanged.
            if (POOL_CONFIG.matcher(sql).find()) {
                create(conn);
            }
            return sql;
        }
        create(conn);
        // The captured suffix keeps its case: from User_Ords_Roles r becomes from
        // ORDS_METADATA.USER_ORDS_Roles r, which SQL resolves as the same unquoted name.
        return view.replaceAll(SCHEMA + ".USER_ORDS_$1");
    }

    /** The routines' parameters in order, by routine. */
    private static final Map<String, String[]> PARAMETERS = new HashMap<String, String[]>();

    static {
        // Each array gives the order in which call reads positional arguments; a routine that is
        // absent from this map is rejected there with PLS-00302.
        PARAMETERS.put("create_client", new String[] { "p_name", "p_grant_type", "p_owner", "p_description", "p_redirect_uri",
                "p_support_email", "p_support_uri", "p_privilege_names" });
        PARAMETERS.put("grant_client_role", new String[] { "p_client_name", "p_role_name" });
        PARAMETERS.put("verify_client", new String[] { "p_client_identifier", "p_client_secret" });
        PARAMETERS.put("create_approval", new String[] { "p_editing_user", "p_status", "p_client_id" });
        PARAMETERS.put("create_approval_privilege", new String[] { "p_editing_user", "p_approval_id", "p_privilege_id" });
        PARAMETERS.put("approval_privs_valid", new String[] { "p_approval_id" });
        PARAMETERS.put("create_pending_approval", new String[] { "p_state", "p_editing_user", "p_approval_id" });
        PARAMETERS.put("update_approval", new String[] { "p_editing_user", "p_pending_id", "p_status" });
        PARAMETERS.put("pending_approval_privs_valid", new String[] { "p_pending_id" });
        PARAMETERS.put("define_privilege", new String[] { "p_privilege_name", "p_roles", "p_patterns", "p_modules", "p_label",
                "p_description", "p_comments" });
        PARAMETERS.put("create_session", new String[] { "p_editing_user", "p_bearer_token", "p_state", "p_approval_id",
                "p_refresh_token", "p_token_duration", "p_refresh_duration", "p_first_party_token", "p_first_party_duration",
                "p_auth_code_token", "p_auth_code_duration" });
        PARAMETERS.put("delete_session", new String[] { "p_session_id" });
        PARAMETERS.put("bearer_approval_valid", new String[] { "p_bearer_token" });
        PARAMETERS.put("state_from_bearer", new String[] { "p_bearer_token" });
        PARAMETERS.put("approval_by_token", new String[] { "p_token", "p_token_type" });
        PARAMETERS.put("session_by_token", new String[] { "p_token", "p_token_type" });
        PARAMETERS.put("session_state", new String[] { "p_session_id" });
        PARAMETERS.put("revoke_token", new String[] { "p_client_id", "p_client_secret", "p_token", "p_token_type_hint", "p_revoke_policy" });
    }

    /**
     * Runs a routine of the package.
     *
     * @param names each argument's parameter name, or null for one given by position
     * @return the function's value (a cursor as its result set), or null for a procedure
     */
    static Object call(Connection conn, String routine, List<String> names, List<Object> values) throws SQLException {
        // The routine name is matched without regard to case, both here and in the switch below.
        String[] parameters = PARAMETERS.get(routine.toLowerCase(Locale.ROOT));
        if (parameters == null) {
            throw new SQLException("PLS-00302: component '" + routine.toUpperCase(Locale.ROOT) + "' must be declared", "42000", 6550);
        }
        // Collects the arguments by lower-case parameter name. For grant_client_role with names
        // [null, "P_ROLE_NAME"], the first value goes under p_client_name by position and the
        // second under p_role_name. A positional value past the list's end goes under the empty
        // name, which no case reads, and a later value for the same name replaces an earlier one.
        Map<String, Object> a = new HashMap<String, Object>();
        for (int i = 0; i < values.size(); i++) {
            String name = names.get(i) == null ? (i < parameters.length ? parameters[i] : "") : names.get(i).toLowerCase(Locale.ROOT);
            // A Reader argument is read into a String now, so text() and the SQL binds see its
            // characters rather than the stream.
            a.put(name, values.get(i) instanceof java.io.Reader ? read((java.io.Reader) values.get(i)) : values.get(i));
        }
        // The tables must exist before any case below runs its SQL.
        create(conn);
        switch (routine.toLowerCase(Locale.ROOT)) {
        case "create_client":
            createClient(conn, a);
            return null;
        case "grant_client_role":
            grantClientRole(conn, text(a, "p_client_name"), text(a, "p_role_name"));
            return null;
        case "verify_client":
            // Returns an open result set or null; the caller owns it, and closing it also closes
            // its statement.
            return verifyClient(conn, text(a, "p_client_identifier"), text(a, "p_client_secret"));
        case "create_approval":
            // Returns the new approval's generated id, which create_approval_privilege,
            // create_pending_approval and create_session take as p_approval_id.
            return insert(conn, "INSERT INTO " + SCHEMA + ".OAUTH_APPROVALS (CLIENT_ID, USER_NAME, STATUS) VALUES (?, ?, ?)",
                    a.get("p_client_id"), text(a, "p_editing_user"), text(a, "p_status"));
        case "create_approval_privilege":
            update(conn, "INSERT INTO " + SCHEMA + ".OAUTH_APPROVAL_PRIVILEGES (APPROVAL_ID, PRIVILEGE_ID) VALUES (?, ?)",
                    a.get("p_approval_id"), a.get("p_privilege_id"));
            return null;
        case "approval_privs_valid":
            // Routines that answer a boolean return its text, "true" or "false", not a Boolean.
            return String.valueOf(approvalValid(conn, a.get("p_approval_id")));
        case "create_pending_approval": // one per state and user
            // The table's unique key on (STATE, USER_NAME) makes a second call with the same state
            // and user fail.
            return insert(conn, "INSERT INTO " + SCHEMA + ".OAUTH_PENDING_APPROVALS (APPROVAL_ID, STATE, USER_NAME) VALUES (?, ?, ?)",
                    a.get("p_approval_id"), text(a, "p_state"), text(a, "p_editing_user"));
        case "update_approval": // the user's decision on the approval of the pending one, while it is pending
            // The pending row must belong to the editing user. If it doesn't, pending is null, the
            // update's ID = NULL matches no row, and null is returned.
            Object pending = first(conn, "SELECT APPROVAL_ID FROM " + SCHEMA + ".OAUTH_PENDING_APPROVALS WHERE ID = ? AND USER_NAME = ?",
                    a.get("p_pending_id"), text(a, "p_editing_user"));
            // Only an approval still in status PENDING changes, so a repeated decision leaves the
            // first one in place.
            update(conn, "UPDATE " + SCHEMA + ".OAUTH_APPROVALS SET STATUS = ? WHERE ID = ? AND STATUS = 'PENDING'", text(a, "p_status"), pending);
            return pending;
        case "pending_approval_privs_valid":
            // Resolves the pending row to its approval and checks that approval's privileges
            // against its client's.
            return String.valueOf(approvalValid(conn, first(conn, "SELECT APPROVAL_ID FROM " + SCHEMA
                    + ".OAUTH_PENDING_APPROVALS WHERE ID = ?", a.get("p_pending_id"))));
        case "define_privilege":
            definePrivilege(conn, a);
            return null;
        case "create_session":
            // One timestamp serves all three expiries, so tokens made together with equal
            // durations expire at the same instant.
            long now = System.currentTimeMillis();
            return insert(conn, "INSERT INTO " + SCHEMA + ".OAUTH_SESSIONS (APPROVAL_ID, USER_NAME, BEARER_TOKEN, BEARER_EXPIRES, "
                    + "REFRESH_TOKEN, REFRESH_EXPIRES, AUTH_CODE_TOKEN, AUTH_CODE_EXPIRES, STATE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    a.get("p_approval_id"), text(a, "p_editing_user"), text(a, "p_bearer_token"), expiry(now, a.get("p_token_duration")),
                    text(a, "p_refresh_token"), expiry(now, a.get("p_refresh_duration")), text(a, "p_auth_code_token"),
                    expiry(now, a.get("p_auth_code_duration")), text(a, "p_state"));
        case "approval_by_token": // the approval, and the session, of an unexpired token of the type
        case "session_by_token":
            // Only these three fixed prefixes are pasted into the SQL, and any other type, null
            // included, selects the bearer columns. With p_token_type REFRESH the query reads
            // WHERE REFRESH_TOKEN = ? AND REFRESH_EXPIRES > ?. The comparison is case-sensitive,
            // so refresh selects BEARER.
            String token = "REFRESH".equals(text(a, "p_token_type")) ? "REFRESH" : "AUTH_CODE".equals(text(a, "p_token_type")) ? "AUTH_CODE" : "BEARER";
            // session_by_token returns the session's ID and approval_by_token its APPROVAL_ID; an
            // expired or unknown token gives null.
            return first(conn, "SELECT " + (routine.equalsIgnoreCase("session_by_token") ? "ID" : "APPROVAL_ID") + " FROM " + SCHEMA
                    + ".OAUTH_SESSIONS WHERE " + token + "_TOKEN = ? AND " + token + "_EXPIRES > ?", text(a, "p_token"),
                    new Timestamp(System.currentTimeMillis()));
        case "session_state":
            return first(conn, "SELECT STATE FROM " + SCHEMA + ".OAUTH_SESSIONS WHERE ID = ?", a.get("p_session_id"));
        case "delete_session":
            update(conn, "DELETE FROM " + SCHEMA + ".OAUTH_SESSIONS WHERE ID = ?", a.get("p_session_id"));
            return null;
        case "bearer_approval_valid":
            Object approval = first(conn, "SELECT APPROVAL_ID FROM " + SCHEMA + ".OAUTH_SESSIONS WHERE BEARER_TOKEN = ?", text(a, "p_bearer_token"));
            // A bearer token with no session counts as valid here; otherwise the session's
            // approval is checked.
            return String.valueOf(approval == null || approvalValid(conn, approval));
        case "revoke_token": // the session of the token (an access or refresh one, as hinted) ended, where it is the client's
            // String.valueOf turns an absent hint into the text null, so the equals calls below
            // never see a null reference.
            String hint = String.valueOf(a.get("p_token_type_hint"));
            // A hint of REFRESH_TOKEN binds NULL for the bearer comparison, and ACCESS_TOKEN binds
            // NULL for the refresh one. Since = NULL matches no row, only the hinted column is
            // compared, and any other hint compares both. The subquery limits the delete to
            // sessions of approvals whose client has this identifier and secret.
            try (PreparedStatement st = prepare(conn, "DELETE FROM " + SCHEMA + ".OAUTH_SESSIONS WHERE (BEARER_TOKEN = ? OR REFRESH_TOKEN = ?) "
                    + "AND APPROVAL_ID IN (SELECT a.ID FROM " + SCHEMA + ".OAUTH_APPROVALS a JOIN " + SCHEMA + ".OAUTH_CLIENTS c ON c.ID = "
                    + "a.CLIENT_ID WHERE c.CLIENT_ID = ? AND c.CLIENT_SECRET = ?)", Statement.NO_GENERATED_KEYS,
                    hint.equals("REFRESH_TOKEN") ? null : a.get("p_token"), hint.equals("ACCESS_TOKEN") ? null : a.get("p_token"),
                    a.get("p_client_id"), a.get("p_client_secret"))) {
                // Returns "true" where at least one session was deleted.
                return String.valueOf(st.executeUpdate() > 0);
            }
        // Every other routine in PARAMETERS has its own case above, and unknown names were
        // rejected at the start, so only state_from_bearer arrives here. STATE comes back as text
        // because first reads a clob into a String.
        default: // state_from_bearer: the state of the session the unexpired token is of, of a client of the schema
            return first(conn, "SELECT STATE FROM " + SCHEMA + ".OAUTH_SESSIONS WHERE BEARER_TOKEN = ? AND BEARER_EXPIRES > ? AND "
                    + "APPROVAL_ID IN (SELECT APPROVAL_ID FROM " + SCHEMA + ".USER_ORDS_APPROVALS)", text(a, "p_bearer_token"),
                    new Timestamp(System.currentTimeMillis()));
        }
    }

    /**
     * CREATE_CLIENT: a client of the current schema with a new identifier and secret; its flow from the
     * grant type (client_credentials, authorization_code, implicit, password), its privileges by name
     * (a list separated by commas).
     */
    private static void createClient(Connection conn, Map<String, Object> a) throws SQLException {
        // A null grant type becomes the empty string, which falls to the default case and is
        // rejected. The name is matched in any case, so AUTHORIZATION_CODE gives the flow
        // AUTH_CODE with response type CODE.
        String grant = text(a, "p_grant_type") == null ? "" : text(a, "p_grant_type").toLowerCase(Locale.ROOT);
        String[] flow;
        switch (grant) {
        case "client_credentials":
            flow = new String[] { "CLIENT_CRED", "TOKEN" };
            break;
        case "authorization_code":
            flow = new String[] { "AUTH_CODE", "CODE" };
            break;
        case "implicit":
            flow = new String[] { "IMPLICIT", "TOKEN" };
            break;
        case "password":
            flow = new String[] { "PASSWORD", "TOKEN" };
            break;
        default:
            throw new SQLException("ORA-20001: unknown grant type: " + text(a, "p_grant_type"), "22023", 20001);
        }
        // CLIENT_ID and CLIENT_SECRET each get a fresh random() value. The generated row id
        // returned here, not the CLIENT_ID text, is the key the privilege rows refer to.
        Object id = insert(conn, "INSERT INTO " + SCHEMA + ".OAUTH_CLIENTS (SCHEMA_NAME, NAME, DESCRIPTION, AUTH_FLOW, RESPONSE_TYPE, "
                + "CLIENT_ID, CLIENT_SECRET, REDIRECT_URI, SUPPORT_EMAIL, SUPPORT_URI) VALUES (CURRENT SCHEMA, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                text(a, "p_name"), text(a, "p_description"), flow[0], flow[1], random(), random(), text(a, "p_redirect_uri"),
                text(a, "p_support_email"), text(a, "p_support_uri"));
        String privileges = text(a, "p_privilege_names");
        // The list "a, b,,c" yields rows a, b and c: each piece is trimmed and empty ones are
        // skipped. A null list adds no privilege.
        for (String privilege : privileges == null ? new String[0] : privileges.split(",")) {
            if (!privilege.trim().isEmpty()) {
                update(conn, "INSERT INTO " + SCHEMA + ".OAUTH_CLIENT_PRIVILEGES (CLIENT_ID, NAME) VALUES (?, ?)", id, privilege.trim());
            }
        }
    }

    /**
     * DEFINE_PRIVILEGE: the schema's privilege of that name (made or replaced) with its label, description
     * and roles (a list separated by commas; a role made where there is none of its name).
     */
    private static void definePrivilege(Connection conn, Map<String, Object> a) throws SQLException {
        // Deleting first turns the call into a replace: the cascade on PRIVILEGE_ROLES drops the
        // old role links with the row, and the new row gets a new id.
        update(conn, "DELETE FROM " + SCHEMA + ".ORDS_PRIVILEGES WHERE SCHEMA_NAME = CURRENT SCHEMA AND NAME = ?", text(a, "p_privilege_name"));
        Object id = insert(conn, "INSERT INTO " + SCHEMA + ".ORDS_PRIVILEGES (SCHEMA_NAME, NAME, LABEL, DESCRIPTION) VALUES (CURRENT SCHEMA, ?, ?, ?)",
                text(a, "p_privilege_name"), text(a, "p_label"), text(a, "p_description"));
        String roles = text(a, "p_roles");
        // Split and trimmed like the privilege names of a client; each role is looked up or made
        // before it is linked.
        for (String role : roles == null ? new String[0] : roles.split(",")) {
            if (!role.trim().isEmpty()) {
                update(conn, "INSERT INTO " + SCHEMA + ".PRIVILEGE_ROLES (PRIVILEGE_ID, ROLE_ID) VALUES (?, ?)", id, role(conn, role.trim()));
            }
        }
    }

    /** The id of the schema's role of that name, made where there is none. */
    private static Object role(Connection conn, String role) throws SQLException {
        // Looks the role up by name within the current schema and inserts only where that finds
        // nothing, returning either the existing id or the generated one.
        Object roleId = first(conn, "SELECT ID FROM " + SCHEMA + ".ROLES WHERE SCHEMA_NAME = CURRENT SCHEMA AND NAME = ?", role);
        return roleId != null ? roleId : insert(conn, "INSERT INTO " + SCHEMA + ".ROLES (SCHEMA_NAME, NAME) VALUES (CURRENT SCHEMA, ?)", role);
    }

    /** GRANT_CLIENT_ROLE: the role (made where there is none of its name) granted to the schema's client of that name. */
    private static void grantClientRole(Connection conn, String client, String role) throws SQLException {
        Object clientId = first(conn, "SELECT ID FROM " + SCHEMA + ".OAUTH_CLIENTS WHERE SCHEMA_NAME = CURRENT SCHEMA AND NAME = ?", client);
        // An unknown client name fails with ORA-20002 before any role is made.
        if (clientId == null) {
            throw new SQLException("ORA-20002: no client named " + client, "22023", 20002);
        }
        // OAUTH_CLIENT_ROLES has a primary key on (CLIENT_ID, ROLE_ID), so granting the same role
        // to a client twice fails on this insert.
        update(conn, "INSERT INTO " + SCHEMA + ".OAUTH_CLIENT_ROLES (CLIENT_ID, ROLE_ID) VALUES (?, ?)", clientId, role(conn, role));
    }

    /** VERIFY_CLIENT: the names of the roles of the schema's client of that identifier and secret, or null (no such client). */
    private static ResultSet verifyClient(Connection conn, String identifier, String secret) throws SQLException {
        // The identifier and secret must match together, and the client must belong to the current
        // schema.
        if (first(conn, "SELECT ID FROM " + SCHEMA + ".OAUTH_CLIENTS WHERE CLIENT_ID = ? AND CLIENT_SECRET = ? AND SCHEMA_NAME = CURRENT SCHEMA",
                identifier, secret) == null) {
            return null;
        }
        // CLIENT_ID is unique across all schemas, so filtering on the identifier alone reaches the
        // one client just verified.
        PreparedStatement roles = conn.prepareStatement("SELECT r.NAME FROM " + SCHEMA + ".ROLES r JOIN " + SCHEMA
                + ".OAUTH_CLIENT_ROLES cr ON cr.ROLE_ID = r.ID JOIN " + SCHEMA + ".OAUTH_CLIENTS c ON c.ID = cr.CLIENT_ID WHERE c.CLIENT_ID = ?");
        roles.setString(1, identifier);
        // The statement stays open for the returned result set and closes when that result set is
        // closed.
        roles.closeOnCompletion();
        return roles.executeQuery();
    }

    /** Whether each privilege an approval holds is still one of its client's. */
    private static boolean approvalValid(Connection conn, Object approval) throws SQLException {
        // Looks for an approval privilege whose PRIVILEGE_ID names no privilege row of the
        // approval's client. A null from first means there is none, so the result is true; an
        // approval with no privileges, or an id matching none, is valid.
        return first(conn, "SELECT 1 FROM " + SCHEMA + ".OAUTH_APPROVAL_PRIVILEGES ap JOIN " + SCHEMA + ".OAUTH_APPROVALS a ON a.ID = "
                + "ap.APPROVAL_ID WHERE ap.APPROVAL_ID = ? AND NOT EXISTS (SELECT 1 FROM " + SCHEMA + ".OAUTH_CLIENT_PRIVILEGES p WHERE "
                + "p.ID = ap.PRIVILEGE_ID AND p.CLIENT_ID = a.CLIENT_ID)", approval) == null;
    }

    /**
     * Adds the duration in seconds to now: a p_token_duration of 3600 gives now plus 3,600,000 ms.
     * The value is read through its text into a BigDecimal and truncated to whole seconds, so 1.9
     * counts as 1. A null duration stores NULL, which the > ? tests in the token lookups never
     * pass.
     */
    private static Timestamp expiry(long now, Object seconds) {
        return seconds == null ? null : new Timestamp(now + 1000 * ((Number) new BigDecimal(seconds.toString())).longValue());
    }

    /**
     * 16 random bytes in URL-safe Base64 without padding give a 22-character string of letters,
     * digits, - and _, which fits the VARCHAR(64) columns.
     */
    private static String random() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /**
     * One generator serves every client identifier and secret.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Gives the argument's text, or null where it is absent; a number argument becomes its
     * toString form.
     */
    private static String text(Map<String, Object> a, String name) {
        Object value = a.get(name);
        return value == null ? null : value.toString();
    }

    /**
     * Reads 4096 characters at a time until read returns -1. An IOException is wrapped in an
     * SQLException, so callers handle a single exception type.
     */
    private static String read(java.io.Reader reader) throws SQLException {
        try {
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[4096];
            for (int n = reader.read(buffer); n >= 0; n = reader.read(buffer)) {
                text.append(buffer, 0, n);
            }
            return text.toString();
        } catch (java.io.IOException e) {
            throw new SQLException(e);
        }
    }

    /**
     * Binds the values to parameters 1..n in order. A null is bound with setNull, using the type
     * the driver reports for that parameter; a Boolean is bound as its text "true" or "false";
     * anything else goes to setObject as it is. keys tells the driver whether to keep generated
     * keys.
     */
    private static PreparedStatement prepare(Connection conn, String sql, int keys, Object... values) throws SQLException {
        PreparedStatement st = conn.prepareStatement(sql, keys);
        for (int i = 0; i < values.length; i++) {
            if (values[i] == null) {
                st.setNull(i + 1, st.getParameterMetaData().getParameterType(i + 1));
            } else {
                st.setObject(i + 1, values[i] instanceof Boolean ? values[i].toString() : values[i]);
            }
        }
        return st;
    }

    /**
     * For statements whose count and keys aren't needed; the statement closes even when
     * executeUpdate throws.
     */
    private static void update(Connection conn, String sql, Object... values) throws SQLException {
        try (PreparedStatement st = prepare(conn, sql, Statement.NO_GENERATED_KEYS, values)) {
            st.executeUpdate();
        }
    }

    /** @return the new row's id */
    private static BigDecimal insert(Connection conn, String sql, Object... values) throws SQLException {
        // Asks for generated keys and returns the first column of the first key row, which is the
        // new identity ID. The insert must target a table with a generated column, or keys.next()
        // finds no row.
        try (PreparedStatement st = prepare(conn, sql, Statement.RETURN_GENERATED_KEYS, values)) {
            st.executeUpdate();
            try (ResultSet keys = st.getGeneratedKeys()) {
                keys.next();
                return keys.getBigDecimal(1);
            }
        }
    }

    /** @return the first column of the query's first row (a clob as its text), or null */
    private static Object first(Connection conn, String sql, Object... values) throws SQLException {
        // Both the statement and the result set close on return. Only the first row's first column
        // is read, and any further rows are ignored. A clob such as OAUTH_SESSIONS.STATE is read
        // whole into a String before the result set closes.
        try (PreparedStatement st = prepare(conn, sql, Statement.NO_GENERATED_KEYS, values); ResultSet rs = st.executeQuery()) {
            Object value = rs.next() ? rs.getObject(1) : null;
            return value instanceof java.sql.Clob ? ((java.sql.Clob) value).getSubString(1, (int) ((java.sql.Clob) value).length()) : value;
        }
    }

    /** Makes the schema's tables and views where the database has none yet. */
    private static synchronized void create(Connection conn) throws SQLException {
        try {
            // The query looks the schema up in the system catalog; the callback runs each DDL
            // string in array order, which the statements rely on.
            OracleEmulatorDictionary.make(conn, "SELECT 1 FROM SYS.SYSSCHEMAS WHERE SCHEMANAME = '" + SCHEMA + "'", (own, st) -> {
                for (String ddl : DDL) {
                    st.executeUpdate(ddl);
                }
            });
        } catch (SQLException e) {
            // Any other failure of the DDL propagates to the caller of translate or call.
            if (!"X0Y32".equals(e.getSQLState()) && !"X0Y68".equals(e.getSQLState())) { // made at once by another connection
                throw e;
            }
        }
    }

    /**
     * Width of the name, label and email columns, and the cast type of
     * USER_ORDS_CLIENTS.LOGO_CONTENT_TYPE.
     */
    private static final String NAME = "VARCHAR(255)";

    /**
     * Key definition shared by the tables with a generated integer id; insert reads this value
     * back as the new row's id.
     */
    private static final String ID = "ID INT GENERATED ALWAYS AS IDENTITY PRIMARY KEY";

    /**
     * The order is required: the schema first, each table after the tables it references, and the
     * views after all tables. ON DELETE CASCADE removes a client's privileges, role grants and
     * approvals, and through the approvals their pending approvals, approval privileges and
     * sessions. The views filter on CURRENT SCHEMA, so each connection sees only its own schema's
     * rows.
     */
    private static final String[] DDL = {
        "CREATE SCHEMA " + SCHEMA,
        // a REST-enabled schema's base path (TYPE BASE_PATH, URI) in a pool: no row until a schema is enabled
        "CREATE TABLE " + SCHEMA + ".UNIFIED_POOL_CONFIG (TYPE VARCHAR(30), URI " + NAME + ", WORKSPACE_IDENTIFIER VARCHAR(128), "
                + "SCHEMA_TYPE VARCHAR(30), ENC_KEY VARCHAR(64) FOR BIT DATA, MAC_KEY VARCHAR(64) FOR BIT DATA, TENANT_ID DECIMAL(31), "
                + "IDENTITY_DOMAIN " + NAME + ", SERVICE_NAME " + NAME + ")",
        "CREATE TABLE " + SCHEMA + ".OAUTH_CLIENTS (" + ID + ", SCHEMA_NAME VARCHAR(128) NOT NULL, NAME " + NAME + " NOT NULL, "
                + "DESCRIPTION VARCHAR(4000), AUTH_FLOW VARCHAR(20) NOT NULL, RESPONSE_TYPE VARCHAR(20) NOT NULL, CLIENT_ID VARCHAR(64) "
                + "NOT NULL UNIQUE, CLIENT_SECRET VARCHAR(64) NOT NULL, REDIRECT_URI VARCHAR(4000), SUPPORT_EMAIL " + NAME + ", "
                + "SUPPORT_URI VARCHAR(4000), UNIQUE (SCHEMA_NAME, NAME))",
        "CREATE TABLE " + SCHEMA + ".OAUTH_CLIENT_PRIVILEGES (" + ID + ", CLIENT_ID INT NOT NULL REFERENCES " + SCHEMA
                + ".OAUTH_CLIENTS ON DELETE CASCADE, NAME " + NAME + " NOT NULL)",
        "CREATE TABLE " + SCHEMA + ".ROLES (" + ID + ", SCHEMA_NAME VARCHAR(128) NOT NULL, NAME " + NAME + " NOT NULL, UNIQUE (SCHEMA_NAME, NAME))",
        "CREATE TABLE " + SCHEMA + ".ORDS_PRIVILEGES (" + ID + ", SCHEMA_NAME VARCHAR(128) NOT NULL, NAME " + NAME + " NOT NULL, LABEL "
                + NAME + ", DESCRIPTION VARCHAR(4000), UNIQUE (SCHEMA_NAME, NAME))",
        "CREATE TABLE " + SCHEMA + ".PRIVILEGE_ROLES (PRIVILEGE_ID INT NOT NULL REFERENCES " + SCHEMA
                + ".ORDS_PRIVILEGES ON DELETE CASCADE, ROLE_ID INT NOT NULL REFERENCES " + SCHEMA + ".ROLES ON DELETE CASCADE)",
        "CREATE TABLE " + SCHEMA + ".OAUTH_CLIENT_ROLES (CLIENT_ID INT NOT NULL REFERENCES " + SCHEMA + ".OAUTH_CLIENTS ON DELETE CASCADE, "
                + "ROLE_ID INT NOT NULL REFERENCES " + SCHEMA + ".ROLES ON DELETE CASCADE, PRIMARY KEY (CLIENT_ID, ROLE_ID))",
        "CREATE TABLE " + SCHEMA + ".OAUTH_APPROVALS (" + ID + ", CLIENT_ID INT NOT NULL REFERENCES " + SCHEMA
                + ".OAUTH_CLIENTS ON DELETE CASCADE, USER_NAME " + NAME + ", STATUS VARCHAR(10) NOT NULL)",
        "CREATE TABLE " + SCHEMA + ".OAUTH_PENDING_APPROVALS (" + ID + ", APPROVAL_ID INT NOT NULL REFERENCES " + SCHEMA
                + ".OAUTH_APPROVALS ON DELETE CASCADE, STATE VARCHAR(4000) NOT NULL, USER_NAME " + NAME + ", UNIQUE (STATE, USER_NAME))",
        "CREATE TABLE " + SCHEMA + ".OAUTH_APPROVAL_PRIVILEGES (APPROVAL_ID INT NOT NULL REFERENCES " + SCHEMA
                + ".OAUTH_APPROVALS ON DELETE CASCADE, PRIVILEGE_ID INT NOT NULL)",
        "CREATE TABLE " + SCHEMA + ".OAUTH_SESSIONS (" + ID + ", APPROVAL_ID INT REFERENCES " + SCHEMA + ".OAUTH_APPROVALS ON DELETE "
                + "CASCADE, USER_NAME " + NAME + ", BEARER_TOKEN VARCHAR(128) UNIQUE, BEARER_EXPIRES TIMESTAMP, REFRESH_TOKEN VARCHAR(128), "
                + "REFRESH_EXPIRES TIMESTAMP, AUTH_CODE_TOKEN VARCHAR(128), AUTH_CODE_EXPIRES TIMESTAMP, STATE CLOB)",
        "CREATE VIEW " + SCHEMA + ".USER_ORDS_CLIENTS (ID, NAME, DESCRIPTION, AUTH_FLOW, RESPONSE_TYPE, CLIENT_ID, CLIENT_SECRET, "
                + "REDIRECT_URI, SUPPORT_EMAIL, SUPPORT_URI, LOGO_CONTENT_TYPE) AS SELECT ID, NAME, DESCRIPTION, AUTH_FLOW, RESPONSE_TYPE, CLIENT_ID, "
                + "CLIENT_SECRET, REDIRECT_URI, SUPPORT_EMAIL, SUPPORT_URI, CAST(NULL AS " + NAME + ") FROM " + SCHEMA + ".OAUTH_CLIENTS WHERE "
                + "SCHEMA_NAME = CURRENT SCHEMA",
        "CREATE VIEW " + SCHEMA + ".USER_ORDS_APPROVALS (APPROVAL_ID, ICON_ID, CLIENT_NAME, USER_NAME, STATUS) AS SELECT a.ID, a.CLIENT_ID, "
                + "c.NAME, a.USER_NAME, a.STATUS FROM " + SCHEMA + ".OAUTH_APPROVALS a JOIN " + SCHEMA + ".OAUTH_CLIENTS c ON c.ID = "
                + "a.CLIENT_ID WHERE c.SCHEMA_NAME = CURRENT SCHEMA",
        "CREATE VIEW " + SCHEMA + ".USER_ORDS_PENDING_APPROVALS (PENDING_ID, STATE, PENDING_CREATED_BY, APPROVAL_USER, CLIENT_NAME, "
                + "REDIRECT_URI, RESPONSE_TYPE, CLIENT_ID) AS SELECT p.ID, p.STATE, p.USER_NAME, a.USER_NAME, c.NAME, c.REDIRECT_URI, "
                + "c.RESPONSE_TYPE, c.ID FROM " + SCHEMA + ".OAUTH_PENDING_APPROVALS p JOIN " + SCHEMA + ".OAUTH_APPROVALS a ON a.ID = "
                + "p.APPROVAL_ID JOIN " + SCHEMA + ".OAUTH_CLIENTS c ON c.ID = a.CLIENT_ID WHERE c.SCHEMA_NAME = CURRENT SCHEMA",
        "CREATE VIEW " + SCHEMA + ".USER_ORDS_CLIENT_PRIVILEGES (PRIV_ID, NAME, LABEL, DESCRIPTION, CLIENT_PRIV_CLIENT_ID) AS SELECT p.ID, "
                + "p.NAME, d.LABEL, d.DESCRIPTION, p.CLIENT_ID FROM " + SCHEMA + ".OAUTH_CLIENT_PRIVILEGES p JOIN " + SCHEMA + ".OAUTH_CLIENTS "
                + "c ON c.ID = p.CLIENT_ID LEFT JOIN " + SCHEMA + ".ORDS_PRIVILEGES d ON d.SCHEMA_NAME = c.SCHEMA_NAME AND d.NAME = p.NAME WHERE "
                + "c.SCHEMA_NAME = CURRENT SCHEMA",
        "CREATE VIEW " + SCHEMA + ".USER_ORDS_ROLES (ID, NAME) AS SELECT ID, NAME FROM " + SCHEMA + ".ROLES WHERE SCHEMA_NAME = CURRENT SCHEMA",
        // a client's privilege (its id in user_ords_client_privileges) asks the roles of the schema's privilege of its name
        "CREATE VIEW " + SCHEMA + ".USER_ORDS_PRIVILEGE_ROLES (PRIVILEGE_ID, ROLE_ID) AS SELECT p.ID, pr.ROLE_ID FROM " + SCHEMA
                + ".OAUTH_CLIENT_PRIVILEGES p JOIN " + SCHEMA + ".OAUTH_CLIENTS c ON c.ID = p.CLIENT_ID JOIN " + SCHEMA + ".ORDS_PRIVILEGES d ON "
                + "d.SCHEMA_NAME = c.SCHEMA_NAME AND d.NAME = p.NAME JOIN " + SCHEMA + ".PRIVILEGE_ROLES pr ON pr.PRIVILEGE_ID = d.ID WHERE "
                + "c.SCHEMA_NAME = CURRENT SCHEMA",
    };

    /**
     * A query's {@code cursor(select ..) name} columns: the query with each in its place as the values
     * of the outer query its select names (the columns {@code CURSOR_name_n}), and each read as the
     * rows of its select for the row.
     */
    static final class Cursors {
        /** @return the query's cursor columns, or null where it has none */
        static Cursors of(String sql) {
            // A query without cursor( needs no rewriting, and null tells the caller so.
            Matcher m = CURSOR.matcher(sql);
            if (!m.find()) {
                return null;
            }
            Cursors cursors = new Cursors();
            StringBuilder out = new StringBuilder();
            int from = 0;
            do {
                // end is the closing parenthesis, matched from just past cursor(; the alias must
                // follow it, with or without AS.
                int end = close(sql, m.end());
                Matcher alias = Pattern.compile("\\s*(?:as\\s+)?([\\w$#]+)", Pattern.CASE_INSENSITIVE).matcher(sql).region(end + 1, sql.length());
                if (!alias.lookingAt()) {
                    // A cursor column without a name can't be read by name, so the whole query is
                    // given up as not rewritable.
                    return null;
                }
                String select = sql.substring(m.end(), end);
                String name = alias.group(1).toUpperCase(Locale.ROOT);
                // own holds the nested select's table names and aliases; a qualifier found in it
                // marks one of the select's own columns.
                List<String> own = aliases(select);
                StringBuilder query = new StringBuilder();
                StringBuilder columns = new StringBuilder();
                Matcher outer = OUTER.matcher(select);
                int last = 0;
                int n = 0;
                // Qualifiers outside own are outer references: each becomes ? in the nested query
                // and a hidden outer column. For cursor(select e.ename from emp e where e.deptno =
                // d.deptno) emps over dept d, own is [EMP, E], so only d.deptno is replaced. The
                // nested query ends with e.deptno = ?, and the outer column reads d.deptno AS
                // CURSOR_EMPS_1.
                while (outer.find()) {
                    if (!own.contains(outer.group(1).toUpperCase(Locale.ROOT))) {
                        query.append(select, last, outer.start()).append('?');
                        last = outer.end();
                        columns.append(n == 0 ? "" : ", ").append(outer.group()).append(" AS CURSOR_").append(name).append('_').append(++n);
                    }
                }
                query.append(select.substring(last));
                cursors.queries.put(name, query.toString());
                cursors.binds.put(name, n);
                // The cursor text and its alias give way to the hidden columns. With no outer
                // reference, a constant 1 AS CURSOR_name_0 keeps a column in place so the select
                // list stays valid. select d.name, cursor(..) emps from dept d becomes select
                // d.name, d.deptno AS CURSOR_EMPS_1 from dept d.
                out.append(sql, from, m.start()).append(n == 0 ? "1 AS CURSOR_" + name + "_0" : columns);
                // Scanning resumes after the alias, so any further cursor( in the rest is handled
                // in the next pass.
                from = alias.end();
            } while (m.find(from));
            // Appends the text after the last alias.
            cursors.sql = out.append(sql.substring(from)).toString();
            return cursors;
        }

        /** The statement whose result sets read each cursor column as its rows. */
        PreparedStatement statement(PreparedStatement st, Connection conn, OracleEmulatorBlock.Translation translate) {
            // Every method is forwarded to st. Whatever returns a ResultSet, such as executeQuery
            // or getResultSet, has its result wrapped so that cursor columns can be read from it.
            return (PreparedStatement) Proxy.newProxyInstance(OracleEmulatorOAuth.class.getClassLoader(),
                    new Class[] { PreparedStatement.class }, (p, m, a) -> {
                        Object result = invoke(st, m, a);
                        return result instanceof ResultSet ? rows((ResultSet) result, conn, translate) : result;
                    });
        }

        private ResultSet rows(ResultSet rs, Connection conn, OracleEmulatorBlock.Translation translate) {
            return (ResultSet) Proxy.newProxyInstance(OracleEmulatorOAuth.class.getClassLoader(), new Class[] { ResultSet.class }, (p, m, a) -> {
                // Only getObject with one String argument naming a cursor column, in any case, is
                // intercepted; getObject by index and every other call go to the real result set.
                // The cursor's name isn't a column of the rewritten query, so only this path can
                // answer it.
                if ("getObject".equals(m.getName()) && a.length == 1 && a[0] instanceof String
                        && queries.containsKey(((String) a[0]).toUpperCase(Locale.ROOT))) {
                    String name = ((String) a[0]).toUpperCase(Locale.ROOT);
                    // The nested query is translated before it is prepared. Its ? are bound in
                    // order from the hidden CURSOR_name_1..n columns of the current row, so each
                    // call reads the rows for the row the outer result set is on.
                    PreparedStatement query = conn.prepareStatement(translate.apply(queries.get(name)));
                    for (int i = 1; i <= binds.get(name); i++) {
                        query.setObject(i, rs.getObject("CURSOR_" + name + "_" + i));
                    }
                    // Each call returns a new open result set owned by the caller; closing it also
                    // closes its statement.
                    query.closeOnCompletion();
                    return query.executeQuery();
                }
                return invoke(rs, m, a);
            });
        }

        /**
         * Reflection wraps what the target throws in InvocationTargetException; rethrowing the
         * cause lets the proxy's caller see the original SQLException.
         */
        private static Object invoke(Object target, java.lang.reflect.Method m, Object[] a) throws Throwable {
            try {
                return m.invoke(target, a);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }

        /** The names of the tables of a select's FROM, and their aliases. */
        private static List<String> aliases(String select) {
            // Takes the text between FROM and the first WHERE, GROUP, ORDER or the end, and splits
            // it at commas, JOIN and ON. Every word is kept upper-cased with any schema prefix
            // removed, so from hr.emp e gives EMP and E.
            List<String> names = new ArrayList<String>();
            Matcher from = Pattern.compile("(?is)\\bfrom\\s+(.*?)(?:\\bwhere\\b|\\bgroup\\b|\\border\\b|$)").matcher(select);
            if (from.find()) {
                for (String table : from.group(1).split(",|\\bjoin\\b|\\bon\\b")) {
                    for (String word : table.trim().split("\\s+")) {
                        names.add(word.replaceFirst(".*\\.", "").toUpperCase(Locale.ROOT));
                    }
                }
            }
            return names;
        }

        /** The index of the parenthesis closing the one before start. */
        private static int close(String sql, int start) {
            // depth starts at 1 for the parenthesis already passed, and text between single quotes
            // is skipped so that parentheses inside literals don't count. In select max(x) from t)
            // e, the ( of max raises depth to 2, its ) lowers it to 1, and the next ) returns its
            // index.
            int depth = 1;
            for (int i = start; i < sql.length(); i++) {
                char c = sql.charAt(i);
                if (c == '\'') {
                    i = sql.indexOf('\'', i + 1);
                } else if (c == '(') {
                    depth++;
                } else if (c == ')' && --depth == 0) {
                    return i;
                }
            }
            // With no closing parenthesis, the last index is returned.
            return sql.length() - 1;
        }

        /**
         * The query with its cursor columns replaced, which the caller runs in place of the given
         * one.
         */
        String sql;
        /**
         * Each cursor's nested query, with its outer references as ?, keyed by its upper-case
         * name.
         */
        private final Map<String, String> queries = new HashMap<String, String>();
        /**
         * The number of ? in each nested query, which is also the highest n of its hidden
         * CURSOR_name_n columns.
         */
        private final Map<String, Integer> binds = new HashMap<String, Integer>();
    }

    /**
     * The class has only static members, so no instances are made.
     */
    private OracleEmulatorOAuth() {
    }
}
