/*
 * Runs the APEXlang validate, import and generate commands for a command whose options are read
 * through MutableCommand. The caller must supply the script context (and optionally a database
 * connection) through the setters before calling a public method, since every message goes through
 * that context. Validate and Import share transpile: it resolves the source path, picks a compiler
 * from the source's MMD version, sets the APEX session workspace and application id when
 * connected, fills deployment info, and transpiles. A null result means errors were already
 * printed. Import then runs the generated PL/SQL and checks that the application exists. Generate
 * writes starter application files plus a deployments/default.json built from the options.
 */
package oracle.dbtools.extension.apex.core;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;

import oracle.apexlang.core.APEXLangCompilationResult;
import oracle.apexlang.core.APEXLangCompiler;
import oracle.apexlang.core.APEXLangStarterApp;
import oracle.apexlang.core.APEXLangSyntaxError;
import oracle.apexlang.core.DeploymentValue;
import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.extension.apex.command.ApexOptions;
import oracle.dbtools.extension.apex.command.MutableCommand;
import oracle.dbtools.extension.apex.core.apexlang.APEXLangDeploymentFile;
import oracle.dbtools.extension.apex.core.apexlang.APEXLangImporter;
import oracle.dbtools.extension.apex.core.apexlang.APEXLangMmdVersionResolver;
import oracle.dbtools.extension.apex.core.apexlang.APEXLangTranspiler;
import oracle.dbtools.extension.apex.core.apexlang.APEXSessionProperty;
import oracle.dbtools.extension.apex.exceptions.ApexQueryException;
import oracle.dbtools.extension.apex.exceptions.AppNotInstalledException;
import oracle.dbtools.extension.apex.help.ApexMessages;
import oracle.dbtools.extension.apex.utility.APEXLangUtils;
import oracle.dbtools.extension.apex.utility.ApexUtil;
import oracle.dbtools.extension.apex.utility.QueryUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.InvalidParameterException;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;

public class APEXLangHandler {

    private static OutputStream _out;

    private final MutableCommand _command;

    private ScriptRunnerContext _ctx;
    /**
     * May be null; transpile then skips session setup and deployment info, and Import cannot
     * verify the installed application.
     */
    private Connection _gConn;

    /**
     * Carries the compilation output together with the application id found during session setup,
     * which is null when there was no connection or no id was resolved.
     */
    private static final class TranspileResult {
        private final APEXLangCompilationResult compilationResult;
        private final BigDecimal applicationId;

        TranspileResult(APEXLangCompilationResult compilationResult, BigDecimal applicationId) {
            this.compilationResult = compilationResult;
            this.applicationId = applicationId;
        }

        APEXLangCompilationResult getCompilationResult() {
            return compilationResult;
        }

        BigDecimal getApplicationId() {
            return applicationId;
        }
    }

    public APEXLangHandler(MutableCommand command) {
        _command = command;
    }

    /**
     * The version warning is only printed here, and the listed checked exceptions are reported as
     * messages rather than thrown. Success is printed only when transpile returned a result, that
     * is, when there were no compile errors.
     */
    public void Validate() {
        try {
            APEXLangMmdVersionResolver mmdVersionResolver = new APEXLangMmdVersionResolver();
            writeWarning(mmdVersionResolver.resolveValidateApexVersionWarning(_gConn));
            TranspileResult transpileResult = transpile(mmdVersionResolver);
            if (transpileResult != null) {
                _ctx.writeln(ApexMessages.getString("VALIDATION_SUCCESSFUL"));
            }
        } catch (IOException | InvalidParameterException | SQLException | ApexQueryException | AppNotInstalledException e) {
            _ctx.writeln(e.getMessage());
        }
    }

    public void Import() {
        try {
            APEXLangMmdVersionResolver mmdVersionResolver = new APEXLangMmdVersionResolver();
            String importWarning = mmdVersionResolver.resolveImportApexVersionWarning(_gConn);
            // Unlike Validate, any import version warning stops the command before anything is
            // transpiled.
            if (importWarning != null) {
                _ctx.writeln(importWarning);
                return;
            }
            TranspileResult transpileResult = transpile(mmdVersionResolver);
            if (transpileResult != null) {
                doImport(transpileResult);
            }
        } catch (IOException | InvalidParameterException | SQLException | ApexQueryException | AppNotInstalledException e) {
            _ctx.writeln(e.getMessage());
        }
    }

