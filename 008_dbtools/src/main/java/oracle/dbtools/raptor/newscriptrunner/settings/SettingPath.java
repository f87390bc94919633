package oracle.dbtools.raptor.newscriptrunner.settings;

import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

/**
 * Where a setting stands: its name, in a namespace ("SET namespace name value") or in none (a
 * global setting, "SET name value"). Names compare whatever their case.
 */
public final class SettingPath {
    private final String namespaceId;
    private final String name;

    private SettingPath(String namespaceId, String name) {
        this.namespaceId = namespaceId;
        this.name = name;
    }

    /** The path of a global setting (one part) or of a setting in a namespace (two parts). */
    public static SettingPath of(String... parts) {
        if (parts.length == 1) {
            return new SettingPath(null, parts[0].toLowerCase(Locale.ROOT));
        }
        if (parts.length == 2) {
            return new SettingPath(parts[0].toLowerCase(Locale.ROOT), parts[1].toLowerCase(Locale.ROOT));
        }
        throw new IllegalArgumentException("a setting path has one or two parts");
    }

    /** The namespace, none for a global setting. */
    public Optional<String> namespaceId() {
        return Optional.ofNullable(namespaceId);
    }

    /** The setting's name. */
    public String last() {
        return name;
    }

    /** The namespace and the name as typed: "namespace name", or the name of a global setting. */
    public String fullPath() {
        return toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SettingPath && Objects.equals(namespaceId, ((SettingPath) o).namespaceId)
                && name.equals(((SettingPath) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespaceId, name);
    }

    @Override
    public String toString() {
        return namespaceId == null ? name : namespaceId + " " + name;
    }
}
