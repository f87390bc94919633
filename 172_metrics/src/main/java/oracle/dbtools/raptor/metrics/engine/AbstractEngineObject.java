/*
 * Base for engine objects, which each have a path, an optional list of named properties and a way
 * to describe themselves in a change event. The defaults report no properties and find no property
 * by name.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.util.Collections;
import java.util.List;

import oracle.dbtools.raptor.metrics.listener.ChangeType;
import oracle.dbtools.raptor.metrics.listener.EngineObjectChange;
import oracle.dbtools.raptor.metrics.listener.PropertyValue;

public abstract class AbstractEngineObject {

    public abstract String getPath();

    /**
     * Default for objects without properties; change events then carry an empty property list.
     */
    public List<? extends EngineObjectProperty<?>> getProperties() {
        return Collections.emptyList();
    }

    /**
     * Default lookup finds nothing and returns null for any type and name.
     */
    public <T> EngineObjectProperty<T> getProperty(Class<T> type, String name) {
        return null;
    }

    protected abstract EngineObjectChange createChangeObject(ChangeType changeType, List<PropertyValue<?>> properties);

}
