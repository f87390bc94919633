/*
 * Runs an APEX application export whose options come from the project settings, and returns the
 * export's per-row details keyed by string. ExportApplication parses the application id and builds
 * a command whose flag lookups read a map that is filled while walking the export.apex settings
 * node. It then hands that command to APEXExport and returns its results. In APEXLANG mode the
 * settings walk is skipped and only the export type is set. main opens a database connection and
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
import java.util.List;
import java.util.Map;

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
    /**
     * Standalone entry point: connects with the credentials embedded in the URL, routes the
     * context's output to buffered standard output, and exports application "100" over the
     * context's base connection.
     */
    public static void main(String[] args) throws Exception {
        String driver = "oracle.dbtools.jdbc.Driver";
        String DB_URL = "jdbc:oracle:thin:demo_user/PASSWORD_PLACEHOLDER@dbhost.example:1522/orcl21pdb";
        Connection conn = DriverManager.getConnection(DB_URL);
        ScriptRunnerContext ctx = new ScriptRunnerContext();
        ctx.setCurrentConnection(conn);
        ctx.setOutputStreamWrapper(new BufferedOutputStream(System.out));
        ExportApplication("100", ctx, ctx.getBaseConnection());
    }

    /**
     * Delegates with apexLangMode false, so the settings-driven path runs.
     */
    public static Map<String, APEXExport.RowDetails> ExportApplication(String api, ScriptRunnerContext ctx, Connection conn) throws SQLException, InvalidApexExportException, OutputBufferNotInitialized, IOException, ProjectNotIdentifiedException, ProjectSettingsException, AppNotInstalledException, ApexQueryException {
        return ExportApplication(api, ctx, conn, false);
    }

    public static Map<String, APEXExport.RowDetails> ExportApplication(String api, ScriptRunnerContext ctx, Connection conn, boolean apexLangMode) throws SQLException, InvalidApexExportException, OutputBufferNotInitialized, IOException, ProjectNotIdentifiedException, ProjectSettingsException, AppNotInstalledException, ApexQueryException {
        String ret = null;
        // Long.valueOf throws NumberFormatException for a non-numeric or null id; "100" becomes
        // the BigDecimal 100.
        BigDecimal value = BigDecimal.valueOf(Long.valueOf(api));
        // Keys are upper-cased setting names, so the lookup in isFlagSet matches regardless of the
        // case used in settings.
        HashMap<String, Boolean> flags = new HashMap<>();
        // Flags are answered from the boolean project settings collected below
        MutableCommand command = new MutableCommand(null) {
            // A name absent from the map reads as false. In APEXLANG mode nothing is added, so
            // every flag is false there.
            public boolean isFlagSet(Id f) {
                Boolean ret = flags.get(f.getName().toUpperCase());
                return ret != null ? ret : false;
            }
        };
        command.setOptionValue(ApexOptions.Symbol.APPLICATIONID, value);
        // Split is fixed to its declared default; a setting named after the split option, being
        // walked later, can still overwrite it.
        command.setOptionValue(ApexOptions.Symbol.SPLIT, ApexOptions.SPLIT_O.getDefaultValue());
        APEXExport exp;
        if (apexLangMode) {
            command.setOptionValue(ApexOptions.Symbol.EXPTYPE, List.of("APEXLANG"));
            exp = new APEXExport(command, ctx, conn, true);
            // Consistency handling follows the export.disableApexConsistency project setting in
            // both branches.
            exp.setDisableConsistency(ProjectSettings.getSettingAsBoolean("export.disableApexConsistency"));
            exp.exportApplication(false);
            Map<String, APEXExport.RowDetails> filter = exp.getResults();
            return filter;
        } else {
            String apexOptionsPath = "export.apex";
            Settings apex = ProjectSettings.getSettingsNode(apexOptionsPath);
            // Each published child setting becomes an option whose value type follows the setting
            // type; types other than boolean, array or string are ignored.
            for (Settings settings : apex.getChildren()) {
                // Skip unpublished settings and those handled separately
                if ("N".equals(settings.getPub()) || "path".equals(settings.getName())
                        || "expPkgAppMapping".equalsIgnoreCase(settings.getName())
                        || "expsubscriptions".equalsIgnoreCase(settings.getName())) {
                    continue;
                }

                if (settings.getType() == SettingTypes.BOOLEAN) {
                    Boolean val = ProjectSettings.getSettingAsBoolean(apexOptionsPath + '.' + settings.getName());
                    Report.debug(ctx, settings.getName() + "=" + val);
                    // Only boolean settings feed the flag map, so isFlagSet answers from these
                    // values alone.
                    flags.put(settings.getName().toUpperCase(), val);
                    // match returns null and reports an error when the setting name has no
                    // matching option symbol.
                    command.setOptionValue(match(settings.getName(), ctx), val);
                } else if (settings.getType() == SettingTypes.ARRAY) {
                    List<String> val = ProjectSettings.getSettingAsList(apexOptionsPath + '.' + settings.getName());
                    Report.debug(ctx, settings.getName() + "=" + val);
                    command.setOptionValue(match(settings.getName(), ctx), val);
                } else if (settings.getType() == SettingTypes.STRING) {
                    String val = ProjectSettings.getSettingAsString(apexOptionsPath + '.' + settings.getName());
                    Report.debug(ctx, settings.getName() + "=" + val);
                    command.setOptionValue(match(settings.getName(), ctx), val);
                }
            }

            // Subscriptions are skipped in the loop because the option is inverted here:
            // expSubscriptions true sets EXPNOSUBSCRIPTIONS to false.
            boolean withSubscriptions = ProjectSettings.getSettingAsBoolean("export.apex.expSubscriptions");
            command.setOptionValue(ApexOptions.Symbol.EXPNOSUBSCRIPTIONS, !withSubscriptions);
            exp = new APEXExport(command, ctx, conn, true);
            exp.setDisableConsistency(ProjectSettings.getSettingAsBoolean("export.disableApexConsistency"));
            exp.exportApplication(false);
            Map<String, APEXExport.RowDetails> filter = exp.getResults();
            return filter;
        }
    }

    /**
     * Scans every option symbol in declaration order, comparing its string form to the name while
     * ignoring case. The first hit is returned.
     */
    static ApexOptions.Symbol match(String name, ScriptRunnerContext ctx) {
        for (ApexOptions.Symbol obj : ApexOptions.Symbol.values()) {
            if (obj.toString().equalsIgnoreCase(name)) {
                return obj;
            }
        }

        Report.error(ctx, "Error: " + name + " has no matches");
        return null;
    }
}
