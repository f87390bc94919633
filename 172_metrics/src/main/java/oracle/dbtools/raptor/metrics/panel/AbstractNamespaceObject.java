/*
 * Provides the lookup logic for a name-to-object namespace over a map that subclasses supply
 * through getNamedObjectMap, which every accessor reads afresh. The lookups either log a warning
 * and return null, or fall back to a caller default.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.Collection;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Base class for namespace objects.
 */
public abstract class AbstractNamespaceObject implements Namespace {

    @Override
    public Object get(String name) {
        // containsKey tells an absent name apart from one mapped to null; only the absent case
        // logs a warning, and both return null.
        Map<String, Object> map = getNamedObjectMap();
        if (!map.containsKey(name)) {
            Logger.getLogger(AbstractNamespaceObject.class.getName()).log(Level.WARNING, "named value not found: ''{0}''", name);
            return null;
        }
        return map.get(name);
    }

    @Override
    public Object get(String name, Object defaultValue) {
        // The default applies whenever the stored value is null, whether the name is absent or
        // explicitly mapped to null, and nothing is logged.
        Object oval = getNamedObjectMap().get(name);
        return oval != null ? oval : defaultValue;
    }

    @Override
    public <T> T get(Class<T> cls, String name) {
        // A missing name logs "not found" from get(name); a present value of the wrong type logs a
        // second, type-specific warning and yields null.
        Object oval = get(name);
        if (oval != null) {
            if (cls.isAssignableFrom(oval.getClass())) {
                return (T) oval;
            }
            Logger.getLogger(AbstractNamespaceObject.class.getName()).log(Level.WARNING, "named value of type ''{0}'' not found: ''{1}''", new Object[]{cls.getSimpleName(), name});
        }
        return null;
    }

    @Override
    public <T> T get(Class<T> cls, String name, T defaultValue) {
        // oval is null here only when the name's value is null and defaultValue is also null.
        Object oval = get(name, defaultValue);
        if (oval != null) {
            if (cls.isAssignableFrom(oval.getClass())) {
                return (T) oval;
            }
            Logger.getLogger(AbstractNamespaceObject.class.getName()).log(Level.WARNING, "named value has incorrect type: ''{0}''", name);
            return defaultValue;
        }
        return null;
    }

    @Override
    public Collection<String> getNames() {
        return getNamedObjectMap().keySet();
    }

    @Override
    public Collection<Object> getObjects() {
        return getNamedObjectMap().values();
    }

    @Override
    public <T> Collection<T> getObjects(Class<T> cls) {
        // The check uses each value's runtime class, so instances of subclasses of cls are
        // included.
        return getObjects().stream().filter(o -> cls.isAssignableFrom(o.getClass())).map(cls::cast).collect(Collectors.toList());
    }

    // BEGIN: protected API

    /**
     * Returns a live view of the map of named objects managed by this namespace service.
     *
     * @return the map of named objects
     */
    protected abstract Map<String, Object> getNamedObjectMap();

}
