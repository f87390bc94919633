/*
 * Handles the pause set up by SET PAUSE. One line is read from the console service, using the text
 * stored under script.runner.set_pause_value as the prompt, and that prompt is then echoed to the
 * spool. A reply of N, n or null interrupts the script. Every return gives false, including when
 * no console service exists.
 */
package oracle.dbtools.raptor.scriptrunner.cmdline.handlers;

import oracle.dbtools.raptor.console.ConsoleService;
import oracle.dbtools.raptor.newscriptrunner.IGetHandlePauseProvider;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.SetSpool;
import oracle.dbtools.raptor.utils.ExceptionHandler;

public class SQLCliHandleSetPauseProvider implements IGetHandlePauseProvider {
    
    public boolean handlePause(ScriptRunnerContext ctx, ISQLCommand cmd) {
        Integer cnt = (Integer) ctx.getProperty("current_cmd_count");
        ConsoleService reader = (ConsoleService) ctx.getProperty("script.runner.jline");
        if (reader == null) {
            return false;
        }
        /*
         * the prompt is the text given with set pause
         */

        String prompt = "";
        // With no SET PAUSE text stored, the prompt stays empty and the read shows nothing.
        if (ctx.getProperty("script.runner.set_pause_value") != null) {
            prompt = (String) ctx.getProperty("script.runner.set_pause_value");
        }

        // In silent mode haveASpace stays empty, so only a newline is echoed to the spool,
        // although the prompt is still passed to the read.
        String haveASpace = "";
        // silent mode then we are taking from external source anyways
        if (ctx.getProperty("script.runner.sqlplus.silent")==null) {
            haveASpace = prompt;
        } 
        String fromConsole = null;
        try {
            if (ctx.getProperty("script.runner.sqlplus.silent")==null) {
                fromConsole = reader.readInput(haveASpace);
            } else {
                fromConsole = reader.readInput(prompt);
            }

            // This runs after the read returns, so the spool gets the prompt line only once input
            // arrives; if readInput throws, the echo is skipped.
            SetSpool.writeToExisting(haveASpace  + "\n", ctx);

        
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        // A read that threw leaves fromConsole null, so it interrupts the script just like N.
        if (fromConsole == null || (fromConsole.equals("N") || fromConsole.equals("n"))) {
            ctx.setInterrupted(true);
        }
        return false;
    }

}
