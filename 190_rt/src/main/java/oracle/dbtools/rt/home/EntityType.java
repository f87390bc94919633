/*
 * Origins recorded in entity metadata; EntityTreeStorageBase assigns LOCAL and BUILTIN.
 */
package oracle.dbtools.rt.home;

public enum EntityType {

    LOCAL,

    CACHED,

    BUILTIN;
}
