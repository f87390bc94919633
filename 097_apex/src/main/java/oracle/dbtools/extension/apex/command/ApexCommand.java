/*
 * Handles the SQLcl APEX command. handleEvent claims input that starts with apex or ax and parses
 * it against ApexOptions.commandType. It then checks for a connection and an installed APEX,
 * builds an APEXExport around the parse result wrapped in MutableCommand, and calls the export
 * method that matches the parsed type id. The overridden getters supply the extension's name,
 * command, version and description, and createHelpPages assembles help text on demand. The context
 * from the latest call is kept in the static ctx field, shared by all instances. The caught
 * checked exceptions are written to the context output rather than thrown, and the exitwhendone
 * parameter ends the JVM after either outcome.
 */
package oracle.dbtools.extension.apex.command;

import com.google.common.base.Throwables;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Optional;

import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.extension.apex.core.APEXExport;
import oracle.dbtools.extension.apex.exceptions.AppNotInstalledException;
import oracle.dbtools.extension.apex.exceptions.InvalidApexExportException;
import oracle.dbtools.extension.apex.exceptions.OutputBufferNotInitialized;
import oracle.dbtools.extension.apex.help.ApexMessages;
import oracle.dbtools.extension.apex.utility.ApexUtil;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.Connected;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.InvalidParameterException;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPages;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPagesBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.parser.CommandPageAssemblers;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Parser;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

public class ApexCommand extends CommandListener implements IHelp , SQLCLService, Connected{
	/**
	 * Overwritten with the context at the start of every handleEvent call, including calls for
	 * input this listener does not claim, so it always holds the context that ran last.
	 */
	public static ScriptRunnerContext ctx;
	/**
	 * Joins the message of the exception and of each cause down the chain, one per line ending in
	 * CRLF. For an exception wrapping one cause, the result is the outer message, CRLF, the cause
	 * message, CRLF. A null message prints as the text null.
	 */
	public static String exceptionToString(Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.print(e.getMessage()+ "\r\n");
        while (null != e.getCause()) {
			e = (Exception) e.getCause();
			pw.print(e.getMessage()+ "\r\n");
		}
        pw.flush();
        return sw.toString();
    }
	/**
	 * Wires one exporter to the parsed command, the context, the connection and the context's
	 * output stream. handleEvent builds it only after the null-connection and APEX-install checks
	 * pass.
	 */
	private static APEXExport getApexExporter(Connection conn, ScriptRunnerContext ctx, MutableCommand command) throws InvalidParameterException, AppNotInstalledException  {
        APEXExport apexExport = new APEXExport(command);
        apexExport.setCtx(ctx);
        apexExport.setConnection(conn);
        apexExport.setOutStream(ctx.getOutputStream());
        return apexExport;
    }
	
