package oracle.dbtools.raptor.newscriptrunner.settings.capabilities;

import oracle.dbtools.raptor.newscriptrunner.settings.SettingPath;
import oracle.dbtools.raptor.newscriptrunner.settings.SettingsContext;

/**
 * A setting that is told when a command begins and ends: as the command's own setting (a SET of
 * it) or as a watcher of every other command.
 */
public interface EventsHandler extends Capability {

    enum EventType {
        BEGIN_EVENT, END_EVENT, BEGIN_WATCHER, END_WATCHER
    }

    void handle(EventType type, SettingsContext settingsContext, SettingPath settingPath, Object value);
}
