/*
 * Exposes the OPM command to SQLcl as a multi-command extension service. OPMCommand is the only
 * listener it lists, and the extension's name, version and description come from the OPMMessages
 * bundle. isEnabled decides on each call: a Boolean override held for the current thread wins, and
 * only when none is set does the "opm" extension feature flag decide.
 */
package oracle.dbtools.extension.opm;

import java.util.List;

import oracle.dbtools.core.feature.flags.FeatureFlag;
import oracle.dbtools.extension.MultiCommandSQLCLService;
import oracle.dbtools.extension.opm.command.OPMMessages;
import oracle.dbtools.extension.opm.command.definition.OPMCommand;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;

/**
 * OPM Extension
 * 
 * SQLcl extension that registers the OPM command, enabled through the
 * "opm" feature flag or a per-thread override.
 */
public class OPMExtension implements MultiCommandSQLCLService {

    public static class OPMFeatureFlag {
        /**
         * Each thread sees only its own value, and a thread that never set one reads null, which
         * isEnabled treats as no override.
         */
        private final static ThreadLocal<Boolean> opmEnabledOverride = new ThreadLocal<>();

        private OPMFeatureFlag() {
            // Prevent instantiation
        }
        
        // Provide a way to override the feature flag for the current thread
        public static void setOpmEnabledOverride(Boolean enabled) {
            // Passing null acts like removal, since isEnabled then falls back to the feature flag.
            opmEnabledOverride.set(enabled);
        }
        
        public static Boolean getOpmEnabledOverride() {
            return opmEnabledOverride.get();
        }
        
        public static void removeOpmEnabledOverride() {
            opmEnabledOverride.remove();
        }
    }


    @Override
    public List<Class<? extends CommandListener>> getCommandListeners() {
        return List.of(OPMCommand.class);
    }

    @Override
    public Class<? extends CommandListener> getCommandListener() {
        // Returns null because the command is supplied through getCommandListeners instead.
        return null;
    }

    @Override
    public String getExtensionDescription() {
        return OPMMessages.getString("OPM_EXT_DESC");
    }

    @Override
    public String getExtensionName() {
        return OPMMessages.getString("OPM_EXT_NAME");
    }

    @Override
    public String getExtensionVersion() {
        return OPMMessages.getString("OPM_EXT_VER");
    }

    @Override
    public boolean isEnabled() {
        // Allow programmatic override
        Boolean opmFeatureFlag = OPMFeatureFlag.getOpmEnabledOverride();
        if (opmFeatureFlag != null) {
            return opmFeatureFlag;
        }
        
        return FeatureFlag.of("opm", "extension").isEnabled();
    }
}
