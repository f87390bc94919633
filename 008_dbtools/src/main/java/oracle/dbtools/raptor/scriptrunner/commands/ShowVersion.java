/*
 * Writes the SQLcl version and build by formatting the "ShowVersion.1" message with
 * getSQLclVersion and getSQLclBuildVersion as arguments 0 and 1. The same output is produced from
 * two entry points: handleShow for show version, and handleEvent for a bare version statement. The
 * command needs no database and appears in show all.
 */
package oracle.dbtools.raptor.scriptrunner.commands;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand;
import oracle.dbtools.versions.SQLclVersion;

/**
 * ShowVersion class writes out the SQLcl version and build,
 * <code>show version</code> or <code>version</code>.
 */
@Deprecated(since = "11 Nov 2025 - It's deprecated by the new VersionCommand API -SQLcl 25.4.0", forRemoval = true)
public class ShowVersion extends CommandListener implements IShowCommand {

    private static final String VERSION = "version";
    
    
    @Override
    public String[] getShowAliases() {
        // "version" is the only show alias, and it is the same word that handleEvent matches on
        // its own.
        return new String[]{VERSION};
    }

    @Override
    public boolean handleShow(Connection conn,
                               ScriptRunnerContext ctx,
                               ISQLCommand cmd){
       ctx.write(MessageFormat.format(Messages.getString("ShowVersion.1"), SQLclVersion.getSQLclVersion(),SQLclVersion.getSQLclBuildVersion())); //$NON-NLS-N$
        return true;
    }

    @Override
    public boolean needsDatabase(){
        return false;
    }
    

    @Override
    public boolean inShowAll() {
        return true;
    }

    @Override
    public boolean handleEvent(Connection conn,
                               ScriptRunnerContext ctx,
                               ISQLCommand cmd) {
        // Matches only when the whole trimmed statement is "version" in any case; for example, "
        // VERSION " matches but "version x" does not. Any other statement returns false without
        // writing anything.
        if (cmd.getSql().trim().equalsIgnoreCase(VERSION)) {
            ctx.write(MessageFormat.format(Messages.getString("ShowVersion.1"), SQLclVersion.getSQLclVersion(),SQLclVersion.getSQLclBuildVersion())); //$NON-NLS-N$
            return true;
        }
        return false;   
    }

    @Override
    public void beginEvent(Connection conn,
                           ScriptRunnerContext ctx,
                           ISQLCommand cmd) {
    }

    @Override
    public void endEvent(Connection conn,
                         ScriptRunnerContext ctx,
                         ISQLCommand cmd) {
    }
}
