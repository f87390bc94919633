/*
 * Checks the DBMS_SCHEDULER script that the create-job and edit-job dialogs build from their
 * controls, without showing any window. Each test registers an emulator connection in the shared
 * Connections store and makes a DBObject from a URL naming that connection and a schema or job. It
 * then builds the dialog in one order: setArgs, setDBObject, then createPanel with a connection.
 * Only after that are controls found, set and read through getScript. Each action gets its model
 * from an instance initializer of an anonymous subclass. Edit tests first seed the job, either
 * through the emulator's scheduler or through tables named like the catalog views.
 */
package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import oracle.dbtools.common.jdbc.ora.emulator.OracleEmulator;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ActionDialogTab;
import oracle.dbtools.raptor.ui.controls.CardLayoutActionControl;
import oracle.dbtools.raptor.ui.controls.OptionalActionControl;
import oracle.dbtools.raptor.ui.controls.NameBoxActionControl;
import oracle.dbtools.raptor.ui.controls.PropertyPanelActionControl;
import oracle.dbtools.raptor.ui.controls.SpinnerActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.ui.panels.CardLayoutPanel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.scheduler.dialogs.newjob.NewJobCreateAction2;
import oracle.dbtools.scheduler.dialogs.newjob.NewJobCreateActionDialogTab_AdvancedProperties;
import oracle.dbtools.scheduler.dialogs.newjob.NewJobCreateActionDialogTab_JobArguments;
import oracle.dbtools.scheduler.dialogs.newjob.NewJobCreateActionDialogTab_Notification;
import oracle.dbtools.scheduler.dialogs.newjob.NewJobEditAction2;
import oracle.dbtools.scheduler.dialogs.newjob.NewJobModel;
import oracle.dbtools.scheduler.dialogs.newjob.NewJobScriptGenerator;
import oracle.dbtools.scheduler.panels.common.repeatinterval.RepeatIntervalEditPanel;
import oracle.dbtools.scheduler.panels.schedule.ScheduleWhenModel;
import oracle.dbtools.scheduler.panels.schedule.ScheduleWhenModel.EventType;
import oracle.dbtools.scheduler.panels.schedule.ScheduleWhenModel.Property;

/**
 * The create-job dialog's statement: its further tabs (properties, arguments, notification) as the
 * dialog builds them, its main tab's controls under the names the dialog gives them.
 */
class NewJobScriptTest {

    /** The "when" panel's entry: the schedule's fields under their value names. */
    private static ActionControl when(Map<String, String> fields) {
        // Stands in for the dialog's when panel under the name the dialog gives it, placed on the
        // main tab inside a property panel. getValue builds a new Value on every call, with one
        // entry per map entry in insertion order, so the generator reads the schedule fields
        // exactly as they were put. getUI returns null because no component backs this control.
        return new ActionControl("WHEN_JOB_TYPE_PANEL_NAME", null) {
            public Value getValue() {
                Value v = new Value();
                fields.forEach(v::add);
                return v;
            }

            public Component getUI() {
                return null;
            }
        };
    }

    /**
     * Builds the dialog by hand rather than through the create action: a fixed main tab of text
     * boxes plus the three real extra tabs, all sharing one model. The script is read once with
     * extra attributes and notification texts set, then again after the notification's event list
     * is emptied.
     */
    @Test
    void aRepeatingPlsqlJobIsCreatedWithItsChangedAttributesAndEnabled() throws Exception {
        java.util.Properties p = new java.util.Properties();
        p.setProperty("url", OracleEmulator.url());
        p.setProperty("subtype", "oraJDBC");
        Connections.getInstance().addConnection("emulator-newjob", p);
        // The URL names the connection registered just above, so this DBObject and its
        // getConnection refer to that registered emulator connection.
        DBObject schema = new DBObject(DBURLFormatHelper.getURL("sqldev", "emulator-newjob", null, "SCOTT", "SCHNEWJOB"));
        Connection conn = schema.getConnection();
        // This one CREATE_NEW model is shared by the extra tabs built below and by the script
        // generator the dialog calls, so values set on the tabs reach the script through it.
        NewJobModel model = new NewJobModel(schema, NewJobModel.Operation.CREATE_NEW);

        Map<String, ActionControl> cards = new LinkedHashMap<>();
        // A single card keyed by the PL/SQL block job type. Its text box holds the job action,
        // which the expected script shows inside a quoted literal with each quote doubled: 'X'
        // becomes ''X''.
        cards.put(NewJobModel.JOB_TYPE_PLSQL_BLOCK, new PropertyPanelActionControl("WHAT_PANEL", null,
                List.of(new TextBoxActionControl("WHAT_JOB_TYPE_PANEL_PLSQL_BLOCK", null, "BEGIN load_day('X'); END;"))));
        CardLayoutActionControl what = new CardLayoutActionControl("WHAT_JOB_TYPE_PANEL_NAME", null,
                CardLayoutPanel.Type.TITLE_BORDER, cards);
        // The keys are each Property's value name, as the when panel reports them. The REPEATING
        // event type selects the repeat_interval argument, and the interval text passes through
        // unchanged as 'FREQ=DAILY;BYHOUR=2'.
        Map<String, String> schedule = new LinkedHashMap<>();
        schedule.put(Property.EVENT_TYPE.getValueName(), EventType.REPEATING.name());
        schedule.put(Property.REPEAT_INTERVAL.getValueName(), "FREQ=DAILY;BYHOUR=2");
        List<ActionControl> main = new ArrayList<>();
        // The name is typed in lower case. It is expected in the script upper-cased and qualified
        // with the quoted owner, as "SCOTT"."NIGHTLY_LOAD".
        main.add(new TextBoxActionControl("JOB_NAME", null, "nightly_load"));
        // ENABLED set to true still yields enabled => FALSE inside CREATE_JOB. The expected script
        // switches the job on with a separate ENABLE call as its last statement, after the
        // attributes are set.
        main.add(new TextBoxActionControl("ENABLED", null, "true"));
        main.add(new TextBoxActionControl("COMMENTS", null, "Scott's load"));
        // The default job class, given here in quoted form, is expected to be left out of
        // CREATE_JOB altogether, with no job_class argument.
        main.add(new TextBoxActionControl("JOB_CLASS", null, "\"SYS\".\"DEFAULT_JOB_CLASS\""));
        main.add(new PropertyPanelActionControl("WHAT_WHEN", null, List.of(what, when(schedule))));

        // Kept in locals because their controls are set after createPanel. The arguments tab, left
        // at its defaults, is created inline in createAdditionalTabs instead.
        NewJobCreateActionDialogTab_AdvancedProperties advanced = new NewJobCreateActionDialogTab_AdvancedProperties(
                NewJobModel.JOBPANEL_ADVANCED_PROPERTIES_NAME, "Properties", model);
        NewJobCreateActionDialogTab_Notification notification = new NewJobCreateActionDialogTab_Notification(
                NewJobModel.JOBPANEL_EMAIL_NOTIFICATION_NAME, "Notification", model);
        // An ActionDialog whose overrides supply four things: the prepared main controls, the
        // three extra tabs in the order properties, arguments, notification, the generator's
        // script for the dialog's values, and a title. The test reads the script only through the
        // dialog's no-argument getScript.
        ActionDialog dialog = new ActionDialog() {
            // The connection passed in by createPanel is not used, because the main controls were
            // built beforehand.
            protected List<ActionControl> createControls(Connection c) {
                return main;
            }

            protected List<ActionDialogTab> createAdditionalTabs() {
                return List.of(advanced,
                        new NewJobCreateActionDialogTab_JobArguments(NewJobModel.JOBPANEL_ARGUMENTS_NAME, "Arguments", model), notification);
            }

            protected String getScript(ActionDialog.Values v) {
                return new NewJobScriptGenerator(model).getScript(v);
            }

            protected String getTitle() {
                return "Create Job";
            }
        };
        // setDBObject comes before createPanel. The loops that follow read the tabs' controls, so
        // they run only after the panel has been created on the schema's connection.
        dialog.setDBObject(schema);
        dialog.createPanel(conn);
        for (ActionControl c : advanced.getControls()) {
            // MAX_RUNS is an optional control wrapping a spinner. Ticking it and setting 5 is
            // expected to add a SET_ATTRIBUTE call for max_runs with value 5 after CREATE_JOB.
            if (c instanceof OptionalActionControl && "MAX_RUNS".equals(c.getName())) {
                ((OptionalActionControl) c).setSelected(true);
                ((SpinnerActionControl) ((OptionalActionControl) c).getControl()).setNumber(5);
            }
        }
        for (ActionControl c : notification.getControls()) { // a notification's texts with a quote (they were not doubled)
            // The recipients box gets an address and every other text box gets the text with an
            // apostrophe. The subject is then expected back with that apostrophe doubled inside
            // its literal.
            if (c instanceof TextBoxActionControl) {
                ((TextBoxActionControl) c).setText("NOTIFICATION_RECIPIENTS".equals(c.getName()) ? "ops@example.com" : "Scott's job");
            }
        }
        // Line ends are folded to \n so that the multi-line expected strings match whichever
        // separator the generator writes.
        String script = dialog.getScript().replace("\r\n", "\n");

        assertTrue(script.contains("recipients => 'ops@example.com',\n            subject => 'Scott''s job',\n"), script);
        // The test does not set the body text or the leading job_broken event; they are the
        // notification tab's own defaults.
        assertTrue(script.contains("Error code: %error_code%\nError message: %error_message%',\n            events => 'job_broken, "), script);
        // The exact head of the script: number_of_arguments is 0 because no argument was defined,
        // both dates are NULL because none was given, and auto_drop is FALSE.
        assertTrue(script.startsWith("BEGIN\n    DBMS_SCHEDULER.CREATE_JOB (\n"
                + "            job_name => '\"SCOTT\".\"NIGHTLY_LOAD\"',\n"
                + "            job_type => 'PLSQL_BLOCK',\n"
                + "            job_action => 'BEGIN load_day(''X''); END;',\n"
                + "            number_of_arguments => 0,\n"
                + "            start_date => NULL,\n"
                + "            repeat_interval => 'FREQ=DAILY;BYHOUR=2',\n"
                + "            end_date => NULL,\n"
                + "            enabled => FALSE,\n"
                + "            auto_drop => FALSE,\n"
                + "            comments => 'Scott''s load');\n"), script);
        assertTrue(script.contains("DBMS_SCHEDULER.SET_ATTRIBUTE(name => '\"SCOTT\".\"NIGHTLY_LOAD\"', attribute => 'max_runs', value => 5);"), script);
        assertTrue(!script.contains("job_class =>"), script);
        assertTrue(script.endsWith("    DBMS_SCHEDULER.ENABLE(name => '\"SCOTT\".\"NIGHTLY_LOAD\"');\nEND;\n"), script);
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of END;\n occurrences. A single BEGIN ... END;\n block gives two pieces, a count
        // of 1, which shows every call sits in one anonymous block. The job action's END; is
        // followed by a quote rather than a line end, so it is not counted.
        assertEquals(1, script.split("END;\n", -1).length - 1, script);
        for (ActionControl c : notification.getControls()) { // no event picked: the statement is still made
            // Every list control on the notification tab is reset with an empty array of items.
            if (c instanceof oracle.dbtools.raptor.ui.controls.ListActionControl) {
                ((oracle.dbtools.raptor.ui.controls.ListActionControl) c).reset(new String[0]);
            }
        }
        // The CREATE_JOB statement must still be produced when the notification has no event
        // chosen.
        assertTrue(dialog.getScript().contains("DBMS_SCHEDULER.CREATE_JOB ("));
    }

