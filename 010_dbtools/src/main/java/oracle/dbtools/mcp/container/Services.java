/*
 * Type-keyed service registry that maps a class to one instance, with lookup by the exact class.
 */
package oracle.dbtools.mcp.container;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

class Services {
    private final Map<Class<?>, Object> services;

    private Services(Map<Class<?>, Object> services) {
        // Copies into a mutable LinkedHashMap; set would otherwise fail on the immutable Map.of()
        // passed by of().
        this.services = new LinkedHashMap<>(services);
    }

    static Services of() {
        return of(Map.of());
    }

    static Services of(Map<Class<?>, Object> services) {
        return new Services(services);
    }

    <T> Optional<T> find(Class<T> type) {
        // Lookup matches the exact key class, so a service set under a subtype is not found by its
        // supertype; a missing entry or a stored null gives empty.
        return Optional.ofNullable(type.cast(services.get(type)));
    }

    public <T> Services set(Class<T> serviceType, T service) {
        services.put(serviceType, service);
        return this;
    }
}