	@Override
	public Type getParserType() {
		return ApexOptions.commandType;
	}

	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

	}

	@Override
	public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

	}

	@Override
	public String getCommand() {
		return "APEX";
	}

	@Override
	public Class<? extends CommandListener> getCommandListener() {
		// Returns the runtime class, so a subclass registers itself rather than ApexCommand.
		return getClass();
	}

	@Override
	public String getExtensionDescription() {
		return ApexMessages.getString("EXT_DESC");
	}

	@Override
	public String getExtensionName() {
		return "APEX";
	}

	@Override
	public String getExtensionVersion() {
		return ApexMessages.getString("SQLclVersion.VERSION");
	}

	@Override
	public Optional<String> getHelp(final ScriptRunnerContext ctx, final String pagePath) {
		// Rebuilds the help pages on every call, then returns the page stored under pagePath as an
		// Optional.
		return this.createHelpPages((ScriptRunnerContext) ctx).get(pagePath);
	}

	@Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		ApexCommand.ctx = ctx;
		// The match uses the lowercased, trimmed SQL with whitespace removed, so "AX list" matches
		// as "axlist". Any other input returns false so other listeners can handle it.
		if(cmd.getLoweredTrimmedNoWhitespaceSQL().startsWith("apex")||cmd.getLoweredTrimmedNoWhitespaceSQL().startsWith("ax")){
		    
	        // Point user.dir at the current SQLcl working directory
	        System.setProperty("user.dir", ctx.prependCD(""));
	        try {
	            final Parser parser = new Parser(ApexOptions.commandType, ctx.getEnvironment());
	            // Parse errors go to the context output through the callback. An empty result
	            // returns true, marking the command as handled without running anything.
	            final Optional<ParsedCommand> optParsedCommand = parser.parse(cmd.getSql(), error -> ctx.write(error + "\n"));
	            if (optParsedCommand.isEmpty()) {
	                return true;
	            }
	            MutableCommand parsedCommand = new MutableCommand(optParsedCommand.get());
	            Id _command = parsedCommand.getType().getId();
	            // The connection check comes after parsing, so syntax errors are reported even
	            // when disconnected. A missing connection is both printed and recorded in the
	            // error log with the source reference and SQL.
	            if (null == conn) {
	                ctx.write(ApexMessages.getString("NOT_CONNECTED"));
	                ctx.errorLog(ctx.getSourceRef(), ApexMessages.getString("NOT_CONNECTED"), cmd.getSql());
	                return true;
	            }
	            try {
					// Checks APEX on this connection. AppNotInstalledException here prints the
					// not-installed message and ends the command instead of reaching the generic
					// handler below.
					ApexUtil.newApexVersion(conn);
				} catch (AppNotInstalledException e) {
					ctx.write(ApexMessages.getString("NOT_INSTALLED")+"\n");
					return true;
				}
	            APEXExport apexExport = getApexExporter(conn, ctx, parsedCommand);
	            
	            // Dispatch compares the parsed type id by reference against each
	            // ApexOptions.Symbol constant. Each export branch follows its output with a line
	            // separator, and ExportApplication is called with false.
	            if (ApexOptions.Symbol.LIST == _command) {
	                apexExport.List();
	                ctx.write(System.lineSeparator());
	            }  else if (ApexOptions.Symbol.LOG == _command) {
	                String report = "apex.log";
	                // LOG prints the list for the apex.log report through ApexUtil rather than
	                // through the exporter.
	                ApexUtil.printList(conn, ctx, "apex.log");
	                ctx.write(System.lineSeparator());
	            } else if (ApexOptions.Symbol.EXPORT == _command) {
	                apexExport.doCapture();
	                ctx.write(System.lineSeparator());
			    } else if (ApexOptions.Symbol.EXPORT_FEEDBACK == _command) {
			    	apexExport.ExportFeedback();
			        ctx.write(System.lineSeparator());		
			    } else if (ApexOptions.Symbol.EXPORT_WORKSPACE == _command) {
			    	apexExport.ExportWorkspace();
			        ctx.write(System.lineSeparator());		
			    } else if (ApexOptions.Symbol.EXPORT_ALL_WORKSPACES == _command) {
			    	apexExport.ExportAllWorkspaces();
			        ctx.write(System.lineSeparator());		
			    } else if (ApexOptions.Symbol.EXPORT_STATIC_FILES == _command) {
			    	apexExport.ExportStaticFiles();
			        ctx.write(System.lineSeparator());		
			    } else if (ApexOptions.Symbol.EXPORT_APPLICATION == _command) {
			    	apexExport.ExportApplication(false);
			        ctx.write(System.lineSeparator());		
			    } else if (ApexOptions.Symbol.EXPORT_INSTANCE == _command) {
			    	apexExport.ExportInstance();
			        ctx.write(System.lineSeparator());		
			    } else if (ApexOptions.Symbol.EXPORT_COMPONENTS == _command) {
			    	apexExport.ExportComponents();
			        ctx.write(System.lineSeparator());		
			    } else if (ApexOptions.Symbol.EXPORT_ALL_APPLICATIONS == _command) {
			    	apexExport.ExportAllApplications();
			        ctx.write(System.lineSeparator());		
	            } else if (ApexOptions.Symbol.VERSION == _command) {
			    	// VERSION reports the value held in ApexUtil._version, read after
			    	// newApexVersion has run on this connection.
			    	ctx.write("APEX Version "+ApexUtil._version+" is installed."+System.lineSeparator());		
			    } else {
	            	// Any other type prints the APEX help page, or an empty line when no such page
	            	// is found.
	            	ctx.write(getHelp(ctx, "APEX").orElse("")+"\n");
	            }
	            // With exitwhendone set in the apex.parms parameters, the JVM exits with status 0
	            // after the command completes.
	            if (ctx.getParameterInstance().getParameterAsBoolean("apex.parms", "exitwhendone")){
	            	System.exit(0);
	            }
	            return true;

            
	        } catch (SQLException | IOException | InvalidParameterException | InvalidApexExportException | AppNotInstalledException | OutputBufferNotInitialized e) {
	            // In debug mode the apex.parms parameter table and the full stack trace are
	            // printed before the plain message.
	            if (ApexUtil.isDebug(ctx)) {
	                ctx.write("PARMS---------------------------------------------------");
					ctx.getParameterInstance().printParametersAsTable("apex.parms");
	                ctx.write("ERROR---------------------------------------------------");
		            ctx.write(Throwables.getStackTraceAsString(e));
	            }
	            ctx.write(e.getMessage());
	        	// exitwhendone also exits with status 0 here, so a failed command gives the same
	        	// process exit status as a successful one.
	        	if (ctx.getParameterInstance().getParameterAsBoolean("apex.parms", "exitwhendone")){
	            	System.exit(0);
	            }
	            return true;
	        } 
		}
		return false;
	}
	@Override
	public boolean isSqlPlus() {
		return false;
	}
	@Override
	public boolean needsConnection() {
		// Declares that the command requires a database connection; handleEvent still checks for a
		// null connection itself.
		return true;
	}
	private HelpPages createHelpPages(ScriptRunnerContext ctx)
	{
		// Pages are sorted alphabetically, include this object's own help container, and add pages
		// generated from the APEX command grammar.
		return new HelpPagesBuilder(ctx.getEnvironment())
			.alphaSort()
			.addHelpContainerFor(this)
			.addPages(new CommandPageAssemblers(ApexOptions.commandType))
			.build();
	}

}
