/*
 * Walks the filter files under the project's .dbtools/filters, parses each one and verifies its
 * conditions as export would. A file that fails adds an ERROR naming that file, and the walk moves
 * on, so one run reports every bad file. An error while walking the folder itself ends the check
 * at once with a message that names no file. The INFO message is added only when no file failed.
 */
package oracle.dbtools.extension.project.core.verify.services.export;

import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import oracle.arbori.util.IO;
import oracle.dbtools.extension.project.commands.export.Filters;
import oracle.dbtools.extension.project.commands.verify.VerifyMessages;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.verify.interfaces.VerifyServiceInterface;

/**
 * Checks the project's export filters (the files of {@code .dbtools/filters}) as export reads
 * them: each file parses as a list of conditions, and each condition names only the dictionary
 * views the export queries.
 */
public class ExportValidateFilters implements VerifyServiceInterface {

    @Override
    public String getName() {
        return "ExportValidateFilters";
    }

    @Override
    public String getGroup() {
        return "Export";
    }

    @Override
    public boolean doTest(HashMap<String, Object> params) {
        boolean ok = true;
        Path dir = ProjectConfig.getCurrentWorkingProjectRoot().resolve(".dbtools").resolve("filters");
        try {
            for (File file : IO.visitor4Directory(dir.toString(), new String[] { "filter", "filters", "condition", "conditions" })) {
                // A new map is made for each file, so Filters.verify sees only that file's
                // conditions, each mapped to the name of the file it came from. A condition
                // repeated within one file collapses to a single key.
                Map<String, String> filters = new HashMap<>();
                try {
                    for (String filter : Filters.parse(IO.readFile(file.toString()), file.getName())) {
                        filters.put(filter, file.getName());
                    }
                    Filters.verify(filters);
                } catch (Exception e) {
                    addMessage(MessageLevel.ERROR, e.getMessage(), "file", file);
                    // The failure is recorded rather than returned, so the remaining files are
                    // still checked.
                    ok = false;
                }
            }
        } catch (Exception e) {
            // Reached only when listing or iterating the folder throws, because everything done
            // per file is caught inside the loop.
            addMessage(MessageLevel.ERROR, e.getMessage());
            return false;
        }
        if (ok) {
            addMessage(MessageLevel.INFO, VerifyMessages.getString("EXPORT_FILTERS_VALID"));
        }
        return ok;
    }
}
