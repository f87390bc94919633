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
        java.util.Properties p = new java.util.Properties();
        p.setProperty("url", OracleEmulator.url());
        p.setProperty("subtype", "oraJDBC");
        Connections.getInstance().addConnection("emulator-filewatcher", p);
        DBObject folder = new DBObject(DBURLFormatHelper.getURL("sqldev", "emulator-filewatcher", null, "SCOTT", "SCHFILEWATCHER"));

        FileWatcherCreateAction dialog = new FileWatcherCreateAction();
        dialog.setDBObject(folder);
        dialog.setArgs("CREATE_NEW");
        dialog.createPanel(folder.getConnection());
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
}