    /**
     * Uses the real create action, which builds all of its own tabs. The test types a name, then
     * switches between a repeating schedule with a ticked start date and a single run at a typed
     * date, reading the script after each change.
     */
    @Test
    void theCreateJobDialogBuildsItsDetailsTabAndScriptsTheNamedJob() throws Exception {
        java.util.Properties p = new java.util.Properties();
        p.setProperty("url", OracleEmulator.url());
        p.setProperty("subtype", "oraJDBC");
        Connections.getInstance().addConnection("emulator-newjob-dialog", p);
        DBObject schema = new DBObject(DBURLFormatHelper.getURL("sqldev", "emulator-newjob-dialog", null, "SCOTT", "SCHNEWJOB"));
        // The anonymous subclass's instance initializer assigns the inherited model field. Java
        // runs it after the superclass constructor has finished and before setArgs is called.
        NewJobCreateAction2 action = new NewJobCreateAction2() {
            {
                model = new NewJobModel(schema, NewJobModel.Operation.CREATE_NEW);
            }
        };
        action.setArgs("CREATE_NEW");
        action.setDBObject(schema);
        action.createPanel(schema.getConnection());
        for (ActionControl c : action.getPropertiesTab().getControls()) {
            // The name is typed in lower case as weekly_report. It is expected in job_name
            // upper-cased and qualified with the quoted owner.
            if ("JOB_NAME".equals(c.getName())) {
                ((NameBoxActionControl) c).setText("weekly_report");
            }
        }
        String script = action.getScript().replace("\r\n", "\n");

        assertTrue(script.contains("DBMS_SCHEDULER.CREATE_JOB (\n            job_name => '\"SCOTT\".\"WEEKLY_REPORT\"',"), script);

        // a repeating job with its start date ticked: the date goes to the statement as the datum's text
        for (javax.swing.JComboBox<?> box : FilesMenuTest.all(action.getPropertiesTab().getComponent(), javax.swing.JComboBox.class)) {
            // Every combo carrying this component name is set, not only the first one found.
            if ("When to Execute Job_ComboBox".equals(box.getName())) {
                box.setSelectedIndex(2);
            }
        }
        // one box ticked (the other cards' boxes of the date follow it)
        FilesMenuTest.all(action.getPropertiesTab().getComponent(), javax.swing.JCheckBox.class).stream()
                .filter(box -> "Start Date:".equals(box.getText())).findFirst().orElseThrow().doClick();
        script = action.getScript();
        // (?s) lets the dot match the script's line breaks. The pattern checks only the shape: a
        // four-digit year, two-digit fields, then any zone text up to the closing quote. It does
        // not check the value, because the ticked box supplies a date the test does not choose.
        assertTrue(script.matches("(?s).*start_date => TO_TIMESTAMP_TZ\\('\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d[^']*', 'YYYY-MM-DD HH24:MI:SS.FF TZR'\\).*"), script);

        // run once at a date typed: that date (the other cards' start date boxes, following the model, wrote theirs back)
        for (javax.swing.JComboBox<?> box : FilesMenuTest.all(action.getPropertiesTab().getComponent(), javax.swing.JComboBox.class)) {
            if ("When to Execute Job_ComboBox".equals(box.getName())) {
                box.setSelectedIndex(1);
            }
        }
        // Among the START_DATE fields, those whose parent begins with a check box are the tickable
        // ones, and the first field without a check box is taken as the run-once date. The text is
        // written in the default locale's date-time format, which the field is expected to parse.
        FilesMenuTest.all(action.getPropertiesTab().getComponent(), javax.swing.JTextField.class).stream()
                .filter(f -> "START_DATE".equals(f.getName()) && !(f.getParent().getComponent(0) instanceof javax.swing.JCheckBox))
                .findFirst().orElseThrow().setText(java.text.DateFormat.getDateTimeInstance().format(java.sql.Timestamp.valueOf("2027-01-05 02:30:00")));
        script = action.getScript();
        // The typed wall time is expected back in YYYY-MM-DD HH24:MI:SS form, followed by a single
        // fractional digit .0 and then the zone text.
        assertTrue(script.contains("start_date => TO_TIMESTAMP_TZ('2027-01-05 02:30:00.0"), script);
    }

