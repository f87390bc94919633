/*
 * Runs the APEXLang validate, import and generate commands against the options of one command,
 * writing all output through the script runner context. Validate and Import both call transpile,
 * which picks a compiler from the MMD version found in the source, builds deployment values from
 * the options, the deployment file and the connection when there is one, then compiles. Import
 * then hands the result to doImport, which runs the importer and checks that the application
 * exists. Generate writes starter app files and a default deployment JSON instead. setCtx must be
 * called before any public command, because every message goes through _ctx.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import oracle.apexlang.core.APEXLangCompilationResult;
import oracle.apexlang.core.APEXLangCompiler;
import oracle.apexlang.core.APEXLangStarterApp;
import oracle.apexlang.core.APEXLangSyntaxError;
import oracle.apexlang.core.DeploymentValue;
import oracle.apexlang.core.ZipSafetyLimitException;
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
     * May be null: transpile then skips setting the session workspace and application and builds
     * no deployment values, and Generate cannot look up a workspace name from its ID.
     */
    private Connection _gConn;

    /**
     * Pairs the compiled output with the application ID found while setting the session
     * application, so doImport can check the install afterwards; the ID is null when there was no
     * connection.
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
     * Prints any version warning but still transpiles the whole input with specific-file mode off;
     * the success message appears only when transpile returns a result, which excludes compiler
     * errors, zip limit failures and warnings that abort. Checked exceptions are written as
     * messages and not rethrown.
     */
    public void Validate() {
        try {
            final APEXLangMmdVersionResolver mmdVersionResolver = new APEXLangMmdVersionResolver();
            writeWarning(mmdVersionResolver.resolveValidateApexVersionWarning(_gConn));
            final APEXLangHandler.TranspileResult transpileResult = transpile(mmdVersionResolver, getInputPathOption(), false);
            if (transpileResult != null) {
                _ctx.writeln(ApexMessages.getString("VALIDATION_SUCCESSFUL"));
            }
        } catch (IOException | InvalidParameterException | SQLException | ApexQueryException | AppNotInstalledException e) {
            _ctx.writeln(e.getMessage());
        }
    }

    public void Import() {
        try {
            final APEXLangMmdVersionResolver mmdVersionResolver = new APEXLangMmdVersionResolver();
            // Unlike Validate, a version warning here stops the import completely.
            final String importWarning = mmdVersionResolver.resolveImportApexVersionWarning(_gConn);
            if (importWarning != null) {
                _ctx.writeln(importWarning);
                return;
            }

            final Set<String> importFiles = getStringSet(ApexOptions.Symbol.FILES);
            final Path inputPath = getInputPathOption();

            // A FILES list is only accepted when the input path is a directory.
            if (importFiles != null && !importFiles.isEmpty() && !Files.isDirectory(inputPath)) {
                _ctx.writeln(ApexMessages.getString("FILES_OPTION_DIRECTORY_ONLY"));
                return;
            }

            // Named files are resolved with the current directory and split into paths inside the
            // input path, expressed relative to it, and paths outside it; one outside path aborts
            // the import and lists them all.
            final APEXLangUtils.RelativeFilePaths relativeFilePaths = APEXLangUtils.getRelativeFilePaths(inputPath, importFiles, Path.of(FileUtils.getCWD(_ctx)));
            if (!relativeFilePaths.getOutsideFilePaths().isEmpty()) {
                _ctx.writeln(ApexMessages.format("FILES_OUTSIDE_INPUT_PATH", inputPath, String.join("\n", relativeFilePaths.getOutsideFilePaths())));
                return;
            }

            // Collects every named file that is not a regular file under the input path, so the
            // user sees all missing files in one message before the import stops.
            final List<String> nonexistentFilePaths = new ArrayList<>();
            for (String relativeFilePath : relativeFilePaths.getRelativeFilePaths()) {
                if (!Files.isRegularFile(inputPath.resolve(relativeFilePath))) {
                    nonexistentFilePaths.add(relativeFilePath);
                }
            }
            if (!nonexistentFilePaths.isEmpty()) {
                _ctx.writeln(ApexMessages.format("FILES_NOT_FOUND", String.join("\n", nonexistentFilePaths)));
                return;
            }
            final Set<String> relativizedImportFiles = new HashSet<>(relativeFilePaths.getRelativeFilePaths());

            // Specific-file mode is on only when FILES had entries, which lets transpile check
            // whether the chosen compiler supports partial imports.
            final APEXLangHandler.TranspileResult transpileResult = transpile(mmdVersionResolver, inputPath, importFiles != null && !importFiles.isEmpty());
            if (transpileResult != null) {
                // An empty set is replaced by null, so the importer gets null rather than an empty
                // set when no files were named.
                doImport(transpileResult, relativizedImportFiles.isEmpty() ? null : relativizedImportFiles);
            }
        } catch (IOException | InvalidParameterException | SQLException | ApexQueryException | AppNotInstalledException e) {
            _ctx.writeln(e.getMessage());
        }
    }


    /**
     * Returns null after writing a message when the import has to stop, and throws for a missing
     * input path or for failed queries and parameters.
     */
    private TranspileResult transpile(final APEXLangMmdVersionResolver mmdVersionResolver, final Path inputPath, final boolean specificFileImport) throws IOException, InvalidParameterException, SQLException, ApexQueryException, AppNotInstalledException {
        if (Files.notExists(inputPath)) {
            throw new IOException(ApexMessages.format("INPUT_NOT_FOUND_ERROR", inputPath));
        }
        APEXLangUtils.validateApexLangSourcePath(inputPath);

        // The MMD version found in the source, possibly with help from the connection, selects the
        // compiler; the resolver may substitute a different version and warn about it.
        final String foundMmdVersion = APEXLangUtils.findMmdVersion(inputPath, _gConn);

        // Resolve the compiler version to use for transpile based on the MMD version found
        final APEXLangMmdVersionResolver.ResolvedCompilerVersion resolvedCompilerVersion = mmdVersionResolver.resolveCompilerVersion(foundMmdVersion);
        writeWarning(resolvedCompilerVersion.getWarningMessage());

        final APEXLangCompiler compiler = resolvedCompilerVersion.getCompiler();
        // The specific-file check runs only in specific-file mode; a non-null warning ends the
        // transpile with null.
        final String specificFileImportWarning = specificFileImport ? mmdVersionResolver.resolveImportSpecificFileWarning(compiler) : null;
        if (specificFileImportWarning != null) {
            _ctx.writeln(specificFileImportWarning);
            return null;
        }

        final String mmdVersion = resolvedCompilerVersion.getMmdVersion();

        final HashMap<String, DeploymentValue> deploymentInfo = new HashMap<>();
        BigDecimal foundAppId = null;
        if (_gConn != null) {
            final Path deploymentPath = getDeploymentPathOption();
            final APEXLangDeploymentFile deploymentFile = APEXLangUtils.getDeploymentFile(inputPath, deploymentPath);
            // The session workspace comes from WORKSPACEID, WORKSPACE and the deployment file; the
            // resolved name is later shown in the import location message.
            final APEXLangUtils.SetApexSessionPropertyResult setWorkspaceResult = APEXLangUtils.setApexSessionWorkspace(_gConn, getBigDecimal(ApexOptions.Symbol.WORKSPACEID), getString(ApexOptions.Symbol.WORKSPACE), deploymentFile);
            final String foundWorkspace = (String) setWorkspaceResult.getValue();
            if (getBool(ApexOptions.Symbol.DEBUG)) {
                _ctx.writeln(setWorkspaceResult.getLogMessage());
            }

            // The application ID found here is what doImport later uses to check that the app was
            // installed.
            final APEXLangUtils.SetApexSessionPropertyResult setAppIdResult = APEXLangUtils.setApexSessionApplicationId(deploymentFile, _gConn, getBigDecimal(ApexOptions.Symbol.ID));
            foundAppId = (BigDecimal) setAppIdResult.getValue();
            if (getBool(ApexOptions.Symbol.DEBUG)) {
                _ctx.writeln(setAppIdResult.getLogMessage());
            }

            // These two property paths are handed to populateDeploymentInfo in a separate list
            // from the compiler's ordinary deployment properties.
            final List<String> specialDeploymentFileProps = List.of("subscription.masterApps", "subscription.mode");

            // Maps a session property to its command option value: null when the property has no
            // option, and the alias upper-cased, so an alias of "myapp" is passed as "MYAPP".
            final Function<APEXSessionProperty, Object> propertyInputProvider = property -> {
                final Id id = property.getCommandOptionId();
                if (id == null) {
                    return null;
                }
                Object propertyInput = getString(id);
                if (property.getCommandOptionId() == ApexOptions.Symbol.ALIAS && propertyInput != null) {
                    propertyInput = ((String) propertyInput).toUpperCase();
                }
                return propertyInput;
            };

            APEXLangUtils.populateDeploymentInfo(deploymentInfo, specialDeploymentFileProps, APEXSessionProperty.getAPEXSessionProperties(compiler.getDeploymentFileProperties()), deploymentFile, _gConn, propertyInputProvider, result -> {
                if (getBool(ApexOptions.Symbol.DEBUG)) {
                    _ctx.writeln(result.getLogMessage());
                }
            });

            // The target is reported only for the import command and only once an application ID
            // was found; toBigInteger drops any fraction, so an ID of 100 prints as "100".
            if (ApexOptions.Symbol.IMPORT == _command.getType().getId() && foundAppId != null) {
                _ctx.writeln(ApexMessages.format("APEXLANG_IMPORT_LOCATION_MSG", foundAppId.toBigInteger().toString(), foundWorkspace));
            }
        }

        // Built with the resolved MMD version, not the one read from the source, so a substituted
        // compiler version takes effect here.
        final APEXLangTranspiler transpiler = new APEXLangTranspiler(mmdVersion);
        if (getBool(ApexOptions.Symbol.DEBUG)) {
            _ctx.writeln(ApexMessages.format("APEXLANG_COMPILER_MMD_VERSION_LOG", transpiler.getCompilerMmdVersion()));
        }
        final APEXLangCompilationResult compResult;
        try {
            compResult = transpiler.transpile(inputPath, deploymentInfo);
        } catch (ZipSafetyLimitException | OutOfMemoryError e) {
            if (e instanceof OutOfMemoryError && !APEXLangUtils.isZip(inputPath)) {
                throw (OutOfMemoryError) e;
            }
            final String messageKey = e instanceof ZipSafetyLimitException ? "APEXLANG_ZIP_SAFETY_LIMIT_DIRECTORY_IMPORT_ERROR" : "APEXLANG_ZIP_IMPORT_OUT_OF_MEMORY_ERROR";
            _ctx.writeln(ApexMessages.getString(messageKey));
            return null;
        }
        // Any compiler error aborts the transpile; warnings are printed and the result is still
        // returned.
        if (compResult.getErrors().length != 0) {
            _ctx.writeln(transpiler.formatErrors(compResult.getErrors()));
            return null;
        } else if (compResult.getWarnings().length != 0) {
            _ctx.writeln(transpiler.formatWarnings(compResult.getWarnings()));
        }
        return new TranspileResult(compResult, foundAppId);
    }

    /**
     * Only called with a non-null transpile result; importFileSet is null for a full import.
     */
    private void doImport(TranspileResult transpileResult, final Set<String> importFileSet) throws SQLException, IOException {
        final APEXLangCompilationResult compResult = transpileResult.getCompilationResult();
        // With no PL/SQL generated there is nothing to run, so the importer is never created.
        if (compResult.getPlsqlOutput() == null || compResult.getPlsqlOutput().isEmpty()) {
            _ctx.writeln(ApexMessages.getString("NO_PLSQL"));
            return;
        }
        final APEXLangImporter importer = new APEXLangImporter(_gConn);
        try {
            final APEXLangSyntaxError impResult = importer.importResult(compResult, importFileSet);
            // A null syntax error means the import ran. The install is then confirmed by querying
            // for the application ID, because the import can finish without installing the app.
            if (impResult == null) {
                final BigDecimal applicationId = transpileResult.getApplicationId();
                // Without a connection or a resolved ID the install cannot be queried, so a
                // separate message says it was not verified.
                if (_gConn == null || applicationId == null) {
                    _ctx.writeln(ApexMessages.getString("APEXLANG_IMPORT_UNABLE_TO_VERIFY_APP_INSTALLED"));
                } else {
                    if (QueryUtils.apexApplicationExists(_gConn, applicationId)) {
                        _ctx.writeln(ApexMessages.getString("IMPORT_SUCCESSFUL"));
                    } else {
                        _ctx.writeln(ApexMessages.getString("APEXLANG_IMPORT_APP_NOT_INSTALLED"));
                    }
                }
            } else {
                _ctx.writeln(importer.formatErrors(impResult));
            }
        } catch (IllegalArgumentException e) {
            _ctx.writeln(ApexMessages.format("FILES_ERROR", e.getMessage()));
        }
    }

    private void writeWarning(final String warningMessage) {
        if (warningMessage != null) {
            _ctx.writeln(warningMessage);
        }
    }


    /**
     * The target directory is the _PWD variable, then DIR when it is not blank, then the alias in
     * lower case or the default alias. For example, DIR "apps" and alias "Sales" give
     * "<pwd>/apps/sales".
     */
    public void Generate() throws IOException, SQLException, AppNotInstalledException, ApexQueryException {
        Path outputPath = Paths.get(_ctx.getMap().get(ScriptRunnerContext.SqlplusVariable._PWD.toString()));
        if (null != getString(ApexOptions.Symbol.DIR) && !getString(ApexOptions.Symbol.DIR).isBlank()) {
            outputPath = outputPath.resolve(Paths.get(getString(ApexOptions.Symbol.DIR)));
        }

        // The starter app version is resolved from the connection; its compiler also supplies the
        // deployment properties used below.
        final APEXLangMmdVersionResolver.ResolvedStarterAppVersion starterAppVersion = new APEXLangMmdVersionResolver().resolveStarterAppVersion(_gConn);
        if (starterAppVersion.hasWarning()) {
            _ctx.writeln(starterAppVersion.getWarningMessage());
        }
        final List<APEXSessionProperty> apexSessionProperties = APEXSessionProperty.getAPEXSessionProperties(starterAppVersion.getCompiler().getDeploymentFileProperties());

        final String alias = getString(ApexOptions.Symbol.ALIAS);
        outputPath = outputPath.resolve(alias != null && !alias.isEmpty() ? alias.toLowerCase() : APEXLangStarterApp.DEFAULT_APP_ALIAS.toLowerCase());
        // FORCE deletes the whole target directory, including files not written by this command,
        // before anything is generated.
        if (getBool(ApexOptions.Symbol.FORCE)) {
            org.apache.commons.io.FileUtils.deleteDirectory(new File(outputPath.toString()));
        }

        final APEXLangDeploymentFile deploymentFileObj = new APEXLangDeploymentFile();
        final BigDecimal appId = getBigDecimal(ApexOptions.Symbol.ID);
        if (appId != null) {
            deploymentFileObj.setData("app.id", appId);
        }
        String workspace = getString(ApexOptions.Symbol.WORKSPACE);
        final BigDecimal workspaceId = getBigDecimal(ApexOptions.Symbol.WORKSPACEID);
        // A workspace ID overrides WORKSPACE because the name is looked up from it. Without a
        // connection the command stops here, before any file is written.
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
        final String schema = getString(ApexOptions.Symbol.SCHEMA);
        if (schema != null) {
            // The schema is written only under the JSON path of the first session property bound
            // to the SCHEMA option; if there is none, the deployment file has no schema, though
            // the schema still goes to the starter app writer.
            apexSessionProperties.stream().filter(p -> ApexOptions.Symbol.SCHEMA.equals(p.getCommandOptionId())).findFirst().ifPresent(p -> {
                deploymentFileObj.setData(p.getJsonPropertyPath(), schema.toUpperCase());
            });
        }
        final String appName = getString(ApexOptions.Symbol.NAME);

        // Written after the FORCE deletion, so new files are not removed by it.
        APEXLangCompiler.writeStarterAppFiles(starterAppVersion.getVersion(), outputPath.toString(), appName, alias, schema);

        final File deploymentFile = ApexUtil.getFile(_ctx, outputPath.resolve("deployments").resolve("default.json").toString(), true, true);
        final String jsonStr = deploymentFileObj.toString();
        // Files.write replaces any existing deployments/default.json with the collected app ID,
        // workspace and schema as UTF-8 JSON.
        Files.write(deploymentFile.toPath(), jsonStr.getBytes(StandardCharsets.UTF_8));
        _ctx.writeln(ApexMessages.format("CREATED_FILES", outputPath.toString()));
    }

    /**
     * The INPUT option is resolved against the current directory; when it is absent the current
     * directory itself is the input.
     */
    private Path getInputPathOption() throws InvalidParameterException {
        final Path inputPath = APEXLangUtils.resolveRelativePathOption((String) _command.getOptionValue(ApexOptions.Symbol.INPUT), FileUtils.getCWD(_ctx));
        if (inputPath == null) {
            return Path.of(FileUtils.getCWD(_ctx));
        }
        return inputPath;
    }

    private Path getDeploymentPathOption() throws InvalidParameterException {
        final String pathStr = (String) _command.getOptionValue(ApexOptions.Symbol.DEPLOYMENT);
        // A bare file name with no parent, such as "prod.json", is returned unresolved, while
        // "deploy/prod.json" is resolved against the current directory. getDeploymentFile receives
        // both forms together with the input path.
        if (pathStr != null && Paths.get(pathStr).getParent() == null) {
            return Paths.get(pathStr);
        }
        return APEXLangUtils.resolveRelativePathOption(pathStr, FileUtils.getCWD(_ctx));
    }

    private String getString(Id id) {
        return (String) _command.getOptionValue(id);
    }

    private BigDecimal getBigDecimal(Id id) {
        return (BigDecimal) _command.getOptionValue(id);
    }

    /**
     * A list option becomes a set, so duplicate names collapse; any other value, including an
     * absent option, gives null.
     */
    private Set<String> getStringSet(Id id) {
        final Object val = _command.getOptionValue(id);
        if (val instanceof List) {
            return new HashSet<String>((List)val);
        } else {
            return null;
        }
    }

    private boolean getBool(Id id) {
        return _command.isFlagSet(id);
    }

    public void setConnection(Connection conn) {
        _gConn = conn;
    }

    public void setCtx(ScriptRunnerContext ctx) {
        _ctx = ctx;
    }

    public void setOutStream(OutputStream out) {
        _out = out;
    }
}
