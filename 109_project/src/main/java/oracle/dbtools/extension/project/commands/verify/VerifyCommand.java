/*
 * Handles the verify command: it reads list flags, a group name, a test (service) name and a
 * compared-branch option, then either lists what can run or runs checks through the VerifyEngine
 * singleton. Listing takes precedence, then a single named service, then every group when no group
 * is named, then one named group. The compared branch only reaches the "stagesourcediff" service.
 * Reports are written only in verbose mode, and every exception is turned into a PROCESSING_ERROR
 * message, plus a stack trace when debug is on.
 */
package oracle.dbtools.extension.project.commands.verify;

import com.google.common.base.Throwables;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;

import oracle.dbtools.extension.project.commands.Interfaces.CommandInterface;
import oracle.dbtools.extension.project.commands.ProjectMessages;
import oracle.dbtools.extension.project.commands.handler.ProjectOptions.Options;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.exceptions.InvalidCommandOptions;
import oracle.dbtools.extension.project.core.messages.GeneralMessages;
import oracle.dbtools.extension.project.core.utils.ProjectUtils;
import oracle.dbtools.extension.project.core.verify.VerifyEngine;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class VerifyCommand implements CommandInterface {

	@Override
	public void run(Connection conn, ScriptRunnerContext ctx, ISQLCommand isqlcommand,
			ParsedCommand parsedCommand) {
        
		try {
			boolean listGroups = parsedCommand.isFlagSet(Options.LIST_GROUPS);
			boolean listServices = parsedCommand.isFlagSet(Options.LIST_TESTS);
			String wantedGroup = (String) parsedCommand.getOptionValue(Options.GROUP);
			String wantedService = (String) parsedCommand.getOptionValue(Options.TEST);
			// The result is discarded, so the call matters only for its side effects; anything it
			// throws ends in the catch below.
			ProjectUtils.getProjectRootFolder();
			// Must run before any isDebug or isVerbose check further down, including those in the
			// catch block.
			ProjectConfig.setupDebugVerbose(parsedCommand);

			if (listGroups || listServices) {
				listAction(listGroups, listServices, wantedGroup, wantedService);
				return;
			}

			VerifyEngine engine = VerifyEngine.getInstance();
			// A named service wins over a named group; the group option is then not consulted.
			if (wantedService != null) {
				if (!engine.serviceExists(wantedService)) {
					ctx.writeln(VerifyMessages.format(VerifyMessages.SERVICE_NOT_FOUND, wantedService));
					return;
				}
				// The only service given parameters: the compared branch is stored under the key
				// "comparedBranch"; every other service gets null.
				if (wantedService.equals("stagesourcediff")) { 
					HashMap<String, Object> params = new HashMap<>();
					String comparedBranch = (String) parsedCommand.getOptionValue(Options.COMPARED_BRANCH_NAME);
					params.put("comparedBranch", comparedBranch);
					engine.runService(wantedService, params);
				} else {
					engine.runService(wantedService, null);
				}
				if (ProjectConfig.isVerbose()) {
					engine.reportServiceMessages(wantedService, ProjectConfig.getCurrentWorkingProjectRoot());
				}
				return;
			}
			// Parameters nest as group, then service, then values, so in a full run only
			// "stagesourcediff" inside group "stage" receives the compared branch.
			if (wantedGroup == null) {
			
				HashMap<String, Object> serviceParams = new HashMap<>();
				String comparedBranch = (String) parsedCommand.getOptionValue(Options.COMPARED_BRANCH_NAME);
				serviceParams.put("comparedBranch", comparedBranch);
				HashMap<String, HashMap<String, Object>> groupParams = new HashMap<>();
				groupParams.put("stagesourcediff", serviceParams);
				HashMap<String, HashMap<String, HashMap<String, Object>>> parmsSet = new HashMap<>();
				parmsSet.put("stage", groupParams);
				engine.runAllGroups(parmsSet);
				if (ProjectConfig.isVerbose()) {
					engine.reportAllMessages(ProjectConfig.getCurrentWorkingProjectRoot());
				}
				return;
			}
			// Groups run with null parameters, so a single-group run passes no compared branch.
			if (engine.groupExists(wantedGroup)) {
				engine.runGroup(wantedGroup, null);
				if (ProjectConfig.isVerbose()) {
					engine.reportGroupMessages(wantedGroup, ProjectConfig.getCurrentWorkingProjectRoot());
				}
				return;
			} else {
				// Nothing runs for an unknown group; the message reuses the SERVICE_NOT_FOUND key
				// with the group name.
				ctx.writeln(VerifyMessages.format(VerifyMessages.SERVICE_NOT_FOUND, wantedGroup));
				return;

			}
		} catch (Exception e) {
			// Failures are reported, not rethrown, so run always returns normally.
			GeneralMessages.errorMessage(ProjectMessages.format("PROCESSING_ERROR", e.getMessage()));
			if (ProjectConfig.isDebug()) {
				ctx.writeln("DEBUG:");
				ctx.writeln(Throwables.getStackTraceAsString(e));
			}
		}

	}

	/**
	 * Prints exactly one listing, or none when neither flag is set, and notes options it will not
	 * use. Group listing ignores group and service. Service listing with a group shows that
	 * group's services, and without one shows all services. Setting both flags throws
	 * InvalidCommandOptions, which reaches run's catch block.
	 */
	private void listAction(boolean listGroups, boolean listServices, String wantedGroup, String wantedService) throws InvalidCommandOptions {
		VerifyEngine engine = VerifyEngine.getInstance();
		ScriptRunnerContext ctx = ProjectConfig.getCurrentContext();
		if (listGroups && listServices) {
		    throw new InvalidCommandOptions(VerifyMessages.getString(VerifyMessages.BAD_LIST_FLAGS));
		}
		if (listGroups) {
			if(wantedGroup != null){ 
			    ctx.writeln(VerifyMessages.format(VerifyMessages.IGNORED_PARAMETER,"group","listGroups"));	
			}
			if(wantedService != null){ 
			    ctx.writeln(VerifyMessages.format(VerifyMessages.IGNORED_PARAMETER,"service","listGroups"));	
			}
			List<String> groups = engine.getAllGroupNames();
		    ctx.writeln("Groups");
		    ctx.writeln("------");
			for (String gname : groups) {
				ctx.writeln(gname);
			}
		} else if (listServices && wantedGroup != null) {
			if(wantedService != null){ 
			    ctx.writeln(VerifyMessages.format(VerifyMessages.IGNORED_PARAMETER,"service","listServices"));	
			}
			List<String> services = engine.getGroupServiceNames(wantedGroup);
			ctx.writeln("Services fot group "+wantedGroup);
			ctx.writeln("---------------------------");
			for (String sName : services) {
				ctx.writeln(sName);
			}
		} else if (listServices) {
			if(wantedService != null){ 
			    ctx.writeln(VerifyMessages.format(VerifyMessages.IGNORED_PARAMETER, "service", "listServices"));	
			}
			List<String> services = engine.getAllServiceNames();
			ctx.writeln("Services");
			ctx.writeln("--------");
			for (String sName : services) {
				ProjectConfig.getCurrentContext().writeln(sName);
			}

		}	
	}
}
