/*
 * Provides the SQLcl "aq" command for Advanced Queuing administration. handleEvent parses any
 * statement starting with "aq" against the grammar from AQOptions and wraps the connection,
 * context and parsed result in an AQModel. It then hands that model to the matching static
 * AQProcessor method, chosen by the parsed command's Id. Help text is built from the same grammar
 * type, so the parser and help pages describe one syntax. The script begin and end hooks only log.
 */
package oracle.dbtools.sqlcl.commands.aq;

import java.sql.Connection;
import java.util.Optional;
import java.util.logging.Logger;

import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.Messages;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPages;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPagesBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.parser.CommandPageAssemblers;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Parser;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

public class AQCommand extends CommandListener implements IHelp, SQLCLService {

	/**
	 * Shared logger; in this class only the script begin and end hooks write to it.
	 */
	protected final static Logger LOGGER = Logger.getLogger(AQCommand.class.getName());
	
	/**
	 * The per-command begin and end hooks do nothing; all parsing and execution happens in
	 * handleEvent.
	 */
	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		
	}

	@Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }


	@Override
	public void beginScript(Connection conn, ScriptRunnerContext ctx) {
		LOGGER.info("aqcommand - begin");
	}
	
	@Override
	public void endScript(Connection conn, ScriptRunnerContext ctx) {
		LOGGER.info("aqcommand - end");
	}
	
	@Override
	public String getCommand() {
		// Command keyword reported to the runner; handleEvent checks the same prefix itself before
		// parsing.
		return "aq";
	}

	@Override
	public Type getParserType() {
		return AQOptions.getCommandType();
	}
	
	@Override
	public Optional<String> getHelp(ScriptRunnerContext ctx, String pagePath) {
		// Help pages are rebuilt on every request, so they pick up the current line size before
		// pagePath is looked up.
		return createHelpPages(ctx, AQOptions.getCommandType()).get(pagePath);
	}
	
	@Override
	public boolean isSqlPlus() {
		return false;
	}
	

	@Override
	 public Class<? extends CommandListener> getCommandListener() {
	  // Uses the runtime class, so a subclass registers itself rather than AQCommand.
	  return this.getClass();
	 }


	@Override
	public String getExtensionDescription() {
		return AQMessages.getString("AQCMDEXTENSIONDESCRIPTION").trim(); //$NON-NLS-1$
	}

	@Override
	public String getExtensionName() {
		String name = "Advanced Queuing";
		return name; //$NON-NLS-1$
	}

	@Override
	public String getExtensionVersion() {
		return AQMessages.getString("AQCMDVERSION"); //$NON-NLS-1$
	}

	
	 public boolean handleEvent(Connection sqlConn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		 // Matches any input whose lowercased, trimmed text begins with "aq", such as "aq
		 // create_queue ...". Returning false lets other listeners handle the statement.
		 if ( false == cmd.getLoweredTrimmedSQL().startsWith("aq") ) {return false;};	//$NON-NLS-1$

		 try {
			Parser parser = new Parser(AQOptions.getCommandType(), ctx.getEnvironment());
			// Syntax errors are written straight to the output through this callback. When parsing
			// fails the Optional is empty, so no processor runs and no success line is printed,
			// but true is still returned.
			Optional<ParsedCommand> optParsedCommand = parser.parse(cmd.getSql(), (error) -> {
										 ctx.write(error + "\n");
									 });
			
			if (optParsedCommand.isPresent()) {
				ParsedCommand parsedCommand = optParsedCommand.get();
				// Ids are compared with == below, so a branch fires only when the parser returns
				// the very AQOptions.Symbol instance.
				Id _command = parsedCommand.getType().getId();
				
				// The model is built once, before dispatch, and is the only argument each
				// processor method receives.
				AQModel model = new AQModel(sqlConn, ctx, parsedCommand);
				if (_command == AQOptions.Symbol.CREATE_QUEUE_TABLE) {
					AQProcessor.createQueueTable(model);
				} else if (_command == AQOptions.Symbol.ALTER_QUEUE_TABLE) {
					AQProcessor.alterQueueTable(model);
				} else if (_command == AQOptions.Symbol.DROP_QUEUE_TABLE) {
					AQProcessor.dropQueueTable(model);
				} else if (_command == AQOptions.Symbol.CREATE_QUEUE) {
					AQProcessor.createQueue(model);
				} else if (_command == AQOptions.Symbol.ALTER_QUEUE) {
					AQProcessor.alterQueue(model);
				} else if (_command == AQOptions.Symbol.DROP_QUEUE) {
					AQProcessor.dropQueue(model);
				} else if (_command == AQOptions.Symbol.CREATE_SHARDED_QUEUE) {
					AQProcessor.createShardedQueue(model);
				} else if (_command == AQOptions.Symbol.CREATE_EXCEPTION_QUEUE) {
					AQProcessor.createExceptionQueue(model);
				} else if (_command == AQOptions.Symbol.ALTER_SHARDED_QUEUE) {
					AQProcessor.alterShardedQueue(model);
				} else if (_command == AQOptions.Symbol.DROP_SHARDED_QUEUE) {
					AQProcessor.dropShardedQueue(model);
				} else if (_command == AQOptions.Symbol.START_QUEUE) {
					AQProcessor.startQueue(model);
				} else if (_command == AQOptions.Symbol.STOP_QUEUE) {
					AQProcessor.stopQueue(model);
				} else if (_command == AQOptions.Symbol.ADD_SUBSCRIBER) {
					AQProcessor.addSubscriber(model);
				} else if (_command == AQOptions.Symbol.ALTER_SUBSCRIBER) {
					AQProcessor.alterSubscriber(model);
				} else if (_command == AQOptions.Symbol.REMOVE_SUBSCRIBER) {
					AQProcessor.removeSubscriber(model);
				} else if (_command == AQOptions.Symbol.CREATE_TRANSACTIONAL_EVENT_QUEUE) {
					AQProcessor.createTransactionalEventQueue(model);
				} else if (_command == AQOptions.Symbol.ALTER_TRANSACTIONAL_EVENT_QUEUE) {
					AQProcessor.alterTransactionalEventQueue(model);
				} else if (_command == AQOptions.Symbol.DROP_TRANSACTIONAL_EVENT_QUEUE) {
					AQProcessor.dropTransactionalEventQueue(model);
				} else if (_command == AQOptions.Symbol.CREATE_EQ_EXCEPTION_QUEUE) {
					AQProcessor.createEQExceptionQueue(model);
				} else if (_command == AQOptions.Symbol.ENQUE) {
					AQProcessor.enqueue(model);
				} else if (_command == AQOptions.Symbol.DEQUE) {
					AQProcessor.dequeue(model);
				}  


				 // Printed after the if-chain for any parsed command, including one that matched
				 // no branch; a processor exception jumps past it.
				 ctx.write("\n" + String.format(Messages.getString("AQEXP.SUCCESS_COMMAND"), _command.getName()) + "\n");
			} 
			
			
		 } catch(Exception e) {
			 // Only the exception message is shown, and the statement still counts as handled
			 // because true is returned below.
			 ctx.writeln(e.getMessage());
		 }
		 
		 return true;
	 }
	 
	 
	private HelpPages createHelpPages(ScriptRunnerContext ctx, Type type){
		// The current SET LINESIZE value, read as text and parsed, sets the wrap width for help
		// output.
		int lineSize = Integer.parseInt(ctx.getProperty("script.runner.setlinesize").toString());
	    // The pages are sorted alphabetically and combine this command's own help container with
	    // pages assembled from the grammar type.
	    HelpPages helpPages = new HelpPagesBuilder(ctx.getEnvironment())
	        .lineSize(lineSize)
	        .alphaSort()
	        .addHelpContainerFor(this)
	        .addPages(new CommandPageAssemblers(type))
	        .build();
	    return helpPages;
	}	 
	 
}