    private TranspileResult transpile(APEXLangMmdVersionResolver mmdVersionResolver) throws IOException, InvalidParameterException, SQLException, ApexQueryException, AppNotInstalledException {
        Path inputPath = getInputPathOption();
        // With no INPUT option, the script context's current working directory is used as the
        // source root.
        if (inputPath == null) {
            inputPath = Path.of(FileUtils.getCWD(_ctx));
        }

        if (Files.notExists(inputPath)) {
            throw new IOException(ApexMessages.format("INPUT_NOT_FOUND_ERROR", inputPath));
        }
        APEXLangUtils.validateApexLangSourcePath(inputPath);

        // The resolver may pick a compiler other than the one matching the found version, and it
        // reports that through the warning message printed next.
        String foundMmdVersion = APEXLangUtils.findMmdVersion(inputPath, _gConn);
        APEXLangMmdVersionResolver.ResolvedCompilerVersion resolvedCompilerVersion = mmdVersionResolver.resolveCompilerVersion(foundMmdVersion);
        writeWarning(resolvedCompilerVersion.getWarningMessage());
        APEXLangCompiler compiler = resolvedCompilerVersion.getCompiler();
        String mmdVersion = resolvedCompilerVersion.getMmdVersion();

        HashMap<String, DeploymentValue> deploymentInfo = new HashMap<>();
        BigDecimal foundAppId = null;
        if (_gConn != null) {
            Path deploymentPath = getDeploymentPathOption();
            APEXLangDeploymentFile deploymentFile = APEXLangUtils.getDeploymentFile(inputPath, deploymentPath);

            // The workspace comes from the WORKSPACEID or WORKSPACE options or from the deployment
            // file. Its name is kept only for the import location message below.
            APEXLangUtils.SetApexSessionPropertyResult result = APEXLangUtils.setApexSessionWorkspace(_gConn, getBigDecimal(ApexOptions.Symbol.WORKSPACEID), getString(ApexOptions.Symbol.WORKSPACE), deploymentFile);
            String foundWorkspace = (String) result.getValue();
            if (getBool(ApexOptions.Symbol.DEBUG)) {
                _ctx.writeln(result.getLogMessage());
            }

            // The resolved application id is kept in the TranspileResult so that doImport can
            // later check that the application was installed.
            result = APEXLangUtils.setApexSessionApplicationId(deploymentFile, _gConn, getBigDecimal(ApexOptions.Symbol.ID));
            foundAppId = (BigDecimal) result.getValue();
            if (getBool(ApexOptions.Symbol.DEBUG)) {
                _ctx.writeln(result.getLogMessage());
            }

            // Process deployment json file and assign inputs to deployment info map
            List<String> specialDeploymentFileProps = List.of("subscription.masterApps", "subscription.mode");
            // Supplies each deployment property's value from its command option. Properties with
            // no option id give null, and only string options are read. An ALIAS value is
            // upper-cased, so "hr_app" becomes "HR_APP".
            Function<APEXSessionProperty, Object> propertyInputProvider = (APEXSessionProperty property) -> {
                Id id = property.getCommandOptionId();
                if (id == null) {
                    return null;
                }
                Object propertyInput = getString(id);
                if (property.getCommandOptionId() == ApexOptions.Symbol.ALIAS && propertyInput != null) {
                    propertyInput = ((String) propertyInput).toUpperCase();
                }
                return propertyInput;
            };
            // The two subscription paths are passed separately from the compiler's regular
            // deployment properties. Each per-property log message is printed only with DEBUG.
            APEXLangUtils.populateDeploymentInfo(deploymentInfo,
                    specialDeploymentFileProps,
                    APEXSessionProperty.getAPEXSessionProperties(compiler.getDeploymentFileProperties()),
                    deploymentFile,
                    _gConn,
                    propertyInputProvider,
                    r -> {
                        if (getBool(ApexOptions.Symbol.DEBUG)) {
                            _ctx.writeln(r.getLogMessage());
                        }
                    }
            );

            // Only the import command announces the target, and only when an application id was
            // resolved.
            if (ApexOptions.Symbol.IMPORT == _command.getType().getId() && foundAppId != null) {
                _ctx.writeln(ApexMessages.format("APEXLANG_IMPORT_LOCATION_MSG", foundAppId.toBigInteger().toString(), foundWorkspace));
            }
        }

        APEXLangTranspiler transpiler = new APEXLangTranspiler(mmdVersion);
        if (getBool(ApexOptions.Symbol.DEBUG)) {
            _ctx.writeln(ApexMessages.format("APEXLANG_COMPILER_MMD_VERSION_LOG", transpiler.getCompilerMmdVersion()));
        }
        // Without a connection deploymentInfo stays empty, so only the source files drive the
        // transpile.
        APEXLangCompilationResult compResult = transpiler.transpile(inputPath, deploymentInfo);
        // Any compile error ends the command with null, and callers treat null as already
        // reported. Warnings below are printed but do not stop it.
        if (compResult.getErrors().length != 0) {
            _ctx.writeln(transpiler.formatErrors(compResult.getErrors()));
            return null;
        }

        if (compResult.getWarnings().length != 0) {
            _ctx.writeln(transpiler.formatWarnings(compResult.getWarnings()));
        }
        return new TranspileResult(compResult, foundAppId);
    }

