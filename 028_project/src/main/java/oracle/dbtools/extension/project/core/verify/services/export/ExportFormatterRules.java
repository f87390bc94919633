/*
 * Reads the project's formatter rules the way export does and reports whether the formatter
 * accepts them, adding one INFO or ERROR message per run. A missing rules file passes, because the
 * formatter then falls back to its own defaults. A file that cannot be read or applied fails the
 * check, and its message carries the file so it can be pointed at.
 */
package oracle.dbtools.extension.project.core.verify.services.export;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import oracle.dbtools.app.Format;
import oracle.dbtools.app.Persist2XML;
import oracle.dbtools.extension.project.commands.verify.VerifyMessages;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.verify.interfaces.VerifyServiceInterface;

/**
 * Checks the formatter rules export formats the exported source with: the project's
 * {@code .dbtools/project.sqlformat.xml}, read and given to the formatter as export does. Without
 * the file the formatter's defaults apply.
 */
public class ExportFormatterRules implements VerifyServiceInterface {

    @Override
    public String getName() {
        return "ExportFormatterRules";
    }

    @Override
    public String getGroup() {
        return "Export";
    }

    @Override
    public boolean doTest(HashMap<String, Object> params) {
        // The path is resolved against the current working project root, so the check follows
        // whichever project the command runs in.
        Path rules = ProjectConfig.getCurrentWorkingProjectRoot().resolve(".dbtools").resolve("project.sqlformat.xml");
        if (!Files.exists(rules)) {
            addMessage(MessageLevel.INFO, VerifyMessages.getString("EXPORT_FORMATTER_RULES_DEFAULT"));
            return true;
        }
        try {
            // Any exception thrown while reading the XML or while setting the options is caught
            // below. The Format instance is thrown away, since only whether the options load
            // matters.
            new Format().setOptions(Persist2XML.read(rules.toUri().toURL()));
        } catch (Exception e) {
            addMessage(MessageLevel.ERROR, VerifyMessages.format("EXPORT_FORMATTER_RULES_INVALID", rules.getFileName(), e.getLocalizedMessage()), "file", rules.toFile());
            return false;
        }
        addMessage(MessageLevel.INFO, VerifyMessages.format("EXPORT_FORMATTER_RULES_VALID", rules.getFileName()));
        return true;
    }
}
