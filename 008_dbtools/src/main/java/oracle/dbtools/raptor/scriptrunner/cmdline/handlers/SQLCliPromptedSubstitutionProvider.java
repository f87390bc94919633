/*
 * Prompts for a substitution variable value through the console service and echoes the prompt and
 * answer into the spool buffer. Its prompt, masking and silent-mode rules match the ACCEPT
 * provider. Here the spool echo sits in finally blocks, so it is written even when the read
 * throws. Exceptions go to the shared handler, and the method then returns whatever was read, or
 * null.
 */
package oracle.dbtools.raptor.scriptrunner.cmdline.handlers;

import oracle.dbtools.raptor.console.ConsoleService;
import oracle.dbtools.raptor.newscriptrunner.IGetPromptedFieldProvider;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.WrapListenBufferOutputStream;
import oracle.dbtools.raptor.utils.ExceptionHandler;

public class SQLCliPromptedSubstitutionProvider implements IGetPromptedFieldProvider {

    /**
     * Prompts for a substitution variable value and echoes the prompt to the spool buffer.
     */
    @Override
    public String getPromptedField(ScriptRunnerContext ctx, String prompt, boolean hide) {
        ConsoleService reader = (ConsoleService) ctx.getProperty("script.runner.jline");
        if (reader == null) {
            return null;
        }
        if (prompt == null) {
            prompt = "";
        }
        String haveASpace = "";
        // silent mode then we are taking from external source anyways
        if (ctx.getProperty("script.runner.sqlplus.silent") == null) {
            haveASpace = prompt;
            // Example: Enter value becomes Enter value followed by a space; an empty prompt gets
            // no space.
            if (prompt.length() > 0 && !prompt.endsWith(" ")) {
                haveASpace += " ";
            }
        }
        String fromConsole = null;
        try {
            if (ctx.getProperty("script.runner.sqlplus.silent") == null) {
                if (hide) {
                    String extra="";
                	try {
                        // The classic-mode property is turned into text and parsed, so only a
                        // value reading true selects the blank mask.
                        if (ctx.getProperty("classicmode")!=null && Boolean.parseBoolean(ctx.getProperty("classicmode").toString())){
                            fromConsole = reader.readInput(haveASpace,Character.valueOf(' '));
                        } else {
                            fromConsole = reader.readInput(haveASpace,Character.valueOf('*'));
                            if (fromConsole!=null) {
                                // Each character of the answer becomes one asterisk for the spool,
                                // so secret is echoed as ******.
                                extra=fromConsole.replaceAll(".","*");
                            }
                        }
                	} finally {
                        // Runs even if the read threw; extra is then empty and only the prompt is
                        // echoed.
                        WrapListenBufferOutputStream existing = (WrapListenBufferOutputStream) ctx.getProperty("Spool.out.buffer");
                        if (existing != null){ 
                        	//flush buffer
                        	ctx.getOutputStream().flush();
                        	// The context output is flushed first so earlier output lands in the
                        	// spool before this echo.
                        	existing.write((haveASpace+extra + "\n").getBytes("UTF8"));
                        }
                	}
                } else {
                	try {
                		fromConsole = reader.readInput(haveASpace);
                	} finally {
                        //because of the /n then add it manually 
                        WrapListenBufferOutputStream existing = (WrapListenBufferOutputStream) ctx.getProperty("Spool.out.buffer");
                        if (existing != null){      
                        	//flush buffer
                        	ctx.getOutputStream().flush();
                        	// A failed or empty read spools the prompt alone; otherwise the answer
                        	// follows the prompt on one line.
                        	if (fromConsole==null) {
                        		existing.write((haveASpace + "\n").getBytes("UTF8"));
                        		
                        	} else {
                        		existing.write((haveASpace+fromConsole + "\n").getBytes("UTF8"));
                        	}
                        }
                	}
                }
            } else {
                // Silent mode reads from an external source with a blank mask and writes nothing
                // to the spool.
                fromConsole = reader.readInput(haveASpace, Character.valueOf(' '));
            }

        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        return fromConsole;
    }

}
