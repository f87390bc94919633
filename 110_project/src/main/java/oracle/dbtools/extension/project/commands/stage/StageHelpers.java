package oracle.dbtools.extension.project.commands.stage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.dbtools.extension.project.commands.stage.utils.StageConstants;
import oracle.dbtools.extension.project.core.exceptions.CreateFileException;
import oracle.dbtools.util.Pair;

/**
 * The stage settings and file helpers the stage services read, on the stage's constants.
 */
public final class StageHelpers {

    private StageHelpers() {
    }

    /** Whether the project stages SQL changelogs (stage.generatedFormat) rather than XML ones. */
    public static boolean isSqlStage() {
        return StageConstants.isSqlStage();
    }

    /** Whether soft objects are staged in the release's code changelog (stage.softObjectIsolation). */
    public static boolean isReleaseIsolation() {
        return StageConstants.isReleaseIsolation();
    }

    public static boolean filesAreDifferent(Path file, String content) throws IOException {
        return StageConstants.filesAreDifferent(file, content);
    }

    /**
     * Creates the file from the template when it is missing; returns its path and its content.
     */
    public static Pair<Path, String> createFileUsingTemplate(Path directory, String fileName, String template)
            throws CreateFileException {
        Path file = StageConstants.createFileUsingTemplate(directory, fileName, template);
        try {
            return new Pair<>(file, Files.readString(file, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new CreateFileException(e.getMessage());
        }
    }
}
