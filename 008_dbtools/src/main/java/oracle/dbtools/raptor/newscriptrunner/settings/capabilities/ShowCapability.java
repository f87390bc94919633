package oracle.dbtools.raptor.newscriptrunner.settings.capabilities;

import oracle.dbtools.raptor.newscriptrunner.settings.SettingPath;
import oracle.dbtools.raptor.newscriptrunner.settings.SettingsContext;

/**
 * The setting (or a namespace, in its own way) can be shown with SHOW.
 */
public interface ShowCapability extends Capability {

    /** The text SHOW prints for the setting's value. */
    @FunctionalInterface
    interface Formatter {
        String format(SettingsContext settingsContext, SettingPath settingPath, Object value);
    }

    /** "name value"; "name" alone when the value is null. */
    Formatter DEFAULT_FORMATTER = (settingsContext, settingPath, value) ->
            value == null ? settingPath.last() : settingPath.last() + " " + value;

    Formatter getFormatter();

    /** Shows "name value". */
    static ShowCapability getDefault() {
        return () -> DEFAULT_FORMATTER;
    }

    static Builder builder() {
        return new Builder();
    }

    final class Builder {
        private Formatter formatter = DEFAULT_FORMATTER;

        public Builder formatter(Formatter formatter) {
            this.formatter = formatter;
            return this;
        }

        public ShowCapability build() {
            Formatter built = formatter;
            return () -> built;
        }
    }
}
