/*
 * Zips the project's dist folder into the artifact folder under a name built from the project name
 * and version. Missing options fall back to the project settings, and the command stops with an
 * error before writing anything if the format is not zip, install.sql is missing from dist, or the
 * artifact already exists without -force. Any exception is reported as a processing error.
 */
package oracle.dbtools.extension.project.commands.genartifact;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;

import oracle.dbtools.extension.project.commands.Interfaces.CommandInterface;
import oracle.dbtools.extension.project.commands.ProjectMessages;
import oracle.dbtools.extension.project.commands.handler.ProjectOptions;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.messages.GeneralMessages;
import oracle.dbtools.extension.project.core.settings.ProjectSettings;
import oracle.dbtools.extension.project.core.utils.FileCompressionUtils;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

/**
 * {@code project gen-artifact}: packs the project's {@code dist} folder (install.sql and the
 * releases) into {@code artifact/<name>-<version>.zip}, the file {@code project deploy} installs.
 * The name defaults to the project's, the version to its last release; an existing artifact is
 * replaced only with -force.
 */
public class GenArtifactCommand implements CommandInterface {

    @Override
    public void run(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand command) {
        try {
            // Every path below is resolved against the project root, and messages show paths
            // relative to it.
            Path root = ProjectConfig.getCurrentWorkingProjectRoot();
            String name = (String) command.getOptionValue(ProjectOptions.Options.NAME);
            // A blank option counts as missing, so "-name ''" also falls back to the project
            // setting.
            if (name == null || name.isBlank()) {
                name = ProjectSettings.getSettingAsString("project");
            }
            String version = (String) command.getOptionValue(ProjectOptions.Options.VERSION);
            if (version == null || version.isBlank()) {
                // If the version is still blank after this fallback, the file name has no version
                // part.
                version = ProjectSettings.getSettingAsString("lastReleaseVersion");
            }
            String format = (String) command.getOptionValue(ProjectOptions.Options.FORMAT);
            // A missing format means zip; any other value is rejected before anything is written.
            if (format != null && !"zip".equals(format)) {
                GeneralMessages.errorMessage(ProjectMessages.format("ARTIFACT_FORMAT_UNKNOWN", format));
                return;
            }
            Path dist = root.resolve(ProjectConfig.DIST_FOLDER_NAME);
            // dist must contain install.sql as a regular file, otherwise no artifact is made.
            if (!Files.isRegularFile(dist.resolve(ProjectConfig.INSTALL_FILE_NAME))) {
                GeneralMessages.errorMessage(ProjectMessages.format("ARTIFACT_NO_INSTALL", root.relativize(dist)));
                return;
            }
            // With name "hr" and version "1.2" the file is "hr-1.2.zip"; with no version it is
            // "hr.zip".
            String fileName = (version == null || version.isBlank() ? name : name + "-" + version) + ".zip";
            Path artifact = root.resolve(ProjectConfig.ARTIFACT_FOLDER_NAME).resolve(fileName);
            // An existing artifact is replaced only when -force is set.
            if (Files.exists(artifact) && !command.isFlagSet(ProjectOptions.Options.FORCE)) {
                GeneralMessages.errorMessage(ProjectMessages.format("ARTIFACT_EXISTS", root.relativize(artifact)));
                return;
            }
            FileCompressionUtils.compressFolder(dist, artifact);
            GeneralMessages.successMessage(ProjectMessages.format("ARTIFACT_CREATED", root.relativize(artifact)));
        } catch (Exception e) {
            // Reports the exception's localized message.
            GeneralMessages.errorMessage(ProjectMessages.format("PROCESSING_ERROR", e.getLocalizedMessage()));
        }
    }
}
