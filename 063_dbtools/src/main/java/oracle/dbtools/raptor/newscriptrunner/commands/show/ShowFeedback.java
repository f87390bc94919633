/*
 * Reports and stores the feedback setting, which the context keeps as an int. The value -1 and
 * positive values mean feedback on with a row count, while -2 and 0 mean off. doFeedback formats
 * the show output with the FEEDBACKONFORN message, and getStoreCommand maps the same codes to a
 * feedback command argument.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.Messages;
import oracle.dbtools.raptor.newscriptrunner.commands.StoreRegistry;
import oracle.jdbc.OracleConnection;

public class ShowFeedback implements IShowCommand, IStoreCommand {
    private static final String[] SHOWFEEDBACK = { "feedback", "feedbac", "feedba", "feedb", "feed" };

    @Override
    public String[] getShowAliases() {
        return SHOWFEEDBACK;
    }

    @Override
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx,
            ISQLCommand cmd) {
        if (ctx.getCurrentConnection() != null && ctx.getCurrentConnection() instanceof OracleConnection == false)
            return false;
        return doFeedback(conn, ctx, cmd);
    }

    @Override
    public boolean needsDatabase() {
        return false;
    }

    @Override
    public boolean inShowAll() {
        return true;
    }

    public boolean doFeedback(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        int feedback = ctx.getFeedback();
        // The value -1 is shown as on with a count of 1, the same text a stored value of 1 gives.
        if (feedback == -1) {
            ctx.write(MessageFormat.format(Messages.getString("FEEDBACKONFORN"), "FEEDBACK ON", 1));
        } else if (feedback == -2) {
            ctx.write("feedback OFF\n");
        } else if (feedback == 0) {
            // Showing a 0 rewrites it to -2 in the context, so after this call later reads see the
            // plain off code.
            ctx.setFeedback(-2);
            ctx.write("feedback OFF\n");
        } else {
            // Any other value, for example 5, is passed as the count argument of the message.
            ctx.write(MessageFormat.format(Messages.getString("FEEDBACKONFORN"), "FEEDBACK ON", feedback));
        }
        return true;
    }

    @Override
    public String getStoreCommand(ScriptRunnerContext ctx) {
        int feedback = ctx.getFeedback();
        if (feedback == -1) {
            // The value -1 is stored as 1 and both off codes are stored as OFF, so -1 and 0 are
            // not written out literally.
            return StoreRegistry.getCommand("feedback", "1");
        } else if (feedback == -2) {
            return StoreRegistry.getCommand("feedback", "OFF");
        } else if (feedback == 0) {
            return StoreRegistry.getCommand("feedback", "OFF");
        } else {
            return StoreRegistry.getCommand("feedback", String.valueOf(feedback));
        }
    }
}
