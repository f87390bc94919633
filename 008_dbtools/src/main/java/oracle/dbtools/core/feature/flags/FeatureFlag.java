package oracle.dbtools.core.feature.flags;

import java.util.Locale;
import java.util.Objects;

/**
 * A named switch of a feature ({@code FeatureFlag.of("opm", "extension")}). A flag is on unless
 * the system property {@code feature.<group>.<name>} or the environment variable
 * {@code FEATURE_<GROUP>_<NAME>} (non-alphanumerics as {@code _}) says {@code false}; the property
 * wins over the variable.
 */
public final class FeatureFlag {
    private final String group;
    private final String name;

    private FeatureFlag(String group, String name) {
        this.group = Objects.requireNonNull(group);
        this.name = Objects.requireNonNull(name);
    }

    public static FeatureFlag of(String group, String name) {
        return new FeatureFlag(group, name);
    }

    public boolean isEnabled() {
        String value = System.getProperty("feature." + group + "." + name);
        if (value == null) {
            value = System.getenv(("FEATURE_" + group + "_" + name).toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9]", "_"));
        }
        return value == null || !"false".equalsIgnoreCase(value.trim());
    }

    @Override
    public String toString() {
        return group + "." + name;
    }
}
