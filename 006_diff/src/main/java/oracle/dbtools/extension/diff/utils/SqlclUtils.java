package oracle.dbtools.extension.diff.utils;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.core.connections.util.ConnectionsSupport;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.runner.SqlClCommandsRunner;

/**
 * Utilities to centralize SQLcl/db tools usage:
 * - Runner creation and connection binding for extension commands.
 * - Connection resolution helpers (named connection, JDBC URL, easy connect).
 * - Project/SQLcl command builders reused across extension classes.
 */
public final class SqlclUtils {

    private SqlclUtils() {}

    // ---- Runner / Context ----

    /**
     * Crea un SqlClCommandsRunner con el contexto provisto y una conexion enlazada.
     */
    public static SqlClCommandsRunner newRunner(final ScriptRunnerContext ctx, final Connection conn) {
        Objects.requireNonNull(ctx, "ctx");
        Objects.requireNonNull(conn, "conn");
        // Both current and base connections are bound so commands run by the runner see the same
        // session.
        ctx.setCurrentConnection(conn);
        ctx.setBaseConnection(conn);
        // Clearing this property before building the runner removes any output wrapper left on the
        // shared context.
        ctx.putProperty("output_stream_wrapper", null);
        return SqlClCommandsRunner.builder()
                .context(ctx)
                .connection(conn)
                .build();
    }

    // ---- Connection resolution ----

    /**
     * Abre una conexion por nombre registrado en el store local (SQLcl).
     * Tira SQLException si no existe o no puede abrirse.
     */
    public static Connection connectNamed(final String connName) throws SQLException {
        Objects.requireNonNull(connName, "connName");
        return ConnectionsSupport.ofDefaultStore().openConnection(connName);
    }

    /**
     * Intenta resolver y abrir una conexion desde:
     * 1) URL JDBC, 2) nombre (store), 3) Easy Connect.
     */
    public static Connection connectAuto(final String spec) throws SQLException {
        Objects.requireNonNull(spec, "spec");
        final String trimmed = spec.trim();
        if (trimmed.isEmpty()) {
            throw new SQLException("Empty connection spec");
        }
        // A jdbc:oracle: prefix is checked first, so such specs are never looked up as named
        // connections.
        if (looksLikeJdbcUrl(trimmed)) {
            return connectJdbc(trimmed);
        }
        // Try named next
        try {
            // Named lookup is tried before easy connect, so a stored connection whose name also
            // looks like easy connect wins.
            return connectNamed(trimmed);
        } catch (RuntimeException | SQLException ex) {
            // Try easy connect forms
            if (looksLikeEzConnect(trimmed)) {
                final ConnSpec cs = toJdbcFromEzConnect(trimmed);
                return connectJdbc(cs);
            }
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            // Runtime failures from the store are wrapped so callers only need to handle
            // SQLException.
            throw new SQLException("Failed to resolve connection spec", ex);
        }
    }

    /**
     * True si parece una URL JDBC Oracle.
     */
    public static boolean looksLikeJdbcUrl(final String s) {
        return s != null && s.toLowerCase(Locale.ROOT).startsWith("jdbc:oracle:");
    }

    /**
     * True si parece easy connect (contiene '@' o separadores tipicos).
     */
    public static boolean looksLikeEzConnect(final String s) {
        if (s == null) return false;
        // ej.: user/pass@host:port/svc   or   host/service
        return s.contains("@") || Pattern.compile("//|:\\d+/|/\\w").matcher(s).find();
    }

