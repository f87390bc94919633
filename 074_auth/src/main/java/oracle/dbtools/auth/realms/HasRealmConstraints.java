/*
 * Marker type under which separate realm constraint sources are injected into
 * RealmConstraintsProvider.
 */
package oracle.dbtools.auth.realms;

public interface HasRealmConstraints extends RealmConstraints {

}