    /**
     * A job made with a start date typed in its create dialog and read back in its Edit dialog shows that date: its statement reads
     * the date's text in the form it is written in (it named no format, so the session's, DD-MON-RR, would have refused it).
     */
    @Test
    void aJobsStartDateIsWrittenInItsFormatAndReadBackInItsEditor() throws Exception {
        java.util.Properties p = new java.util.Properties();
        p.setProperty("url", OracleEmulator.url());
        p.setProperty("subtype", "oraJDBC");
        Connections.getInstance().addConnection("emulator-newjob-date", p);
        // The statement comes from the registered connection, and the schema is that connection's
        // own user as read from its metadata. The job the script creates therefore lands in the
        // schema where the edit dialog then looks for it.
        try (java.sql.Statement st = Connections.getInstance().getConnection("emulator-newjob-date").createStatement()) {
            DBObject schema = new DBObject(DBURLFormatHelper.getURL("sqldev", "emulator-newjob-date", null,
                    st.getConnection().getMetaData().getUserName(), "SCHNEWJOB"));
            NewJobCreateAction2 create = new NewJobCreateAction2() {
                {
                    model = new NewJobModel(schema, NewJobModel.Operation.CREATE_NEW);
                }
            };
            create.setArgs("CREATE_NEW");
            create.setDBObject(schema);
            create.createPanel(schema.getConnection());
            for (ActionControl c : create.getPropertiesTab().getControls()) {
                if ("JOB_NAME".equals(c.getName())) {
                    ((NameBoxActionControl) c).setText("dated");
                }
            }
            for (javax.swing.JComboBox<?> box : FilesMenuTest.all(create.getPropertiesTab().getComponent(), javax.swing.JComboBox.class)) {
                if ("When to Execute Job_ComboBox".equals(box.getName())) {
                    box.setSelectedIndex(1);
                }
            }
            // The typed text is kept so it can be compared with what the edit dialog shows after
            // the round trip through the database.
            String typed = java.text.DateFormat.getDateTimeInstance().format(java.sql.Timestamp.valueOf("2027-01-05 02:30:00"));
            FilesMenuTest.all(create.getPropertiesTab().getComponent(), javax.swing.JTextField.class).stream()
                    .filter(f -> "START_DATE".equals(f.getName()) && !(f.getParent().getComponent(0) instanceof javax.swing.JCheckBox))
                    .findFirst().orElseThrow().setText(typed);
            String script = create.getScript();
            assertTrue(script.contains("', 'YYYY-MM-DD HH24:MI:SS.FF TZR')"), script);
            // The create script is actually run on the emulator. The finally block drops the job
            // whatever the edit checks do.
            st.execute(script);
            try {
                // The job's URL extends the schema's URL with DATED, the upper-cased form of the
                // typed name under which the script created the job.
                DBObject job = new DBObject(DBURLFormatHelper.getURL(schema.getURL(), "DATED"));
                NewJobEditAction2 edit = new NewJobEditAction2() {
                    {
                        model = new NewJobModel(job, NewJobModel.Operation.EDIT);
                    }
                };
                edit.setArgs("EDIT");
                edit.setDBObject(job);
                edit.createPanel(job.getConnection());
                // Passes only if some START_DATE field shows exactly the typed text. That means
                // the date survives being written, stored and read back in the same default
                // format.
                assertTrue(FilesMenuTest.all(edit.getPropertiesTab().getComponent(), javax.swing.JTextField.class).stream()
                        .anyMatch(f -> "START_DATE".equals(f.getName()) && typed.equals(f.getText())), typed);
            } finally {
                st.execute("begin dbms_scheduler.drop_job(job_name => 'DATED'); end;");
            }
        }
    }

    /**
     * Under a Turkish default locale a job typed in lower case in the create dialog is named in capitals as the database folds
     * it (its statement named it NİGHTLY_İMPORT, another job).
     */
    @Test
    void aJobTypedInLowerCaseIsNamedInCapitalsUnderATurkishLocale() throws Exception {
        java.util.Locale before = java.util.Locale.getDefault();
        // In the tr-TR locale, String.toUpperCase() without an explicit locale maps i to dotted
        // capital İ. So the typed name would become NİGHTLY_İMPORT, while the expected name uses
        // plain I.
        java.util.Locale.setDefault(java.util.Locale.forLanguageTag("tr-TR"));
        try {
            java.util.Properties p = new java.util.Properties();
            p.setProperty("url", OracleEmulator.url());
            p.setProperty("subtype", "oraJDBC");
            Connections.getInstance().addConnection("emulator-newjob-turkish", p);
            DBObject schema = new DBObject(DBURLFormatHelper.getURL("sqldev", "emulator-newjob-turkish", null, "SCOTT", "SCHNEWJOB"));
            NewJobCreateAction2 action = new NewJobCreateAction2() {
                {
                    model = new NewJobModel(schema, NewJobModel.Operation.CREATE_NEW);
                }
            };
            action.setArgs("CREATE_NEW");
            action.setDBObject(schema);
            action.createPanel(schema.getConnection());
            for (ActionControl c : action.getPropertiesTab().getControls()) {
                if ("JOB_NAME".equals(c.getName())) {
                    ((NameBoxActionControl) c).setText("nightly_import");
                }
            }
            String script = action.getScript();
            assertTrue(script.contains("job_name => '\"SCOTT\".\"NIGHTLY_IMPORT\"'"), script);
        } finally {
            // Restored in finally so that the other tests in this JVM run under the original
            // locale.
            java.util.Locale.setDefault(before);
        }
    }

    /**
     * A job named with a quote inside, a letter past ASCII and a space, typed quoted in the create dialog: its statement run, the
     * job is listed under that name (the emulator's scheduler dropped the doubled quote: Night Run Ü).
     */
    @Test
    void aJobNamedWithAQuoteInsideIsListedAsNamed() throws Exception {
        java.util.Properties p = new java.util.Properties();
        p.setProperty("url", OracleEmulator.url());
        p.setProperty("subtype", "oraJDBC");
        Connections.getInstance().addConnection("emulator-newjob-quote", p);
        // The owner here is APP rather than the schema the other create tests use.
        DBObject schema = new DBObject(DBURLFormatHelper.getURL("sqldev", "emulator-newjob-quote", null, "APP", "SCHNEWJOB"));
        NewJobCreateAction2 action = new NewJobCreateAction2() {
            {
                model = new NewJobModel(schema, NewJobModel.Operation.CREATE_NEW);
            }
        };
        action.setArgs("CREATE_NEW");
        action.setDBObject(schema);
        action.createPanel(schema.getConnection());
        // The typed text is a quoted identifier whose inner quotes are doubled by SQL rules:
        // "Night ""Run"" Ü" denotes Night "Run" Ü, kept in its own case because it is quoted.
        for (ActionControl c : action.getPropertiesTab().getControls()) {
            if ("JOB_NAME".equals(c.getName())) {
                ((NameBoxActionControl) c).setText("\"Night \"\"Run\"\" Ü\"");
            }
        }
        try (java.sql.Statement st = schema.getConnection().createStatement()) {
            // The script runs on the schema's connection, and the stored name is then read back
            // from ALL_SCHEDULER_JOBS with its single quotes restored.
            st.execute(action.getScript());
            try (java.sql.ResultSet rs = st.executeQuery("SELECT JOB_NAME FROM ALL_SCHEDULER_JOBS WHERE JOB_NAME LIKE 'Night%'")) {
                assertTrue(rs.next());
                assertEquals("Night \"Run\" Ü", rs.getString(1));
            }
        }
    }

