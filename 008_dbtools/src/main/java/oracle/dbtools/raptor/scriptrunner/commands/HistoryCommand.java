/*
 * Runs the HISTORY command family ("history", "his", "h", "hs") over the console's HistoryService.
 * handleEvent splits the original command text on whitespace and chooses a branch from the first
 * and second words. Those branches list, time, remove, clear, save, load or search entries, or
 * load an entry into the SQL*Plus buffer. Searches go to handleSimpleSearch, which cuts the search
 * term out of the raw text so inner spaces are kept. Every branch needs the console service stored
 * under "script.runner.jline"; without it the command does nothing and returns true.
 */
package oracle.dbtools.raptor.scriptrunner.commands;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.dbtools.raptor.console.ConsoleService;
import oracle.dbtools.raptor.console.DefaultFormatter;
import oracle.dbtools.raptor.console.DefaultItemsSelector;
import oracle.dbtools.raptor.console.Formatter;
import oracle.dbtools.raptor.console.HighlighterService;
import oracle.dbtools.raptor.console.HistoryItem;
import oracle.dbtools.raptor.console.HistoryService;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.CommandsHelp;

public class HistoryCommand extends CommandListener implements IHelp {
	
	private static final String USAGE = Messages.getString("HistoryCommand.0"); //$NON-NLS-1$
	private static final String TIME = "time"; //$NON-NLS-1$
	private static final String FULL = "full"; //$NON-NLS-1$
	private static final String CLEAR = "clear"; //$NON-NLS-1$
	private static final String SESSION = "session"; //$NON-NLS-1$
	private static final String SCRIPT = "script"; //$NON-NLS-1$
	private static final String REMOVE = "remove"; //$NON-NLS-1$
	private static final String SAVE = "save"; //$NON-NLS-1$
	private static final String LOAD = "load"; //$NON-NLS-1$
	private static final String SEARCH = "search"; //$NON-NLS-1$
	
	private static final String HISTORY_DESCRIPTION = "HistoryCommandDescription"; //$NON-NLS-1$
	
