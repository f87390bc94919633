/*
 * Handles the POPD command. A line is claimed only when its first word is POPD, a leading '-'
 * argument is rewritten, and the text is parsed against a type with one optional NAV parameter.
 * With no argument, the top of the shared DirectoryManager stack is removed, the session moves to
 * the new current directory, and the stack is printed. A '+N' or '_N' argument is instead passed
 * to the manager's navigateStack with popPlus or popMinest. The same parser type also feeds the
 * help pages.
 */
package oracle.dbtools.extension.pushdpopddirs.commands.popd;

import java.io.IOException;
import java.sql.Connection;
import java.util.Optional;

import oracle.dbtools.extension.pushdpopddirs.service.DirectoryManager;
import oracle.dbtools.extension.pushdpopddirs.utils.FileUtils;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPages;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPagesBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.parser.CommandPageAssemblers;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Parser;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

public class PopdCommand extends CommandListener implements IHelp
{

    /**
     * Command word used both to recognize the line and, through its length, to decide whether an
     * argument follows.
     */
    private final String POPD_CMD = "POPD";

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand command)
    {
        // Returning false leaves lines that are not POPD to other listeners; every line that does
        // match returns true, even if parsing fails or an error is printed.
        if(!matches(command.getSql()))
        {
            return false;
        }

        String cmd = handleMinusCase(command);
        Type type = getParserType();
        Parser p = new Parser(type, ctx.getEnvironment());
        // Parser messages are written through ctx::writeln; when no ParsedCommand is present,
        // nothing else is done.
        Optional<ParsedCommand> parsedCommand = p.parse(cmd, ctx::writeln);
        if(parsedCommand.isPresent())
        {
            String navParameter = (String)parsedCommand.get().getParameterValue(Symbol.NAV);

            // The stack comes from the context's services, the same lookup DirectoryAction uses
            // for pushd.
            final DirectoryManager directoryManager = (DirectoryManager)ctx.getService(DirectoryManager.class);
            
            try
            {
                if(navParameter == null)
                {
                    // Pop first, then change to whatever is now current, so the working directory
                    // follows the new stack top.
                    directoryManager.popDirectory();
                    
                    FileUtils.changeDirectory(ctx, directoryManager.getCurrentDirectory());
                    directoryManager.printDirectories(ctx, directoryManager.getDirectories());
                }
                else
                {
                    handleCommandWithParams(navParameter, directoryManager, ctx);
                }
            }
            catch(IOException e)
            {
                // IOExceptions from the stack or the directory change are reported as text rather
                // than propagated.
                ctx.writeln(e.getMessage());
            }
        }
        return true;

    }

    private void handleCommandWithParams(String navParameter, DirectoryManager directoryManager, ScriptRunnerContext ctx)
    {
        // The first character selects the operation and the rest must be digits: for '+2' the sign
        // is '+' and the value '2'. allMatch on an empty string is true, so '+' alone also passes
        // the digit check here.
        String navigationSign = navParameter.substring(0, 1);
        String navigationValue = navParameter.substring(1);
         if(navigationSign.equals("+") && isNumber(navigationValue))
         {
             directoryManager.navigateStack(ctx, directoryManager, navParameter, directoryManager::popPlus);
         }
         else if(navigationSign.equals("_") && isNumber(navigationValue))
         {
             directoryManager.navigateStack(ctx, directoryManager, navParameter, directoryManager::popMinest);
         }   
    
         else 
         {
             ctx.writeln("popd: parameter not recognized");
         }
    }
    
    private boolean isNumber(String navigationValue)
    {
        return navigationValue.chars().allMatch( Character::isDigit );
    }
    
    
    //a leading '-' in the parameter is rewritten as '_' before parsing
    private String handleMinusCase(ISQLCommand command)
    {
        String trimmedCmd = command.getSql().trim();
        if(trimmedCmd.length() > POPD_CMD.length())
        {
            // 5 is the length of 'POPD ' including the space. For 'popd -2' the trimmed text has
            // length 7, the parameter is '-2', and the SQL becomes 'POPD _2'.
            int firstSpaceIndex = 5;
            String parameter = trimmedCmd.substring(firstSpaceIndex).trim();
            int minusIndex = 1;
            if(parameter.startsWith("-"))
            {
                // The command object itself is updated, so later readers of getSql see the
                // rewritten text.
                command.setSql("POPD _" + parameter.substring(minusIndex));
            }
        }
        return command.getSql();
    }
    
    
    /**
     * A fresh type is built on each call, with command symbol POPD and one parameter NAV.
     */
    public Type createType()
    {
        return Factory.type(Symbol.POPD)
                .add(Factory.parameter(Symbol.NAV)
                        .build())
                .build();
    }
    
    public enum Symbol implements Id
    {
        NAV, POPD;
    }
    
    @Override
    public Type getParserType()
    {
        return createType();
    }

    @Override
    public Optional<String> getHelp(ScriptRunnerContext ctx, String pagePath)
    {
        // Help pages are assembled from the same type used for parsing, then looked up by
        // pagePath.
        return createHelpPages(ctx, createType()).get(pagePath);
    }

    private HelpPages createHelpPages(ScriptRunnerContext ctx, Type type)
    {
        return new HelpPagesBuilder(ctx.getEnvironment()).addHelpContainerFor(this)
                .addPages(new CommandPageAssemblers(type)).build();
    }

    /**
     * Matches the bare word POPD in any case, or a line whose text before the first space is POPD:
     * 'popd +1' matches, 'popdir' does not.
     */
    private boolean matches(String line)
    {
        String trimmed = line.trim();
        String command = getCommand();
        if(trimmed.equalsIgnoreCase(command))
        {
            return true;
        }

        int firstSpace = trimmed.indexOf(" ");
        if(firstSpace > 0)
        {
            String firstWord = trimmed.substring(0, firstSpace);
            return firstWord.equalsIgnoreCase(command);
        }
        return false;
    }
    
    /**
     * No work is needed before or after the command; everything happens in handleEvent.
     */
    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand command)
    {
    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand command)
    {
    }

    @Override
    public boolean isSqlPlus()
    {
        return false;
    }

    @Override
    public String getCommand()
    {
        return POPD_CMD;
    }
}
