/*
 * Handles the PAUSE command on the console. Everything after the command's first word is written
 * as the pause text, then one line is read from the console service stored in the context under
 * script.runner.jline. A reply of N or n, or no input at all (null), marks the context
 * interrupted; any other reply lets the script go on. Every path returns false, including the
 * early return when no console service is set.
 */
package oracle.dbtools.raptor.scriptrunner.cmdline.handlers;

import oracle.dbtools.raptor.console.ConsoleService;
import oracle.dbtools.raptor.newscriptrunner.IGetHandlePauseProvider;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.utils.ExceptionHandler;

public class SQLCliHandlePauseProvider implements IGetHandlePauseProvider {
    
    public boolean handlePause(ScriptRunnerContext ctx,ISQLCommand cmd) {
        ConsoleService reader = (ConsoleService) ctx.getProperty("script.runner.jline");
        if (reader == null) {
            return false;
        }
        /*
         * everything after the first word is written out as the pause text
         */
        String[] parts = cmd.getSql().split(" ", 2);
        String prompt = "";
        String haveASpace = prompt;
        String fromConsole = null;
        try {
            String prompt2 = "";
            if (parts.length > 1) {
                prompt2 = parts[1];
            }
               // For example, PAUSE Press enter writes Press enter plus a newline, while a bare
               // PAUSE writes only a newline; the flush makes the text visible before the read
               // blocks.
               ctx.write(prompt2 + "\n");
               ctx.getOutputStream().flush();
            
            // Both branches pass an empty prompt, since haveASpace is also empty here; the pause
            // text was already written above.
            if (ctx.getProperty("script.runner.sqlplus.silent")!=null){
                fromConsole = reader.readInput("");
            } else {
                fromConsole = reader.readInput(haveASpace);
            }
           
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        // A null reply also covers a read that threw, because fromConsole then keeps its initial
        // null.
        if (fromConsole == null || (fromConsole.equals("N") || fromConsole.equals("n"))) {
            ctx.setInterrupted(true);
        }
        return false;
    }

}
