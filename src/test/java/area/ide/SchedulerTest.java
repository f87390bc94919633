package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.scheduler.panels.common.repeatinterval.RepeatIntervalContext;
import oracle.dbtools.scheduler.panels.common.repeatinterval.RepeatIntervalController;
import oracle.dbtools.scheduler.panels.common.repeatinterval.RepeatIntervalParseException;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.ClauseType;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.PreDefinedFrequency;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.RepeatIntervalModel;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.SortedClauseModel;

import oracle.dbtools.common.jdbc.ora.emulator.OracleEmulator;
import oracle.dbtools.scheduler.dbobjects.SCHChain;
import oracle.dbtools.scheduler.dbobjects.SCHChainLister;
import oracle.dbtools.scheduler.dbobjects.SCHCredential;
import oracle.dbtools.scheduler.dbobjects.SCHCredentialLister;
import oracle.dbtools.scheduler.dbobjects.SCHJobClass;
import oracle.dbtools.scheduler.dbobjects.SCHJobClassLister;
import oracle.dbtools.scheduler.dbobjects.SCHNewJob;
import oracle.dbtools.scheduler.dbobjects.SCHNewJobLister;
import oracle.dbtools.scheduler.panels.common.ObjectNameValidator;
import oracle.dbtools.scheduler.dialogs.program.ProgramDropAction;
import oracle.dbtools.scheduler.dialogs.jobclass.JobClassDropAction;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.panels.groups.DBDestinationGroupCreateAction;
import oracle.dbtools.scheduler.panels.groups.WindowGroupCreateAction;
import oracle.dbtools.scheduler.panels.program.ProgramCreateAction;
import oracle.dbtools.scheduler.panels.window.WindowCreateAction;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.QualifiedIdentifier;
import oracle.javatools.db.DBObjectCriteria;
import oracle.javatools.db.DBObjectLister.ObjectInfo;
import oracle.javatools.db.ora.OracleDatabaseImpl;

/** The scheduler's object listers, reading the scheduler views of the program's own database. */
class SchedulerTest {

    private static List<String> names(Collection<ObjectInfo> infos) {
        List<String> out = new ArrayList<>();
        for (ObjectInfo info : infos) {
            out.add(info.getType() + " " + info.getSchema().getName() + "." + info.getName());
        }
        return out;
    }

    @Test
    void jobsAreListedByNameAndOwnerJobClassesByNameOnly() throws Exception {
        try (Connection conn = DriverManager.getConnection(OracleEmulator.url());
                Statement st = conn.createStatement()) {
            st.executeUpdate("create table all_scheduler_jobs (owner varchar(30), job_name varchar(30))");
            st.executeUpdate("create table all_scheduler_job_classes (owner varchar(30), job_class_name varchar(30))");
            try {
                st.executeUpdate("insert into all_scheduler_jobs values ('SCOTT', 'NIGHTLY')");
                st.executeUpdate("insert into all_scheduler_jobs values ('HR', 'NIGHTLY')");
                st.executeUpdate("insert into all_scheduler_jobs values ('SCOTT', 'HOURLY')");
                st.executeUpdate("insert into all_scheduler_job_classes values ('SYS', 'BATCH')");
                OracleDatabaseImpl db = new OracleDatabaseImpl(conn);

                assertEquals(List.of(SCHNewJob.TYPE + " SCOTT.NIGHTLY"),
                        names(new SCHNewJobLister(db).listObjects(new DBObjectCriteria<>("SCOTT", "NIGHTLY"))));
                // a job class is found whoever owns it, under the schema asked for
                assertEquals(List.of(SCHJobClass.TYPE + " SCOTT.BATCH"),
                        names(new SCHJobClassLister(db).listObjects(new DBObjectCriteria<>("SCOTT", "BATCH"))));
            } finally {
                st.executeUpdate("drop table all_scheduler_jobs");
                st.executeUpdate("drop table all_scheduler_job_classes");
            }
        }
    }

