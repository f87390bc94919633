package oracle.dbtools.raptor.ui.actions;

import java.awt.Component;
import java.sql.Connection;
import java.util.Properties;

/** What a script processor runs a dialog's script with: the connection, its name and properties, the dialog, the script. */
public interface ScriptProcessorContext extends ActionContext {
    Component getParent();

    Connection getConnection();

    String getConnectionName();

    Properties getConnectionProperties();

    String getActionTitle();

    String getScript();

    /** A value of the dialog that the processor asks for by name. */
    String getParameter(String param);
}
