/*
 * Resolves the template variable to the user name from the connection metadata of the worksheet
 * found in the IDE context.
 */
package oracle.dbtools.worksheet.extension;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.raptor.templates.TemplateVariableHandler;
import oracle.dbtools.worksheet.editor.Worksheet;
import oracle.ide.Context;

/**
 * The template variable #user#: the user of the worksheet's connection.
 */
public class ConnectionVarHandler extends TemplateVariableHandler {
    @Override
    public String getValue(Context context) {
        // A missing context, worksheet or connection gives null rather than an error.
        Worksheet worksheet = context == null ? null : Worksheet.getWorksheetFromContext(context);
        Connection conn = worksheet == null ? null : worksheet.getConnection();
        if (conn == null) {
            return null;
        }
        try {
            return conn.getMetaData().getUserName();
        } catch (SQLException e) {
            // A metadata failure also gives null.
            return null;
        }
    }
}