    @Test
    void chainsAndCredentialsAreListedByNamePatternOrAll() throws Exception {
        try (Connection conn = DriverManager.getConnection(OracleEmulator.url());
                Statement st = conn.createStatement()) {
            st.executeUpdate("create table all_scheduler_chains (owner varchar(30), chain_name varchar(30))");
            st.executeUpdate("create table all_scheduler_credentials (owner varchar(30), credential_name varchar(30))");
            try {
                st.executeUpdate("insert into all_scheduler_chains values ('SCOTT', 'LOAD_CHAIN')");
                st.executeUpdate("insert into all_scheduler_chains values ('SCOTT', 'PURGE_CHAIN')");
                st.executeUpdate("insert into all_scheduler_chains values ('HR', 'HR_CHAIN')");
                st.executeUpdate("insert into all_scheduler_credentials values ('SCOTT', 'OS_USER')");
                st.executeUpdate("insert into all_scheduler_credentials values ('SCOTT', 'DB_USER')");
                OracleDatabaseImpl db = new OracleDatabaseImpl(conn);

                // no name given: every chain of the schema
                assertEquals(List.of(SCHChain.TYPE + " SCOTT.LOAD_CHAIN", SCHChain.TYPE + " SCOTT.PURGE_CHAIN"),
                        names(new SCHChainLister(db).listObjects(new DBObjectCriteria<>("SCOTT", null))));
                assertEquals(List.of(SCHCredential.TYPE + " SCOTT.OS_USER"),
                        names(new SCHCredentialLister(db).listObjects(new DBObjectCriteria<>("SCOTT", "OS%"))));
            } finally {
                st.executeUpdate("drop table all_scheduler_chains");
                st.executeUpdate("drop table all_scheduler_credentials");
            }
        }
    }

    @Test
    void aQuotedNameKeepsItsDotAndIsQuotedOnlyWhereItMustBe() {
        QualifiedIdentifier id = new QualifiedIdentifier("SCOTT.\"My.Job\"");
        assertEquals("SCOTT", id.getUserNameId().getId(false));
        assertEquals("My.Job", id.getObjectNameId().getId(false));
        assertEquals("SCOTT.\"My.Job\"", id.getId());
    }

