/*
 * Exports an APEX application using the project's export.apex settings. It builds an APEX command,
 * copies each published setting into it by matching the setting name to an APEX option symbol, and
 * runs APEXExport on the given connection, returning its per-row results. Boolean settings are
 * also stored in a local map that the command's overridden isFlagSet reads, so they act both as
 * option values and as flags. main is a standalone driver that connects through DriverManager and
 * exports application 100 to standard output.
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
		String DB_URL = "jdbc:oracle:thin:demo_user/<password>@dbhost.example:1522/orcl21pdb";
        Connection conn = DriverManager.getConnection(DB_URL);
		ScriptRunnerContext ctx = new ScriptRunnerContext();
		ctx.setCurrentConnection(conn);
		// Output goes through a buffered wrapper of System.out, which the export later receives
		// through ctx.getOutputStream().
		ctx.setOutputStreamWrapper(new BufferedOutputStream(System.out));

		ExportApplication("100", ctx, ctx.getBaseConnection());


	}
    
	static public LinkedHashMap<String, APEXExport.RowDetails>  ExportApplication(String api, ScriptRunnerContext ctx, Connection conn)
			throws SQLException, InvalidApexExportException, OutputBufferNotInitialized, IOException, ProjectNotIdentifiedException, ProjectSettingsException {
		String ret = null;
		// The id must be a whole number in long range: "100" becomes BigDecimal 100, while "abc"
		// throws NumberFormatException before any setting is read.
		BigDecimal value = BigDecimal.valueOf(Long.valueOf(api));
		final HashMap<String, Boolean> flags = new HashMap<String, Boolean>();
		MutableCommand command = new MutableCommand(null) {
			@Override
			public boolean isFlagSet(final Id flagId) {
				// Names are upper-cased both when stored and when looked up, so a setting named
				// abc matches an Id named ABC; unknown names and null values both read as false.
				Boolean ret = flags.get(flagId.getName().toUpperCase());
				if (ret != null) {
					return ret.booleanValue();
				}
				return false;
			}
		};
		command.setOptionValue(ApexOptions.Symbol.APPLICATIONID, value);
		// SPLIT starts at the option's default value; the loop can still overwrite it if a setting
		// name matches that symbol.
		command.setOptionValue(ApexOptions.Symbol.SPLIT, ApexOptions.SPLIT_O.getDefaultValue());

		String apexOptionsPath = "export.apex";
		Settings apex = ProjectSettings.getSettingsNode(apexOptionsPath);
		// Settings whose pub is "N" are skipped, as are path (exact case), expPkgAppMapping and
		// expSubscriptions (any case); expSubscriptions is applied after the loop.
		for (Settings settings : apex.getChildren()) {
			if ("N".equals(settings.getPub()))
				continue;
			if ("path".equals(settings.getName())){
				continue;
			}
			if ("expPkgAppMapping".equalsIgnoreCase(settings.getName()))
				continue;
			if ("expsubscriptions".equalsIgnoreCase(settings.getName()))
				continue;
			// Only BOOLEAN, ARRAY and STRING settings are copied; any other type falls through all
			// three branches and is ignored.
			if (settings.getType() == SettingTypes.BOOLEAN) {
				Boolean val = ProjectSettings.getSettingAsBoolean(
						"export.apex." + settings.getName());
				Report.debug(ctx, settings.getName() + "=" + val);
				flags.put(settings.getName().toUpperCase(), val);
				// When match finds no symbol, the null it returns is passed to setOptionValue as
				// the key.
				command.setOptionValue(ApexExportWrapper.match(settings.getName(),ctx), val);
			} else if (settings.getType() == SettingTypes.ARRAY) {
				List<String> val = ProjectSettings
						.getSettingAsList("export.apex." + settings.getName());
				Report.debug(ctx, settings.getName() + "=" + val);
				command.setOptionValue(ApexExportWrapper.match(settings.getName(),ctx), val);
			} else if (settings.getType() == SettingTypes.STRING) {
				String val = ProjectSettings
						.getSettingAsString("export.apex." + settings.getName());
				Report.debug(ctx, settings.getName() + "=" + val);
				command.setOptionValue(ApexExportWrapper.match(settings.getName(),ctx), val);
			} 
		}

		boolean withSubscriptions = ProjectSettings.getSettingAsBoolean("export.apex.expSubscriptions");
		// The setting is inverted: expSubscriptions true sets EXPNOSUBSCRIPTIONS false.
		command.setOptionValue(ApexOptions.Symbol.EXPNOSUBSCRIPTIONS,!withSubscriptions);
		// The export writes to the context's output stream and reads through conn, which the
		// caller supplies and this method does not close.
		final APEXExport exp = new APEXExport(command, true);
		exp.setOutStream(ctx.getOutputStream());
		exp.setConnection(conn);
        exp.ExportApplication(false);
        
        
		// The result is a LinkedHashMap, so callers see entries in the order the export added
		// them.
		return exp.getResults();

	}

	/**
	 * Scans every ApexOptions.Symbol, compares its toString to the name ignoring case and returns
	 * the first hit; if nothing matches, it reports the name through Report.error and returns
	 * null.
	 */
	static ApexOptions.Symbol match(String name, ScriptRunnerContext ctx) {
		for (ApexOptions.Symbol obj : ApexOptions.Symbol.values()) {
			if (obj.toString().equalsIgnoreCase(name)) {
				return obj;
			}
		}
		Report.error(ctx,"Error: " + name + " has no matches");
		return null;
	}

}
