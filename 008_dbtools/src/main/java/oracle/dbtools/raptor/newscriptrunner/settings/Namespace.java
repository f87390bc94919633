package oracle.dbtools.raptor.newscriptrunner.settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import oracle.dbtools.raptor.newscriptrunner.settings.capabilities.NamespaceCustomSetSyntax;
import oracle.dbtools.raptor.newscriptrunner.settings.capabilities.ShowCapability;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpContainer;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ShareBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

/**
 * A group of settings set and shown under one name ("SET name setting value"); the settings
 * without a group are in the namespace "global".
 */
public class Namespace {
    private final String name;
    private final Map<String, Option<?>> settings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final NamespaceCustomSetSyntax customSetSyntax;
    private final ShowCapability customShowCapability;
    private final Type root;
    /** The help bundles of the objects named by helpContainerFor: the texts of the settings. */
    private final List<HelpContainer> helpContainers;

    Namespace(String name, NamespaceCustomSetSyntax customSetSyntax, ShowCapability customShowCapability) {
        this.name = name.toLowerCase(Locale.ROOT);
        this.customSetSyntax = customSetSyntax;
        this.customShowCapability = customShowCapability;
        this.root = null;
        this.helpContainers = List.of();
    }

    private Namespace(Builder builder) {
        this.name = builder.root.getName().toLowerCase(Locale.ROOT);
        this.customSetSyntax = null;
        this.customShowCapability = null;
        this.root = builder.root;
        ShareBuilder share = Factory.share();
        builder.helpContainerObjects.forEach(share::addHelpContainerFor);
        this.helpContainers = share.build().getHelpContainers();
        for (Option<?> option : root.getOptions()) {
            settings.put(option.getName(), option);
        }
    }

    /** A namespace named as the type, its settings the type's options. */
    public static Builder builder(Type type) {
        return new Builder(type);
    }

    /** The type the namespace was built from (null for "global"). */
    public Type getRoot() {
        return root;
    }

    public String getName() {
        return name;
    }

    public List<HelpContainer> getHelpContainers() {
        return helpContainers;
    }

    /** The help text of the setting (under its help id) from the namespace's help bundles. */
    public Optional<String> getSettingDescription(String settingName, Environment environment) {
        Option<?> setting = settings.get(settingName);
        return setting == null ? Optional.empty()
                : helpText(setting.getHelpId().orElse(setting.getName().toUpperCase(Locale.ROOT)), environment);
    }

    /** The text under the command's own help id (SET_NAME) if there is one, else the setting's. */
    public Optional<String> getSettingDescription(String settingName, Environment environment, String helpId) {
        Optional<String> text = helpText(helpId, environment);
        return text.isPresent() ? text : getSettingDescription(settingName, environment);
    }

    private Optional<String> helpText(String helpId, Environment environment) {
        for (HelpContainer container : helpContainers) {
            Optional<String> text = container.get(helpId, environment);
            if (text.isPresent()) {
                return text;
            }
        }
        return Optional.empty();
    }

    /** The settings by name (names compare whatever their case). */
    public Map<String, Option<?>> getSettings() {
        return Collections.unmodifiableMap(settings);
    }

    /** The setting of that name (or one of its abbreviations), null when the namespace has none. */
    public Option<?> getSetting(String settingName) {
        Option<?> setting = settings.get(settingName);
        if (setting == null) {
            for (Option<?> option : settings.values()) {
                if (option.getSynonyms().matches(settingName)) {
                    return option;
                }
            }
        }
        return setting;
    }

    /** The namespace's own syntax after "SET name", when its words are not "setting value" pairs. */
    public Optional<NamespaceCustomSetSyntax> getCustomSetSyntax() {
        return Optional.ofNullable(customSetSyntax);
    }

    /** The namespace's own way of being shown by SHOW, when it does not list its settings. */
    public Optional<ShowCapability> getCustomShowCapability() {
        return Optional.ofNullable(customShowCapability);
    }

    /** Builds a namespace from a command type ("SET type option value"). */
    public static final class Builder {
        private final Type root;
        private final List<Object> helpContainerObjects = new ArrayList<>();

        private Builder(Type root) {
            this.root = root;
        }

        /** The help texts of the settings come from this object's (or class's) help bundle. */
        public Builder helpContainerFor(Object object) {
            helpContainerObjects.add(object);
            return this;
        }

        public Namespace build() {
            return new Namespace(this);
        }
    }
}