    /** The repeat interval editor's model and controller: a calendar string read into clauses and the clauses written back. */
    @Test
    @SuppressWarnings("unchecked")
    void repeatIntervalChoicesBecomeACalendarStringAndBack() throws Exception {
        RepeatIntervalContext ctx = new RepeatIntervalContext(new Version("19.3"));
        RepeatIntervalModel model = ctx.getFactory().getRepeatIntervalModel();
        RepeatIntervalController controller = ctx.getFactory().getRepeatIntervalController(model);

        controller.setRepeatInterval("FREQ=weekly; INTERVAL=2; BYDAY=fri,MON; BYHOUR=9;BYMINUTE=30");
        assertEquals(PreDefinedFrequency.WEEKLY, model.getFreq());
        assertEquals("FREQ=WEEKLY;INTERVAL=2;BYDAY=MON,FRI;BYHOUR=9;BYMINUTE=30", controller.getRepeatInterval());

        model.setFreq(PreDefinedFrequency.MONTHLY); // a new frequency clears the other clauses
        ((SortedClauseModel<Integer>) model.getClauseModel(ClauseType.BYMONTHDAY)).add(-1);
        assertEquals("FREQ=MONTHLY;BYMONTHDAY=-1", controller.getRepeatInterval());

        controller.setRepeatInterval("scott.holidays,WEEKENDS;INCLUDE=EXTRA_DAYS;EXCLUDE=SCOTT.\"My Days\"");
        assertEquals("SCOTT.HOLIDAYS,WEEKENDS;INCLUDE=EXTRA_DAYS;EXCLUDE=SCOTT.\"My Days\"", controller.getRepeatInterval());
        // the editor's card of included and excluded schedules shows their clauses, and reads them typed back
        javax.swing.JTextField schedules = (javax.swing.JTextField) ((java.awt.Container) java.util.Arrays.stream(controller.getRepeatIntervalClauses())
                .filter(c -> c.getClauseType() == ClauseType.EMBEDDEDSCHED).findFirst().orElseThrow().getPanel()).getComponent(0);
        assertEquals("INCLUDE=EXTRA_DAYS;EXCLUDE=SCOTT.\"My Days\"", schedules.getText());
        schedules.setText("exclude=holidays; intersect=workdays");
        schedules.postActionEvent();
        assertEquals("SCOTT.HOLIDAYS,WEEKENDS;EXCLUDE=HOLIDAYS;INTERSECT=WORKDAYS", controller.getRepeatInterval());
        // week numbers from the year's end
        controller.setRepeatInterval("FREQ=YEARLY;BYWEEKNO=-1,1");
        assertEquals("FREQ=YEARLY;BYWEEKNO=-1,1", controller.getRepeatInterval());
        // dates with the calendar syntax's offsets and spans (of days or weeks): such a schedule did not open in the editor
        controller.setRepeatInterval("FREQ=YEARLY;BYDATE=0115-OFFSET:2D,0601^SPAN:1W,1224+SPAN:3D");
        assertEquals("FREQ=YEARLY;BYDATE=0115-OFFSET:2D,0601^SPAN:1W,1224+SPAN:3D", controller.getRepeatInterval());

        assertEquals("REPEAT_INTERVAL_EXCEPTION_FREQ_FIRST",
                assertThrows(RepeatIntervalParseException.class, () -> controller.setRepeatInterval("INTERVAL=2;FREQ=DAILY")).getKey());
        assertEquals("REPEAT_INTERVAL_EXCEPTION_ERROR",
                assertThrows(RepeatIntervalParseException.class, () -> controller.setRepeatInterval("FREQ=DAILY;BYHOUR=24")).getKey());
        // a day list with a wrong day, as typed into the editor's Days of Week field: the days stay as they were
        controller.setRepeatInterval("FREQ=WEEKLY;BYDAY=MON,FRI");
        for (oracle.dbtools.scheduler.panels.common.repeatinterval.clause.RepeatIntervalClause c : controller.getRepeatIntervalClauses()) {
            if (c.getClauseType() == ClauseType.BYDAY) {
                assertThrows(RepeatIntervalParseException.class, () -> c.getSyntaxHandler().initialise("MON,XYZ"));
            }
        }
        assertEquals("FREQ=WEEKLY;BYDAY=MON,FRI", controller.getRepeatInterval());
        // BYTIME is a clause of the later releases only
        RepeatIntervalContext older = new RepeatIntervalContext(new Version("11.2"));
        RepeatIntervalController olderController = older.getFactory().getRepeatIntervalController(older.getFactory().getRepeatIntervalModel());
        assertEquals("REPEAT_INTERVAL_EXCEPTION_UNSUPPORTED_CLAUSE",
                assertThrows(RepeatIntervalParseException.class, () -> olderController.setRepeatInterval("FREQ=DAILY;BYTIME=120000")).getKey());
    }

