/*
 * Runs an APEX application export whose options come from the project settings under
 * "export.apex", and returns the exporter's per-row results. main opens a JDBC connection, puts it
 * and a buffered stdout into a ScriptRunnerContext, and exports application "100".
 * ExportApplication builds a MutableCommand from the application id, the default split option and
 * each published setting, then hands it to APEXExport. The context must already carry a connection
 * and an output stream, because the exporter writes to that stream and runs on that connection.
 */
package oracle.dbtools.extension.project.commands.export;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import oracle.dbtools.extension.apex.command.ApexOptions;
import oracle.dbtools.extension.apex.command.MutableCommand;
import oracle.dbtools.extension.apex.core.APEXExport;
import oracle.dbtools.extension.apex.exceptions.ApexQueryException;
import oracle.dbtools.extension.apex.exceptions.AppNotInstalledException;
import oracle.dbtools.extension.apex.exceptions.InvalidApexExportException;
import oracle.dbtools.extension.apex.exceptions.OutputBufferNotInitialized;
import oracle.dbtools.extension.project.core.exceptions.ProjectNotIdentifiedException;
import oracle.dbtools.extension.project.core.exceptions.ProjectSettingsException;
import oracle.dbtools.extension.project.core.settings.ProjectSettings;
import oracle.dbtools.extension.project.core.settings.SettingTypes;
import oracle.dbtools.extension.project.core.settings.Settings;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;

public class ApexExportWrapper {
	public static void main(String[] args) throws Exception {
		String driver = "oracle.dbtools.jdbc.Driver";
		String DB_URL = "jdbc:oracle:thin:demo_user/PASSWORD_PLACEHOLDER@dbhost.example:1522/orcl21pdb";

		Connection conn = DriverManager.getConnection(DB_URL);
		ScriptRunnerContext ctx = new ScriptRunnerContext();
		ctx.setCurrentConnection(conn);           
		ctx.setOutputStreamWrapper(new BufferedOutputStream(System.out));
		
		ExportApplication("100", ctx);
	}
	
	public static LinkedHashMap<String, APEXExport.RowDetails> ExportApplication(String api, 
	   ScriptRunnerContext ctx) 
		       throws SQLException, InvalidApexExportException, OutputBufferNotInitialized, IOException, 
		       ProjectNotIdentifiedException, ProjectSettingsException, AppNotInstalledException, ApexQueryException
	{
		String ret = null;
		// The id must be a whole number: "100" becomes BigDecimal 100, while non-numeric text
		// makes Long.valueOf throw before any setting is read.
		BigDecimal value = BigDecimal.valueOf(Long.valueOf(api).longValue());
		final HashMap<String,Boolean> flags = new HashMap<>(); // boolean settings, consulted by isFlagSet
		// The anonymous subclass answers isFlagSet from the boolean settings gathered below,
		// looking the flag up by its upper-cased name; a flag with no setting reads as false.
		MutableCommand command = new MutableCommand(null) {
			public boolean isFlagSet(Id flagId) 
			{
				Boolean ret = flags.get(flagId.getName().toUpperCase());
				if( ret != null) return ret;
				return false;
			}
		} ;
		command.setOptionValue(ApexOptions.Symbol.APPLICATIONID
				, value);
		command.setOptionValue(ApexOptions.Symbol.SPLIT
				, ApexOptions.SPLIT_O.getDefaultValue());
	
		String apexOptionsPath = "export.apex";
		Settings apex = ProjectSettings.getSettingsNode(apexOptionsPath);
		for(Settings s: apex.getChildren()) {
			// Settings whose pub value is "N" never reach the command.
			if("N".equals(s.getPub())) continue;
			String name = s.getName();
			if("path".equals(name))
			{
				continue;
			}
			
			if("expPkgAppMapping".equalsIgnoreCase(name))
			{
				continue;
			}

			// skip this setting - it's computed below
			if("expsubscriptions".equalsIgnoreCase(name))
			{
				continue;
			}
			
			// Only boolean, array and string settings are passed on; settings of any other type
			// are ignored. match reports an error and returns null when no option symbol carries
			// the setting's name.
			if(s.getType() == SettingTypes.BOOLEAN) {
				Boolean val = ProjectSettings.getSettingAsBoolean(apexOptionsPath + "." + s.getName());
				Report.debug(ctx, s.getName() + "=" + val);
				// The key is upper-cased so that the isFlagSet lookup, which also upper-cases,
				// finds it.
				flags.put(s.getName().toUpperCase(), val);
				command.setOptionValue(match( s.getName(), ctx), val);
			} else if(s.getType() == SettingTypes.ARRAY) {
				List<String> val = ProjectSettings.getSettingAsList(apexOptionsPath + "." + s.getName());
				Report.debug(ctx, s.getName() + "=" + val);
				command.setOptionValue(match( s.getName(), ctx), val);
			} else if(s.getType() == SettingTypes.STRING) {
				String val = ProjectSettings.getSettingAsString(apexOptionsPath + "." + s.getName());
				Report.debug(ctx, s.getName() + "=" + val);
				command.setOptionValue(match( s.getName(), ctx), val);
			} 
		}
		
		// The setting is inverted onto the exporter's opposite option: expSubscriptions true sets
		// EXPNOSUBSCRIPTIONS to false.
		boolean withSubscriptions = ProjectSettings.getSettingAsBoolean("export.apex.expSubscriptions");
		command.setOptionValue(ApexOptions.Symbol.EXPNOSUBSCRIPTIONS
				, !withSubscriptions);
			
		APEXExport exp = new APEXExport(command, true);
		exp.setOutStream(ctx.getOutputStream());
		exp.setConnection(ctx.getCurrentConnection());
		exp.exportApplication(false);
		// The results are copied into a new LinkedHashMap, which keeps the iteration order of the
		// map returned by getResults.
		return new LinkedHashMap<>(exp.getResults());
	}
	
	/**
	 * Scans every option symbol and returns the first whose string form equals the setting name,
	 * ignoring case.
	 */
	static ApexOptions.Symbol match(String name, ScriptRunnerContext ctx) {
        for(ApexOptions.Symbol obj : ApexOptions.Symbol.values()) {
        	if(obj.toString().equalsIgnoreCase(name))  return obj;
        }
        oracle.dbtools.extension.project.commands.export.Report.error(ctx, "Error: " + name + " has no matches");
        return null;
    }
}
