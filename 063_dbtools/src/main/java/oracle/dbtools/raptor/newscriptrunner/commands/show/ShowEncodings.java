/*
 * Answers the show encodings command. It writes the context's current encoding when one is set,
 * then the names returned by Encodings.getEncodingsWithoutAlias, one per line. handleShow screens
 * the connection type, then delegates to doShowEncodings, which builds the list through
 * listAvailableEncodings.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.util.Encodings;
import oracle.jdbc.OracleConnection;

public class ShowEncodings implements IShowCommand {
    private static final String[] SHOWENCODINGS = { "encodings" };

    @Override
    public String[] getShowAliases() {
        return SHOWENCODINGS;
    }

    @Override
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx,
            ISQLCommand cmd) {
        // Only a current connection that is set and is not an OracleConnection makes this return
        // false. A null current connection falls through, so the command also runs with no
        // connection.
        if (ctx.getCurrentConnection() != null && ctx.getCurrentConnection() instanceof OracleConnection == false)
            return false;
        return doShowEncodings(conn, ctx, cmd);
    }

    @Override
    public boolean needsDatabase() {
        return false;
    }

    @Override
    public boolean inShowAll() {
        return false;
    }

    private boolean doShowEncodings(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        try {
            if (ctx.getEncoding() != null) {
                ctx.write("current Encoding:" + ctx.getEncoding() + "\n");
            }
            ctx.write(listAvailableEncodings());
        } catch (Exception e) {
            ctx.write(e.getLocalizedMessage());
        }
        return true;
    }

    private String listAvailableEncodings() {
        String[] encodings = Encodings.getEncodingsWithoutAlias();
        StringBuffer sb = new StringBuffer("List of available encodings:\n");
        int count = 0;
        for (String encoding : encodings) {
            // Pre-incrementing count puts a newline before every name except the first. Names a, b
            // and c give the header line, then a, newline, b, newline, c, with no trailing
            // newline.
            if ((++count) != 1)
                sb.append("\n");
            sb.append(encoding);
        }
        return sb.toString();
    }
}
