/*
 * Emulates the DBMS_SCHEDULER routines as rows of scheduler tables in the DICTIONARY schema. call
 * matches each argument, by position or by name, to a parameter from the routine's list in
 * PARAMETERS, turns its expression into a value, and then inserts, updates or deletes rows for
 * that routine. Object names pass through owned, name, find and absent, which settle the owner
 * (the session's schema by default) and check whether the object exists before anything changes.
 * RUN_JOB and RUN_CHAIN build a PL/SQL block from the stored action and run it through
 * OracleEmulatorBlock.call on the same connection, keeping run and failure counts or step states;
 * chain rule conditions are parsed by holds and the small or/and/not descent. The static blocks
 * build, once per class load, the table and view DDL, the column types that setAttribute checks
 * against, and the parameter lists; OracleEmulatorDictionary.create is called before any row is
 * read or written.
 */
package oracle.dbtools.common.jdbc.ora.emulator;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DBMS_SCHEDULER's calls that the scheduler's dialogs make, for the emulator's block runner: its jobs, programs,
 * schedules, chains (their steps and rules) and job classes (SYS's, DEFAULT_JOB_CLASS among them) are rows of the dictionary's
 * tables (SCHEDULER_JOBS, _JOB_ARGS, _PROGRAMS, _PROGRAM_ARGS, _SCHEDULES, ...), which
 * the ALL_SCHEDULER_ views show. Nothing runs a job by its schedule: RUN_JOB runs its action (a PL/SQL block or a stored
 * procedure with its arguments) through the block runner in the caller's session. Names are {@code [schema.]name}, a
 * part quoted as written, else in capitals; the schema is the session's where none is given.
 */
final class OracleEmulatorScheduler {

    /**
     * Every SQL string in this class is built by concatenating this schema, so each table is
     * DICTIONARY.SCHEDULER_<name> and each view is DICTIONARY.ALL_SCHEDULER_<name>.
     */
    private static final String SCHEMA = "DICTIONARY";

    /** The tables (every column a name's text, VARCHAR(128), but those that say their type) and the ALL_ views over them. */
    private static final String[][] TABLES = {
        { "JOBS", "OWNER, JOB_NAME, JOB_STYLE, JOB_CREATOR, PROGRAM_OWNER, PROGRAM_NAME, JOB_TYPE, JOB_ACTION VARCHAR(4000), NUMBER_OF_ARGUMENTS INT, "
                + "SCHEDULE_OWNER, SCHEDULE_NAME, SCHEDULE_TYPE, START_DATE, REPEAT_INTERVAL VARCHAR(4000), EVENT_QUEUE_NAME, "
                + "EVENT_CONDITION VARCHAR(4000), END_DATE, "
                + "JOB_CLASS, ENABLED, AUTO_DROP, RESTARTABLE, STATE, JOB_PRIORITY INT, RUN_COUNT INT, MAX_RUNS INT, FAILURE_COUNT INT, "
                + "MAX_FAILURES INT, LAST_START_DATE TIMESTAMP, SCHEDULE_LIMIT, MAX_RUN_DURATION, LOGGING_LEVEL, STORE_OUTPUT, "
                + "STOP_ON_WINDOW_CLOSE, RAISE_EVENTS, JOB_WEIGHT INT, PARALLEL_INSTANCES, FOLLOW_DEFAULT_TIMEZONE, SOURCE, "
                + "NUMBER_OF_DESTINATIONS INT, DESTINATION_OWNER, DESTINATION, CREDENTIAL_OWNER, CREDENTIAL_NAME, INSTANCE_ID INT, "
                + "CONNECT_CREDENTIAL_OWNER, CONNECT_CREDENTIAL_NAME, COMMENTS VARCHAR(4000)" },
        { "JOB_ARGS", "OWNER, JOB_NAME, ARGUMENT_NAME, ARGUMENT_POSITION INT, ARGUMENT_TYPE, \"VALUE\" VARCHAR(4000)" },
        { "PROGRAMS", "OWNER, PROGRAM_NAME, PROGRAM_TYPE, PROGRAM_ACTION VARCHAR(4000), NUMBER_OF_ARGUMENTS INT, ENABLED, DETACHED, SCHEDULE_LIMIT, "
                + "MAX_RUNS INT, MAX_FAILURES INT, MAX_RUN_DURATION, COMMENTS VARCHAR(4000)" },
        { "PROGRAM_ARGS", "OWNER, PROGRAM_NAME, ARGUMENT_NAME, ARGUMENT_POSITION INT, ARGUMENT_TYPE, METADATA_ATTRIBUTE, DEFAULT_VALUE VARCHAR(4000), OUT_ARGUMENT" },
        { "SCHEDULES", "OWNER, SCHEDULE_NAME, SCHEDULE_TYPE, START_DATE, REPEAT_INTERVAL VARCHAR(4000), EVENT_QUEUE_NAME, "
                + "EVENT_CONDITION VARCHAR(4000), END_DATE, COMMENTS VARCHAR(4000)" },
        { "CHAINS", "OWNER, CHAIN_NAME, ENABLED, COMMENTS VARCHAR(4000)" },
        { "CHAIN_STEPS", "OWNER, CHAIN_NAME, STEP_NAME, PROGRAM_OWNER, PROGRAM_NAME, EVENT_SCHEDULE_NAME, STEP_TYPE, SKIP, PAUSE, "
                + "RESTART_ON_RECOVERY, RESTART_ON_FAILURE" },
        { "CHAIN_RULES", "OWNER, CHAIN_NAME, RULE_OWNER, RULE_NAME, CONDITION VARCHAR(4000), ACTION VARCHAR(4000), COMMENTS VARCHAR(4000)" },
        { "JOB_CLASSES", "OWNER, JOB_CLASS_NAME, RESOURCE_CONSUMER_GROUP, SERVICE, LOGGING_LEVEL, LOG_HISTORY INT, COMMENTS VARCHAR(4000)" } };

    /** The statements that make the tables and views, with the dictionary's. */
    static final List<String> DDL = new ArrayList<String>();

    /** Each table's columns and their types (VARCHAR, INT, TIMESTAMP). */
    private static final Map<String, Map<String, String>> COLUMNS = new HashMap<String, Map<String, String>>();

    static {
        // Each column text is "NAME" or "NAME TYPE". An untyped column gets VARCHAR(128) in the
        // DDL but only "VARCHAR" in COLUMNS. For example, "JOB_ACTION VARCHAR(4000)" maps
        // JOB_ACTION to "VARCHAR(4000)", and "OWNER" maps to "VARCHAR".
        for (String[] table : TABLES) {
            // A LinkedHashMap keeps the declared column order, which the positional INSERT ...
            // VALUES statements elsewhere in this class depend on.
            Map<String, String> columns = new LinkedHashMap<String, String>();
            StringBuilder ddl = new StringBuilder();
            // Splitting on a comma and its following blanks works because no type here contains a
            // comma. VARCHAR(4000) is one token, with no comma inside the parentheses.
            for (String column : table[1].split(",\\s*")) {
                String[] part = column.split(" ");
                // The quotes around "VALUE" are stripped from the COLUMNS key so that
                // setAttribute's upper-cased attribute name can match it. The DDL below keeps the
                // quoted form as written.
                columns.put(part[0].replace("\"", ""), part.length > 1 ? part[1] : "VARCHAR");
                ddl.append(ddl.length() == 0 ? "" : ", ").append(part[0]).append(' ').append(part.length > 1 ? part[1] : "VARCHAR(128)");
            }
            COLUMNS.put(table[0], columns);
            // The view is a plain SELECT * over its table, so a column added to TABLES appears in
            // the view with no other change.
            DDL.add("CREATE TABLE " + SCHEMA + ".SCHEDULER_" + table[0] + " (" + ddl + ")");
            DDL.add("CREATE VIEW " + SCHEMA + ".ALL_SCHEDULER_" + table[0] + " AS SELECT * FROM " + SCHEMA + ".SCHEDULER_" + table[0]);
        }
        // the database's own job class, SYS's as every job class is
        DDL.add("INSERT INTO " + SCHEMA + ".SCHEDULER_JOB_CLASSES VALUES ('SYS', 'DEFAULT_JOB_CLASS', NULL, NULL, 'RUNS', NULL, "
                + "'The default class')");
    }

    /** Each routine's parameters in their order (an argument by position takes the parameter of its place). */
    private static final Map<String, List<String>> PARAMETERS = new HashMap<String, List<String>>();

    static {
        // Each string is the routine's lower-case name followed by its parameters in positional
        // order. The n-th positional argument of a call takes the n-th parameter listed after the
        // name.
        String[] routines = {
            "create_job job_name job_type job_action number_of_arguments start_date repeat_interval end_date job_class enabled "
                + "auto_drop comments credential_name destination_name program_name schedule_name event_condition queue_spec job_style",
            "create_program program_name program_type program_action number_of_arguments enabled comments",
            "create_schedule schedule_name start_date repeat_interval end_date comments",
            "create_event_schedule schedule_name start_date event_condition queue_spec end_date comments",
            "define_program_argument program_name argument_position argument_name argument_type default_value out_argument",
            "define_metadata_argument program_name metadata_attribute argument_position argument_name",
            "set_job_argument_value job_name argument_position argument_value argument_name",
            "reset_job_argument_value job_name argument_position argument_name",
            "drop_program_argument program_name argument_position argument_name",
            "enable name commit_semantics", "disable name force commit_semantics",
            "run_job job_name use_current_session", "stop_job job_name force commit_semantics",
            "drop_job job_name force defer commit_semantics", "drop_program program_name force", "drop_schedule schedule_name force",
            "set_attribute name attribute value value2", "set_attribute_null name attribute",
            "create_chain chain_name rule_set_name evaluation_interval comments", "define_chain_step chain_name step_name program_name",
            "define_chain_event_step chain_name step_name event_schedule_name",
            "create_job_class job_class_name resource_consumer_group service logging_level log_history comments",
            "drop_job_class job_class_name force", "run_chain chain_name start_steps job_name",
            "define_chain_rule chain_name condition action rule_name comments", "alter_chain chain_name step_name attribute value",
            "drop_chain_step chain_name step_name force", "drop_chain_rule chain_name rule_name force", "drop_chain chain_name force" };
        for (String routine : routines) {
            // Example: "enable name commit_semantics" maps enable to [name, commit_semantics]. The
            // list is immutable, and the stored value is a subList view of it.
            List<String> words = List.of(routine.split(" "));
            PARAMETERS.put(words.get(0), words.subList(1, words.size()));
        }
    }

    /** The block runner's value of an argument's expression. */
    interface Evaluator {
        /**
         * Returns the block runner's value for the expression. The helpers text, number and bool
         * below accept the BigDecimal, Boolean or String values this can give.
         */
        Object eval(String expression) throws SQLException;
    }

    /**
     * The session every statement of this class runs on. Its schema is the default owner of
     * unqualified names, and its user is recorded as a job's creator.
     */
    private final Connection conn;
    private final Evaluator evaluator;
    /**
     * owa, dictionary and translate are only passed on unchanged to OracleEmulatorBlock.call when
     * a job or chain step runs.
     */
    private final OracleEmulatorBlock.Owa owa;
    private final OracleEmulatorDictionary dictionary;
    private final OracleEmulatorBlock.Translation translate;

    OracleEmulatorScheduler(Connection conn, Evaluator evaluator, OracleEmulatorBlock.Owa owa, OracleEmulatorDictionary dictionary,
            OracleEmulatorBlock.Translation translate) {
        this.conn = conn;
        this.evaluator = evaluator;
        this.owa = owa;
        this.dictionary = dictionary;
        this.translate = translate;
    }

    /** A call of DBMS_SCHEDULER's routine (its name in lower case) with its arguments as written, by position or by name. */
    void call(String routine, List<String> arguments) throws SQLException {
        // The routine name must already be lower case to find its list. Any routine without a list
        // is rejected as an undeclared component.
        List<String> parameters = PARAMETERS.get(routine);
        if (parameters == null) {
            throw new SQLException("ORA-06550: PLS-00302: component '" + routine.toUpperCase(Locale.ROOT) + "' must be declared", "42000", 6550);
        }
        // Parameter name to value. An argument for a parameter that was already given replaces the
        // earlier value, and a parameter never given reads as null, which the branches treat as
        // its default.
        Map<String, Object> a = new HashMap<String, Object>();
        for (int i = 0; i < arguments.size(); i++) {
            // A named argument looks like "job_name => 'J1'". Its name is lower-cased to match the
            // parameter list, and only the text after => is evaluated.
            Matcher named = NAMED.matcher(arguments.get(i));
            // A positional argument's place counts every argument before it, named ones included.
            // So with three parameters, a fourth positional argument finds no parameter and is
            // refused.
            String parameter = named.matches() ? named.group(1).toLowerCase(Locale.ROOT) : i < parameters.size() ? parameters.get(i) : null;
            // A named argument that is not one of the routine's parameters gets the same
            // wrong-arguments error as a positional argument beyond the list.
            if (parameter == null || !parameters.contains(parameter)) {
                throw new SQLException("ORA-06550: PLS-00306: wrong number or types of arguments in call to '"
                        + routine.toUpperCase(Locale.ROOT) + "'", "42000", 6550);
            }
            a.put(parameter, value(named.matches() ? named.group(2) : arguments.get(i)));
        }
        OracleEmulatorDictionary.create(conn); // the tables are the dictionary's
        // Each branch reads its arguments from the map by parameter name. A routine not listed as
        // a case reaches the default branch, which only set_attribute and set_attribute_null do.
        switch (routine) {
        case "create_job":
            createJob(a);
            break;
        case "create_program":
            // absent refuses a name already taken (ORA-27477) before any row is written, and
            // returns the resolved owner and name.
            String[] program = absent("PROGRAMS", "PROGRAM_NAME", a.get("program_name"));
            Map<String, Object> made = new HashMap<String, Object>();
            made.put("PROGRAM_TYPE", text(a.get("program_type")));
            made.put("PROGRAM_ACTION", text(a.get("program_action")));
            // number_of_arguments defaults to 0 and enabled defaults to false, so a program
            // created with only a name and type is stored disabled with no arguments.
            made.put("NUMBER_OF_ARGUMENTS", number(a.getOrDefault("number_of_arguments", 0)));
            made.put("ENABLED", bool(a.getOrDefault("enabled", false)));
            made.put("DETACHED", "FALSE");
            insert("PROGRAMS", program, "PROGRAM_NAME", made, a.get("comments"));
            break;
        case "create_schedule":
        case "create_event_schedule":
            String[] schedule = absent("SCHEDULES", "SCHEDULE_NAME", a.get("schedule_name"));
            Map<String, Object> values = new HashMap<String, Object>();
            // create_schedule gives ONCE without a repeat_interval and CALENDAR with one.
            // create_event_schedule always gives EVENT.
            values.put("SCHEDULE_TYPE", routine.equals("create_schedule") ? a.get("repeat_interval") == null ? "ONCE" : "CALENDAR" : "EVENT");
            values.put("START_DATE", text(a.get("start_date")));
            values.put("REPEAT_INTERVAL", text(a.get("repeat_interval")));
            values.put("EVENT_CONDITION", text(a.get("event_condition")));
            values.put("EVENT_QUEUE_NAME", text(a.get("queue_spec")));
            values.put("END_DATE", text(a.get("end_date")));
            insert("SCHEDULES", schedule, "SCHEDULE_NAME", values, a.get("comments"));
            break;
        case "define_program_argument":
        case "define_metadata_argument":
            // The program must exist, otherwise ORA-27476 is raised. p holds its owner and name.
            String[] p = find("PROGRAMS", "PROGRAM_NAME", a.get("program_name"));
            // Deleting the row at the same position first makes a second definition replace the
            // first. A null position compares with NULL and so deletes nothing.
            update("DELETE FROM " + SCHEMA + ".SCHEDULER_PROGRAM_ARGS WHERE OWNER = ? AND PROGRAM_NAME = ? AND ARGUMENT_POSITION = ?",
                    p[0], p[1], number(a.get("argument_position")));
            // Values in table column order: owner, program, argument name, position, type,
            // metadata attribute, default, out flag. A metadata argument leaves type and default
            // null.
            update("INSERT INTO " + SCHEMA + ".SCHEDULER_PROGRAM_ARGS VALUES (?, ?, ?, ?, ?, ?, ?, ?)", p[0], p[1],
                    a.get("argument_name") == null ? null : name(text(a.get("argument_name"))), number(a.get("argument_position")),
                    text(a.get("argument_type")), text(a.get("metadata_attribute")), text(a.get("default_value")),
                    bool(a.getOrDefault("out_argument", false)));
            break;
        case "drop_program_argument":
        case "reset_job_argument_value": // the argument's value (its definition) gone, by position or name
            // reset_job_argument_value works on the job's JOB_ARGS rows, and drop_program_argument
            // on the program's PROGRAM_ARGS rows.
            boolean isJob = routine.startsWith("reset");
            String[] of = find(isJob ? "JOBS" : "PROGRAMS", isJob ? "JOB_NAME" : "PROGRAM_NAME", a.get(isJob ? "job_name" : "program_name"));
            // A row goes if it matches either the position or the name. An absent one is bound as
            // NULL, which equals nothing, so only the given key counts.
            update("DELETE FROM " + SCHEMA + ".SCHEDULER_" + (isJob ? "JOB_ARGS WHERE OWNER = ? AND JOB_NAME = ?" : "PROGRAM_ARGS WHERE "
                    + "OWNER = ? AND PROGRAM_NAME = ?") + " AND (ARGUMENT_POSITION = ? OR ARGUMENT_NAME = ?)", of[0], of[1],
                    number(a.get("argument_position")), a.get("argument_name") == null ? null : name(text(a.get("argument_name"))));
            break;
        case "set_job_argument_value":
            String[] job = find("JOBS", "JOB_NAME", a.get("job_name"));
            Object position = a.get("argument_position");
            // Looks the position up through the job's program. MAX over no rows is NULL, which
            // getInt in count reads as 0, so an unknown name leaves position null.
            if (position == null && a.get("argument_name") != null) { // a program's argument by its name: the program's position of it
                int at = count("SELECT MAX(pa.ARGUMENT_POSITION) FROM " + SCHEMA + ".SCHEDULER_PROGRAM_ARGS pa JOIN " + SCHEMA
                        + ".SCHEDULER_JOBS j ON pa.OWNER = j.PROGRAM_OWNER AND pa.PROGRAM_NAME = j.PROGRAM_NAME WHERE j.OWNER = ? AND "
                        + "j.JOB_NAME = ? AND pa.ARGUMENT_NAME = ?", job[0], job[1], name(text(a.get("argument_name"))));
                position = at == 0 ? null : at;
            }
            // Replaces any earlier value for the same position or name, so setting an argument
            // twice keeps only the latest row.
            update("DELETE FROM " + SCHEMA + ".SCHEDULER_JOB_ARGS WHERE OWNER = ? AND JOB_NAME = ? AND (ARGUMENT_POSITION = ? OR ARGUMENT_NAME = ?)",
                    job[0], job[1], number(position), a.get("argument_name") == null ? null : name(text(a.get("argument_name"))));
            // Every job argument is stored as text with type VARCHAR2. runJob later binds it to
            // the procedure as that string.
            update("INSERT INTO " + SCHEMA + ".SCHEDULER_JOB_ARGS VALUES (?, ?, ?, ?, 'VARCHAR2', ?)", job[0], job[1],
                    a.get("argument_name") == null ? null : name(text(a.get("argument_name"))), number(position), text(a.get("argument_value")));
            break;
        case "enable":
        case "disable":
            // The name argument may list several objects separated by commas, and each one is
            // enabled or disabled in turn.
            for (String name : OracleEmulatorBlock.split(text(a.get("name")), ',')) {
                boolean on = routine.equals("enable");
                // Searches JOBS, then PROGRAMS, then CHAINS, and the first table holding the name
                // wins. Schedules are not searched, so naming one raises ORA-27476.
                String[] object = find("JOBS", "JOB_NAME", name, "PROGRAMS", "CHAINS");
                if (object[2].equals("JOBS")) {
                    // A job also gets its STATE changed. Example: enabling gives ENABLED 'TRUE'
                    // and STATE 'SCHEDULED'.
                    update("UPDATE " + SCHEMA + ".SCHEDULER_JOBS SET ENABLED = ?, STATE = ? WHERE OWNER = ? AND JOB_NAME = ?",
                            bool(on), on ? "SCHEDULED" : "DISABLED", object[0], object[1]);
                } else {
                    // key maps PROGRAMS to PROGRAM_NAME and CHAINS to CHAIN_NAME for the WHERE
                    // clause.
                    update("UPDATE " + SCHEMA + ".SCHEDULER_" + object[2] + " SET ENABLED = ? WHERE OWNER = ? AND " + key(object[2]) + " = ?",
                            bool(on), object[0], object[1]);
                }
            }
            break;
        case "run_job":
            // Each listed job runs in turn through runJob. A failure raised by one job stops the
            // jobs after it in the list.
            for (String name : OracleEmulatorBlock.split(text(a.get("job_name")), ',')) {
                runJob(find("JOBS", "JOB_NAME", name));
            }
            break;
        case "stop_job": // a job runs only in the session that runs it, until its end: none is running when another call comes
            // The first listed name ends the call: ORA-27475 if no such job exists, otherwise
            // ORA-27366.
            for (String name : OracleEmulatorBlock.split(text(a.get("job_name")), ',')) {
                String[] stop = find("JOBS", "JOB_NAME", name);
                throw new SQLException("ORA-27366: job \"" + stop[0] + "\".\"" + stop[1] + "\" is not running", "72000", 27366);
            }
            break;
        case "drop_job":
            for (String name : OracleEmulatorBlock.split(text(a.get("job_name")), ',')) {
                String[] drop = find("JOBS", "JOB_NAME", name);
                // The job's argument rows are deleted with it, so no JOB_ARGS rows are left for a
                // later job of the same name.
                update("DELETE FROM " + SCHEMA + ".SCHEDULER_JOB_ARGS WHERE OWNER = ? AND JOB_NAME = ?", drop[0], drop[1]);
                update("DELETE FROM " + SCHEMA + ".SCHEDULER_JOBS WHERE OWNER = ? AND JOB_NAME = ?", drop[0], drop[1]);
            }
            break;
        case "drop_program":
        case "drop_schedule":
            boolean isProgram = routine.equals("drop_program");
            String table = isProgram ? "PROGRAMS" : "SCHEDULES";
            String column = isProgram ? "PROGRAM_NAME" : "SCHEDULE_NAME";
            // The parameter name is the lower-cased column, so program_name or schedule_name holds
            // the list of names.
            for (String name : OracleEmulatorBlock.split(text(a.get(column.toLowerCase(Locale.ROOT))), ',')) {
                String[] drop = find(table, column, name);
                // the jobs that use it: a refusal, or with force disabled
                if (count("SELECT COUNT(*) FROM " + SCHEMA + ".SCHEDULER_JOBS WHERE " + column.replace("_NAME", "_OWNER") + " = ? AND "
                        + column + " = ?", drop[0], drop[1]) > 0) {
                    // Only a Boolean true from the evaluator counts as force. Null or any other
                    // value refuses with ORA-27479 while a job still uses the object.
                    if (!Boolean.TRUE.equals(a.get("force"))) {
                        throw new SQLException("ORA-27479: Cannot drop \"" + drop[0] + "." + drop[1] + "\" because other objects depend on it",
                                "72000", 27479);
                    }
                    // The disabled jobs keep the program or schedule name they point to. For a
                    // program, runJob then finds no program row and raises ORA-27476.
                    update("UPDATE " + SCHEMA + ".SCHEDULER_JOBS SET ENABLED = 'FALSE', STATE = 'DISABLED' WHERE "
                            + column.replace("_NAME", "_OWNER") + " = ? AND " + column + " = ?", drop[0], drop[1]);
                }
                if (isProgram) {
                    // The program's argument rows go before the program row itself, so none
                    // outlive it.
                    update("DELETE FROM " + SCHEMA + ".SCHEDULER_PROGRAM_ARGS WHERE OWNER = ? AND PROGRAM_NAME = ?", drop[0], drop[1]);
                }
                update("DELETE FROM " + SCHEMA + ".SCHEDULER_" + table + " WHERE OWNER = ? AND " + column + " = ?", drop[0], drop[1]);
            }
            break;
        case "create_chain":
            Map<String, Object> chain = new HashMap<String, Object>();
            // A new chain is stored disabled until ENABLE names it.
            chain.put("ENABLED", "FALSE");
            insert("CHAINS", absent("CHAINS", "CHAIN_NAME", a.get("chain_name")), "CHAIN_NAME", chain, a.get("comments"));
            break;
        case "define_chain_step": // a step of the name (or a rule) defined again
        case "define_chain_event_step":
        case "define_chain_rule":
            // define_chain_step and define_chain_event_step end in "step"; define_chain_rule does
            // not.
            boolean isStep = routine.endsWith("step");
            String[] definedIn = find("CHAINS", "CHAIN_NAME", a.get("chain_name"));
            // A rule with no given name gets a generated SCHED_RULE$n name from ruleName.
            String definedName = isStep ? name(text(a.get("step_name"))) : a.get("rule_name") == null
                    ? ruleName() : name(text(a.get("rule_name")));
            // Deleting any step or rule of the same name in this chain first makes a repeated
            // definition replace the old one.
            update("DELETE FROM " + SCHEMA + ".SCHEDULER_CHAIN_" + (isStep ? "STEPS WHERE STEP_NAME" : "RULES WHERE RULE_NAME")
                    + " = ? AND OWNER = ? AND CHAIN_NAME = ?", definedName, definedIn[0], definedIn[1]);
            if (isStep) { // its program, a chain of that name (a subchain), or an event schedule
                boolean onEvent = routine.contains("event");
                // The target is resolved with owned, so an unqualified name belongs to the
                // session's schema. The program itself is not checked to exist.
                String[] stepTarget = owned(text(a.get(onEvent ? "event_schedule_name" : "program_name")));
                // A non-event step is a SUBCHAIN if a chain of that owner and name exists,
                // otherwise a PROGRAM. runStep follows this type when it runs.
                String type = onEvent ? "EVENT_SCHEDULE" : count("SELECT COUNT(*) FROM " + SCHEMA + ".SCHEDULER_CHAINS WHERE OWNER = ? AND "
                        + "CHAIN_NAME = ?", stepTarget[0], stepTarget[1]) > 0 ? "SUBCHAIN" : "PROGRAM";
                // The seven bound values are followed by the flag defaults SKIP FALSE, PAUSE
                // FALSE, RESTART_ON_RECOVERY TRUE and RESTART_ON_FAILURE FALSE.
                update("INSERT INTO " + SCHEMA + ".SCHEDULER_CHAIN_STEPS VALUES (?, ?, ?, ?, ?, ?, ?, 'FALSE', 'FALSE', 'TRUE', 'FALSE')",
                        definedIn[0], definedIn[1], definedName, onEvent ? null : stepTarget[0], onEvent ? null : stepTarget[1], onEvent ? stepTarget[1] : null, type);
            } else { // its action kept as the database shows it: START or STOP, each step's name quoted
                // String.valueOf turns a null action into "null", which does not match, so the
                // action is then stored as given, as is an END action.
                Matcher steps = Pattern.compile("(?is)\\s*(START|STOP)\\s+(.*)").matcher(String.valueOf(text(a.get("action"))));
                StringBuilder action = new StringBuilder(steps.matches() ? steps.group(1).toUpperCase(Locale.ROOT) : "");
                // Each step name is normalised and quoted. Example: "start step1, step2" becomes
                // START "STEP1", "STEP2", the first name after a blank and the rest after ", ".
                for (String s : steps.matches() ? OracleEmulatorBlock.split(steps.group(2), ',') : List.<String>of()) {
                    action.append(action.indexOf("\"") < 0 ? " \"" : ", \"").append(name(s.trim())).append('"');
                }
                // The rule's owner is the chain's owner, and runChain later reads the stored
                // CONDITION and ACTION.
                update("INSERT INTO " + SCHEMA + ".SCHEDULER_CHAIN_RULES VALUES (?, ?, ?, ?, ?, ?, ?)", definedIn[0], definedIn[1], definedIn[0], definedName,
                        text(a.get("condition")), steps.matches() ? action.toString() : text(a.get("action")), text(a.get("comments")));
            }
            break;
        case "alter_chain": // a step's flag
            String[] alteredChain = find("CHAINS", "CHAIN_NAME", a.get("chain_name"));
            // Only the four step flags are allowed. The flag name is concatenated into the UPDATE
            // as a column name, so this check limits it to those columns.
            String flag = text(a.get("attribute")).toUpperCase(Locale.ROOT);
            if (!flag.matches("SKIP|PAUSE|RESTART_ON_RECOVERY|RESTART_ON_FAILURE")) {
                throw new SQLException("ORA-27469: " + a.get("attribute") + " is not a valid chain step attribute", "72000", 27469);
            }
            // The value goes through bool, so any value other than true or text "true" stores
            // FALSE. An unknown step name updates no row and raises nothing.
            update("UPDATE " + SCHEMA + ".SCHEDULER_CHAIN_STEPS SET " + flag + " = ? WHERE OWNER = ? AND CHAIN_NAME = ? AND STEP_NAME = ?",
                    bool(a.get("value")), alteredChain[0], alteredChain[1], name(text(a.get("step_name"))));
            break;
        case "drop_chain_step":
        case "drop_chain_rule":
            boolean step = routine.endsWith("step");
            String[] droppedFrom = find("CHAINS", "CHAIN_NAME", a.get("chain_name"));
            String part = name(text(a.get(step ? "step_name" : "rule_name")));
            // Counted first because a DELETE of a missing step or rule would just affect no row.
            // Here it raises ORA-27476 instead.
            if (count("SELECT COUNT(*) FROM " + SCHEMA + ".SCHEDULER_CHAIN_" + (step ? "STEPS WHERE STEP_NAME" : "RULES WHERE RULE_NAME")
                    + " = ? AND OWNER = ? AND CHAIN_NAME = ?", part, droppedFrom[0], droppedFrom[1]) == 0) {
                throw new SQLException("ORA-27476: \"" + droppedFrom[0] + "\".\"" + part + "\" does not exist", "72000", 27476);
            }
            update("DELETE FROM " + SCHEMA + ".SCHEDULER_CHAIN_" + (step ? "STEPS WHERE STEP_NAME" : "RULES WHERE RULE_NAME")
                    + " = ? AND OWNER = ? AND CHAIN_NAME = ?", part, droppedFrom[0], droppedFrom[1]);
            break;
        case "create_job_class":
            Map<String, Object> jobClass = new HashMap<String, Object>();
            jobClass.put("RESOURCE_CONSUMER_GROUP", text(a.get("resource_consumer_group")));
            jobClass.put("SERVICE", text(a.get("service")));
            // The logging level defaults to RUNS. value turns an expression such as
            // dbms_scheduler.logging_full into its name FULL.
            jobClass.put("LOGGING_LEVEL", a.get("logging_level") == null ? "RUNS" : text(a.get("logging_level")));
            jobClass.put("LOG_HISTORY", number(a.get("log_history")));
            // jobClass forces the name into SYS, so absent checks for a class with owner SYS and
            // the name given.
            insert("JOB_CLASSES", absent("JOB_CLASSES", "JOB_CLASS_NAME", jobClass(a.get("job_class_name"))), "JOB_CLASS_NAME", jobClass,
                    a.get("comments"));
            break;
        case "drop_job_class": // the jobs of the class: a refusal, or with force disabled and of the default class
            for (String name : OracleEmulatorBlock.split(text(a.get("job_class_name")), ',')) {
                // find returns owner, name and table, and only the class's name is used since
                // every class is owned by SYS.
                String drop = find("JOB_CLASSES", "JOB_CLASS_NAME", jobClass(name))[1];
                // Jobs link to a class only by its name, with no owner column, so any job naming
                // this class counts.
                if (count("SELECT COUNT(*) FROM " + SCHEMA + ".SCHEDULER_JOBS WHERE JOB_CLASS = ?", drop) > 0) {
                    if (!Boolean.TRUE.equals(a.get("force"))) {
                        throw new SQLException("ORA-27479: Cannot drop \"SYS." + drop + "\" because other objects depend on it", "72000", 27479);
                    }
                    // With force, the class's jobs are disabled and moved to DEFAULT_JOB_CLASS
                    // before the class row is deleted.
                    update("UPDATE " + SCHEMA + ".SCHEDULER_JOBS SET ENABLED = 'FALSE', STATE = 'DISABLED', JOB_CLASS = 'DEFAULT_JOB_CLASS' "
                            + "WHERE JOB_CLASS = ?", drop);
                }
                update("DELETE FROM " + SCHEMA + ".SCHEDULER_JOB_CLASSES WHERE OWNER = 'SYS' AND JOB_CLASS_NAME = ?", drop);
            }
            break;
        case "run_chain":
            // A null start_steps makes runChain begin by evaluating the chain's rules instead of
            // running named steps.
            runChain(find("CHAINS", "CHAIN_NAME", a.get("chain_name")), text(a.get("start_steps")));
            break;
        case "drop_chain":
            for (String name : OracleEmulatorBlock.split(text(a.get("chain_name")), ',')) {
                String[] drop = find("CHAINS", "CHAIN_NAME", name);
                // Steps and rules are deleted before the chain row, so none are left under a chain
                // that no longer exists.
                for (String t : new String[] { "CHAIN_STEPS", "CHAIN_RULES", "CHAINS" }) {
                    update("DELETE FROM " + SCHEMA + ".SCHEDULER_" + t + " WHERE OWNER = ? AND CHAIN_NAME = ?", drop[0], drop[1]);
                }
            }
            break;
        default: // set_attribute, set_attribute_null
            // The name is searched in JOBS, PROGRAMS, SCHEDULES and CHAINS. Because more than one
            // table is searched, find reports a missing name as ORA-27476, never ORA-27475.
            String[] target;
            try {
                target = find("JOBS", "JOB_NAME", a.get("name"), "PROGRAMS", "SCHEDULES", "CHAINS");
            } catch (SQLException e) { // else a job class, SYS's; neither: the first error
                // Only "does not exist" moves on to job classes. Any other error, such as
                // ORA-27452 for an empty name, is raised as it is.
                if (e.getErrorCode() != 27476) {
                    throw e;
                }
                try {
                    // If no job class has the name either, the first search's error is raised, not
                    // the class lookup's.
                    target = find("JOB_CLASSES", "JOB_CLASS_NAME", jobClass(a.get("name")));
                } catch (SQLException none) {
                    throw e;
                }
            }
            // For set_attribute_null, value and value2 were never given and read as null, so the
            // column is cleared.
            setAttribute(target, text(a.get("attribute")), a.get("value"), a.get("value2"));
        }
    }

    /** CREATE_JOB: the job's own action, or a program's, and its own schedule, or a named one. */
    private void createJob(Map<String, Object> a) throws SQLException {
        // The duplicate check comes before the program, schedule and class lookups, so a taken
        // name fails first.
        String[] job = absent("JOBS", "JOB_NAME", a.get("job_name"));
        Map<String, Object> values = new HashMap<String, Object>();
        // A named program or schedule must already exist, or find raises ORA-27476 before anything
        // is inserted.
        String[] program = a.get("program_name") == null ? null : find("PROGRAMS", "PROGRAM_NAME", a.get("program_name"));
        String[] schedule = a.get("schedule_name") == null ? null : find("SCHEDULES", "SCHEDULE_NAME", a.get("schedule_name"));
        // With a program, the job's own type, action and argument count stay null. runJob's
        // COALESCE then takes the program's type and action.
        if (program != null) {
            values.put("PROGRAM_OWNER", program[0]);
            values.put("PROGRAM_NAME", program[1]);
        } else {
            values.put("JOB_TYPE", text(a.get("job_type")));
            values.put("JOB_ACTION", text(a.get("job_action")));
            values.put("NUMBER_OF_ARGUMENTS", number(a.getOrDefault("number_of_arguments", 0)));
        }
        if (schedule != null) {
            values.put("SCHEDULE_OWNER", schedule[0]);
            values.put("SCHEDULE_NAME", schedule[1]);
            values.put("SCHEDULE_TYPE", "NAMED");
        } else {
            // The first argument present decides the type: event_condition gives EVENT,
            // repeat_interval CALENDAR, start_date ONCE, and none IMMEDIATE. Example: start_date
            // alone gives ONCE.
            values.put("SCHEDULE_TYPE", a.get("event_condition") != null ? "EVENT" : a.get("repeat_interval") != null ? "CALENDAR"
                    : a.get("start_date") != null ? "ONCE" : "IMMEDIATE");
            values.put("START_DATE", text(a.get("start_date")));
            values.put("REPEAT_INTERVAL", text(a.get("repeat_interval")));
            values.put("EVENT_CONDITION", text(a.get("event_condition")));
            values.put("EVENT_QUEUE_NAME", text(a.get("queue_spec")));
            values.put("END_DATE", text(a.get("end_date")));
        }
        // A job is enabled only when enabled is a Boolean true, and its STATE follows: SCHEDULED,
        // otherwise DISABLED.
        boolean enabled = Boolean.TRUE.equals(a.getOrDefault("enabled", false));
        values.put("JOB_STYLE", a.get("job_style") == null ? "REGULAR" : text(a.get("job_style")));
        // The creator is the connection's user name from the JDBC metadata.
        values.put("JOB_CREATOR", conn.getMetaData().getUserName());
        // A given class is resolved under SYS and must exist, otherwise ORA-27476. With none, the
        // job gets DEFAULT_JOB_CLASS.
        values.put("JOB_CLASS", a.get("job_class") == null ? "DEFAULT_JOB_CLASS" : find("JOB_CLASSES", "JOB_CLASS_NAME",
                jobClass(a.get("job_class")))[1]);
        values.put("ENABLED", bool(enabled));
        values.put("STATE", enabled ? "SCHEDULED" : "DISABLED");
        // auto_drop defaults to true, stored as 'TRUE'.
        values.put("AUTO_DROP", bool(a.getOrDefault("auto_drop", true)));
        values.put("RESTARTABLE", "FALSE");
        values.put("JOB_PRIORITY", 3); // the database's defaults, which the edit dialog reads
        values.put("JOB_WEIGHT", 1);
        values.put("STOP_ON_WINDOW_CLOSE", "FALSE");
        values.put("RUN_COUNT", 0);
        values.put("FAILURE_COUNT", 0);
        values.put("LOGGING_LEVEL", "OFF");
        values.put("CREDENTIAL_NAME", text(a.get("credential_name")));
        values.put("DESTINATION", text(a.get("destination_name")));
        // insert adds OWNER, JOB_NAME and COMMENTS to these values. Every column not set here is
        // left NULL.
        insert("JOBS", job, "JOB_NAME", values, a.get("comments"));
    }

    /**
     * RUN_JOB in the caller's session: the job's action (its program's) run through the block runner, a stored procedure with
     * the job's argument values in their positions; the run counted, a failure too and raised.
     */
    private void runJob(String[] job) throws SQLException {
        String type;
        String action;
        String[] program;
        // The LEFT JOIN gives null program columns when the job names no program, or names one
        // that no longer exists. COALESCE prefers the job's own type and action.
        try (PreparedStatement st = conn.prepareStatement("SELECT COALESCE(j.JOB_TYPE, p.PROGRAM_TYPE), COALESCE(j.JOB_ACTION, "
                + "p.PROGRAM_ACTION), p.OWNER, p.PROGRAM_NAME, j.PROGRAM_OWNER, j.PROGRAM_NAME FROM " + SCHEMA + ".SCHEDULER_JOBS j LEFT JOIN " + SCHEMA + ".SCHEDULER_PROGRAMS p ON "
                + "p.OWNER = j.PROGRAM_OWNER AND p.PROGRAM_NAME = j.PROGRAM_NAME WHERE j.OWNER = ? AND j.JOB_NAME = ?")) {
            st.setString(1, job[0]);
            st.setString(2, job[1]);
            try (ResultSet rs = st.executeQuery()) {
                // The job was found by find just before, so this query returns its row.
                rs.next();
                // String.valueOf of a null type gives "NULL", which matches neither branch below
                // and so raises ORA-27369.
                type = String.valueOf(rs.getString(1)).toUpperCase(Locale.ROOT);
                action = rs.getString(2);
                program = new String[] { rs.getString(3), rs.getString(4) };
                if (program[1] == null && rs.getString(6) != null) { // its program dropped since (with force)
                    throw new SQLException("ORA-27476: \"" + rs.getString(5) + "\".\"" + rs.getString(6) + "\" does not exist", "72000", 27476);
                }
            }
        }
        List<Object> binds = new ArrayList<Object>();
        String block;
        if (type.equals("PLSQL_BLOCK")) {
            // An action not starting with BEGIN or DECLARE is wrapped. Example: "p;" becomes
            // "begin p; end;".
            block = action.trim().matches("(?is)(begin|declare)\\b.*") ? action : "begin " + action + " end;";
        } else if (type.equals("STORED_PROCEDURE")) {
            // a program's job: each of the program's arguments, the job's value or else the argument's default
            try (PreparedStatement st = conn.prepareStatement(program[1] == null ? "SELECT \"VALUE\" FROM " + SCHEMA + ".SCHEDULER_JOB_ARGS "
                    + "WHERE OWNER = ? AND JOB_NAME = ? ORDER BY ARGUMENT_POSITION" : "SELECT COALESCE(ja.\"VALUE\", pa.DEFAULT_VALUE) FROM "
                    + SCHEMA + ".SCHEDULER_PROGRAM_ARGS pa LEFT JOIN " + SCHEMA + ".SCHEDULER_JOB_ARGS ja ON ja.OWNER = ? AND ja.JOB_NAME = ? "
                    + "AND ja.ARGUMENT_POSITION = pa.ARGUMENT_POSITION WHERE pa.OWNER = ? AND pa.PROGRAM_NAME = ? ORDER BY pa.ARGUMENT_POSITION")) {
                // Parameters 1 and 2 are the job in both queries. Parameters 3 and 4, the program,
                // exist only in the program form.
                st.setString(1, job[0]);
                st.setString(2, job[1]);
                if (program[1] != null) {
                    st.setString(3, program[0]);
                    st.setString(4, program[1]);
                }
                try (ResultSet rs = st.executeQuery()) {
                    while (rs.next()) {
                        // Values are collected in ARGUMENT_POSITION order and bound positionally,
                        // so position 1 goes to the first placeholder.
                        binds.add(rs.getString(1));
                    }
                }
            }
            // Builds one placeholder per value. For three values: "(?", then ", ?", then ", ?)",
            // giving "(?, ?, ?)". One value gives "(?)".
            StringBuilder places = new StringBuilder();
            for (int i = 0; i < binds.size(); i++) {
                places.append(i == 0 ? "(?" : ", ?").append(i == binds.size() - 1 ? ")" : "");
            }
            // Double quotes are removed from the action, so a quoted name such as "APP"."PROC" is
            // called as APP.PROC. No values gives "()".
            block = "begin " + action.replace("\"", "") + (binds.isEmpty() ? "()" : places) + "; end;";
        } else {
            throw new SQLException("ORA-27369: job of type " + type + " failed: the emulator runs PL/SQL blocks and stored procedures only",
                    "72000", 27369);
        }
        // The run is counted before the block executes, so a failed run counts as a run as well as
        // a failure.
        update("UPDATE " + SCHEMA + ".SCHEDULER_JOBS SET RUN_COUNT = RUN_COUNT + 1, LAST_START_DATE = CURRENT_TIMESTAMP "
                + "WHERE OWNER = ? AND JOB_NAME = ?", job[0], job[1]);
        // Binds are set by position from 1, matching the placeholders built above. A PL/SQL block
        // job has none.
        try (CallableStatement run = (CallableStatement) OracleEmulatorBlock.call(conn, block, owa, dictionary, translate)) {
            for (int i = 0; i < binds.size(); i++) {
                run.setObject(i + 1, binds.get(i));
            }
            try {
                run.execute();
            } catch (SQLException e) { // the action's work undone (by the block), its failure counted
                // The failure is counted and the block's error is raised again to the caller
                // unchanged.
                update("UPDATE " + SCHEMA + ".SCHEDULER_JOBS SET FAILURE_COUNT = FAILURE_COUNT + 1 WHERE OWNER = ? AND JOB_NAME = ?",
                        job[0], job[1]);
                throw e;
            }
        }
    }

    /** A generated rule's name that no rule has yet. */
    private String ruleName() throws SQLException {
        // Starts from the number of rules in every chain plus one and moves up past names already
        // taken. Example: rules SCHED_RULE$1 and SCHED_RULE$3 give n = 3, which is taken, so
        // SCHED_RULE$4.
        int n = count("SELECT COUNT(*) FROM " + SCHEMA + ".SCHEDULER_CHAIN_RULES") + 1;
        while (count("SELECT COUNT(*) FROM " + SCHEMA + ".SCHEDULER_CHAIN_RULES WHERE RULE_NAME = ?", "SCHED_RULE$" + n) > 0) {
            n++;
        }
        return "SCHED_RULE$" + n;
    }

    /**
     * RUN_CHAIN in the caller's session (no job is kept for the run): the start steps given, else those that the rules that hold
     * start, each its program's PL/SQL block or stored procedure (a subchain's step its chain; a failure is the step's state,
     * FAILED, not raised), then the rules again with the steps' states, until a rule ENDs the chain or none starts another step.
     */
    private void runChain(String[] chain, String startSteps) throws SQLException {
        List<String[]> rules = new ArrayList<String[]>();
        // All of the chain's rules are read once into memory. Each pass below evaluates this list
        // against the step states gathered so far.
        try (PreparedStatement st = conn.prepareStatement("SELECT CONDITION, ACTION FROM " + SCHEMA + ".SCHEDULER_CHAIN_RULES "
                + "WHERE OWNER = ? AND CHAIN_NAME = ?")) {
            st.setString(1, chain[0]);
            st.setString(2, chain[1]);
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    rules.add(new String[] { rs.getString(1), rs.getString(2).trim() });
                }
            }
        }
        // Step name to SUCCEEDED or FAILED. A step that already has a state is never run again in
        // this run, which bounds the number of passes.
        Map<String, String> states = new HashMap<String, String>();
        List<String> next = new ArrayList<String>(startSteps == null ? List.of() : OracleEmulatorBlock.split(startSteps, ','));
        // On the first pass with given start steps the rules are skipped. Every later pass
        // evaluates all rules.
        for (boolean given = startSteps != null; ; given = false) {
            for (String[] rule : given ? List.<String[]>of() : rules) {
                // A holding END rule ends the run at once, before the steps gathered so far in
                // this pass are run.
                if (holds(rule[0], states) && rule[1].matches("(?is)END\\b.*")) {
                    return;
                } else if (holds(rule[0], states) && rule[1].matches("(?is)START\\s.*")) {
                    // The rule's action text is trimmed, so substring(6) skips "START" and the one
                    // whitespace character that the match requires. Example: START "A", "B" gives
                    // "A" and "B".
                    next.addAll(OracleEmulatorBlock.split(rule[1].substring(6), ','));
                }
            }
            boolean started = false;
            for (String step : next) {
                // Names are normalised the same way as in holds, so "a" and A refer to the same
                // step.
                if (!states.containsKey(name(step))) {
                    states.put(name(step), runStep(chain, name(step)));
                    started = true;
                }
            }
            next.clear();
            // A pass that started no new step ends the run, since the states, and so the rules'
            // results, cannot change any more.
            if (!started) {
                return;
            }
        }
    }

    /** A chain step run: SUCCEEDED, or FAILED (its work undone by its block). */
    private String runStep(String[] chain, String step) throws SQLException {
        try (PreparedStatement st = conn.prepareStatement("SELECT s.STEP_TYPE, s.PROGRAM_OWNER, s.PROGRAM_NAME, p.PROGRAM_TYPE, "
                + "p.PROGRAM_ACTION FROM " + SCHEMA + ".SCHEDULER_CHAIN_STEPS s LEFT JOIN " + SCHEMA + ".SCHEDULER_PROGRAMS p ON "
                + "p.OWNER = s.PROGRAM_OWNER AND p.PROGRAM_NAME = s.PROGRAM_NAME WHERE s.OWNER = ? AND s.CHAIN_NAME = ? AND s.STEP_NAME = ?")) {
            st.setString(1, chain[0]);
            st.setString(2, chain[1]);
            st.setString(3, step);
            try (ResultSet rs = st.executeQuery()) {
                // A step name not defined in the chain raises ORA-27476. The catch below lets that
                // error through.
                if (!rs.next()) {
                    throw new SQLException("ORA-27476: \"" + chain[0] + "\".\"" + step + "\" does not exist", "72000", 27476);
                }
                // A subchain step runs its chain from its rules, and the step is marked SUCCEEDED.
                // An error the subchain raises is caught below.
                if ("SUBCHAIN".equals(rs.getString(1))) {
                    runChain(new String[] { rs.getString(2), rs.getString(3) }, null);
                    return "SUCCEEDED";
                }
                // An event step has no program, so the type reads "NULL" and no block is built.
                String type = String.valueOf(rs.getString(4)).toUpperCase(Locale.ROOT);
                String action = rs.getString(5);
                // A stored procedure runs with no arguments. Example: action "APP"."PROC" gives
                // "begin APP.PROC; end;".
                String block = type.equals("PLSQL_BLOCK") ? action.trim().matches("(?is)(begin|declare)\\b.*") ? action
                        : "begin " + action + " end;" : type.equals("STORED_PROCEDURE") ? "begin " + action.replace("\"", "") + "; end;" : null;
                if (block == null) { // an event step, or a program the emulator cannot run
                    return "FAILED";
                }
                try (CallableStatement call = (CallableStatement) OracleEmulatorBlock.call(conn, block, owa, dictionary, translate)) {
                    call.execute();
                }
                return "SUCCEEDED";
            } catch (SQLException e) {
                // Only a missing step is raised. Any other error from the block or the subchain
                // becomes the step's FAILED state.
                if (e.getErrorCode() == 27476) {
                    throw e;
                }
                return "FAILED";
            }
        }
    }

    /** A rule's condition on the steps' states: TRUE, FALSE, a step's SUCCEEDED, FAILED or COMPLETED, with NOT, AND, OR, parentheses. */
    private static boolean holds(String condition, Map<String, String> states) throws SQLException {
        // Rewrites the condition as one character per token: T, F, !, &, | or a parenthesis.
        // Example: A SUCCEEDED AND NOT B FAILED, with A succeeded and B not run, gives "T&!F",
        // which holds.
        StringBuilder expr = new StringBuilder();
        Matcher m = CONDITION.matcher(condition);
        // Each token must begin exactly where the previous one ended. Any text that no token
        // matches raises a SQLException with no vendor code.
        for (int at = 0; at < condition.length(); at = m.end()) {
            if (!m.find(at) || m.start() != at) {
                throw new SQLException("the emulator evaluates no chain rule condition such as " + condition, "72000");
            }
            String word = m.group(1).toUpperCase(Locale.ROOT);
            String state = m.group(3) == null ? null : states.get(name(m.group(2)));
            // COMPLETED holds for a step with any state. SUCCEEDED or FAILED must equal the
            // recorded state, ignoring case. A step not yet run gives F.
            expr.append(m.group(3) != null ? state != null && (m.group(3).equalsIgnoreCase("COMPLETED") || m.group(3).equalsIgnoreCase(state))
                    ? "T" : "F" : word.equals("TRUE") ? "T" : word.equals("FALSE") ? "F" : word.equals("NOT") ? "!" : word.equals("AND") ? "&"
                    : word.equals("OR") ? "|" : word);
        }
        // A one-element array holds the read position shared by or, and and not as they call each
        // other.
        int[] at = { 0 };
        // An empty condition gives an empty string, which not reads as F, so it never holds.
        return or(expr.toString(), at);
    }

    /**
     * OR has the lowest precedence. The non-short-circuit | makes the right operand always parse,
     * so the position moves past it even when v is already true.
     */
    private static boolean or(String e, int[] at) {
        boolean v = and(e, at);
        while (at[0] < e.length() && e.charAt(at[0]) == '|') {
            at[0]++;
            v = and(e, at) | v;
        }
        return v;
    }

    /**
     * AND binds tighter than OR. As in or, & always parses the right operand so the position stays
     * in step.
     */
    private static boolean and(String e, int[] at) {
        boolean v = not(e, at);
        while (at[0] < e.length() && e.charAt(at[0]) == '&') {
            at[0]++;
            v = not(e, at) & v;
        }
        return v;
    }

    private static boolean not(String e, int[] at) {
        // Reading past the end gives F without moving, so a condition that ends after an operator
        // evaluates that operand as false.
        char c = at[0] < e.length() ? e.charAt(at[0]++) : 'F';
        if (c == '!') {
            return !not(e, at);
        }
        if (c == '(') {
            // The closing parenthesis is skipped without being checked. Example: "(T|F)&T" reads
            // T|F inside, skips ')', then &T, and holds.
            boolean v = or(e, at);
            at[0]++;
            return v;
        }
        // Only T is true. F, and any other character such as a stray ')', is false.
        return c == 'T';
    }

    /** SET_ATTRIBUTE(_NULL): the object's column of the attribute's name (event_spec: the condition and its queue). */
    private void setAttribute(String[] object, String attribute, Object value, Object value2) throws SQLException {
        // Attribute names are column names, apart from DESTINATION_NAME, stored as DESTINATION,
        // and EVENT_SPEC, stored as EVENT_CONDITION.
        String column = attribute.toUpperCase(Locale.ROOT);
        column = column.equals("DESTINATION_NAME") ? "DESTINATION" : column.equals("EVENT_SPEC") ? "EVENT_CONDITION" : column;
        // The attribute must be a column of this object's table. Because the column name is
        // concatenated into the UPDATE, this check limits it to the table's own columns.
        Map<String, String> columns = COLUMNS.get(object[2]);
        String key = key(object[2]);
        // Also refused are owner, state, run bookkeeping, creator and the name column itself. key
        // gives the message's kind: JOB_NAME gives "job", JOB_CLASS_NAME gives "job_class".
        if (!columns.containsKey(column) || column.matches("OWNER|ENABLED|STATE|RUN_COUNT|FAILURE_COUNT|LAST_START_DATE|JOB_CREATOR")
                || column.equals(key)) {
            throw new SQLException("ORA-27469: " + attribute + " is not a valid " + key.replace("_NAME", "").toLowerCase(Locale.ROOT)
                    + " attribute", "72000", 27469);
        }
        // INT columns take the value through number, a Boolean becomes 'TRUE' or 'FALSE', and
        // anything else is stored as text.
        Object v = columns.get(column).equals("INT") ? number(value) : value instanceof Boolean ? bool(value) : text(value);
        if (column.equals("PROGRAM_NAME") || column.equals("SCHEDULE_NAME")) { // a named program or schedule: its owner too
            // Only jobs reach this branch, since in PROGRAMS and SCHEDULES these columns are the
            // refused name column. A null value clears both owner and name.
            String[] named = value == null ? new String[2] : find(column.equals("PROGRAM_NAME") ? "PROGRAMS" : "SCHEDULES", column, value);
            update("UPDATE " + SCHEMA + ".SCHEDULER_JOBS SET " + column.replace("_NAME", "_OWNER") + " = ? WHERE OWNER = ? AND JOB_NAME = ?",
                    named[0], object[0], object[1]);
            v = named[1];
        } else if (column.equals("JOB_CLASS") && value != null) { // a job's class, SYS's
            // Only JOBS has a JOB_CLASS column. The class must exist under SYS, and its name is
            // stored.
            v = find("JOB_CLASSES", "JOB_CLASS_NAME", jobClass(value))[1];
        } else if (column.equals("RAISE_EVENTS") && value != null) { // the bit mask set: the view names its events, as the database's does
            StringBuilder events = new StringBuilder();
            String[] names = { "JOB_STARTED", "JOB_SUCCEEDED", "JOB_FAILED", "JOB_BROKEN", "JOB_COMPLETED", "JOB_STOPPED",
                "JOB_SCH_LIM_REACHED", "JOB_DISABLED", "JOB_CHAIN_STALLED", "JOB_OVER_MAX_DUR" };
            for (int i = 0; i < names.length; i++) {
                // Bit i of the number selects names[i]. Example: 6 has bits 1 and 2 set, giving
                // "JOB_SUCCEEDED,JOB_FAILED".
                events.append((number(value) >> i & 1) == 0 ? "" : (events.length() == 0 ? "" : ",") + names[i]);
            }
            v = events.toString();
        }
        update("UPDATE " + SCHEMA + ".SCHEDULER_" + object[2] + " SET " + column + " = ? WHERE OWNER = ? AND " + key + " = ?", v,
                object[0], object[1]);
        // Setting the event condition also sets its queue from value2, which clears the queue when
        // value2 is not given.
        if (column.equals("EVENT_CONDITION")) {
            update("UPDATE " + SCHEMA + ".SCHEDULER_" + object[2] + " SET EVENT_QUEUE_NAME = ? WHERE OWNER = ? AND " + key + " = ?",
                    text(value2), object[0], object[1]);
        }
        if (object[2].equals("JOBS")) { // a job's own action or a named program, its own schedule or a named one: one set clears the other
            // A null value clears nothing else. Example: setting PROGRAM_NAME clears JOB_TYPE and
            // JOB_ACTION, and setting REPEAT_INTERVAL clears the named schedule.
            String other = value == null ? "" : column.equals("PROGRAM_NAME") ? "JOB_TYPE = NULL, JOB_ACTION = NULL, "
                    : column.matches("JOB_TYPE|JOB_ACTION") ? "PROGRAM_OWNER = NULL, PROGRAM_NAME = NULL, "
                    : column.equals("SCHEDULE_NAME") ? "START_DATE = NULL, REPEAT_INTERVAL = NULL, END_DATE = NULL, EVENT_CONDITION = NULL, "
                    + "EVENT_QUEUE_NAME = NULL, " : column.matches("START_DATE|REPEAT_INTERVAL|EVENT_CONDITION") ? "SCHEDULE_OWNER = NULL, "
                    + "SCHEDULE_NAME = NULL, " : "";
            // The type is recomputed from the row. Within one UPDATE the CASE sees the old
            // SCHEDULE_NAME, so when this statement clears it, "1 = 0" stops it from still giving
            // NAMED.
            update("UPDATE " + SCHEMA + ".SCHEDULER_JOBS SET " + other + "SCHEDULE_TYPE = CASE WHEN " + (other.startsWith("SCHEDULE_OWNER")
                    ? "1 = 0" : "SCHEDULE_NAME IS NOT NULL") + " THEN 'NAMED' WHEN EVENT_CONDITION IS NOT NULL THEN 'EVENT' WHEN "
                    + "REPEAT_INTERVAL IS NOT NULL THEN 'CALENDAR' WHEN START_DATE IS NOT NULL THEN 'ONCE' ELSE 'IMMEDIATE' END "
                    + "WHERE OWNER = ? AND JOB_NAME = ?", object[0], object[1]);
        }
    }

    /** The column of a table's object names: JOBS, JOB_NAME; JOB_CLASSES, JOB_CLASS_NAME. */
    private static String key(String table) {
        // Drops "ES" after "SS", otherwise a final "S": JOB_CLASSES gives JOB_CLASS_NAME,
        // SCHEDULES gives SCHEDULE_NAME, CHAINS gives CHAIN_NAME.
        return table.replaceFirst("(?<=SS)ES$|S$", "") + "_NAME";
    }

    /** A job class's name: SYS's, whatever schema the name gives. */
    private String jobClass(Object name) throws SQLException {
        // Any schema in the name is dropped and the resolved name is quoted after SYS, so owned
        // resolves it again as SYS and that name. Example: app.c1 gives SYS."C1".
        return "SYS.\"" + owned(text(name))[1] + "\"";
    }

    /** The owner and name of a name that names no object of the table yet; one that does: ORA-27477. */
    private String[] absent(String table, String column, Object name) throws SQLException {
        // The name's owner defaults to the session's schema. Example: J1 in schema APP is checked
        // as APP, J1.
        String[] owned = owned(text(name));
        if (count("SELECT COUNT(*) FROM " + SCHEMA + ".SCHEDULER_" + table + " WHERE OWNER = ? AND " + column + " = ?", owned[0], owned[1]) > 0) {
            throw new SQLException("ORA-27477: \"" + owned[0] + "\".\"" + owned[1] + "\" already exists", "72000", 27477);
        }
        return owned;
    }

    /**
     * The owner, name and table of the object the name names, in the first of the tables that holds it; none: ORA-27475 for a
     * job, else ORA-27476.
     */
    private String[] find(String table, String column, Object name, String... others) throws SQLException {
        // The name is resolved once, then each table is searched with its own key column, in the
        // order given.
        String[] owned = owned(text(name));
        List<String> tables = new ArrayList<String>(List.of(table));
        tables.addAll(List.of(others));
        for (String t : tables) {
            String c = key(t);
            if (count("SELECT COUNT(*) FROM " + SCHEMA + ".SCHEDULER_" + t + " WHERE OWNER = ? AND " + c + " = ?", owned[0], owned[1]) > 0) {
                return new String[] { owned[0], owned[1], t };
            }
        }
        // ORA-27475 is raised only when JOBS is the single table searched. Every other search
        // raises ORA-27476.
        if (tables.size() == 1 && table.equals("JOBS")) {
            throw new SQLException("ORA-27475: unknown job \"" + owned[0] + "\".\"" + owned[1] + "\"", "72000", 27475);
        }
        throw new SQLException("ORA-27476: \"" + owned[0] + "\".\"" + owned[1] + "\" does not exist", "72000", 27476);
    }

    /** A name's owner (the session's schema where it names none) and object name. */
    private String[] owned(String name) throws SQLException {
        // A dotted name gives the schema from the first part and the object from the last. A null
        // name gives no parts and so the empty-name error.
        List<String> parts = name == null ? List.<String>of() : OracleEmulatorBlock.split(name.trim(), '.');
        String object = parts.isEmpty() ? "" : name(parts.get(parts.size() - 1)); // blank, or quoted empty ("APP"."")
        if (object.isEmpty()) {
            throw new SQLException("ORA-27452: \"\" is an invalid name for a database object.", "72000", 27452);
        }
        // Example: "app.my_job" gives APP and MY_JOB, and my_job alone gives the session's schema
        // and MY_JOB.
        return new String[] { parts.size() > 1 ? name(parts.get(0)) : conn.getSchema(), object };
    }

    /** A name's dictionary form: a quoted one as written, else in capitals. */
    private static String name(String part) {
        String p = part.trim();
        // A name not starting with a double quote is upper-cased. Example: my_job gives MY_JOB. A
        // quoted name goes to OracleEmulatorDictionary.identifier.
        return p.startsWith("\"") ? OracleEmulatorDictionary.identifier(p) : p.toUpperCase(Locale.ROOT);
    }

    private void insert(String table, String[] owned, String column, Map<String, Object> values, Object comments) throws SQLException {
        // Column names and binds come from the same map, so they line up. OWNER, the name and
        // COMMENTS are added to the given values.
        Map<String, Object> row = new LinkedHashMap<String, Object>(values);
        row.put("OWNER", owned[0]);
        row.put(column, owned[1]);
        row.put("COMMENTS", text(comments));
        List<Object> args = new ArrayList<Object>(row.values());
        // One placeholder per column. Example: four columns give "?, ?, ?, ?".
        update("INSERT INTO " + SCHEMA + ".SCHEDULER_" + table + " (" + String.join(", ", row.keySet()) + ") VALUES ("
                + "?, ".repeat(row.size() - 1) + "?)", args.toArray());
    }

    private void update(String sql, Object... args) throws SQLException {
        try (PreparedStatement st = conn.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                // A null carries no type, so it is bound with the parameter type the driver
                // reports for that place.
                if (args[i] == null) {
                    st.setNull(i + 1, st.getParameterMetaData().getParameterType(i + 1));
                } else {
                    st.setObject(i + 1, args[i]);
                }
            }
            st.executeUpdate();
        }
    }

    /**
     * Reads the first column of the first row as an int. SQL NULL, such as MAX over no rows, reads
     * as 0.
     */
    private int count(String sql, Object... args) throws SQLException {
        try (PreparedStatement st = conn.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                st.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = st.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }

    /** An argument's value: a timestamp's or an interval's text as written (the views keep it so), a logging level's name. */
    private Object value(String expression) throws SQLException {
        // A to_timestamp_tz or to_dsinterval literal is kept as its text, with doubled quotes
        // undone and any format argument ignored. Example: to_dsinterval('0 00:30:00') gives "0
        // 00:30:00".
        Matcher typed = TYPED.matcher(expression);
        if (typed.matches()) {
            return typed.group(1).replace("''", "'");
        }
        Matcher level = LOGGING.matcher(expression);
        // A logging constant gives its name, such as dbms_scheduler.logging_full giving FULL. Any
        // other expression goes to the evaluator.
        Object value = level.matches() ? level.group(1).toUpperCase(Locale.ROOT) : evaluator.eval(expression);
        return "".equals(value) ? null : value; // as the database's, an empty text is null
    }

    private static String text(Object value) {
        // toPlainString avoids exponent notation. Example: a BigDecimal of 1E+1 gives "10".
        return value == null ? null : value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : String.valueOf(value);
    }

    private static Integer number(Object value) {
        // Parses the text as a decimal and truncates it toward zero. Example: "3.7" gives 3. Text
        // that is not a number throws NumberFormatException.
        return value == null ? null : new BigDecimal(value.toString().trim()).intValue();
    }

    private static String bool(Object value) {
        // Only a Boolean true or the text "true", in any case, gives TRUE. Null and every other
        // value give FALSE.
        return Boolean.TRUE.equals(value) || "TRUE".equalsIgnoreCase(String.valueOf(value)) ? "TRUE" : "FALSE";
    }

    /** A word of a chain rule's condition: a step's state ("STEP" SUCCEEDED), TRUE, FALSE, NOT, AND, OR, a parenthesis. */
    private static final Pattern CONDITION = Pattern.compile("(?i)\\s*((\"[^\"]+\"|[\\w$#]+)\\s+(SUCCEEDED|FAILED|COMPLETED)\\b|TRUE\\b|FALSE\\b|NOT\\b"
            + "|AND\\b|OR\\b|\\(|\\))\\s*");
    /**
     * Group 1 is the parameter name before "=>", and group 2 the whole expression after it,
     * newlines included.
     */
    private static final Pattern NAMED = Pattern.compile("(?s)\\s*([\\w$#]+)\\s*=>\\s*(.*)");
    /**
     * Matches a single-quoted literal with doubled quotes inside, optionally followed by a quoted
     * format, as in to_timestamp_tz('...', '...').
     */
    private static final Pattern TYPED = Pattern.compile("(?is)\\s*to_(?:timestamp_tz|dsinterval)\\s*\\(\\s*'((?:[^']|'')*)'\\s*(?:,\\s*'[^']*'\\s*)?\\)\\s*");
    /**
     * An optional SYS prefix is accepted, and group 1 is the level's word after "logging_".
     */
    private static final Pattern LOGGING = Pattern.compile("(?i)\\s*(?:sys\\.)?dbms_scheduler\\.logging_(\\w+)\\s*");
}