    /**
     * Normaliza posibles variantes:
     * - "user/pass@host:port/svc"
     * - "user/pass@//host:port/svc"
     * - "host:port/svc"
     * - sufijo opcional "as sysdba" (u otro rol)
     * Convierte a un ConnSpec con URL JDBC y credenciales (si las hay).
     */
    public static ConnSpec toJdbcFromEzConnect(final String plusLike) {
        String s = plusLike.trim();

        // Strip a trailing "as sysdba"-style role suffix
        String role = null;
        // The role suffix is matched at the end only and must be preceded by whitespace;
        // "u/p@h:1521/s as sysdba" yields role SYSDBA and text "u/p@h:1521/s".
        final Matcher m = Pattern.compile("(?i)\\s+as\\s+(sysdba|sysoper|sysasm|sysbackup|sysdg|syskm|sysrac)\\s*$").matcher(s);
        if (m.find()) {
            role = m.group(1).toUpperCase(Locale.ROOT);
            s = s.substring(0, m.start()).trim();
        }

        String user = null;
        String pwd  = null;
        String rest = s;

        // The last '@' splits credentials from the address, so a password may contain '@'.
        final int at = s.lastIndexOf('@');
        if (at >= 0) {
            final String up = s.substring(0, at);
            rest = s.substring(at + 1).trim();
            // The first '/' separates user from password, so "a/b/c@..." gives user "a" and
            // password "b/c".
            final int slash = up.indexOf('/');
            if (slash >= 0) {
                user = up.substring(0, slash);
                pwd  = up.substring(slash + 1);
            } else if (!up.isBlank()) {
                user = up;
            }
        }

        // Connecting as SYS with no explicit role defaults to SYSDBA.
        if (role == null && user != null && user.equalsIgnoreCase("sys")) {
            role = "SYSDBA";
        }

        // Build JDBC
        // Accepted rest forms:
        //  - host:port/service
        //  - //host:port/service
        //  - host:port:sid
        final String restNoLead = rest.startsWith("//") ? rest.substring(2).trim() : rest;
        // Exactly host:port:sid with no slash is treated as SID form, e.g. "db1:1521:ORCL" becomes
        // "jdbc:oracle:thin:@db1:1521:ORCL"; everything else gets a leading "//" as a service
        // form.
        final boolean isSid = restNoLead.matches("^[^/]+:\\d+:[^/]+$");
        final String url = isSid
                ? "jdbc:oracle:thin:@" + restNoLead
                : "jdbc:oracle:thin:@" + (rest.startsWith("//") ? rest : "//" + restNoLead);

        return new ConnSpec(url, user, pwd, role);
    }

    /**
     * Holder simple con datos listos para DriverManager.
     */
    private static final class ConnSpec {
        private final String url;      // URL JDBC sin credenciales
        private final String user;
        private final String password;
        private final String role;     // e.g., SYSDBA

        private ConnSpec(final String url, final String user, final String password, final String role) {
            this.url = Objects.requireNonNull(url, "url");
            this.user = user;
            this.password = password;
            this.role = role;
        }
    }

    private static Connection connectJdbc(final String url) throws SQLException {
        final ConnSpec cs = parseJdbcUrl(url);
        return connectJdbc(cs);
    }

    private static Connection connectJdbc(final ConnSpec cs) throws SQLException {
        final Properties props = new Properties();

        // Blank values are omitted rather than sent as empty properties.
        if (cs.user != null && !cs.user.isBlank()) {
            props.setProperty("user", cs.user);
        }
        if (cs.password != null && !cs.password.isBlank()) {
            props.setProperty("password", cs.password);
        }
        if (cs.role != null && !cs.role.isBlank()) {
            // The role is passed as the thin driver's internal_logon property, e.g. SYSDBA.
            props.setProperty("internal_logon", cs.role);
        }

        // With no credentials the plain URL overload is used.
        if (props.isEmpty()) {
            return DriverManager.getConnection(cs.url);
        }
        return DriverManager.getConnection(cs.url, props);
    }

    /**
     * Parsea una URL JDBC Oracle estándar del formato:
     *   jdbc:oracle:thin:@host:port/service?user=<user>&password=<password>&internal_logon=<role>
     * - Extrae user, password e internal_logon desde el query string (si existen).
     * - Devuelve la URL base (sin esos parametros) en ConnSpec.url.
     */
    private static ConnSpec parseJdbcUrl(final String url) {
        String base = url;
        String user = null;
        String password = null;
        String role = null;

        final int q = url.indexOf('?');
        if (q >= 0) {
            base = url.substring(0, q);
            final String query = url.substring(q + 1);
            final StringBuilder keep = new StringBuilder();
            // Recognized keys are matched case-insensitively and removed; other parameters are
            // kept in their original order, e.g. "?user=a&x=1" leaves base "...?x=1". Values are
            // not URL-decoded.
            for (final String part : query.split("&")) {
                if (part.isBlank()) {
                    continue;
                }
                // Limit 2 keeps '=' inside a value, so "password=a=b" gives "a=b".
                final String[] kv = part.split("=", 2);
                final String key = kv[0].toLowerCase(Locale.ROOT);
                final String val = kv.length > 1 ? kv[1] : "";
                switch (key) {
                    case "user":
                        user = val;
                        break;
                    case "password":
                        password = val;
                        break;
                    case "internal_logon":
                        role = val;
                        break;
                    default:
                        if (keep.length() > 0) {
                            keep.append('&');
                        }
                        keep.append(part);
                        break;
                }
            }
            if (keep.length() > 0) {
                base = base + "?" + keep.toString();
            }
        }

        return new ConnSpec(base, user, password, role);
    }

