/*
 * Sets and reports where the console clears the screen. handleEvent reads the third word of the
 * command (top, bottom or same) and records it in the context property sqlcl.clear.screen. When a
 * console is present, it also applies that word as the console's default clear position.
 * handleShow reads the same property back and writes it through a formatted message, so the two
 * sides are linked only through that property.
 */
package oracle.dbtools.raptor.scriptrunner.commands;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.console.ConsoleService;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand;

public class SetClearScreen extends CommandListener implements IShowCommand {

    public SetClearScreen() {
    }

        @Override
        public String[] getShowAliases() {
            return new String[]{"CLEAR"};
        }

        @Override
        public boolean handleShow(Connection conn,
                ScriptRunnerContext ctx, ISQLCommand cmd) {
            ctx.write(MessageFormat.format(Messages.getString("SetClearScreenMode.1"),
                    ctx.getProperty("sqlcl.clear.screen")
                            .toString()));
            return true;
        }

        @Override
        public boolean needsDatabase() {
            return false;
        }

        @Override
        public boolean inShowAll() {
            return true;
        }

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // Splitting on runs of whitespace means only a three-word command is acted on; a third
        // word of Top or TOP matches the first branch because it is lowercased first.
        String[] cmds = cmd.getSQLOrig().split("\\s+");
        // This may be null when no console is attached, so each branch still records the property
        // even when it cannot apply it.
        ConsoleService reader = (ConsoleService) ctx.getProperty("script.runner.jline");
        
               
        if(cmds.length == 3 && cmds[2].toLowerCase().equals("top")){           
            ctx.putProperty("sqlcl.clear.screen", "top");
            if(reader!=null){
                reader.setDefaultClearScreenPosition(ConsoleService.ClearScreenPosition.TOP);
            }
            
        }else if(cmds.length == 3 && cmds[2].toLowerCase().equals("bottom")){
            ctx.putProperty("sqlcl.clear.screen", "bottom");
            if(reader!=null){
                 reader.setDefaultClearScreenPosition(ConsoleService.ClearScreenPosition.BOTTOM);
            }
           
        }else if(cmds.length == 3 && cmds[2].toLowerCase().equals("same")){
            ctx.putProperty("sqlcl.clear.screen", "same");
            if(reader!=null){
                 // Same is passed to the console as null, so no position is forced.
                 reader.setDefaultClearScreenPosition(null);
            }
           
        }
        // Returns true for any input, including unknown words or the wrong number of words, which
        // change nothing.
        return true;
    }
    

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        
    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        
    }
}
