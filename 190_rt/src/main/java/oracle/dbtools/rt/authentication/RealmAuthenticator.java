package oracle.dbtools.rt.authentication;

/**
 * An {@link Authenticator} bound to an {@link AuthenticationRealm} through the
 * {@link Authenticates} annotation on the implementing type.
 */
public interface RealmAuthenticator extends Authenticator
{
  // marker.
}