    /** A job made in a schema whose name holds a quote: its statement names the owner with that quote doubled (it was single). */
    @Test
    void aJobOfASchemaNamedWithAQuoteIsNamedWithTheQuoteDoubled() throws Exception {
        java.util.Properties p = new java.util.Properties();
        p.setProperty("url", OracleEmulator.url());
        p.setProperty("subtype", "oraJDBC");
        Connections.getInstance().addConnection("emulator-newjob-owner", p);
        // The owner Ed"s contains a double quote. Inside the double-quoted owner the generator is
        // expected to double it, giving "Ed""s".
        DBObject schema = new DBObject(DBURLFormatHelper.getURL("sqldev", "emulator-newjob-owner", null, "Ed\"s", "SCHNEWJOB"));
        NewJobCreateAction2 action = new NewJobCreateAction2() {
            {
                model = new NewJobModel(schema, NewJobModel.Operation.CREATE_NEW);
            }
        };
        action.setArgs("CREATE_NEW");
        action.setDBObject(schema);
        action.createPanel(schema.getConnection());
        for (ActionControl c : action.getPropertiesTab().getControls()) {
            if ("JOB_NAME".equals(c.getName())) {
                ((NameBoxActionControl) c).setText("NIGHTLY");
            }
        }
        // The script is read before the connection leaves the store; after that the assertion only
        // inspects the text.
        String script = action.getScript();
        Connections.getInstance().removeConnection("emulator-newjob-owner");
        assertTrue(script.contains("job_name => '\"Ed\"\"s\".\"NIGHTLY\"'"), script);
    }

    /** The edit dialog of an existing job: it reads the job and scripts only what the user changed. */
    @Test
    void theEditJobDialogReadsTheJobAndSetsOnlyTheChangedAttributes() throws Exception {
        java.util.Properties p = new java.util.Properties();
        p.setProperty("url", OracleEmulator.url());
        p.setProperty("subtype", "oraJDBC");
        Connections.getInstance().addConnection("emulator-editjob", p);
        // The job's URL extends a schema URL with NIGHTLY, the job name the seeded row carries.
        DBObject job = new DBObject(DBURLFormatHelper.getURL(
                DBURLFormatHelper.getURL("sqldev", "emulator-editjob", null, "SCOTT", "SCHNEWJOB"), "NIGHTLY"));
        try (java.sql.Statement st = job.getConnection().createStatement()) {
            // A table named like the catalog view is created on the emulator connection to hold
            // the row the edit dialog reads. It is dropped in finally.
            st.executeUpdate("create table all_scheduler_jobs (owner varchar(30), job_name varchar(30), job_type varchar(30),"
                    + " job_action varchar(100), comments varchar(100), enabled varchar(5), job_class varchar(30),"
                    + " number_of_arguments int, repeat_interval varchar(100), job_priority int, job_weight int,"
                    + " start_date varchar(60), end_date varchar(60))");
            try {
                // One row: enabled TRUE, a daily interval at hour 2, and start and end dates
                // stored as text with the named zone America/New_York.
                st.executeUpdate("insert into all_scheduler_jobs values ('SCOTT', 'NIGHTLY', 'PLSQL_BLOCK',"
                        + " 'BEGIN load_day; END;', 'Night load', 'TRUE', 'DEFAULT_JOB_CLASS', 0, 'FREQ=DAILY;BYHOUR=2', 3, 1,"
                        + " '2027-01-05 02:30:00.0 America/New_York', '2027-12-31 23:00:00.0 America/New_York')");
                NewJobEditAction2 action = new NewJobEditAction2() {
                    {
                        model = new NewJobModel(job, NewJobModel.Operation.EDIT);
                    }
                };
                action.setArgs("EDIT");
                action.setDBObject(job);
                action.createPanel(job.getConnection());
                for (ActionControl c : action.getPropertiesTab().getControls()) {
                    if ("COMMENTS".equals(c.getName())) {
                        // The stored comment must show first. Changing it afterwards makes
                        // comments the only text attribute that differs from what was read.
                        assertEquals("Night load", c.getValue().get());
                        ((TextBoxActionControl) c).setText("Nightly load");
                    }
                }
                // the dates show in the job's time zone; one typed after its box was ticked is set, an unticked one cleared
                java.text.DateFormat zoned = java.text.DateFormat.getDateTimeInstance();
                zoned.setTimeZone(java.util.TimeZone.getTimeZone("America/New_York"));
                // Reads a local date-time as New York wall time and formats that instant in New
                // York. For example, 02:30 there renders as 2:30 in the default format, whatever
                // the machine's own zone.
                java.util.function.Function<String, String> at = t -> zoned.format(java.util.Date.from(java.time.LocalDateTime.parse(t)
                        .atZone(java.time.ZoneId.of("America/New_York")).toInstant()));
                // Finds the first text field with the given name, in any properties-tab control,
                // whose parent starts with a check box, that is, a date field that can be ticked
                // off.
                java.util.function.Function<String, javax.swing.JTextField> date = name -> action.getPropertiesTab().getControls().stream()
                        .flatMap(c -> FilesMenuTest.all((java.awt.Container) c.getUI(), javax.swing.JTextField.class).stream())
                        .filter(f -> name.equals(f.getName()) && f.getParent().getComponent(0) instanceof javax.swing.JCheckBox).findFirst().orElseThrow();
                // The stored start date must be shown in the job's zone, not the machine's.
                assertEquals(at.apply("2027-01-05T02:30"), date.apply("START_DATE").getText());
                ((javax.swing.JCheckBox) date.apply("START_DATE").getParent().getComponent(0)).setSelected(false);
                // The end date box stays ticked and gets a new time, so it is set. The start date
                // box, unticked just before, is expected to be cleared with SET_ATTRIBUTE_NULL.
                date.apply("END_DATE").setText(at.apply("2028-01-31T23:00"));
                String script = action.getScript().replace("\r\n", "\n");

                // Only the changed comment, start date and end date are expected, and the new end
                // date keeps the job's zone name.
                assertTrue(script.contains("DBMS_SCHEDULER.SET_ATTRIBUTE(name => '\"SCOTT\".\"NIGHTLY\"', attribute => 'comments', value => 'Nightly load');"), script);
                assertTrue(script.contains("SET_ATTRIBUTE_NULL(name => '\"SCOTT\".\"NIGHTLY\"', attribute => 'start_date');")
                        && script.contains("attribute => 'end_date', value => TO_TIMESTAMP_TZ('2028-01-31 23:00:00.0 America/New_York', 'YYYY-MM-DD HH24:MI:SS.FF TZR'));"), script);
                // the job's schedule and logging level, unchanged, are left alone (they were set again)
                assertTrue(!script.contains("job_action") && !script.contains("ENABLE(") && !script.contains("repeat_interval")
                        && !script.contains("logging_level"), script);
            } finally {
                st.executeUpdate("drop table all_scheduler_jobs");
            }
        }
    }

