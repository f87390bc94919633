package oracle.dbtools.raptor.scriptrunner.commands.editor;

import java.io.IOException;
import java.sql.Connection;

import oracle.dbtools.extension.pushdpopddirs.utils.FileUtils;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

/**
 * CD folder: the folder, taken from the working folder, becomes the working folder (the one
 * {@code @file}, SPOOL, SAVE and GET take names from, and PWD shows); CD alone goes back to the folder
 * the program started in. Written from its callers: the statement type cd, and project deploy's cd
 * to its unpacked artifact.
 */
@Restricted(level = Restricted.Level.R4)
public class Cd extends CommandListener {

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        String[] words = cmd.getSql().trim().split("\\s+", 2);
        if (words.length == 1) {
            ctx.removeProperty(ScriptRunnerContext.CDPATH);
            ctx.getMap().put(ScriptRunnerContext.SqlplusVariable._PWD.toString(), System.getProperty("user.dir"));
            return true;
        }
        try {
            String dir = words[1].trim(); // a folder quoted as SPOOL and @ take one with blanks
            if (FileUtils.changeDirectory(ctx, dir.length() > 1 && dir.startsWith("\"") && dir.endsWith("\"") ? dir.substring(1, dir.length() - 1) : dir) == null) {
                ctx.writeln("Directory not found.");
            }
        } catch (IOException e) {
            ctx.writeln(e.getMessage());
        }
        return true;
    }

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }
}
