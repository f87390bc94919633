/*
 * Goes over every key of the user's project configuration, looks up its node in the settings
 * definition and warns about each one marked pub "N". Keys that have no node in the definition are
 * passed over. A warning makes the check return false, but every key is still visited, so all such
 * settings get listed. The INFO message appears only when none was found.
 */
package oracle.dbtools.extension.project.core.verify.services.settings;

import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.extension.project.commands.verify.VerifyMessages;
import oracle.dbtools.extension.project.core.settings.ProjectSettings;
import oracle.dbtools.extension.project.core.settings.Settings;
import oracle.dbtools.extension.project.core.verify.interfaces.VerifyServiceInterface;

/**
 * Warns of each setting of the project's configuration that the settings' definition does not
 * make public (its {@code pub} is {@code N}).
 */
public class NonPublicSettings implements VerifyServiceInterface {

    @Override
    public String getName() {
        return "NonPublicSettings";
    }

    @Override
    public String getGroup() {
        return "Settings";
    }

    @Override
    public boolean doTest(HashMap<String, Object> params) {
        boolean ok = true;
        for (Map.Entry<String, Object> e : ProjectSettings.getUserConfigMap().entrySet()) {
            Settings setting = ProjectSettings.getSettingsNode(e.getKey());
            // Because the comparison is written as "N".equals, a null pub counts as public and
            // raises no warning.
            if (setting != null && "N".equals(setting.getPub())) {
                addMessage(MessageLevel.WARN, VerifyMessages.format("NON_PUBLIC_SETTINGS", e.getKey()));
                ok = false;
            }
        }
        if (ok) {
            addMessage(MessageLevel.INFO, VerifyMessages.getString("NON_PUBLIC_SETTINGS_INFO"));
        }
        return ok;
    }
}
