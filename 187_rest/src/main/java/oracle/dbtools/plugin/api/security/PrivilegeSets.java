package oracle.dbtools.plugin.api.security;

/**
 * Makes {@link PrivilegeSet}s.
 */
public interface PrivilegeSets {
	PrivilegeSet.Builder builder();
}
