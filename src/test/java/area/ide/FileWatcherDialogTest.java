/*
 * Checks the dialog that builds DBMS_SCHEDULER file watcher statements, run against an emulated
 * Oracle connection. The first test fills a create dialog's controls by name and compares the
 * generated PL/SQL block as a whole. The second creates plain tables with the names and columns of
 * the scheduler views the edit dialog reads and inserts one watcher. It then opens that watcher
 * for update and checks two things: its destination is selected in owner-qualified form, and an
 * untouched dialog generates no statement.
 */
package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;

import oracle.dbtools.common.jdbc.ora.emulator.OracleEmulator;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.controls.FilePathActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.scheduler.panels.filewatcher.FileWatcherCreateAction;

import org.junit.jupiter.api.Test;

/** The create-file-watcher dialog builds its statement, the size read as the control's bytes. */
class FileWatcherDialogTest {

    @Test
    void aNewFileWatcherIsCreatedWithItsPathAndSize() throws Exception {
        // Each test registers its own emulator connection under its own name, so the two do not
        // share state.
        java.util.Properties p = new java.util.Properties();
        p.setProperty("url", OracleEmulator.url());
        p.setProperty("subtype", "oraJDBC");
        Connections.getInstance().addConnection("emulator-filewatcher", p);
        // The URL carries the connection, the schema SCOTT and the folder type but no object name,
        // so this object is the folder that a new watcher goes into.
        DBObject folder = new DBObject(DBURLFormatHelper.getURL("sqldev", "emulator-filewatcher", null, "SCOTT", "SCHFILEWATCHER"));

        // The object and the mode are set before createPanel, which builds the controls that the
        // loop below fills.
        FileWatcherCreateAction dialog = new FileWatcherCreateAction();
        dialog.setDBObject(folder);
        dialog.setArgs("CREATE_NEW");
        dialog.createPanel(folder.getConnection());
        // Controls are matched by their name constants, not by position; any control not named
        // here keeps its default, which the expected script shows as NULL.
        for (ActionControl c : dialog.getPropertiesTab().getControls()) {
            if (FileWatcherCreateAction.FILE_WATCHER_NAME.equals(c.getName())) {
                ((TextBoxActionControl) c).setText("landing");
            } else if (FileWatcherCreateAction.DIRECTORY_PATH.equals(c.getName())) {
                ((FilePathActionControl) c).set("/data/in");
            } else if (FileWatcherCreateAction.FILE_NAME.equals(c.getName())) {
                ((TextBoxActionControl) c).setText("*.csv");
            } else if (FileWatcherCreateAction.MIN_FILE_SIZE.equals(c.getName())) {
                ((TextBoxActionControl) c).setText("1024");
            }
        }

        // Expected: the name typed as "landing" comes out upper-cased, quoted and qualified with
        // its owner as '"SCOTT"."LANDING"'. The size text "1024" goes in as a bare number. Line
        // endings are normalised and the text trimmed, so the comparison holds on any platform.
        assertEquals("BEGIN\n"
                + "    DBMS_SCHEDULER.CREATE_FILE_WATCHER(\n"
                + "            file_watcher_name => '\"SCOTT\".\"LANDING\"',\n"
                + "            directory_path => '/data/in',\n"
                + "            file_name => '*.csv',\n"
                + "            credential_name => NULL,\n"
                + "            destination => NULL,\n"
                + "            min_file_size => 1024,\n"
                + "            steady_state_duration => NULL,\n"
                + "            comments => NULL,\n"
                + "            enabled => TRUE);\n"
                + "END;", dialog.getScript().replace("\r\n", "\n").trim());
    }

    /**
     * Edit... of a watcher on a remote host shows its external destination, SYS's, as the list holds it, and an unchanged
     * one is not set again (the list held the bare name, the watcher's destination is read "SYS"."NAME": the list showed its
     * first row, which the edit set).
     */
    @Test
    void anEditedFileWatcherShowsItsDestination() throws Exception {
        // A second connection name keeps the tables this test creates apart from the first test's
        // connection.
        java.util.Properties p = new java.util.Properties();
        p.setProperty("url", OracleEmulator.url());
        p.setProperty("subtype", "oraJDBC");
        Connections.getInstance().addConnection("emulator-filewatcher-edit", p);
        try (java.sql.Statement st = Connections.getInstance().getConnection("emulator-filewatcher-edit").createStatement()) {
            // The emulator's user name is the owner in both the inserted row and the watcher's
            // URL, so the dialog's lookup by owner finds the row.
            String user = st.getConnection().getMetaData().getUserName();
            // The table has the columns the dialog reads for a watcher, so its queries run against
            // these rows.
            st.executeUpdate("create table all_scheduler_file_watchers (owner varchar(30), file_watcher_name varchar(30), enabled varchar(5),"
                    + " destination_owner varchar(30), destination varchar(30), directory_path varchar(100), file_name varchar(100),"
                    + " credential_owner varchar(30), credential_name varchar(30), min_file_size int, steady_state_duration varchar(30),"
                    + " comments varchar(100))");
            st.executeUpdate("create table all_scheduler_external_dests (destination_name varchar(30))");
            // The inner finally drops both tables even when an assertion fails, so a later run can
            // create them again.
            try {
                // The destination is owned by SYS and named HOST_B. HOST_B is the second row of
                // the destination list, so a list left on its first row would show HOST_A and fail
                // the check below.
                st.executeUpdate("insert into all_scheduler_file_watchers values ('" + user + "', 'LANDING', 'TRUE', 'SYS', 'HOST_B',"
                        + " '/data/in', '*.csv', null, null, 0, null, null)");
                st.executeUpdate("insert into all_scheduler_external_dests values ('HOST_A'), ('HOST_B')");
                // The watcher's URL nests the name LANDING inside the folder's URL, the same form
                // as the folder object in the first test.
                DBObject watcher = new DBObject(DBURLFormatHelper.getURL(
                        DBURLFormatHelper.getURL("sqldev", "emulator-filewatcher-edit", null, user, "SCHFILEWATCHER"), "LANDING"));
                FileWatcherCreateAction dialog = new FileWatcherCreateAction();
                dialog.setDBObject(watcher);
                dialog.setArgs("UPDATE");
                dialog.createPanel(watcher.getConnection());
                for (ActionControl c : dialog.getPropertiesTab().getControls()) {
                    if (FileWatcherCreateAction.DESTINATION.equals(c.getName())) {
                        // The selected entry must read "SYS"."HOST_B", the quoted, owner-qualified
                        // form in which the watcher's destination is read.
                        assertEquals("\"SYS\".\"HOST_B\"", String.valueOf(((javax.swing.JComboBox<?>) c.getUI()).getSelectedItem()));
                    }
                }
                // With nothing changed, the update script is empty, so the destination is not set
                // again.
                assertEquals("", dialog.getScript().trim());
            } finally {
                st.executeUpdate("drop table all_scheduler_file_watchers");
                st.executeUpdate("drop table all_scheduler_external_dests");
            }
        }
    }
}