    /**
     * Under Europe/Berlin a UTC job's end date typed at 2:30 on the night Berlin skips that hour is written as typed (it was
     * written 3:30: the date's text was the machine's wall clock of the job's time).
     */
    @Test
    void anEditedDateInTheJobsZoneIsWrittenAsTypedInTheHourTheMachinesZoneSkips() throws Exception {
        // The default zone is saved here and restored in the outer finally, where the connection
        // is also removed.
        java.util.TimeZone before = java.util.TimeZone.getDefault();
        // In Europe/Berlin the clocks jump from 2:00 to 3:00 on the spring changeover night, so a
        // 2:30 wall time does not exist there. The job's own zone is UTC.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Berlin"));
        java.util.Properties p = new java.util.Properties();
        p.setProperty("url", OracleEmulator.url());
        p.setProperty("subtype", "oraJDBC");
        Connections.getInstance().addConnection("emulator-editjob-zone", p);
        DBObject job = new DBObject(DBURLFormatHelper.getURL(
                DBURLFormatHelper.getURL("sqldev", "emulator-editjob-zone", null, "SCOTT", "SCHNEWJOB"), "NIGHTLY"));
        try (java.sql.Statement st = job.getConnection().createStatement()) {
            st.executeUpdate("create table all_scheduler_jobs (owner varchar(30), job_name varchar(30), job_type varchar(30),"
                    + " job_action varchar(100), comments varchar(100), enabled varchar(5), job_class varchar(30),"
                    + " number_of_arguments int, repeat_interval varchar(100), job_priority int, job_weight int,"
                    + " start_date varchar(60), end_date varchar(60))");
            try {
                // A job row with no start date and an end date in UTC, the zone the edit dialog is
                // expected to show the date in and write it back in.
                st.executeUpdate("insert into all_scheduler_jobs values ('SCOTT', 'NIGHTLY', 'PLSQL_BLOCK', 'BEGIN load_day; END;',"
                        + " null, 'TRUE', 'DEFAULT_JOB_CLASS', 0, 'FREQ=DAILY', 3, 1, null, '2027-12-31 23:00:00.0 UTC')");
                NewJobEditAction2 action = new NewJobEditAction2() {
                    {
                        model = new NewJobModel(job, NewJobModel.Operation.EDIT);
                    }
                };
                action.setArgs("EDIT");
                action.setDBObject(job);
                action.createPanel(job.getConnection());
                // Formatting the instant 02:30 UTC with a UTC DateFormat puts 2:30 into the field,
                // even though the default zone has no such hour. The script is expected to carry
                // 02:30:00.0 UTC unchanged.
                java.text.DateFormat utc = java.text.DateFormat.getDateTimeInstance();
                utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                action.getPropertiesTab().getControls().stream()
                        .flatMap(c -> FilesMenuTest.all((java.awt.Container) c.getUI(), javax.swing.JTextField.class).stream())
                        .filter(f -> "END_DATE".equals(f.getName()) && f.getParent().getComponent(0) instanceof javax.swing.JCheckBox)
                        .findFirst().orElseThrow().setText(utc.format(java.util.Date.from(java.time.Instant.parse("2028-03-26T02:30:00Z"))));
                String script = action.getScript();
                assertTrue(script.contains("attribute => 'end_date', value => TO_TIMESTAMP_TZ('2028-03-26 02:30:00.0 UTC', 'YYYY-MM-DD HH24:MI:SS.FF TZR'));"), script);
            } finally {
                st.executeUpdate("drop table all_scheduler_jobs");
            }
        } finally {
            java.util.TimeZone.setDefault(before);
            Connections.getInstance().removeConnection("emulator-editjob-zone");
        }
    }

    /** Editing an executable job run on an event sets its changed attributes (it built a CREATE_JOB of the job, which exists). */
    @Test
    void anExecutableEventJobsEditSetsItsChangedAttributes() throws Exception {
        java.util.Properties p = new java.util.Properties();
        p.setProperty("url", OracleEmulator.url());
        p.setProperty("subtype", "oraJDBC");
        Connections.getInstance().addConnection("emulator-editevent", p);
        try (java.sql.Statement st = Connections.getInstance().getConnection("emulator-editevent").createStatement()) {
            String user = st.getConnection().getMetaData().getUserName();
            DBObject job = new DBObject(DBURLFormatHelper.getURL(
                    DBURLFormatHelper.getURL("sqldev", "emulator-editevent", null, user, "SCHNEWJOB"), "ON_EVENT"));
            // The emulator's own scheduler creates an executable job driven by an event condition
            // and a queue spec rather than a schedule. Its comment old is the attribute the edit
            // then changes.
            st.execute("begin dbms_scheduler.create_job(job_name => 'ON_EVENT', job_type => 'EXECUTABLE', job_action => '/bin/true',"
                    + " event_condition => 'tab.user_data.event_name = ''GO''', queue_spec => 'EVQ', comments => 'old'); end;");
            try {
                NewJobEditAction2 action = new NewJobEditAction2() {
                    {
                        model = new NewJobModel(job, NewJobModel.Operation.EDIT);
                    }
                };
                action.setArgs("EDIT");
                action.setDBObject(job);
                action.createPanel(job.getConnection());
                for (ActionControl c : action.getPropertiesTab().getControls()) {
                    if ("COMMENTS".equals(c.getName())) {
                        ((TextBoxActionControl) c).setText("new");
                    }
                }
                String script = action.getScript();
                // A changed comment must give a SET_ATTRIBUTE for comments and no CREATE_JOB at
                // all.
                assertTrue(!script.contains("CREATE_JOB") && script.contains("attribute => 'comments', value => 'new');"), script);
            } finally {
                st.execute("begin dbms_scheduler.drop_job(job_name => 'ON_EVENT'); end;");
            }
        }
    }

    /**
     * An executable job on a release with the Destination tab (from 11.1): the credential is picked from the
     * tab's list and set on the job (the tab's queries were missing, so its lists were empty).
     */
    @Test
    void anExecutableJobTakesTheCredentialPickedOnItsDestinationTab() throws Exception {
        java.util.Properties p = new java.util.Properties();
        p.setProperty("url", OracleEmulator.url());
        p.setProperty("subtype", "oraJDBC");
        Connections.getInstance().addConnection("emulator-newjob-dest", p);
        try (java.sql.Statement st = Connections.getInstance().getConnection("emulator-newjob-dest").createStatement()) {
            String user = st.getConnection().getMetaData().getUserName();
            // One credential owned by the connection's user. The destination tab's local
            // credential list is expected to be read from this table.
            st.executeUpdate("create table all_scheduler_credentials (owner varchar(30), credential_name varchar(30))");
            try {
                st.executeUpdate("insert into all_scheduler_credentials values ('" + user + "', 'HOST_CRED')");
                DBObject schema = new DBObject(DBURLFormatHelper.getURL("sqldev", "emulator-newjob-dest", null, user, "SCHNEWJOB"));
                NewJobCreateAction2 action = new NewJobCreateAction2() {
                    {
                        // The model answers true to FeatureMin111, so the release check behind the
                        // Destination tab passes on the emulator.
                        model = new NewJobModel(schema, NewJobModel.Operation.CREATE_NEW) {
                            public boolean FeatureMin111() {
                                return true;
                            }
                        };
                    }
                };
                action.setArgs("CREATE_NEW");
                action.setDBObject(schema);
                action.createPanel(schema.getConnection());
                ((NameBoxActionControl) control(action.getPropertiesTab().getControls(), "JOB_NAME")).setText("host_copy");
                ((CardLayoutActionControl) control(action.getPropertiesTab().getControls(), "WHAT_JOB_TYPE_PANEL_NAME"))
                        .setSelected(NewJobModel.JOB_TYPE_EXECUTABLE);
                // The credential combo is the UI of the JOB_WHERES_EXEC_LOCAL_CRED control on the
                // tab named job_destination_panel. The job name and the executable job type are
                // set just before it is read.
                javax.swing.JComboBox<?> credentials = (javax.swing.JComboBox<?>) control(
                        action.getAdditionalTab("job_destination_panel").getControls(), "JOB_WHERES_EXEC_LOCAL_CRED").getUI();
                credentials.firePopupMenuWillBecomeVisible(); // the list is read as it is first opened
                // Index 0 is the only credential. It is expected in the script as the user's name
                // and HOST_CRED, each double-quoted and joined by a dot.
                credentials.setSelectedIndex(0);
                assertTrue(action.getScript().contains("attribute => 'credential_name', value => '\"" + user + "\".\"HOST_CRED\"');"),
                        action::getScript);
            } finally {
                st.executeUpdate("drop table all_scheduler_credentials");
            }
        }
    }