    public static boolean isSameConnection(final Connection a, final Connection b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        try {
            final DatabaseMetaData dma = a.getMetaData();
            final DatabaseMetaData dmb = b.getMetaData();

            // URLs and schemas are compared case-insensitively; dbIdentity is only queried when
            // the fast path fails.
            final String ua = safeLower(dma != null ? dma.getURL() : null);
            final String ub = safeLower(dmb != null ? dmb.getURL() : null);

            final String sa = safeLower(a.getSchema());
            final String sb = safeLower(b.getSchema());

            // 1) Match exact by URL and schema (fast path)
            if (Objects.equals(ua, ub) && Objects.equals(sa, sb)) {
                return true;
            }

            // 2) Aliases: same DB instance and same user/schema
            if (!Objects.equals(sa, sb)) {
                return false;
            }

            final String ida = safeLower(dbIdentity(a));
            final String idb = safeLower(dbIdentity(b));
            // A null identity on both sides never counts as a match.
            if (ida != null && Objects.equals(ida, idb)) {
                return true;
            }

            return false;
        } catch (SQLException e) {
            return false;
        }
    }

    private static String dbIdentity(final Connection c) {
        // Prefer DB_UNIQUE_NAME, fallback to DB_NAME. Returns null if unavailable.
        String v = querySysContext(c, "db_unique_name");
        if (v == null || v.isBlank()) {
            v = querySysContext(c, "db_name");
        }
        return v;
    }

