/*
 * Opens the job-class dialog on the emulator connection in two modes and checks the script it
 * builds. Each test registers its own connection name with the Connections singleton and points a
 * DBObject at a URL from DBURLFormatHelper. It then calls setDBObject, setArgs and createPanel in
 * that order before reading getScript. The create test fills controls found by name on the
 * properties tab, while the edit test seeds a table so the dialog loads an existing class.
 */
package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;

import oracle.dbtools.common.jdbc.ora.emulator.OracleEmulator;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.scheduler.panels.jobclass.JobClassCreateAction;

import org.junit.jupiter.api.Test;

/** The create-job-class dialog (a scheduler dialog on ActionDialogBase) lists the services and consumer groups and builds its statement. */
class JobClassDialogTest {

    @Test
    void aNewJobClassIsCreatedUnderSysWithItsLoggingLevel() throws Exception {
        java.util.Properties p = new java.util.Properties();
        p.setProperty("url", OracleEmulator.url());
        p.setProperty("subtype", "oraJDBC");
        Connections.getInstance().addConnection("emulator-jobclass", p);
        // The URL names schema SCOTT and the SCHJOBCLASS folder, so the dialog opens on the folder
        // rather than on an existing class.
        DBObject folder = new DBObject(DBURLFormatHelper.getURL("sqldev", "emulator-jobclass", null, "SCOTT", "SCHJOBCLASS"));

        JobClassCreateAction dialog = new JobClassCreateAction();
        dialog.setDBObject(folder);
        dialog.setArgs("CREATE_NEW");
        dialog.createPanel(folder.getConnection());
        // Counts the two SQL-backed lists; the check after the loop fails if either control is
        // absent, which the per-control assertions alone would not catch.
        int lists = 0;
        for (ActionControl c : dialog.getPropertiesTab().getControls()) {
            if (JobClassCreateAction.NAME.equals(c.getName())) {
                ((TextBoxActionControl) c).setText("nightly");
            } else if (JobClassCreateAction.COMMENTS.equals(c.getName())) {
                ((TextBoxActionControl) c).setText("Night runs");
            } else if (JobClassCreateAction.LOGGING_LEVEL.equals(c.getName())) {
                ((ComboBoxActionControl) c).setSelected("Runs");
            } else if (JobClassCreateAction.SERVICE.equals(c.getName()) || JobClassCreateAction.RESOURCE_CONSUMER_GROUP.equals(c.getName())) {
                // the services and consumer groups to pick are read from the emulator's dictionary (it has none)
                assertEquals(Boolean.TRUE, ((SqlComboBoxActionControl) c).isLoaded(), c.getName());
                lists++;
            }
        }
        assertEquals(2, lists);

        // Traced: "nightly" becomes 'SYS.NIGHTLY', the "Runs" choice becomes LOGGING_RUNS, and the
        // log history, never set, comes out as 0. CRLF is turned into LF and the script trimmed,
        // so line endings and surrounding blanks do not affect the comparison.
        assertEquals("BEGIN\n"
                + "    DBMS_SCHEDULER.CREATE_JOB_CLASS(job_class_name => 'SYS.NIGHTLY',\n"
                + "            logging_level => DBMS_SCHEDULER.LOGGING_RUNS,\n"
                + "            log_history => 0,\n"
                + "            comments => 'Night runs');\n"
                + "END;", dialog.getScript().replace("\r\n", "\n").trim());
    }

    @Test
    void anUnchangedJobClassEditHasNoStatement() throws Exception {
        java.util.Properties p = new java.util.Properties();
        p.setProperty("url", OracleEmulator.url());
        p.setProperty("subtype", "oraJDBC");
        Connections.getInstance().addConnection("emulator-jobclass-edit", p);
        java.net.URL folder = DBURLFormatHelper.getURL("sqldev", "emulator-jobclass-edit", null, "SCOTT", "SCHJOBCLASS");
        // The job class URL is the folder URL with NIGHTLY appended, matching the job_class_name
        // of the row inserted below.
        DBObject jobClass = new DBObject(DBURLFormatHelper.getURL(folder, "NIGHTLY"));
        try (java.sql.Statement st = jobClass.getConnection().createStatement()) {
            // A table named like the dictionary view gives the dialog a row to load; the finally
            // below drops it even when an assertion fails.
            st.executeUpdate("create table all_scheduler_job_classes (job_class_name varchar(30), resource_consumer_group varchar(30),"
                    + " service varchar(64), logging_level varchar(11), log_history int, comments varchar(100))");
            try {
                st.executeUpdate("insert into all_scheduler_job_classes values ('NIGHTLY', null, null, 'RUNS', 10, 'Night runs')");
                JobClassCreateAction dialog = new JobClassCreateAction();
                dialog.setDBObject(jobClass);
                // In UPDATE mode the dialog loads the existing class, so with no control touched
                // its script trims to empty.
                dialog.setArgs("UPDATE");
                dialog.createPanel(jobClass.getConnection());
                assertEquals("", dialog.getScript().trim()); // an untouched log history was set again
            } finally {
                st.executeUpdate("drop table all_scheduler_job_classes");
            }
        }
    }
}
