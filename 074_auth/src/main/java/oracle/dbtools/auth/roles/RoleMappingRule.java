package oracle.dbtools.auth.roles;

/**
 * One rule of {@link RoleMappingsImpl}: the roles a role maps to.
 */
public interface RoleMappingRule {
	/**
	 * @return the roles the given role maps to, none when the rule does not apply to it
	 */
	Iterable<String> map(String role);
}
