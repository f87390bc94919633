package oracle.dbtools.raptor.newscriptrunner.commands.settings;

import java.util.Map;
import java.util.Set;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.settings.SettingPath;
import oracle.dbtools.raptor.newscriptrunner.settings.Settings;
import oracle.dbtools.raptor.newscriptrunner.settings.SettingsContext;
import oracle.dbtools.raptor.newscriptrunner.settings.capabilities.EventsHandler;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;

/**
 * Tells the settings that handle events when a command begins and ends: a setting the command
 * sets gets the command's event, every other one the watcher's.
 */
final class SetCommandLifecycleDispatcher {
    private final SetCommandResolver resolver;

    SetCommandLifecycleDispatcher(SetCommandResolver resolver) {
        this.resolver = resolver;
    }

    void dispatch(Settings settings, SettingsContext settingsContext, ISQLCommand cmd,
            EventsHandler.EventType commandEvent, EventsHandler.EventType watcherEvent) {
        Set<SettingPath> referenced = resolver.resolveReferencedSettingPaths(settings, settingsContext, cmd);
        for (Map.Entry<SettingPath, Option<?>> setting : settings.getAllSettings().entrySet()) {
            for (EventsHandler handler : setting.getValue().getCapabilities(EventsHandler.class)) {
                handler.handle(referenced.contains(setting.getKey()) ? commandEvent : watcherEvent, settingsContext,
                        setting.getKey(), settings.getSettingValue(setting.getKey()));
            }
        }
    }

    /**
     * The settings just set, when they handle events, are told that their command has ended;
     * false: the watchers leave the statement to the other commands.
     */
    boolean handleWatcherEvents(Settings settings, SettingsContext settingsContext, Set<SettingPath> changed) {
        for (SettingPath path : changed) {
            settings.getSetting(path).ifPresent(setting -> {
                for (EventsHandler handler : setting.getCapabilities(EventsHandler.class)) {
                    handler.handle(EventsHandler.EventType.END_EVENT, settingsContext, path, settings.getSettingValue(path));
                }
            });
        }
        return false;
    }
}