    private void doImport(TranspileResult transpileResult) throws SQLException, IOException {
        APEXLangCompilationResult compResult = transpileResult.getCompilationResult();

        // If options are valid, but PL/SQL is empty, create message that says nothing detected
        if (compResult.getPlsqlOutput() == null || compResult.getPlsqlOutput().isEmpty()) {
            _ctx.writeln(ApexMessages.getString("NO_PLSQL"));
            return;
        }

        APEXLangImporter importer = new APEXLangImporter(_gConn);
        // A null syntax error means the import ran. Installation is then confirmed by querying for
        // the application id, which needs both a connection and a resolved id.
        APEXLangSyntaxError impResult = importer.importResult(compResult);
        if (impResult == null) {
            BigDecimal applicationId = transpileResult.getApplicationId();
            if (_gConn != null && applicationId != null) {
                if (QueryUtils.apexApplicationExists(_gConn, applicationId)) {
                    _ctx.writeln(ApexMessages.getString("IMPORT_SUCCESSFUL"));
                } else {
                    _ctx.writeln(ApexMessages.getString("APEXLANG_IMPORT_APP_NOT_INSTALLED"));
                }
            } else {
                _ctx.writeln(ApexMessages.getString("APEXLANG_IMPORT_UNABLE_TO_VERIFY_APP_INSTALLED"));
            }
        } else {
            _ctx.writeln(importer.formatErrors(impResult));
        }
    }

    private void writeWarning(String warningMessage) {
        if (warningMessage != null) {
            _ctx.writeln(warningMessage);
        }
    }