    /**
     * Edit... of an executable job run on a remote host: its Destination tab (from 11.2) shows the job's credential and
     * external destination, and only a changed one is set (the tab chose them as OWNER.NAME, the lists hold "OWNER"."NAME",
     * so each list showed its first row and the edit set it on the job).
     */
    @Test
    void anEditedJobsDestinationTabShowsItsCredentialAndDestination() throws Exception {
        java.util.Properties p = new java.util.Properties();
        p.setProperty("url", OracleEmulator.url());
        p.setProperty("subtype", "oraJDBC");
        Connections.getInstance().addConnection("emulator-editjob-dest", p);
        try (java.sql.Statement st = Connections.getInstance().getConnection("emulator-editjob-dest").createStatement()) {
            String user = st.getConnection().getMetaData().getUserName();
            // Tables named like the catalog views hold the job, the credentials and the
            // destinations. All four are dropped in finally.
            st.executeUpdate("create table all_scheduler_jobs (owner varchar(30), job_name varchar(30), job_type varchar(30), job_action varchar(100),"
                    + " enabled varchar(5), number_of_arguments int, repeat_interval varchar(100), start_date varchar(60), end_date varchar(60), credential_owner varchar(30), credential_name varchar(30),"
                    + " destination_owner varchar(30), destination varchar(30))");
            st.executeUpdate("create table all_scheduler_credentials (owner varchar(30), credential_name varchar(30))");
            st.executeUpdate("create table all_scheduler_external_dests (destination_name varchar(30))");
            st.executeUpdate("create table all_scheduler_dests (owner varchar(30), destination_name varchar(30), destination_type varchar(30))");
            try {
                // The job's credential is HOST_CRED of the connection's user, and its destination
                // is HOST_B owned by SYS.
                st.executeUpdate("insert into all_scheduler_jobs values ('" + user + "', 'REMOTE_LS', 'EXECUTABLE', '/bin/ls', 'TRUE', 0, null, null, null, '"
                        + user + "', 'HOST_CRED', 'SYS', 'HOST_B')");
                // A_CRED is inserted first so that the job's own credential is not the list's
                // first row.
                st.executeUpdate("insert into all_scheduler_credentials values ('" + user + "', 'A_CRED'), ('" + user + "', 'HOST_CRED')");
                // HOST_A comes first, so choosing index 0 later changes the destination.
                st.executeUpdate("insert into all_scheduler_external_dests values ('HOST_A'), ('HOST_B')");
                st.executeUpdate("insert into all_scheduler_dests values ('SYS', 'HOST_B', 'EXTERNAL')");
                DBObject job = new DBObject(DBURLFormatHelper.getURL(
                        DBURLFormatHelper.getURL("sqldev", "emulator-editjob-dest", null, user, "SCHNEWJOB"), "REMOTE_LS"));
                NewJobEditAction2 action = new NewJobEditAction2() {
                    {
                        model = new NewJobModel(job, NewJobModel.Operation.EDIT) {
                            // Both release checks are forced true so that the Destination tab is
                            // built with its remote credential and destination controls.
                            public boolean FeatureMin112() {
                                return true;
                            }

                            public boolean FeatureMin111() {
                                return true;
                            }

                            protected String getQuery(java.sql.Connection conn, String name) { // the dialog's queries file, not this class's package's
                                return oracle.dbtools.raptor.ui.Utils.getQuery(NewJobModel.class, conn, name);
                            }
                        };
                    }
                };
                action.setArgs("EDIT");
                action.setDBObject(job);
                action.createPanel(job.getConnection());
                List<ActionControl> tab = action.getAdditionalTab("job_destination_panel").getControls();
                javax.swing.JComboBox<?> credential = (javax.swing.JComboBox<?>) control(tab, "JOB_WHERES_EXEC_REMOTE_CRED").getUI();
                javax.swing.JComboBox<?> destination = (javax.swing.JComboBox<?>) control(tab, "JOB_WHERES_EXEC_REMOTE_DEST").getUI();
                // Each combo must show the job's stored pair in the quoted "OWNER"."NAME" form its
                // rows hold.
                assertEquals("\"" + user + "\".\"HOST_CRED\"", String.valueOf(credential.getSelectedItem()));
                assertEquals("\"SYS\".\"HOST_B\"", String.valueOf(destination.getSelectedItem()));
                // With nothing changed, neither attribute appears in the script.
                assertTrue(!action.getScript().contains("credential_name") && !action.getScript().contains("destination_name"), action::getScript);
                // Index 0 is HOST_A, so only destination_name is expected, as "SYS"."HOST_A", and
                // the credential stays out of the script.
                destination.setSelectedIndex(0);
                assertTrue(action.getScript().contains("attribute => 'destination_name', value => '\"SYS\".\"HOST_A\"');")
                        && !action.getScript().contains("credential_name"), action::getScript);
            } finally {
                // Each table name is rebuilt from the all_scheduler_ prefix and one of the four
                // suffixes.
                for (String view : List.of("jobs", "credentials", "external_dests", "dests")) {
                    st.executeUpdate("drop table all_scheduler_" + view);
                }
            }
        }
    }

    /**
     * Edit... of a job (named in lower case, with a space) on a named program and of a chain job on a named schedule: the job's
     * mixed-case program is chosen in the list (it was read as OWNER.NAME, so the list chose its first row and an unchanged
     * edit set it), the program picked is set as listed, "OWNER"."NAME" (it was set bare, so a mixed-case program was not
     * found), and the chain picked is set (the statement was empty). Each statement is run on the emulator.
     */
    @Test
    void anEditedJobTakesTheProgramOrChainPickedFromItsList() throws Exception {
        java.util.Properties p = new java.util.Properties();
        p.setProperty("url", OracleEmulator.url());
        p.setProperty("subtype", "oraJDBC");
        Connections.getInstance().addConnection("emulator-editjob-named", p);
        try (java.sql.Statement st = Connections.getInstance().getConnection("emulator-editjob-named").createStatement()) {
            String user = st.getConnection().getMetaData().getUserName();
            // One anonymous block creates two mixed-case programs, a DAILY schedule, two chains
            // and two jobs: "My Job" on program "Night Prog", and chain job CJ running C1, both on
            // DAILY.
            st.execute("begin dbms_scheduler.create_program(program_name => '\"Day Prog\"', program_type => 'PLSQL_BLOCK', program_action => 'begin null; end;');"
                    + " dbms_scheduler.create_program(program_name => '\"Night Prog\"', program_type => 'PLSQL_BLOCK', program_action => 'begin null; end;');"
                    + " dbms_scheduler.create_schedule(schedule_name => 'DAILY', repeat_interval => 'FREQ=DAILY');"
                    + " dbms_scheduler.create_chain(chain_name => 'C1'); dbms_scheduler.create_chain(chain_name => 'C2');"
                    + " dbms_scheduler.create_job(job_name => '\"My Job\"', program_name => '\"Night Prog\"', schedule_name => 'DAILY');"
                    + " dbms_scheduler.create_job(job_name => 'CJ', job_type => 'CHAIN', job_action => '\"" + user + "\".\"C1\"', schedule_name => 'DAILY'); end;");
            try {
                // Each row gives four values: the job's name, the control name of its what card,
                // the item to pick, and the user_scheduler_jobs column expected to hold that item
                // afterwards.
                for (String[] edit : new String[][] { { "My Job", "WHAT_JOB_TYPE_PANEL_NAMED_PROGRAM", "Day Prog", "program_name" },
                        { "CJ", "WHAT_JOB_TYPE_PANEL_CHAIN", "C2", "job_action" } }) {
                    DBObject job = new DBObject(DBURLFormatHelper.getURL(
                            DBURLFormatHelper.getURL("sqldev", "emulator-editjob-named", null, user, "SCHNEWJOB"), edit[0]));
                    NewJobEditAction2 action = new NewJobEditAction2() {
                        {
                            model = new NewJobModel(job, NewJobModel.Operation.EDIT);
                        }
                    };
                    action.setArgs("EDIT");
                    action.setDBObject(job);
                    action.createPanel(job.getConnection());
                    javax.swing.JComboBox<?> list = (javax.swing.JComboBox<?>) control(action.getPropertiesTab().getControls(), edit[1]).getUI();
                    list.firePopupMenuWillBecomeVisible(); // read as it is first opened
                    // Before any change the list must show the job's current program or chain,
                    // whose text ends in ."Night Prog" or ."C1", and the script must be blank.
                    assertTrue(String.valueOf(list.getSelectedItem()).endsWith(edit[0].equals("CJ") ? ".\"C1\"" : ".\"Night Prog\"")
                            && action.getScript().trim().isEmpty(), action::getScript);
                    // The item picked is the one whose text ends in the quoted name after a dot,
                    // the qualified form the list holds.
                    list.setSelectedItem(java.util.stream.IntStream.range(0, list.getItemCount()).mapToObj(list::getItemAt)
                            .filter(item -> String.valueOf(item).endsWith(".\"" + edit[2] + "\"")).findFirst().orElseThrow());
                    // Any newline-slash pair is removed from the script before it is executed, so
                    // the text runs as a single statement.
                    st.execute(action.getScript().replace("\n/", ""));
                    try (java.sql.ResultSet rs = st.executeQuery("select " + edit[3] + " from user_scheduler_jobs where job_name = '" + edit[0] + "'")) {
                        rs.next();
                        // The column read back must contain the picked name; for example,
                        // program_name holds Day Prog for "My Job".
                        assertTrue(rs.getString(1).contains(edit[2]), rs.getString(1));
                    }
                }
            } finally {
                // A single drop_job call removes both jobs, passed as a comma-separated list, and
                // the programs, schedule and chains are dropped after it.
                st.execute("begin dbms_scheduler.drop_job(job_name => '\"My Job\",CJ'); dbms_scheduler.drop_program(program_name => '\"Day Prog\"');"
                        + " dbms_scheduler.drop_program(program_name => '\"Night Prog\"'); dbms_scheduler.drop_schedule(schedule_name => 'DAILY');"
                        + " dbms_scheduler.drop_chain(chain_name => 'C1'); dbms_scheduler.drop_chain(chain_name => 'C2'); end;");
            }
        }
    }

