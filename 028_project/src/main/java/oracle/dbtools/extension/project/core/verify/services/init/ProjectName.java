package oracle.dbtools.extension.project.core.verify.services.init;

import java.util.HashMap;

import oracle.dbtools.extension.project.commands.verify.VerifyMessages;
import oracle.dbtools.extension.project.core.settings.ProjectSettings;
import oracle.dbtools.extension.project.core.verify.interfaces.VerifyServiceInterface;

/**
 * Checks the name {@code project init} is given (parameter {@code projectName}): it must not be
 * blank nor hold a character a folder name may not hold. With {@code singleSpaces} runs of
 * spaces count as one, with {@code replaceWhitespace} whitespace counts as {@code _}; the first
 * message names the name so read.
 */
public class ProjectName implements VerifyServiceInterface {

    @Override
    public String getName() {
        return "VerifyProjectName";
    }

    @Override
    public String getGroup() {
        return "Init";
    }

    @Override
    public boolean doTest(HashMap<String, Object> params) {
        // project verify runs the check without a name: the project's own is checked
        Object given = params.containsKey("projectName") ? params.get("projectName") : ProjectSettings.getSettingAsString("project");
        String name = given == null ? "" : given.toString().trim();
        if (Boolean.TRUE.equals(params.get("singleSpaces"))) {
            name = name.replaceAll(" {2,}", " ");
        }
        if (Boolean.TRUE.equals(params.get("replaceWhitespace"))) {
            name = name.replaceAll("\\s", "_");
        }
        if (name.isEmpty() || name.matches(".*[<>:\"/\\\\|?*\\x00-\\x1F].*")) {
            addMessage(MessageLevel.ERROR, VerifyMessages.format("PROJECT_NAME_INVALID", name));
            return false;
        }
        addMessage(MessageLevel.INFO, VerifyMessages.format("PROJECT_NAME_VALID", name));
        return true;
    }
}
