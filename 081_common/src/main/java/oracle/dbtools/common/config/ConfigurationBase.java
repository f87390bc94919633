package oracle.dbtools.common.config;

import java.util.Iterator;

import oracle.dbtools.common.util.AssociativeArray;
import oracle.dbtools.common.util.AssociativeArrays;
import oracle.dbtools.common.util.Passwords;

/**
 * The base of configurations whose settings are an associative array of names and values.
 */
public abstract class ConfigurationBase extends AssociativeArrays.Base<String, String> implements Configuration {

    /**
     * @return the settings
     */
    protected abstract AssociativeArray<String, String> values();

    @Override
    public String get(Object name) {
        return name == null ? null : values().get(name);
    }

    @Override
    public String get(String name) {
        return get((Object) name);
    }

    @Override
    public String get(String name, String defaultValue) {
        String value = get(name);
        return value == null ? defaultValue : value;
    }

    /**
     * The setting as it is stored, or, where it is stored concealed (prefixed with "@", as
     * {@link oracle.dbtools.common.config.file.ConfigurationFiles} writes it), the plain password.
     */
    @Override
    public String getPassword(String name) {
        String value = get(name);
        if (value != null && value.startsWith("@") && value.length() >= 2) {
            value = Passwords.comingIn(value.substring(1));
        }
        return value;
    }

    @Override
    public Iterator<String> iterator() {
        return values().iterator();
    }
}