    private static String querySysContext(final Connection c, final String attr) {
        // attr is concatenated into SQL; only the fixed internal literals are passed here.
        final String sql = "select sys_context('userenv','" + attr + "') from dual";
        try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            if (rs.next()) {
                return rs.getString(1);
            }
        } catch (SQLException ignore) {
            // Query failures simply yield null.
        }
        return null;
    }

    private static String safeLower(final String s) {
        // Default-locale lowercasing, unlike the Locale.ROOT used elsewhere in this class.
        return s == null ? null : s.toLowerCase();
    }

    // ---- Project / SQLcl command helpers ----

    /**
     * Prepara un plan de SQLcl que:
     * - hace "cd" al directorio del proyecto,
     * - ejecuta un comando de proyecto definido por el caller.
     *
     * @param runner      run SqlClCommandsRunner
     * @param projectRoot absolute route for project
     * @param sqlclStmt   parcial command without cd (e.g.,  "project diff -mode committed" )
     * @return salida consolidada de la ejecucion SQLcl
     */
    public static String run(final SqlClCommandsRunner runner, final Path projectRoot, final String sqlclStmt) {
        Objects.requireNonNull(runner, "runner");
        Objects.requireNonNull(projectRoot, "projectRoot");
        Objects.requireNonNull(sqlclStmt, "sqlclStmt");

        // The path is wrapped in double quotes to allow spaces, but quotes inside the path are not
        // escaped.
        final String cd = "cd \"" + projectRoot.toString() + "\"\n";
        // Aseguramos salto de linea final para evitar concatenacion accidental
        final String stmt = sqlclStmt.endsWith("\n") ? sqlclStmt : sqlclStmt + "\n";
        return runner.run(cd + stmt);
    }

    /**
     * Ejecuta "project init" con parametros comunes.
     * Opciones son null-safe (si son null, se omiten).
     */
    public static void initProject(final SqlClCommandsRunner runner,
            final Path projectRoot,
            final String projectName,
            final String schema,
            final Path logPath,
            final boolean verbose) {

        final StringBuilder sb = new StringBuilder("project init");
        if (projectName != null && !projectName.isBlank()) {
            sb.append(" -name \"").append(escape(projectName)).append("\"");
        }
        if (schema != null && !schema.isBlank()) {
            sb.append(" -schemas \"").append(escape(schema)).append("\"");
        }
        if (logPath != null) {
            sb.append(" -log -log-path \"").append(logPath.toString()).append("\"");
        }
        if (verbose) {
            sb.append(" -verbose");
        }
        // The runner output is discarded here, unlike the other helpers.
        run(runner, projectRoot, sb.toString());
    }

    /**
     * Ejecuta un export de esquema simple.
     */
    public static String exportSchema(final SqlClCommandsRunner runner,
            final Path projectRoot,
            final String schema) {
        final StringBuilder sb = new StringBuilder("project export");
        if (schema != null && !schema.isBlank()) {
            // The schema is not quoted here, unlike initProject, so a name containing spaces
            // splits into separate tokens.
            sb.append(" -schemas ").append(escape(schema));
        }
        return run(runner, projectRoot, sb.toString());
    }

    /**
     * Ejecuta un export de esquema simple, con debug opcional.
     */
    public static String exportSchemaDebug(final SqlClCommandsRunner runner,
        final Path projectRoot, final String schema,final boolean debug) {
    final StringBuilder sb = new StringBuilder("project export");
    if (schema != null && !schema.isBlank()) {
        sb.append(" -schemas ").append(escape(schema));
    }
    if(debug) sb.append(" -debug");    
    return run(runner, projectRoot, sb.toString());
    }

    /**
     * Ejecuta "project stage" opcionalmente apuntando a un branch.
     */
    public static String stageAgainstBranch(final SqlClCommandsRunner runner,
            final Path projectRoot,
            final String fromBranch,
            final Path logPath,
            final boolean verbose) {
        final StringBuilder sb = new StringBuilder("project stage");
        if (fromBranch != null && !fromBranch.isBlank()) {
            // Branch names are quoted and inner double quotes escaped as \".
            sb.append(" -branch-name ").append("\"").append(escape(fromBranch)).append("\"");
        }
        if (logPath != null) {
            sb.append(" -log -log-path \"").append(logPath.toString()).append("\"");
        }
        if (verbose) {
            sb.append(" -verbose");
        }
        return run(runner, projectRoot, sb.toString());
    }

        /**
     * Ejecuta "project stage" opcionalmente apuntando a un branch, con debug opcional.
     */
    public static String stageAgainstBranchDebug(final SqlClCommandsRunner runner,
        final Path projectRoot,
        final String fromBranch,
        final Path logPath,
        final boolean verbose,final boolean debug) {
    final StringBuilder sb = new StringBuilder("project stage");
    if (fromBranch != null && !fromBranch.isBlank()) {
        sb.append(" -branch-name ").append("\"").append(escape(fromBranch)).append("\"");
    }
    if (logPath != null) {
        sb.append(" -log -log-path \"").append(logPath.toString()).append("\"");
    }
    if (verbose) {
        sb.append(" -verbose");
    }
    if(debug) {
        sb.append(" -debug");
    }
    return run(runner, projectRoot, sb.toString());
    }

        /**
     * Ejecuta "project gen-artifact".
     */
    public static String generateArtifact(final SqlClCommandsRunner runner,
    final Path projectRoot,
    final String name,final String version,
    final String format,
    final Path outPath,
    final Path logPath,
    final boolean verbose) {
        // version, outPath and logPath are accepted but not added to the command.
        final StringBuilder sb = new StringBuilder("project gen-artifact");
        if (name != null && !name.isBlank()) {
            sb.append(" -name ").append("\"").append(escape(name)).append("\"");
        }
        if (format != null && !format.isBlank()) {
        sb.append(" -format ").append("\"").append(escape(format)).append("\"");
        }

        if (verbose) {
            sb.append(" -verbose");
        }
        return run(runner, projectRoot, sb.toString());
    }


    /**
     * Only double quotes are escaped; null becomes an empty string.
     */
    private static String escape(final String s) {
        return s == null ? "" : s.replace("\"", "\\\"");
    }
}