    /**
     * Under a Turkish default locale a calendar string typed in lower case reads as it does elsewhere (its "i" upper-cased to a
     * dotted capital gave no clause, frequency or day, and a schedule's name another name).
     */
    @Test
    void aLowerCaseCalendarStringReadsTheSameUnderATurkishLocale() throws Exception {
        java.util.Locale before = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.forLanguageTag("tr-TR"));
        try {
            RepeatIntervalContext ctx = new RepeatIntervalContext(new Version("19.3"));
            RepeatIntervalController controller = ctx.getFactory().getRepeatIntervalController(ctx.getFactory().getRepeatIntervalModel());
            controller.setRepeatInterval("freq=daily;interval=1;byday=fri;byminute=10");
            assertEquals("FREQ=DAILY;INTERVAL=1;BYDAY=FRI;BYMINUTE=10", controller.getRepeatInterval());
            controller.setRepeatInterval("scott.holidays,weekends;INCLUDE=extra_days");
            assertEquals("SCOTT.HOLIDAYS,WEEKENDS;INCLUDE=EXTRA_DAYS", controller.getRepeatInterval());
        } finally {
            java.util.Locale.setDefault(before);
        }
    }

    /**
     * An INCLUDE, EXCLUDE or INTERSECT clause typed in lower case is read as in upper case (its name was not
     * upper-cased, so the schedule type's lookup failed and the editor did not open).
     */
    @Test
    void aLowerCaseIncludeClauseIsReadAsItsUpperCase() throws Exception {
        RepeatIntervalContext ctx = new RepeatIntervalContext(new Version("19.3"));
        RepeatIntervalController controller = ctx.getFactory().getRepeatIntervalController(ctx.getFactory().getRepeatIntervalModel());
        controller.setRepeatInterval("freq=daily;include=extra_days");
        assertEquals("FREQ=DAILY;INCLUDE=EXTRA_DAYS", controller.getRepeatInterval());
    }

    /** A clause named COMBINEDSCHED= (a clause type with no header of its own, and no schedule type) is an unknown clause. */
    @Test
    void aCombinedScheduleNameTypedAsAClauseIsAnUnknownClause() throws Exception {
        RepeatIntervalContext ctx = new RepeatIntervalContext(new Version("19.3"));
        RepeatIntervalController controller = ctx.getFactory().getRepeatIntervalController(ctx.getFactory().getRepeatIntervalModel());
        assertEquals("REPEAT_INTERVAL_EXCEPTION_UNKNOWN_CLAUSE",
                assertThrows(RepeatIntervalParseException.class, () -> controller.setRepeatInterval("FREQ=DAILY;COMBINEDSCHED=X")).getKey());
    }

    /**
     * Under a Turkish default locale a lower-case frequency is the predefined one, not a schedule of that name (the clause
     * upper-cased "daily" to "DAİLY"), and a lower-case INCLUDE clause is read (it was refused as "İNCLUDE").
     */
    @Test
    void aLowerCaseFrequencyAndIncludeClauseAreReadUnderATurkishLocale() throws Exception {
        java.util.Locale before = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.forLanguageTag("tr-TR"));
        try {
            RepeatIntervalContext ctx = new RepeatIntervalContext(new Version("19.3"));
            RepeatIntervalModel model = ctx.getFactory().getRepeatIntervalModel();
            RepeatIntervalController controller = ctx.getFactory().getRepeatIntervalController(model);
            controller.setRepeatInterval("freq=daily;include=extra_days");
            assertEquals(PreDefinedFrequency.DAILY, model.getFreq());
            assertEquals("FREQ=DAILY;INCLUDE=EXTRA_DAYS", controller.getRepeatInterval());
        } finally {
            java.util.Locale.setDefault(before);
        }
    }

    /** A name typed in a dialog is stored as the dictionary holds it, and a stored name is shown quoted only where it must be. */
    @Test
    void typedNamesAreStoredInDictionaryFormAndShownQuotedWhereNeeded() {
        assertEquals("NIGHTLY_RUN", ObjectNameValidator.validateName(" nightly_run "));
        assertEquals("My Job", ObjectNameValidator.validateName("\"My Job\""));
        assertEquals("NIGHTLY_RUN", ObjectNameValidator.displayName("NIGHTLY_RUN"));
        assertEquals("\"Nightly\"", ObjectNameValidator.displayName("Nightly"));
        assertEquals("\"My Job\"", ObjectNameValidator.displayName("My Job"));
        assertEquals("\"1ST\"", ObjectNameValidator.displayName("1ST"));
    }

    /** Dropping a program: the dialog's statement names the program with its schema and takes the force box. */
    @Test
    void theDropProgramDialogBuildsItsStatement() throws Exception {
        java.util.Properties p = new java.util.Properties();
        p.setProperty("url", OracleEmulator.url());
        p.setProperty("subtype", "oraJDBC");
        Connections.getInstance().addConnection("emulator-sched", p);
        DBObject program = new DBObject(DBURLFormatHelper.getURL(
                DBURLFormatHelper.getURL("sqldev", "emulator-sched", null, "SCOTT", "PROGRAM"), "NIGHTLY_LOAD"));
        ProgramDropAction dialog = new ProgramDropAction();
        dialog.setDBObject(program);
        dialog.createPanel(null);
        for (ActionControl control : dialog.getPropertiesTab().getControls()) {
            if ("force".equals(control.getName())) {
                ((BooleanCheckBoxActionControl) control).setSelected(true);
            }
        }
        assertEquals("BEGIN\n    DBMS_SCHEDULER.DROP_PROGRAM(program_name => '\"SCOTT\".\"NIGHTLY_LOAD\"', force => true);\nEND;",
                dialog.getScript().trim().replace("\r\n", "\n"));
    }

    /**
     * Names needing quotes and unchanged edits: a mixed-case job class is dropped by its drop dialog (its name went
     * unquoted, so another class was looked for), as does a chain rule saved from its details grid, the graph's Enable
     * names its object quoted, and a group of no members and a program of no arguments saved unchanged have no statement
     * (an empty block, which a database refuses), nor has a mixed-case window saved unchanged.
     */
    @Test
    void mixedCaseNamesAreQuotedAndUnchangedEditsHaveNoStatement() throws Exception {
        java.util.Properties p = new java.util.Properties();
        p.setProperty("url", OracleEmulator.url());
        p.setProperty("subtype", "oraJDBC");
        Connections.getInstance().addConnection("emulator-sched-quoted", p);
        java.net.URL folder = DBURLFormatHelper.getURL("sqldev", "emulator-sched-quoted", null, "SCOTT", "SCHJOBCLASS");
        DBObject jobClass = new DBObject(DBURLFormatHelper.getURL(folder, "Night Runs"));
        try (Statement st = jobClass.getConnection().createStatement()) {
            st.execute("BEGIN DBMS_SCHEDULER.CREATE_JOB_CLASS(job_class_name => 'SYS.\"Night Runs\"'); END;");
            JobClassDropAction drop = new JobClassDropAction();
            drop.setDBObject(jobClass);
            drop.createPanel(null);
            st.execute(drop.getScript());
            try (java.sql.ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM ALL_SCHEDULER_JOB_CLASSES WHERE JOB_CLASS_NAME = 'Night Runs'")) {
                rs.next();
                assertEquals(0, rs.getInt(1));
            }
            // a chain rule's details grid saved: the rule defined again on its chain
            st.execute("BEGIN DBMS_SCHEDULER.CREATE_CHAIN(chain_name => '\"Night Chain\"'); DBMS_SCHEDULER.DEFINE_CHAIN_RULE("
                    + "chain_name => '\"Night Chain\"', condition => 'TRUE', action => 'END', rule_name => '\"Rule 1\"'); END;");
            java.util.Map<String, Object> rule = java.util.Map.of("owner", st.getConnection().getMetaData().getUserName(), "chain_name",
                    "Night Chain", "rule_name", "Rule 1", "condition", "TRUE", "action", "END", "comments", "Ends");
            st.execute(DBMSSchedulerCodeGenerator.getInstance().generate(jobClass.getDBVersion(), "CHAIN_RULE_UPDATE",
                    new java.util.HashMap<>(java.util.Map.of("model", rule, "changes", java.util.Map.of("comments", true)))));
            try (java.sql.ResultSet rs = st.executeQuery("SELECT COMMENTS FROM ALL_SCHEDULER_CHAIN_RULES WHERE RULE_NAME = 'Rule 1'")) {
                assertEquals(true, rs.next());
                assertEquals("Ends", rs.getString(1));
            }
            // a program of no arguments saved unchanged: no statement
            st.execute("BEGIN DBMS_SCHEDULER.CREATE_PROGRAM(program_name => 'PURGE_LOGS', program_type => 'PLSQL_BLOCK',"
                    + " program_action => 'BEGIN NULL; END;', enabled => TRUE, comments => 'Purges'); END;");
            ProgramCreateAction program = new ProgramCreateAction();
            program.setDBObject(new DBObject(DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev", "emulator-sched-quoted", null,
                    st.getConnection().getMetaData().getUserName(), "SCHPROGRAM"), "PURGE_LOGS")));
            program.setArgs("UPDATE");
            program.createPanel(program.getDBObject().getConnection());
            assertEquals("", program.getScript().trim());
            // a chain step's details grid saved with another, mixed-case program: the step runs that program
            st.execute("BEGIN DBMS_SCHEDULER.DEFINE_CHAIN_STEP(chain_name => '\"Night Chain\"', step_name => '\"Step 1\"', program_name => 'PURGE_LOGS'); END;");
            java.util.Map<String, Object> step = java.util.Map.of("owner", st.getConnection().getMetaData().getUserName(), "chain_name",
                    "Night Chain", "step_name", "Step 1", "program_owner", st.getConnection().getMetaData().getUserName(), "program_name", "Purge Old");
            st.execute(DBMSSchedulerCodeGenerator.getInstance().generate(jobClass.getDBVersion(), "CHAIN_STEP_UPDATE",
                    new java.util.HashMap<>(java.util.Map.of("model", step, "changes", java.util.Map.of("program_name", true)))));
            try (java.sql.ResultSet rs = st.executeQuery("SELECT PROGRAM_NAME FROM ALL_SCHEDULER_CHAIN_STEPS WHERE STEP_NAME = 'Step 1'")) {
                assertEquals(true, rs.next());
                assertEquals("Purge Old", rs.getString(1));
            }
        }
        java.util.Map<String, String> node = new java.util.HashMap<>(java.util.Map.of("owner", "SCOTT", "name", "My Job"));
        assertEquals("BEGIN\n    DBMS_SCHEDULER.ENABLE(name => '\"SCOTT\".\"My Job\"');\nEND;",
                DBMSSchedulerCodeGenerator.getInstance().generate(jobClass.getDBVersion(), "ENABLE", node).trim().replace("\r\n", "\n"));

        DBDestinationGroupCreateAction group = new DBDestinationGroupCreateAction() {
            @Override
            protected String getQuery(Connection conn, String queryName) { // the group as the database gives it: no members
                return queryName.equals("GROUP_DATA") ? "SELECT 'NIGHT_DBS' GROUP_NAME, 'TRUE' ENABLED, 'Nightly' COMMENTS FROM DUAL"
                        : queryName.equals("GROUP_MEMBER_DATA") ? "SELECT 'X' MEMBER_NAME FROM DUAL WHERE 1 = 0" : super.getQuery(conn, queryName);
            }
        };
        group.setDBObject(new DBObject(DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev", "emulator-sched-quoted", null, "SCOTT",
                "SCHDESTINATIONGROUP"), "NIGHT_DBS")));
        group.setArgs("UPDATE");
        group.createPanel(group.getDBObject().getConnection());
        assertEquals("", group.getScript().trim());

        // a window (SYS's) saved unchanged: no statement (its duration, read as an interval, was compared with the text shown, so it was set again)
        try (Statement st = jobClass.getConnection().createStatement()) {
            st.executeUpdate("create table all_scheduler_windows (owner varchar(30), window_name varchar(30), resource_plan varchar(30),"
                    + " schedule_owner varchar(30), schedule_name varchar(30), schedule_type varchar(30), start_date varchar(60),"
                    + " repeat_interval varchar(200), end_date varchar(60), duration varchar(40), window_priority varchar(10), enabled varchar(5), comments varchar(100))");
            try {
                st.executeUpdate("insert into all_scheduler_windows values ('SYS', 'Night Win', null, null, null, 'CALENDAR', null,"
                        + " 'FREQ=DAILY;BYHOUR=22', null, '+000 04:00:00', 'LOW', 'TRUE', 'Nights')");
                WindowCreateAction window = new WindowCreateAction();
                window.setArgs("UPDATE");
                window.setDBObject(new DBObject(DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev", "emulator-sched-quoted", null, "SYS",
                        "SCHWINDOW"), "Night Win")));
                window.createPanel(window.getDBObject().getConnection());
                assertEquals("", window.getScript().trim());
            } finally {
                st.executeUpdate("drop table all_scheduler_windows");
            }
        }
    }
    /**
     * A window group's member picked from its list is named as SYS's quoted window (a window of lower case or spaces went bare,
     * member => 'Night Win', which the database takes in capitals), and the group read back with it, unchanged, has no statement.
     */
    @Test
    void aWindowGroupsMemberIsTheQuotedWindowPicked() throws Exception {
        java.util.Properties p = new java.util.Properties();
        p.setProperty("url", OracleEmulator.url());
        p.setProperty("subtype", "oraJDBC");
        Connections.getInstance().addConnection("emulator-sched-wingroup", p);
        try (Statement st = Connections.getInstance().getConnection("emulator-sched-wingroup").createStatement()) {
            st.executeUpdate("create table all_scheduler_windows (owner varchar(30), window_name varchar(30))");
            st.executeUpdate("create table all_scheduler_groups (owner varchar(30), group_name varchar(30), group_type varchar(30),"
                    + " enabled varchar(5), comments varchar(100))");
            st.executeUpdate("create table all_scheduler_group_members (owner varchar(30), group_name varchar(30), member_name varchar(100))");
            try {
                st.executeUpdate("insert into all_scheduler_windows values ('SYS', 'Night Win')");
                st.executeUpdate("insert into all_scheduler_groups values ('SYS', 'Night Wins', 'WINDOW', 'TRUE', 'Nights')");
                st.executeUpdate("insert into all_scheduler_group_members values ('SYS', 'Night Wins', '\"SYS\".\"Night Win\"')");
                java.net.URL folder = DBURLFormatHelper.getURL("sqldev", "emulator-sched-wingroup", null, "SCOTT", "SCHWINDOWGROUP");
                WindowGroupCreateAction group = new WindowGroupCreateAction();
                group.setDBObject(new DBObject(folder));
                group.setArgs("CREATE_NEW");
                group.createPanel(group.getDBObject().getConnection());
                ((oracle.dbtools.raptor.ui.controls.TextBoxActionControl) group.getPropertiesTab().getControls().get(0)).setText("\"Night Wins\"");
                java.util.List<javax.swing.JList<?>> lists = new ArrayList<>();
                java.util.Deque<java.awt.Component> todo = new java.util.ArrayDeque<>(
                        List.of(group.getAdditionalTab("member").getControls().get(0).getUI()));
                while (!todo.isEmpty()) { // the shuttle's lists: the windows to pick, the members
                    java.awt.Component c = todo.pop();
                    if (c instanceof javax.swing.JList) {
                        lists.add((javax.swing.JList<?>) c);
                    } else if (c instanceof java.awt.Container) {
                        todo.addAll(List.of(((java.awt.Container) c).getComponents()));
                    }
                }
                ((javax.swing.DefaultListModel<Object>) lists.get(1).getModel()).addElement(lists.get(0).getModel().getElementAt(0));
                assertEquals("BEGIN\n    DBMS_SCHEDULER.CREATE_GROUP(group_name => '\"SYS\".\"Night Wins\"', group_type => 'WINDOW',"
                        + " member => '\"SYS\".\"Night Win\"', comments => NULL);\nEND;", group.getScript().trim().replace("\r\n", "\n"));

                group = new WindowGroupCreateAction();
                group.setDBObject(new DBObject(DBURLFormatHelper.getURL(folder, "Night Wins")));
                group.setArgs("UPDATE");
                group.createPanel(group.getDBObject().getConnection());
                assertEquals("", group.getScript().trim());
            } finally {
                st.executeUpdate("drop table all_scheduler_windows");
                st.executeUpdate("drop table all_scheduler_groups");
                st.executeUpdate("drop table all_scheduler_group_members");
            }
        }
    }

    /**
     * Under a Turkish default locale a chain rule's condition typed in lower case (the database keeps it as typed) names its
     * step, so the graph draws the rule's edge from it (the name was upper-cased to LOAD_FİLE, no step: no edge was drawn).
     */
    @Test
    void aChainRulesLowerCaseConditionNamesItsStepUnderATurkishLocale() throws Exception {
        java.util.Locale before = java.util.Locale.getDefault();
        try (Connection conn = DriverManager.getConnection(OracleEmulator.url()); Statement st = conn.createStatement()) {
            st.execute("begin dbms_scheduler.create_chain(chain_name => 'import_chain');"
                    + " dbms_scheduler.define_chain_rule(chain_name => 'import_chain', condition => 'load_file succeeded',"
                    + " action => 'END', rule_name => 'r1'); end;");
            java.util.Locale.setDefault(java.util.Locale.forLanguageTag("tr-TR"));
            oracle.dbtools.scheduler.editors.chain.ChainGraphModel chain = new oracle.dbtools.scheduler.editors.chain.ChainGraphModel("IMPORT_CHAIN");
            try (java.sql.ResultSet rs = st.executeQuery("select owner, chain_name, rule_owner, rule_name, condition, action, comments"
                    + " from all_scheduler_chain_rules where chain_name = 'IMPORT_CHAIN'")) {
                chain.fillRuleDataList(rs); // as the chain's viewer reads its rules
            }
            assertEquals(List.of("LOAD_FILE"), chain.getRuleDataList().get(0).getRuleConditionList());
        } finally {
            java.util.Locale.setDefault(before);
            try (Connection conn = DriverManager.getConnection(OracleEmulator.url()); Statement st = conn.createStatement()) {
                st.execute("begin dbms_scheduler.drop_chain(chain_name => 'import_chain', force => TRUE); end;");
            }
        }
    }

    /** A chain graph wider and taller than a page prints on every page it spans, each drawn from the page's printable corner. */
    @Test
    void aChainGraphLargerThanAPagePrintsAllItsPagesInsideTheMargins() throws Exception {
        javax.swing.JComponent chart = new javax.swing.JComponent() {
            @Override
            protected void paintComponent(java.awt.Graphics g) {
                g.setColor(java.awt.Color.RED);
                g.fillRect(0, 0, 10, 10);
            }
        };
        chart.setSize(1000, 700);
        java.awt.print.PageFormat format = new java.awt.print.PageFormat(); // letter, inch margins: 468 x 648 printable
        java.awt.print.Pageable pages = new oracle.dbtools.scheduler.editors.chain.ChainEditorPrintFactory().create(chart, format);
        assertEquals(6, pages.getNumberOfPages()); // 3 across, 2 down
        java.awt.image.BufferedImage paper = new java.awt.image.BufferedImage(612, 792, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = paper.createGraphics();
        pages.getPrintable(0).print(g, format, 0);
        g.dispose();
        assertEquals(java.awt.Color.RED.getRGB(), paper.getRGB((int) format.getImageableX() + 5, (int) format.getImageableY() + 5));
    }

    /** A chain step's flag with no value is edited in the grid's true/false box. */
    @Test
    void aChainStepsFlagWithNoValueIsEditedInATrueFalseBox() {
        oracle.dbtools.scheduler.editors.chain.ChainStepCellEditor editor = new oracle.dbtools.scheduler.editors.chain.ChainStepCellEditor();
        assertEquals(javax.swing.JComboBox.class, editor.getComponent(new javax.swing.JTable(), null,
                oracle.dbtools.scheduler.editors.chain.ChainStepCellEditor.COL_RESTART_ON_RECOVERY, 1).getClass());
    }
}
