package oracle.dbtools.raptor.newscriptrunner.settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import oracle.dbtools.raptor.newscriptrunner.settings.capabilities.Capability;
import oracle.dbtools.raptor.newscriptrunner.settings.capabilities.SetCapability;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;

/**
 * Applies a setting's stored value to the session: the text is turned into the setting's data
 * type by its transformer (null from the transformer rejects it, with its errors written), the
 * value is stored as that, and the setting's SET handler is run on it.
 */
public final class SettingReplaySupport {

    private SettingReplaySupport() {
    }

    /** False when the setting is unknown, its transformer rejects the value or its handler does. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static boolean applyCurrentValue(Settings settings, SettingsContext settingsContext, SettingPath path) {
        Optional<Option<?>> setting = settings.getSetting(path);
        if (setting.isEmpty()) {
            return false;
        }
        Object value = settings.getSettingValue(path);
        Transformer<String, ?> transformer = setting.get().getTransformer();
        if (value instanceof String && transformer != null) {
            List<String> errors = new ArrayList<>();
            value = transformer.transform((String) value, errors::add,
                    settingsContext.getScriptRunnerContext().getEnvironment());
            if (value == null) {
                errors.forEach(settingsContext.getScriptRunnerContext()::writeln);
                return false;
            }
            settings.setValue(path, value);
        }
        for (SetCapability capability : setting.get().getCapabilities(SetCapability.class)) {
            Optional<Capability.Handler<?>> handler = capability.getHandler();
            if (handler.isPresent() && !((Capability.Handler) handler.get()).handle(settingsContext, path, value)) {
                return false;
            }
        }
        return true;
    }
}
