package oracle.dbtools.raptor.navigator.impl;

import oracle.ide.model.Element;

/**
 * A navigator node of one database object (an object node, a PL/SQL unit's source node): it
 * names the object's type.
 */
public interface DatabaseNode extends DatabaseElement {
    String getObjectType();

    String getObjectName();

    /** A property of the object ({@code ConnectionName}, {@code SCHEMA}, {@code TYPE}, {@code NAME}), or null. */
    Object getProperty(String key);
}
