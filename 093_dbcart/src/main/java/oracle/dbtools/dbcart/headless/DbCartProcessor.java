/*
 * Turns a headless cart command line into a runnable task. The first argument picks the export,
 * cloud or copy command. The remaining arguments, with any -deffile entries expanded from files,
 * are grouped into "-tag value..." options. Common options are handled here and the rest go to the
 * chosen command. A command that is not asking for help then runs validateParse, handleLog,
 * getCart, getConfig and validate in that order, and is wrapped in a task whose doWork calls
 * doCommand. The _cmd field links the two phases, so it must be set before options are processed.
 */
package oracle.dbtools.dbcart.headless;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.StringTokenizer;

import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.headless.HeadlessCommandProcessor;
import oracle.dbtools.raptor.headless.HeadlessCore;
import oracle.dbtools.raptor.headless.HeadlessTask;
import oracle.dbtools.raptor.headless.InvalidCommandArgumentException;

public class DbCartProcessor implements HeadlessCommandProcessor
{

	/**
	 * Set from the first argument before parseDefinition runs, because processItem writes every
	 * option into it.
	 */
	private DbCartCommand _cmd;
	
	/**
	 * Runs a DbCart command as a headless task. A String result of the
	 * command becomes the task message.
	 */
	private static class DbCartHeadlessTask extends HeadlessTask<Void> {

		private DbCartCommand cmd;

		DbCartHeadlessTask(DbCartCommand cmd) {
			// The task is named after the command's type.
			super(cmd.getType().toString());
			this.cmd = cmd;
		}

		@Override
		protected Void doWork() throws TaskException {
			Object result;
			result = this.cmd.doCommand();
			// Any result that is not a String, including null, leaves the task message as it is.
			if (result instanceof String)
				getDescriptor().setMessage((String) result);
			return null;
		}
	}

	
	/**
	 * Parse the arguments. Invokes validation and returns a Task object used by
	 * the HeadlessCore to run, or null when only usage or help was printed.
	 */
	@Override
	public HeadlessTask<Void> parseCommandArguments(HeadlessCore cs, String... sdArgs) throws InvalidCommandArgumentException
	{
		// With no arguments only the usage text is printed and null is returned, so no task runs.
		if (sdArgs.length == 0) 
		{
			cs.printMessage(new String[] {DbCartHeadlessResources.getString(DbCartHeadlessResources.USAGE_STRING)});
		} 
		else 
		{
			// Command names match without regard to case, so "export" and "Export" both select the
			// export command.
			if ("EXPORT".equalsIgnoreCase(sdArgs[0]))
			{
				_cmd = new DbCartExportCommand(cs);
			}
			else if ("CLOUD".equalsIgnoreCase(sdArgs[0]))
			{
				_cmd = new DbCartDeployCloudCommand(cs);
			}
			else if ("COPY".equalsIgnoreCase(sdArgs[0]))
			{
				_cmd = new DbCartCopyCommand(cs);
			}
			else
			{
				// The error and usage text are printed before the throw, so the user sees both
				// even if the caller ignores the exception.
				cs.printErrorMessage(new String[] {
						DbCartHeadlessResources.format(DbCartHeadlessResources.INVALID_COMMAND, sdArgs[0]),
						DbCartHeadlessResources.getString(DbCartHeadlessResources.USAGE_STRING)});
				throw new InvalidCommandArgumentException(
						DbCartHeadlessResources.format(DbCartHeadlessResources.INVALID_COMMAND, sdArgs[0]));
			}
			// sdArgs[0] is the command name, which expandDefinition skips by starting at index 1.
			parseDefinition(sdArgs);			
			
			// A help request skips every later step, so neither the cart nor the config file is
			// read.
			if (!_cmd.isHelp())
			{
				// Fixed order: logging is set up before the cart and config are read, and validate
				// runs last because it checks the cart and the configuration together.
				_cmd.validateParse();

				// Here we set up logging
				_cmd.handleLog();
				
				// Here, we read the cart XML.
				_cmd.getCart();
				
				// This reads the configuration XML.
				_cmd.getConfig();
	
				_cmd.validate();
				return new DbCartHeadlessTask(_cmd);
			}
			else
			{
				cs.printMessage(new String[] {DbCartHeadlessResources.getString(_cmd.getHelpKey())});
			}
		}
		return null;
	}


	/**
	 * This is spooled as the result of a help text request from the core
	 */
	@Override
	public String getUsageString() {
		return DbCartHeadlessResources.getString(DbCartHeadlessResources.USAGE_STRING);
	}

	/**
	 * Each token that starts with "-" begins a new option, and the plain tokens after it are its
	 * values. For example "-cart a.xml -help" gives processItem("cart", [a.xml]) and then
	 * processItem("help", []). Any dash token counts as an option, even one meant as a value. One
	 * list is cleared and reused, so a command that keeps the list reference will see it change.
	 */
	private void parseDefinition(String[] sdArgs ) throws InvalidCommandArgumentException
	{
		List<String> tl = expandDefinition(sdArgs);
		String tag = null;
		List<String> list = null;
		for (String token : tl)
		{
			// Is this a new option
			if (token.startsWith("-"))
			{
				if (list == null)
				{
					list = new ArrayList<String>();
				}
				else
				{
					// Process the previous item
					processItem(tag, list);
					list.clear();
				}
				tag = token.substring(1);
			}
			else
			{
				if (list == null)
				{
					// A value that comes before any option has no owner and is rejected.
					throw new InvalidCommandArgumentException(DbCartHeadlessResources.format(DbCartHeadlessResources.INVALID_OPTION, token));
				}
				else
				{
					list.add(token);
				}
			}
		}
		// Handles the last option. With no options at all, tag stays null and nothing is
		// processed.
		if (tag != null)
		{
			processItem(tag, list);
		}
	}
	
