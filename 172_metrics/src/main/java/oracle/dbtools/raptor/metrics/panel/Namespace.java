/*
 * Read-only lookup of named objects, by name alone or with a target class, with default-value
 * variants and listings of all names and objects.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.Collection;

public interface Namespace {

    // TODO: add containsObject(String)
    // TODO: add modifying methods if needed

    Object get(String name);

    Object get(String name, Object defaultValue);

    <T> T get(Class<T> objectClass, String name);

    <T> T get(Class<T> objectClass, String name, T defaultValue);

    Collection<String> getNames();

    Collection<Object> getObjects();

    <T> Collection<T> getObjects(Class<T> objectClass);

}