    /**
     * Edit... of a job with an e-mail notification (from release 11.2) and raised events: the notification's events, read in
     * capitals, are chosen in the tab's list (they were not, so the statement failed on the empty choice), so are the events it
     * raises (the emulator's view held their bit mask, not their names, so none was chosen), and an unchanged edit has no statement;
     * with its recipients cleared, the edit removes the notification.
     */
    @Test
    void anEditedJobShowsTheEventsItNotifiesOfAndRaises() throws Exception {
        java.util.Properties p = new java.util.Properties();
        p.setProperty("url", OracleEmulator.url());
        p.setProperty("subtype", "oraJDBC");
        Connections.getInstance().addConnection("emulator-editjob-mail", p);
        try (java.sql.Statement st = Connections.getInstance().getConnection("emulator-editjob-mail").createStatement()) {
            String user = st.getConnection().getMetaData().getUserName();
            // raise_events 5 is the bit sum 1 + 4. The assertion below reads it back as
            // job_started and job_failed, and the Turkish test reads 4 alone as job_failed.
            st.execute("begin dbms_scheduler.create_job(job_name => 'MAILED', job_type => 'PLSQL_BLOCK', job_action => 'begin null; end;');"
                    + " dbms_scheduler.set_attribute(name => 'MAILED', attribute => 'raise_events', value => 5); end;");
            // The notifications table is seeded directly, with one row per event for the same
            // recipient and the events in capitals.
            st.executeUpdate("create table all_scheduler_notifications (owner varchar(30), job_name varchar(30), recipient varchar(60),"
                    + " sender varchar(60), subject varchar(200), body varchar(2000), filter_condition varchar(200), event varchar(30))");
            try {
                st.executeUpdate("insert into all_scheduler_notifications values ('" + user + "', 'MAILED', 'ops@example.com', null, 'Job failed',"
                        + " 'See the log', null, 'JOB_FAILED'), ('" + user + "', 'MAILED', 'ops@example.com', null, 'Job failed', 'See the log', null, 'JOB_BROKEN')");
                DBObject job = new DBObject(DBURLFormatHelper.getURL(
                        DBURLFormatHelper.getURL("sqldev", "emulator-editjob-mail", null, user, "SCHNEWJOB"), "MAILED"));
                NewJobEditAction2 action = new NewJobEditAction2() {
                    {
                        model = new NewJobModel(job, NewJobModel.Operation.EDIT) {
                            // FeatureMin112 is forced true so that the e-mail notification tab is
                            // built.
                            public boolean FeatureMin112() {
                                return true;
                            }

                            protected String getQuery(java.sql.Connection conn, String name) { // the dialog's queries file
                                return oracle.dbtools.raptor.ui.Utils.getQuery(NewJobModel.class, conn, name);
                            }
                        };
                    }
                };
                action.setArgs("EDIT");
                action.setDBObject(job);
                action.createPanel(job.getConnection());
                javax.swing.JList<?> events = FilesMenuTest.all(action.getAdditionalTab("job_email_notification_panel").getComponent(),
                        javax.swing.JList.class).get(0);
                // Both stored events must be selected, and they are shown in lower case.
                assertEquals(List.of("job_broken", "job_failed"), events.getSelectedValuesList());
                assertEquals(List.of("job_started", "job_failed"),
                        control(action.getAdditionalTab("job_advanced_properties_panel").getControls(), "RAISE_EVENTS").getValue().getList("selected"));
                // Nothing has changed, so the script must be blank.
                assertEquals("", action.getScript().trim());
                // its recipients cleared: the notification removed, none added (one of no recipients was added)
                ((TextBoxActionControl) control(action.getAdditionalTab("job_email_notification_panel").getControls(), "NOTIFICATION_RECIPIENTS")).setText("");
                // With the recipients emptied, only the removal of the notification is expected,
                // with no new notification added.
                assertTrue(action.getScript().contains("REMOVE_JOB_EMAIL_NOTIFICATION") && !action.getScript().contains("ADD_JOB_EMAIL"), action::getScript);
            } finally {
                // The seeded table and the job created through the scheduler are both removed.
                st.executeUpdate("drop table all_scheduler_notifications");
                st.execute("begin dbms_scheduler.drop_job(job_name => 'MAILED'); end;");
            }
        }
    }

    /**
     * Under a Turkish default locale Edit... of a job raising JOB_FAILED shows it chosen (the event's name was upper-cased
     * to JOB_FAİLED, found in no raised event: the list showed it unchosen).
     */
    @Test
    void anEditedJobShowsTheEventsItRaisesUnderATurkishLocale() throws Exception {
        java.util.Properties p = new java.util.Properties();
        p.setProperty("url", OracleEmulator.url());
        p.setProperty("subtype", "oraJDBC");
        Connections.getInstance().addConnection("emulator-editjob-tr", p);
        // The locale is saved before the try so that finally can restore it.
        java.util.Locale before = java.util.Locale.getDefault();
        try (java.sql.Statement st = Connections.getInstance().getConnection("emulator-editjob-tr").createStatement()) {
            String user = st.getConnection().getMetaData().getUserName();
            st.execute("begin dbms_scheduler.create_job(job_name => 'RAISER', job_type => 'PLSQL_BLOCK', job_action => 'begin null; end;');"
                    + " dbms_scheduler.set_attribute(name => 'RAISER', attribute => 'raise_events', value => 4); end;");
            try {
                // The Turkish locale is set only after the job exists, so only the edit dialog
                // runs under it.
                java.util.Locale.setDefault(java.util.Locale.forLanguageTag("tr-TR"));
                DBObject job = new DBObject(DBURLFormatHelper.getURL(
                        DBURLFormatHelper.getURL("sqldev", "emulator-editjob-tr", null, user, "SCHNEWJOB"), "RAISER"));
                NewJobEditAction2 action = new NewJobEditAction2() {
                    {
                        model = new NewJobModel(job, NewJobModel.Operation.EDIT);
                    }
                };
                action.setArgs("EDIT");
                action.setDBObject(job);
                action.createPanel(job.getConnection());
                // Expects job_failed, the event of bit 4, among the selected events.
                assertEquals(List.of("job_failed"),
                        control(action.getAdditionalTab("job_advanced_properties_panel").getControls(), "RAISE_EVENTS").getValue().getList("selected"));
            } finally {
                java.util.Locale.setDefault(before);
                st.execute("begin dbms_scheduler.drop_job(job_name => 'RAISER'); end;");
            }
        }
    }