	/**
	 * Copies the tokens after the command name. Each "-deffile path" pair is replaced by the
	 * tokens read from that file.
	 */
	private  List<String> expandDefinition(String[] sdArgs) throws InvalidCommandArgumentException
	{
		List<String> tl = new ArrayList<String>();
		for (int i=1;i<sdArgs.length;)
		{
			String token = sdArgs[i++];
			if ("-DEFFILE".equalsIgnoreCase(token))
			{
				// "-deffile" given as the last argument has no path and is rejected.
				if (i < sdArgs.length)
				{
					
					String next = sdArgs[i++];
					try (BufferedReader br = new BufferedReader(new FileReader(new File(next))))
					{
						String line = br.readLine();
						
						while (line != null)
						{	
							// Blank lines and lines whose first character is # are skipped. A #
							// after leading spaces is not treated as a comment.
							if (!line.equals("") && !line.startsWith("#"))
							{
								Deque<String> tokens = tokenizeLine(line);
								StringBuilder sb = null;
								while (!tokens.isEmpty())
								{
									String c = tokens.pop();
									// Inside quotes every token, spaces included, is kept. For
									// example the line -tgt "my file.sql" yields "-tgt" and "my
									// file.sql", and a doubled quote inside quotes yields one
									// quote character.
									if (sb != null)
									{									
										if (c.equals("\""))
										{
											if (!tokens.isEmpty() && tokens.peek().equals("\""))
											{
												// Escaped quote
												tokens.pop();
												sb.append("\"");
											}
											else
											{
												// End of the quoted string
												tl.add(sb.toString());
												sb = null;
											}
										}
										else
										{
											sb.append(c);
										}
									}
									else
									{
										if (c.equals("\""))
										{
											// Start of quoted string
											sb = new StringBuilder();
										}
										else if (!c.equals(" "))
										{
											tl.add(c);
										}
									}
								}								
								// A quote still open at the end of the line is an error, so quoted
								// values cannot span lines.
								if (sb != null)
								{
									throw new InvalidCommandArgumentException(DbCartHeadlessResources.format(DbCartHeadlessResources.INVALID_COMMAND,line));
								}
							}
							line = br.readLine();
						}
					}
					catch(Exception e)
					{
						// This also catches the unclosed-quote exception and any read failure, and
						// reports them all with the file path.
						throw new InvalidCommandArgumentException(DbCartHeadlessResources.format(DbCartHeadlessResources.INVALID_COMMAND,next));
					}
				}
				else
				{
					throw new InvalidCommandArgumentException(DbCartHeadlessResources.format(DbCartHeadlessResources.INVALID_COMMAND, token));
				}
			}
			else
			{
				tl.add(token);
			}
		}		
		return tl;
	}
	private Deque<String> tokenizeLine(String line)
	{
		Deque<String> tokens = new ArrayDeque<String>();	
		// Returns the delimiters as tokens, so spaces and quotes reach the quote handling above.
		StringTokenizer tokenizer = new StringTokenizer(line, " \"",true);
		
		while (tokenizer.hasMoreTokens())
		{
			tokens.addLast(tokenizer.nextToken());
		}
		return tokens;
	}
	
	/**
	 * Cart, config and log each take exactly one value, and help takes none. A repeated option
	 * calls the setter again. Tags not handled here go to the command's processToolItem, and a
	 * false result means the option is unknown.
	 */
	private void processItem(String tag, List<String> list) throws InvalidCommandArgumentException 
	{
		if("CART".equalsIgnoreCase(tag))
		{
			if (list.size() != 1)
			{
				throw new InvalidCommandArgumentException(DbCartHeadlessResources.format(DbCartHeadlessResources.INVALID_OPTION_VALUE, tag));
			}
			_cmd.setCartXML(list.get(0));
		}
		else if ("CONFIG".equalsIgnoreCase(tag) || "CFG".equalsIgnoreCase(tag))
		{
			if (list.size() != 1)
			{
				throw new InvalidCommandArgumentException(DbCartHeadlessResources.format(DbCartHeadlessResources.INVALID_OPTION_VALUE, tag));
			}
			_cmd.setConfigXML(list.get(0));
		}
		else if ("LOGFILE".equalsIgnoreCase(tag) || "LOG".equalsIgnoreCase(tag))
		{
			if (list.size() != 1)
			{
				throw new InvalidCommandArgumentException(DbCartHeadlessResources.format(DbCartHeadlessResources.INVALID_OPTION_VALUE, tag));
			}
			_cmd.setLogFile(list.get(0));
		}
		else if ("HELP".equalsIgnoreCase(tag) || "H".equalsIgnoreCase(tag))
		{
			if (list.size() != 0)
			{
				throw new InvalidCommandArgumentException(DbCartHeadlessResources.format(DbCartHeadlessResources.INVALID_OPTION_VALUE, tag));
			}
			_cmd.isHelp(true);
		}
		else if (!_cmd.processToolItem(tag, list))
		{
			throw new InvalidCommandArgumentException(DbCartHeadlessResources.format(DbCartHeadlessResources.INVALID_OPTION, tag));
		}
	}
}
