/*
 * Reads the answer to an ACCEPT-style prompt from the console service and mirrors the prompt and
 * answer into the spool buffer. Outside silent mode the prompt gets a trailing space. Hidden input
 * is masked with '*', or with a blank in classic mode, and reaches the spool only as asterisks.
 * Silent mode reads with a blank mask and echoes nothing. The result is null when no console
 * service exists or no line is read.
 */
package oracle.dbtools.raptor.scriptrunner.cmdline.handlers;

import oracle.dbtools.raptor.ansi.utils.IsATTYWrap;
import oracle.dbtools.raptor.console.ConsoleService;
import oracle.dbtools.raptor.newscriptrunner.IGetPromptedFieldProvider;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.WrapListenBufferOutputStream;
import oracle.dbtools.raptor.utils.ExceptionHandler;

public class SQLCliPromptedAcceptProvider implements IGetPromptedFieldProvider {

    @Override
    public String getPromptedField(ScriptRunnerContext ctx, String prompt, boolean hide) {
        ConsoleService reader = (ConsoleService) ctx.getProperty("script.runner.jline");
        if (reader == null) {
            return null;
        }
        if (prompt == null) {
            prompt = "";
        }
        //had a space
        String haveASpace = "";
        // silent mode then we are taking from external source anyways
        if (ctx.getProperty("script.runner.sqlplus.silent") == null) {
            haveASpace = prompt;
            // Example: Name becomes Name followed by a space, a prompt already ending in a space
            // is kept, and an empty prompt stays empty.
            if (prompt != null && prompt.length() > 0 && !prompt.endsWith(" ")) {
                haveASpace += " ";
            }
        }
        String fromConsole = null;
        try {
            if (ctx.getProperty("script.runner.sqlplus.silent") == null) {
                if (hide) {
                    String extra="";
                    // The property is turned into text before parsing, so only a value that reads
                    // true (in any case) selects the blank mask.
                    if (ctx.getProperty("classicmode")!=null && Boolean.parseBoolean(ctx.getProperty("classicmode").toString())){
                        fromConsole = reader.readInput(haveASpace,Character.valueOf(' '));
                    } else {
                        fromConsole = reader.readInput(haveASpace,Character.valueOf('*'));
                        if (fromConsole!=null) {
                            // Each character becomes one asterisk, so abc is spooled as ***; in
                            // classic mode extra stays empty and the spool shows only the prompt.
                            extra=fromConsole.replaceAll(".","*");
                        }
                    }
                    // log to spool console 
                    
                    WrapListenBufferOutputStream existing = (WrapListenBufferOutputStream) ctx.getProperty("Spool.out.buffer");
                    // The context output is flushed before the echo is appended, so earlier output
                    // reaches the spool ahead of this line.
                    if (existing != null){ 
                    	//flush buffer
                    	ctx.getOutputStream().flush();
                    	existing.write((haveASpace+extra + "\n").getBytes("UTF8"));
                    }
                } else {
                    //because of the /n then add it manually 
                    fromConsole = reader.readInput(haveASpace);
                    WrapListenBufferOutputStream existing = (WrapListenBufferOutputStream) ctx.getProperty("Spool.out.buffer");
                    if (existing != null){      
                    	//flush buffer
                    	ctx.getOutputStream().flush();
                    	// With no input only the prompt is spooled; otherwise the visible answer
                    	// follows it on the same line.
                    	if (fromConsole==null) {
                    		existing.write((haveASpace + "\n").getBytes("UTF8"));
                    		
                    	} else {
                    		existing.write((haveASpace+fromConsole + "\n").getBytes("UTF8"));
                    	}
                    }
                }

            } else {
                // In silent mode input comes from an external source, so it is read with a blank
                // mask and nothing is spooled.
                fromConsole = reader.readInput(haveASpace, Character.valueOf(' '));
            }

        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        return fromConsole;
    }

    /**
     * True only for hidden input when IsATTYWrap.isSTDINATTY() returns 0 and
     * script.runner.nomultilineaccept is unset.
     */
    boolean isMultiple(boolean isHide,ScriptRunnerContext ctx) {
        // only do multiline if no stdin for hide and we are not in no multi mode
        if (isHide && IsATTYWrap.isSTDINATTY()==0 && ctx.getProperty("script.runner.nomultilineaccept") == null) {
            return true;
        }
        return false;
    }

}
