package oracle.dbtools.raptor.newscriptrunner.settings;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.TreeMap;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;

/**
 * The settings of a script runner context (one service a context, see
 * ScriptRunnerContext.getService): its namespaces, "global" among them, and every setting by path.
 * The namespaces of the program and its extensions come from the {@link Feature}s that
 * {@link ServiceLoader} finds.
 */
public class Settings {
    public static final String GLOBAL = "global";

    private final Map<String, Namespace> namespaces = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /** The namespaces by their other names (a type's synonyms, "dp" for "datapump"). */
    private final Map<String, Namespace> aliases = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /** The values set; a setting not set has its default value. */
    private final Map<SettingPath, Object> values = new LinkedHashMap<>();

    /** A part of the program that adds its namespaces of settings. */
    public interface Feature {
        void configure(Builder builder);
    }

    /** What a feature adds its namespaces to. */
    public static final class Builder {
        private final Settings settings;

        private Builder(Settings settings) {
            this.settings = settings;
        }

        public Builder addNamespace(Namespace namespace) {
            settings.namespaces.put(namespace.getName(), namespace);
            if (namespace.getRoot() != null) {
                for (String alias : namespace.getRoot().getSynonyms().get()) {
                    settings.aliases.put(alias, namespace);
                }
            }
            return this;
        }
    }

    public Settings() {
        namespaces.put(GLOBAL, new Namespace(GLOBAL, null, null));
        Builder builder = new Builder(this);
        for (Feature feature : ServiceLoader.load(Feature.class)) {
            feature.configure(builder);
        }
    }

    /** The namespace of that name (or other name), whatever its case. */
    public Optional<Namespace> getNamespace(String name) {
        return Optional.ofNullable(namespaces.getOrDefault(name, aliases.get(name)));
    }

    public Collection<Namespace> getNamespaces() {
        return Collections.unmodifiableCollection(namespaces.values());
    }

    /** Every setting by its path; the settings of "global" have no namespace in their path. */
    public Map<SettingPath, Option<?>> getAllSettings() {
        Map<SettingPath, Option<?>> all = new LinkedHashMap<>();
        for (Namespace namespace : namespaces.values()) {
            for (Map.Entry<String, Option<?>> setting : namespace.getSettings().entrySet()) {
                all.put(GLOBAL.equals(namespace.getName()) ? SettingPath.of(setting.getKey())
                        : SettingPath.of(namespace.getName(), setting.getKey()), setting.getValue());
            }
        }
        return all;
    }

    public Optional<Option<?>> getSetting(SettingPath path) {
        return getNamespace(path.namespaceId().orElse(GLOBAL)).map(namespace -> namespace.getSetting(path.last()));
    }

    /** The value set for the setting, else its default; null for an unknown setting. */
    @SuppressWarnings("unchecked")
    public <T> T getSettingValue(SettingPath path) {
        SettingPath key = key(path);
        if (values.containsKey(key)) {
            return (T) values.get(key);
        }
        return (T) getSetting(path).map(Option::getDefaultValue).orElse(null);
    }

    /** Sets the setting's value (null clears it). */
    public void setValue(SettingPath path, Object value) {
        if (value == null) {
            values.remove(key(path));
        } else {
            values.put(key(path), value);
        }
    }

    /** The path under the namespace's own name (a global setting has none). */
    private SettingPath key(SettingPath path) {
        Optional<Namespace> namespace = getNamespace(path.namespaceId().orElse(GLOBAL));
        if (namespace.isEmpty()) {
            return SettingPath.of(path.last());
        }
        String name = settingName(namespace.get(), path.last());
        if (GLOBAL.equals(namespace.get().getName())) {
            return SettingPath.of(name);
        }
        return SettingPath.of(namespace.get().getName(), name);
    }

    /** The setting's own name in the namespace, else the name given. */
    private static String settingName(Namespace namespace, String name) {
        Option<?> setting = namespace.getSetting(name);
        if (setting != null) {
            for (Map.Entry<String, Option<?>> entry : namespace.getSettings().entrySet()) {
                if (entry.getValue() == setting) {
                    return entry.getKey();
                }
            }
        }
        return name;
    }
}
