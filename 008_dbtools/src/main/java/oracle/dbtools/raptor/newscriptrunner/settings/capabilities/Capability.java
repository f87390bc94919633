package oracle.dbtools.raptor.newscriptrunner.settings.capabilities;

import oracle.dbtools.raptor.newscriptrunner.settings.SettingPath;
import oracle.dbtools.raptor.newscriptrunner.settings.SettingsContext;

/**
 * A way a setting can be used; a setting has the capabilities it declares.
 */
public interface Capability {

    /** Applies a setting's new value to the session; false rejects the value. */
    @FunctionalInterface
    interface Handler<T> {
        boolean handle(SettingsContext settingsContext, SettingPath settingPath, T value);
    }
}