	@Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand cmd) {
		
		// Without the console this cast yields null and there is no history to work with.
		ConsoleService consoleService = (ConsoleService) ctx
		.getProperty("script.runner.jline");
		if (consoleService == null) {
			return true;
		}
		
		HistoryService historyService = consoleService.getHistoryService();
		
		// Tokens come from the original text, so cmds[1] is the subcommand and cmds[2] its
		// argument.
		String[] cmds = cmd.getSQLOrig().split("\\s+"); //$NON-NLS-1$
		
		if (cmds[0].toLowerCase().equals("hs")) {
			return handleSimpleSearch(cmd, cmds, ctx, historyService);
		}
		
		// A search term may hold spaces, so only search commands may have more than three tokens.
		// For example, "history search select * from" has five tokens and is still accepted.
		boolean isSearchCommand = cmds.length >= 3 && 
				(cmds[1].toLowerCase().equals(SEARCH) || cmds[1].toLowerCase().equals("s"));
		
		// Any other command with more than three tokens writes messages 8 and 9 and stops here.
		if (cmds.length > 3 && !isSearchCommand) {
			ctx.write(Messages.getString("HistoryCommand.8")); //$NON-NLS-1$
			ctx.write(Messages.getString("HistoryCommand.9")); //$NON-NLS-1$
			
			return true;
		}

		if (cmd.getSQLOrig().toLowerCase().startsWith("his") || cmd.getSQLOrig().toLowerCase().startsWith("h")) { //$NON-NLS-1$ //$NON-NLS-2$
			if (cmds.length >= 2) {
				// we have more complex history command
				boolean isSearchSubcommand = cmds[1].toLowerCase().equals(SEARCH) || cmds[1].toLowerCase().equals("s");
				if (isSearchSubcommand) {
					return handleSimpleSearch(cmd, cmds, ctx, historyService);
				} else if (cmds[1].toLowerCase().equals(USAGE))
				{
					ctx.write(historyService
							.formatHistory(new DefaultFormatter.Builder().mode(DefaultFormatter.Mode.LIST_OCCURANCES).build()));
					
					return true;
				}
				else if (cmds[1].toLowerCase().equals(FULL))
				{
					
					ctx.write(historyService
							.formatHistory(new DefaultFormatter.Builder().mode(DefaultFormatter.Mode.LIST_FULL_LINE).build()));
					return true;
				}
				else if (cmds[1].toLowerCase().equals(REMOVE)) 
				{
					// Expects a comma list such as "3,1,5"; entries that are not numbers are
					// skipped without notice.
					if (cmds.length < 3) {
						ctx.write(Messages.getString("HistoryCommand.9")); //$NON-NLS-1$
						return true;
					}
					// Example: "history remove 3,1,x,3" parses to [3,1], skips "x" and the
					// repeated 3, and sorts to [1,3]. The loop below then removes item 3 before
					// item 1.
					String[] lines = cmds[2].split(","); //$NON-NLS-1$
					ArrayList<Integer> lint = new ArrayList<Integer>();
					for (int i=0;i<lines.length;i++) {
						try {
							int mint = Integer.parseInt(lines[i]);
							if (!lint.contains(mint)) {
								lint.add(mint);
							}
						} catch (NumberFormatException nfe) {
							
						}
					}
					Collections.sort(lint);
					// remove from the highest item number down so lower numbers stay valid
					for (int i=lint.size()-1; i>=0; i--) {
						int index = lint.get(i);
						// Numbers outside 1..size() are ignored.
						if (index <= historyService.size() && index > 0) {
							// Turns the 1-based number the user sees into the service's own index,
							// which starts at first().
							historyService.removeItem(index-1+historyService.first());
						}
					}
				} else if (cmds[1].toLowerCase().equals(SCRIPT))
				{
					ctx.write(historyService
							.formatHistory(new DefaultFormatter.Builder().mode(DefaultFormatter.Mode.SCRIPT).build()));
				} else if (cmds[1].toLowerCase().equals(CLEAR))
				{
					//only when running in the console
				  if (ctx.getProperty("script.runner.jline") != null)
				  {
				      // "history clear session" only clears the current-session flags; any other
				      // form purges the whole history.
				      if (cmds.length > 2 && cmds[2].toLowerCase().equals(SESSION)) {
				          historyService.clearCurrentSessionFlags();
				      } else {
				          historyService.purgeHistory();
				      }
				      ctx.write(Messages.getString("HistoryCommand.13"));
				  }
				  
				} else if (cmds[1].toLowerCase().equals(SAVE))
				{
					if (ctx.getProperty("script.runner.jline") != null)
					{
						historyService.saveHistory();
					}
					else
					{
						ctx.write(Messages.getString("HistoryCommand.14")); //$NON-NLS-1$
					}
				} else if (cmds[1].toLowerCase().equals(LOAD))
				{
					if (ctx.getProperty("script.runner.jline") != null)
					{
						historyService.loadHistory();
					}
					else
					{
						ctx.write(Messages.getString("HistoryCommand.15")); //$NON-NLS-1$
					}
				} else if (cmds[1].toLowerCase().equals(TIME))
				{
					ctx.write(historyService
							.formatHistory(new DefaultFormatter.Builder().mode(DefaultFormatter.Mode.LIST_DURATION).build()));
				} else
				{
					//otherwise treat the argument as a history item number
					
					try
					  {
						
						HighlighterService highlighterService = consoleService.getHighlighterService();
						// A non-numeric argument throws here and is handled by the catch below,
						// which writes message 17.
						int index = Integer.parseInt(cmds[1]);
						List<HistoryItem> historyItems = historyService.selectItems(new DefaultItemsSelector.Builder().build());
						if (index>0 && index<=historyItems.size()) {
							// The item's lines replace both the safe copy and the live SQL*Plus
							// buffer. The buffer is then listed with syntax highlighting.
							List<String> multiLine = (historyItems.get(index-1)).getMultiline();
							ctx.getSQLPlusBuffer().getBufferSafe().resetBuffer(multiLine);
							ctx.getSQLPlusBuffer().resetBuffer(multiLine);
							ctx.write(highlighterService.highlightText(ctx
									.getSQLPlusBuffer().list(false)));
							return true;
						}
						ctx.write(Messages.getString("HistoryCommand.16")); //$NON-NLS-1$
						// A number outside 1..size() writes message 16 and returns false, unlike
						// the other branches.
						return false;
					  } catch(Exception e) {
						ctx.write(Messages.getString("HistoryCommand.17")); //$NON-NLS-1$
						return true;
					  }
				}
			} else if ((cmd.getSQLOrig().toLowerCase().startsWith("his") || cmd.getSQLOrig().toLowerCase().startsWith("h")) && cmds.length == 1 //$NON-NLS-1$ //$NON-NLS-2$
					&& !cmd.getSQLOrig().trim().substring(1).matches("\\d+")) { //$NON-NLS-1$
				//check if has history
				if (historyService.size()>0) {
					ctx.write("History: \n"); //$NON-NLS-1$
					ctx.write(historyService.formatHistory(new DefaultFormatter.Builder().mode(DefaultFormatter.Mode.LIST_SUMMARY).build()));
				} else {
					ctx.write("History empty\n"); //$NON-NLS-1$
				}
			} else if (cmd.getSQLOrig().startsWith("h") && cmds.length == 1) { //$NON-NLS-1$
				//h directly followed by a history item number
				String item = cmd.getSQLOrig().trim().substring(1);
				// A form such as "h12" is read as item 12 and loaded into the buffer like the
				// numbered branch above, but without highlighting.
				int index = Integer.parseInt(item);
				List<HistoryItem> historyItems = historyService.getItems();
				if (index>0 && index<=historyItems.size()) {
					List<String> multiLine = (historyItems.get(index-1)).getMultiline();
					ctx.getSQLPlusBuffer().getBufferSafe().resetBuffer(multiLine);
					ctx.getSQLPlusBuffer().resetBuffer(multiLine);
					ctx.write(ctx.getSQLPlusBuffer().list(false));
					return true;
				}
				ctx.write(Messages.getString("HistoryCommand.21")); //$NON-NLS-1$
				return false;
			}

			
		}
		
		return true;
	}
	
	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand cmd) {

	}

	@Override
	public void endEvent(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand cmd) {

	}

	@Override
	public String getCommand() {
		return "HISTORY"; //$NON-NLS-1$
	}

	@Override
	public String getHelp() {
		return CommandsHelp.getString(getCommand());
	}

	@Override
	public boolean isSqlPlus() {
		return false;
	}

	@Override
	public String getDescription() {
		 return Messages.getString(HISTORY_DESCRIPTION); 
	}
	
	   /**
     * Handles the simple search commands "hs" and "history search"/"history s"
     */
    private boolean handleSimpleSearch(ISQLCommand cmd, String[] cmds, ScriptRunnerContext ctx,
            HistoryService historyService)
    {
        String searchTerm;
        // "hs" takes everything after the first space as the term. Example: "hs select from" gives
        // "select from".
        if (cmds[0].toLowerCase().equals("hs"))
        {
            if (cmds.length < 2)
            {
                // A bare "hs" has no term, so it writes the usage messages and stops.
                ctx.write(Messages.getString("HistoryCommand.22"));
                ctx.write(Messages.getString("HistoryCommand.9"));

                return true;
            }
            
            //everything up to the first space is command, skip everything except search term
            String originalCmd = cmd.getSQLOrig();
            searchTerm = originalCmd.substring(originalCmd.indexOf(' ')).strip();

        } else 
        //It has to be the history search subcommand
        {
            if (cmds.length < 3)
            {
                ctx.write(Messages.getString("HistoryCommand.22"));
                ctx.write(Messages.getString("HistoryCommand.9"));

                return true;
            }
            String originalCmd = cmd.getSQLOrig();
            String mainCommand = cmds[0];
            // The subcommand is searched for only after the end of the main command, so an "s"
            // inside "history" is not matched. Example: "history   s  emp" gives mainCommandEnd 7,
            // subCommandStart 10, searchStart 11 and the term "emp".
            int mainCommandEnd = originalCmd.indexOf(mainCommand)+mainCommand.length();
            int subCommandStart = originalCmd.indexOf(cmds[1],mainCommandEnd);
            int searchStart = subCommandStart+cmds[1].length();
            
            searchTerm = originalCmd.substring(searchStart).strip();
        }
        
        
        
        Formatter searchFormatter = new DefaultFormatter.Builder().mode(DefaultFormatter.Mode.LIST_SUMMARY).searchTerm(searchTerm).build();
        
        String formattedResult = historyService.formatHistory(searchFormatter);
        // A blank formatted result means no entry matched the term.
        if (formattedResult.isBlank())
        {
            ctx.writeln("No matching history items");
        } else
        {
            ctx.write(formattedResult);
        }
        return true;
    }

}