    public void Generate() throws IOException, SQLException, AppNotInstalledException, ApexQueryException {
        // The output root is the _PWD variable held in the script context's map, not
        // FileUtils.getCWD.
        Path outputPath = Paths.get((String) _ctx.getMap().get(ScriptRunnerContext.SqlplusVariable._PWD.toString()));

        /* If user specified a target directory to place app*/
        if (null != getString(ApexOptions.Symbol.DIR) && !getString(ApexOptions.Symbol.DIR).isBlank()) {
            // DIR is resolved against _PWD, so a relative "out" nests under it while an absolute
            // path replaces it.
            outputPath = outputPath.resolve(Paths.get(getString(ApexOptions.Symbol.DIR)));
        }

        // A starter version warning is printed but does not stop generation.
        APEXLangMmdVersionResolver.ResolvedStarterAppVersion starterAppVersion = new APEXLangMmdVersionResolver().resolveStarterAppVersion(_gConn);
        if (starterAppVersion.hasWarning()) {
            _ctx.writeln(starterAppVersion.getWarningMessage());
        }
        List<APEXSessionProperty> apexSessionProperties = APEXSessionProperty.getAPEXSessionProperties(starterAppVersion.getCompiler().getDeploymentFileProperties());

        String alias = getString(ApexOptions.Symbol.ALIAS);
        // The application folder is the lower-cased alias or default alias, so ALIAS "HR_App"
        // writes into "hr_app".
        outputPath = outputPath.resolve(alias != null && !alias.isEmpty() ? alias.toLowerCase() : APEXLangStarterApp.DEFAULT_APP_ALIAS.toLowerCase());

        // FORCE removes the existing application folder recursively before new files are written.
        if (getBool(ApexOptions.Symbol.FORCE)) {
            org.apache.commons.io.FileUtils.deleteDirectory(new File(outputPath.toString()));
        }

        /* Get arguments passed in as options */
        APEXLangDeploymentFile deploymentFileObj = new APEXLangDeploymentFile();
        // The deployment file is built only from command options. An option that is not set leaves
        // its JSON path unset.
        BigDecimal appId = getBigDecimal(ApexOptions.Symbol.ID);
        if (appId != null) {
            deploymentFileObj.setData("app.id", appId);
        }

        String workspace = getString(ApexOptions.Symbol.WORKSPACE);
        BigDecimal workspaceId = getBigDecimal(ApexOptions.Symbol.WORKSPACEID);
        // WORKSPACEID takes precedence over WORKSPACE but needs a connection to look up the name.
        // Without one the command prints a warning and returns before any file is written.
        if (workspaceId != null) {
            if (_gConn == null) {
                _ctx.writeln(ApexMessages.getString("WORKSPACE_NAME_QUERY_WARNING"));
                return;
            }
            workspace = QueryUtils.getWorkspaceNameFromId(_gConn, workspaceId);
        }
        if (workspace != null) {
            deploymentFileObj.setData("workspace.name", workspace.toUpperCase());
        }

        String schema = getString(ApexOptions.Symbol.SCHEMA);
        if (schema != null) {
            // The schema goes to the JSON path of the first session property bound to the SCHEMA
            // option. If none is bound, the schema still reaches the starter files but not the
            // deployment file.
            apexSessionProperties.stream()
                    .filter(p -> ApexOptions.Symbol.SCHEMA.equals(p.getCommandOptionId()))
                    .findFirst()
                    .ifPresent(p -> deploymentFileObj.setData(p.getJsonPropertyPath(), schema.toUpperCase()));
        }

        /* Write relevant files to location specified by user */
        String appName = getString(ApexOptions.Symbol.NAME);
        // The alias is passed as given, not lower-cased like the folder name.
        APEXLangCompiler.writeStarterAppFiles(starterAppVersion.getVersion(), outputPath.toString(), appName, alias, schema);

        /* Create deployment file and write to same location */
        File deploymentFile = ApexUtil.getFile(_ctx, outputPath.resolve("deployments").resolve("default.json").toString(), true, true);
        String jsonStr = deploymentFileObj.toString();
        Files.write(deploymentFile.toPath(), jsonStr.getBytes(StandardCharsets.UTF_8));
        _ctx.writeln(ApexMessages.format("CREATED_FILES", outputPath.toString()));
    }

    private Path getInputPathOption() throws InvalidParameterException {
        // A relative INPUT value is resolved against the script context's current working
        // directory.
        return APEXLangUtils.resolveRelativePathOption((String) _command.getOptionValue(ApexOptions.Symbol.INPUT), FileUtils.getCWD(_ctx));
    }

    private Path getDeploymentPathOption() throws InvalidParameterException {
        String pathStr = (String) _command.getOptionValue(ApexOptions.Symbol.DEPLOYMENT);
        // A bare file name such as "dev.json" has no parent and is returned unresolved, while
        // "cfg/dev.json" is resolved against the working directory.
        if (pathStr != null && Paths.get(pathStr).getParent() == null) {
            return Paths.get(pathStr);
        }

        return APEXLangUtils.resolveRelativePathOption(pathStr, FileUtils.getCWD(_ctx));
    }

    /**
     * These casts assume each option holds the matching type. A different type throws
     * ClassCastException.
     */
    private String getString(Id id) {
        return (String) _command.getOptionValue(id);
    }

    private BigDecimal getBigDecimal(Id id) {
        return (BigDecimal) _command.getOptionValue(id);
    }

    private boolean getBool(Id id) {
        return _command.isFlagSet(id);
    }

    /**
     * The connection is optional. A null connection is allowed and changes the behaviour of
     * transpile, doImport and Generate.
     */
    public void setConnection(Connection conn) {
        _gConn = conn;
    }

    /**
     * Must be called before any public method, because every message is written through this
     * context.
     */
    public void setCtx(ScriptRunnerContext ctx) {
        _ctx = ctx;
    }

    public void setOutStream(OutputStream out) {
        _out = out;
    }
}