    /** The control named name among the controls and those under them. */
    private static ActionControl control(List<ActionControl> controls, String name) {
        // Searches depth-first: each control is matched by name before its children are searched,
        // and the first match in list order wins. A null list, as for a control with no children,
        // counts as empty, and null is returned when nothing matches.
        for (ActionControl c : controls != null ? controls : List.<ActionControl>of()) {
            ActionControl found = name.equals(c.getName()) ? c : control(c.getChildControls(), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The repeat interval editor the "when" control opens: its clause panels follow the interval. */
    @Test
    void theRepeatIntervalEditorTakesAnIntervalAndAnother() throws Exception {
        java.util.Properties p = new java.util.Properties();
        p.setProperty("url", OracleEmulator.url());
        p.setProperty("subtype", "oraJDBC");
        Connections.getInstance().addConnection("emulator-newjob-ri", p);
        // The editor starts from a weekly interval on Monday and Friday at hour 9, using a
        // connection taken from the store.
        RepeatIntervalEditPanel editor = new RepeatIntervalEditPanel("FREQ=WEEKLY;BYDAY=MON,FRI;BYHOUR=9",
                Connections.getInstance().getConnection("emulator-newjob-ri"));
        // The interval read back equals the one given, and setting another interval replaces it
        // entirely.
        assertEquals("FREQ=WEEKLY;BYDAY=MON,FRI;BYHOUR=9", editor.getRepeatInterval());
        editor.setRepeatInterval("FREQ=HOURLY;BYMINUTE=5");
        assertEquals("FREQ=HOURLY;BYMINUTE=5", editor.getRepeatInterval());
        // HOURLY's time panel (minutes and seconds): a minute typed into its spinner and Add pressed at once
        // (the field not left): that minute is added
        List<javax.swing.JSpinner> spinners = new ArrayList<>();
        List<javax.swing.AbstractButton> add = new ArrayList<>();
        // The search starts outside any hourly panel, and collect raises its flag once it reaches
        // the NoHourPanel.
        collect(editor, false, spinners, add);
        ((javax.swing.JSpinner.DefaultEditor) spinners.get(0).getEditor()).getTextField().setText("30");
        // Add is pressed right after the text is set, without the spinner's field being committed.
        // The expected interval gains minute 30 after 5, plus a BYSECOND=0 clause.
        add.get(0).doClick();
        assertEquals("FREQ=HOURLY;BYMINUTE=5,30;BYSECOND=0", editor.getRepeatInterval());
    }

    /**
     * A job whose max runs (200000) is above its spinner's bound (100000) opens in the Edit Job dialog, shows it, and a changed
     * max failures alone is set (the editor failed to open: the spinner's model refused a value beyond its bounds).
     */
    @Test
    void aJobsMaxRunsAboveItsSpinnersBoundIsShownAndKept() throws Exception {
        java.util.Properties p = new java.util.Properties();
        p.setProperty("url", OracleEmulator.url());
        p.setProperty("subtype", "oraJDBC");
        Connections.getInstance().addConnection("emulator-editjob-runs", p);
        Connection c = Connections.getInstance().getConnection("emulator-editjob-runs");
        try (java.sql.Statement st = c.createStatement()) {
            // The job is created through the emulator's scheduler with max_runs 200000, twice the
            // spinner's upper bound of 100000, and max_failures 2.
            st.execute("BEGIN DBMS_SCHEDULER.CREATE_JOB(job_name => 'MANY_RUNS', job_type => 'PLSQL_BLOCK', job_action => 'BEGIN NULL; END;',"
                    + " repeat_interval => 'FREQ=DAILY', enabled => FALSE); DBMS_SCHEDULER.SET_ATTRIBUTE(name => 'MANY_RUNS',"
                    + " attribute => 'max_runs', value => 200000); DBMS_SCHEDULER.SET_ATTRIBUTE(name => 'MANY_RUNS', attribute => 'max_failures', value => 2); END;");
            try {
                DBObject job = new DBObject(DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev", "emulator-editjob-runs", null,
                        c.getMetaData().getUserName(), "SCHNEWJOB"), "MANY_RUNS"));
                NewJobEditAction2 action = new NewJobEditAction2() {
                    {
                        model = new NewJobModel(job, NewJobModel.Operation.EDIT);
                    }
                };
                action.setArgs("EDIT");
                action.setDBObject(job);
                action.createPanel(c);
                Map<String, ActionControl> controls = new LinkedHashMap<>();
                // Reflection reads ActionDialog's private _additionalTabs list so that every extra
                // tab's controls can be gathered by name. A later tab's control replaces an
                // earlier one with the same name.
                java.lang.reflect.Field tabs = ActionDialog.class.getDeclaredField("_additionalTabs");
                tabs.setAccessible(true);
                for (Object tab : (List<?>) tabs.get(action)) {
                    ((ActionDialogTab) tab).getControls().forEach(ctl -> controls.put(ctl.getName(), ctl));
                }
                // The stored value must come through as its text, 200000, even though it is above
                // the spinner's bound.
                assertEquals("200000", controls.get("MAX_RUNS").getValue().get());
                ((SpinnerActionControl) ((OptionalActionControl) controls.get("MAX_FAILURES")).getControl()).setNumber(3);
                String script = action.getScript().replace("\r\n", "\n");
                // Only the changed max_failures, 3, is set, and max_runs is not mentioned.
                assertTrue(script.contains("attribute => 'max_failures', value => 3);") && !script.contains("max_runs"), script);
            } finally {
                st.execute("BEGIN DBMS_SCHEDULER.DROP_JOB('MANY_RUNS'); END;");
                Connections.getInstance().removeConnection("emulator-editjob-runs");
            }
        }
    }

    /**
     * Walks the component tree depth-first. Once a component whose class simple name is
     * NoHourPanel is reached, spinners and buttons with the action command Add found beneath it
     * are added in traversal order. Matched components are not descended into, but every other
     * container is.
     */
    private static void collect(Component c, boolean inHourly, List<javax.swing.JSpinner> spinners,
            List<javax.swing.AbstractButton> add) {
        // |= keeps the flag set for all descendants. Because the flag is passed down by value,
        // siblings outside the panel are unaffected.
        inHourly |= c.getClass().getSimpleName().equals("NoHourPanel");
        if (inHourly && c instanceof javax.swing.JSpinner) {
            spinners.add((javax.swing.JSpinner) c);
        } else if (inHourly && c instanceof javax.swing.AbstractButton
                && "Add".equals(((javax.swing.AbstractButton) c).getActionCommand())) {
            add.add((javax.swing.AbstractButton) c);
        } else if (c instanceof java.awt.Container) {
            for (Component child : ((java.awt.Container) c).getComponents()) {
                collect(child, inHourly, spinners, add);
            }
        }
    }
}
