package oracle.dbtools.raptor.newscriptrunner.settings;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import oracle.dbtools.raptor.newscriptrunner.settings.capabilities.NamespaceCustomSetSyntax;
import oracle.dbtools.raptor.newscriptrunner.settings.capabilities.ShowCapability;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;

/**
 * A group of settings set and shown under one name ("SET name setting value"); the settings
 * without a group are in the namespace "global".
 */
public class Namespace {
    private final String name;
    private final Map<String, Option<?>> settings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final NamespaceCustomSetSyntax customSetSyntax;
    private final ShowCapability customShowCapability;

    Namespace(String name, NamespaceCustomSetSyntax customSetSyntax, ShowCapability customShowCapability) {
        this.name = name.toLowerCase(Locale.ROOT);
        this.customSetSyntax = customSetSyntax;
        this.customShowCapability = customShowCapability;
    }

    public String getName() {
        return name;
    }

    /** The settings by name (names compare whatever their case). */
    public Map<String, Option<?>> getSettings() {
        return Collections.unmodifiableMap(settings);
    }

    /** The setting of that name, null when the namespace has none. */
    public Option<?> getSetting(String settingName) {
        return settings.get(settingName);
    }

    /** The namespace's own syntax after "SET name", when its words are not "setting value" pairs. */
    public Optional<NamespaceCustomSetSyntax> getCustomSetSyntax() {
        return Optional.ofNullable(customSetSyntax);
    }

    /** The namespace's own way of being shown by SHOW, when it does not list its settings. */
    public Optional<ShowCapability> getCustomShowCapability() {
        return Optional.ofNullable(customShowCapability);
    }
}
