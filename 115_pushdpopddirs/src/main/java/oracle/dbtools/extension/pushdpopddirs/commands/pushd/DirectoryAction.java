/*
 * Runs a parsed pushd command, holding the argument taken from the parser node. A '+N' or '_N'
 * argument is handed to the shared DirectoryManager's navigateStack with pushPlus or pushMinest.
 * Any other argument is a directory. An empty stack is first seeded with the current working
 * directory. With the N flag, the validated path is then inserted second without changing
 * directory; without it, the session changes directory and the new path is pushed. Each successful
 * branch prints the stack, and IO errors are written to the session.
 */
package oracle.dbtools.extension.pushdpopddirs.commands.pushd;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Deque;
import java.util.Optional;
import java.util.function.BiConsumer;

import oracle.dbtools.extension.pushdpopddirs.service.DirectoryManager;
import oracle.dbtools.extension.pushdpopddirs.utils.FileUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Node;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;

public class DirectoryAction implements BiConsumer<ScriptRunnerContext, ParsedCommand>
{
    /**
     * Raw argument text from the parser node; only the node's value is kept from the constructor
     * arguments.
     */
    private final String parameter;
    
    public  DirectoryAction(final Node node, final TransformContext context, final Environment environment)
    {
        parameter = (String)node.getValue();
    }
    
    @Override
    public void accept(final ScriptRunnerContext ctx, final ParsedCommand parsedCmd)
    {
        final DirectoryManager directoryManager = ctx.getService(DirectoryManager.class);
        // Checked before anything is seeded, so navigation arguments never add the working
        // directory to an empty stack.
        if (isSpecialSymbolPath(parameter))
        {
            handleSpecialSymbolPath(directoryManager, ctx, parameter);
        }
        else    
        {
            final String directoryPath = parameter;
            final boolean isNFlagSet = parsedCmd.isFlagSet(PushdCommand.Symbol.N);
            
            // The working directory goes in ahead of the new entry, so the directory being left is
            // kept on the stack.
            if(isDirectoriesEmpty(directoryManager))
            {
                String pwd = getPwd(ctx);
                directoryManager.pushDirectory(pwd);
            }
    
            if(isNFlagSet)
            {
                try
                {
                    Optional<Path> path = FileUtils.validatePath(ctx, directoryPath);
                    // If validation gives an empty Optional, nothing is inserted, but the stack is
                    // still printed.
                    path.ifPresent(p -> directoryManager.pushInSecondPosition(p.toString()));
                    directoryManager.printDirectories(ctx, directoryManager.getDirectories());
                }
                catch(IOException e)
                {
                    ctx.writeln(e.getMessage());
                }
            }
            else
            {
                handleRegularDirectory(directoryManager, ctx, directoryPath);
            }
        }
    } 
    
    public boolean isSpecialSymbolPath(String directoryPath)
    {
        // Any argument starting with '+' or '_' is read as navigation, so a directory named '_tmp'
        // is rejected because 'tmp' is not all digits.
        return directoryPath.startsWith("+") || directoryPath.startsWith("_");
    }
    
    private void handleSpecialSymbolPath(final DirectoryManager directoryManager, final ScriptRunnerContext ctx, String directoryPath)
    {
        String navigationSign = directoryPath.substring(0, 1);
        String navigationValue = directoryPath.substring(1);
        if(isNumber(navigationValue))
        {
            if (navigationSign.equals("+"))
            {
                directoryManager.navigateStack(ctx, directoryManager, directoryPath, directoryManager::pushPlus);
            } 
            else if (navigationSign.equals("_"))
            {
                directoryManager.navigateStack(ctx, directoryManager, directoryPath, directoryManager::pushMinest);
            }  
        }
        else
        {
            ctx.writeln("pushd: parameter not recognized");
        }
        
    }
    
    /**
     * Unlike PopdCommand's check, an empty value fails here, so a bare '+' prints the
     * not-recognized message.
     */
    private boolean isNumber(String navigationValue)
    {
        return !navigationValue.isEmpty() && navigationValue.chars().allMatch( Character::isDigit );
    }
    
    private void handleRegularDirectory(final DirectoryManager directoryManager, final ScriptRunnerContext ctx, String directoryPath)
    {
        try
        {
            Path newDir = FileUtils.changeDirectory(ctx, directoryPath);
            // A null result means the change did not happen; nothing is pushed, though the stack
            // may already hold the seeded working directory.
            if(newDir == null)
            {
                ctx.writeln("Directory not found.");
                return;
            }
            
            // Pushed only after the directory change succeeds, so the stack top names the
            // directory now in use.
            directoryManager.pushDirectory(newDir.toString());
            directoryManager.printDirectories(ctx, directoryManager.getDirectories());
        }
        catch(IOException e)
        {
            ctx.writeln(e.getMessage());
        }
    }
    
    private boolean isDirectoriesEmpty(DirectoryManager directoryManager)
    {
        final Deque<String> directories = directoryManager.getDirectories();
        return directories.isEmpty();
    }

    private String getPwd(ScriptRunnerContext ctx)
    {
        // The working directory comes from the session's _PWD variable, converted to its Path
        // string form.
        return Paths.get(ctx.getMap().get(ScriptRunnerContext.SqlplusVariable._PWD.toString())).toString();
    }
}
