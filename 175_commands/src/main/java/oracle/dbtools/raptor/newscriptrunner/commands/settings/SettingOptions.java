package oracle.dbtools.raptor.newscriptrunner.commands.settings;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;

/**
 * The ids of the SET command's type and its positional parameters, by name.
 */
final class SettingOptions implements Id {
    private final String name;

    private SettingOptions(String name) {
        this.name = name;
    }

    static SettingOptions of(String name) {
        return new SettingOptions(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
