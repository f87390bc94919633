package oracle.dbtools.auth.roles;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import oracle.dbtools.plugin.api.logging.Log;

/**
 * {@link RoleMappings} made of rules: each role is kept, and the roles each rule maps it to are
 * added (mapped roles are not mapped again).
 */
public class RoleMappingsImpl implements RoleMappings {

	/**
	 * Builder of {@link RoleMappingsImpl}: rules apply in the order added.
	 */
	public static class Builder {
		public Builder(Log log) {
			this.log = log;
		}

		public Builder add(RoleMappingRule rule) {
			log.fine("role mapping: " + rule);
			rules.add(rule);
			return this;
		}

		public RoleMappingsImpl build() {
			return new RoleMappingsImpl(new ArrayList<>(rules));
		}

		private final Log log;
		private final List<RoleMappingRule> rules = new ArrayList<>();
	}

	private RoleMappingsImpl(List<RoleMappingRule> rules) {
		this.rules = rules;
	}

	@Override
	public Collection<String> mapRoles(Iterable<String> existingRoles) {
		final Collection<String> roles = new LinkedHashSet<>();
		for (String role : existingRoles) {
			roles.add(role);
			for (RoleMappingRule rule : rules) {
				for (String mapped : rule.map(role)) {
					roles.add(mapped);
				}
			}
		}
		return roles;
	}

	private final List<RoleMappingRule> rules;
}
