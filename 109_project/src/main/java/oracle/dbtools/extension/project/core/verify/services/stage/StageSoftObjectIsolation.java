/*
 * Checks that the staged next release puts soft-object folders where the configured isolation mode
 * expects them, and reports the result as one multi-line message through addMessage. In release
 * isolation, a soft-object folder anywhere under the changes folder fails the check. The code
 * folder must also exist, and each folder directly under its lower-cased schema subfolder must
 * name a soft-object type. In change isolation, the code folder must not exist at all. doTest
 * returns false exactly when it adds an ERROR message.
 */
package oracle.dbtools.extension.project.core.verify.services.stage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.extension.project.commands.stage.transforms.ObjectTypes;
import oracle.dbtools.extension.project.commands.stage.utils.StageConstants;
import oracle.dbtools.extension.project.commands.verify.VerifyMessages;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.verify.interfaces.VerifyServiceInterface;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class StageSoftObjectIsolation implements VerifyServiceInterface {

    @Override
    public String getName() {
        return "stagesoftobjectisolation";
    }

    @Override
    public String getGroup() {
        return "stage";
    }

    @Override
    public boolean doTest(HashMap<String, Object> hashMap) {
        // Both folders are resolved against the working directory of the current script runner
        // context, not against the process directory.
        Path codeFolderPath = Paths.get(FileUtils.getCWD(ScriptRunnerContext.getCurrentContext()), "dist/releases/next/code");
        Path changesFolderPath = Paths.get(FileUtils.getCWD(ScriptRunnerContext.getCurrentContext()), "dist/releases/next/changes");
        String message;
        if (StageConstants.isReleaseIsolation()) {
            message = VerifyMessages.format("SOFTOBJECTISOLATION_VALUE","Release");
            boolean releaseError = false;
            // If the changes folder is missing, the scan returns an empty list, so that case is
            // reported as OK.
            List<String> subfoldersList = subfoldersFromSoftObjects(new File(changesFolderPath.toString()));
            if (! subfoldersList.isEmpty()) {
                // The list holds upper-cased folder names, so the same type found under two parent
                // folders appears twice.
                String subfoldersListConcatenated = String.join(", ", subfoldersList);
                message += "\n" + VerifyMessages.format("SOFTOBJECTISOLATION_CHANGES_SOFTOBJECTS_KO", subfoldersListConcatenated);
                releaseError = true;
            } else {
                message += "\n" + VerifyMessages.getString("SOFTOBJECTISOLATION_CHANGES_SOFTOBJECTS_OK");
            }
            // In release isolation the code folder is required; if it is absent, that alone sets
            // releaseError.
            if (Files.isDirectory(codeFolderPath)) {
                boolean codeError = false;
                try {
                    // The schema name comes from the live connection. If reading it throws
                    // SQLException, the failure is counted as bad code content and is not
                    // propagated.
                    String schema = ProjectConfig.getCurrentContext().getCurrentConnection().getSchema();
                    Path schemaFolder = Path.of(codeFolderPath.toString(), schema.toLowerCase());
                    // A missing schema folder leaves codeError false, so the code content is
                    // reported as OK.
                    if (Files.isDirectory(schemaFolder)) {
                        File[] codeFolderFiles = new File(schemaFolder.toString()).listFiles();
                        if (codeFolderFiles != null) {
                            for (File currentFile: codeFolderFiles) {
                                // Only directories are judged, so plain files directly under the
                                // schema folder never fail the check. Each name is singularised
                                // and upper-cased before the lookup in SoftObjects.
                                if (currentFile.isDirectory() && (! oracle.dbtools.extension.project.commands.stage.transforms.StageConstants.SoftObjects.contains(ObjectTypes.singular(currentFile.getName()).toUpperCase()))) {
                                    codeError = true;
                                }
                            }
                        }
                    }
                } catch (SQLException e) {
                    codeError = true;
                }
                if (codeError) {
                    message += "\n" + VerifyMessages.getString("SOFTOBJECTISOLATION_CODE_PRESENT_CONTENT_KO");
                    releaseError = true;
                } else {
                    message += "\n" + VerifyMessages.getString("SOFTOBJECTISOLATION_CODE_PRESENT_CONTENT_OK");
                }
            } else {
                message += "\n" + VerifyMessages.getString("SOFTOBJECTISOLATION_CODE_ABSENT_ERROR");
                releaseError = true;
            }
            // releaseError combines the changes-folder result and the code-folder result, so a
            // failure in either one makes the whole check fail.
            if (releaseError) {
                addMessage(VerifyServiceInterface.MessageLevel.ERROR, message);
                return false;
            }
            else {
                addMessage(VerifyServiceInterface.MessageLevel.INFO, message);
                return true;
            }
        } else {
            // In change isolation only the presence of the code folder matters; the changes folder
            // is not inspected.
            if (Files.isDirectory(codeFolderPath)) {
                addMessage(VerifyServiceInterface.MessageLevel.ERROR, VerifyMessages.format("SOFTOBJECTISOLATION_VALUE", "Change") + "\n" + VerifyMessages.getString("SOFTOBJECTISOLATION_CODE_PRESENT_ERROR"));
                return false;
            } else {
                addMessage(VerifyServiceInterface.MessageLevel.INFO, VerifyMessages.format("SOFTOBJECTISOLATION_VALUE", "Change") + "\n" + VerifyMessages.getString("SOFTOBJECTISOLATION_CODE_ABSENT"));
                return true;
            }
        }
    }

    /**
     * Collects the upper-cased names of soft-object folders at any depth below folder. A matching
     * folder is recorded and not descended into. Every other entry is recursed into, and a plain
     * file returns an empty list because isDirectory is false for it. For example,
     * changes/hr/views yields [VIEWS] when singular("views") upper-cased is in SoftObjects.
     */
    private List<String> subfoldersFromSoftObjects(File folder) {
        List<String> result = new ArrayList<>();
        if (folder.isDirectory()) {
            var subfiles = folder.listFiles();
            if (subfiles != null) {
                for (File subFile: subfiles) {
                    if (subFile.isDirectory() && oracle.dbtools.extension.project.commands.stage.transforms.StageConstants.SoftObjects.contains(ObjectTypes.singular(subFile.getName()).toUpperCase())) {
                        result.add(subFile.getName().toUpperCase());
                    } else {
                        result.addAll(subfoldersFromSoftObjects(subFile));
                    }
                }
            }
        }
        return result;
    }
}
