package oracle.dbtools.raptor.newscriptrunner.settings;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;

/**
 * The settings of a script runner context (one service a context, see
 * ScriptRunnerContext.getService): its namespaces, "global" among them, and every setting by path.
 */
public class Settings {
    public static final String GLOBAL = "global";

    private final Map<String, Namespace> namespaces = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public Settings() {
        namespaces.put(GLOBAL, new Namespace(GLOBAL, null, null));
    }

    /** The namespace of that name, whatever its case. */
    public Optional<Namespace> getNamespace(String name) {
        return Optional.ofNullable(namespaces.get(name));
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
        Namespace namespace = namespaces.get(path.namespaceId().orElse(GLOBAL));
        return namespace == null ? Optional.empty() : Optional.ofNullable(namespace.getSetting(path.last()));
    }
}
