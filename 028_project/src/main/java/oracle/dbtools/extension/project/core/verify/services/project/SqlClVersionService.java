/*
 * Compares the sqlcl.version setting with the version the running command line reports, as an
 * exact string match. The result is one ERROR or INFO message.
 */
package oracle.dbtools.extension.project.core.verify.services.project;

import java.util.HashMap;

import oracle.dbtools.extension.project.commands.verify.VerifyMessages;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.settings.ProjectSettings;
import oracle.dbtools.extension.project.core.verify.interfaces.VerifyServiceInterface;

/**
 * Checks that the project's {@code sqlcl.version} setting names the running version of the
 * command line (a project without the setting passes).
 */
public class SqlClVersionService implements VerifyServiceInterface {

    @Override
    public String getName() {
        return "SqlClVersion";
    }

    @Override
    public String getGroup() {
        return "Project";
    }

    @Override
    public boolean doTest(HashMap<String, Object> params) {
        String required = ProjectSettings.getSettingAsString("sqlcl.version");
        String actual = ProjectConfig.getSqlclVersion();
        // A null or empty setting means there is no requirement, so the check passes. Otherwise
        // the two strings must be equal, so a setting of "24.1" fails against a running "24.1.0".
        if (required != null && !required.isEmpty() && !required.equals(actual)) {
            addMessage(MessageLevel.ERROR, VerifyMessages.format("BAD_VERSION", required, actual));
            return false;
        }
        // The passing message names the running version even when the project sets none.
        addMessage(MessageLevel.INFO, VerifyMessages.format("GOOD_VERSION", actual));
        return true;
    }
}
