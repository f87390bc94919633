package oracle.dbtools.auth.domain;

/**
 * A principal that belongs to an identity domain.
 */
public interface HasIdentityDomain {
	IdentityDomain identityDomain();
}
