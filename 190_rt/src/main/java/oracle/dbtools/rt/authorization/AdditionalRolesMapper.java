/*
 * Expands a principal into extra roles taken from a name-to-roles table, and answers
 * role-membership questions against the result. The table is filled by activate, which reads
 * role-mapping.xml from the configuration folder when that file exists, and by direct calls to
 * map; both merge into one concurrent map keyed by principal or role name. isPrincipalInRole
 * flattens a compound principal into its members, drops tenant, JDBC and anonymous principals,
 * collects each remaining principal plus the roles mapped from its name or from any role it holds,
 * and checks the requested role against the collected names.
 */
package oracle.dbtools.rt.authorization;

import java.io.File;
import java.io.InputStream;
import java.security.Principal;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import oracle.dbtools.common.config.PropertiesConfiguration;
import oracle.dbtools.common.config.file.ConfigurationFolder;
import oracle.dbtools.common.jdbc.JDBCPrincipal;
import oracle.dbtools.common.service.ServiceProperties;
import oracle.dbtools.common.service.model.Service;
import oracle.dbtools.common.util.AnonymousPrincipal;
import oracle.dbtools.common.util.AssociativeArray;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.CompoundPrincipal;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Selector;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.common.util.Transform;
import oracle.dbtools.rt.authentication.Principals;
import oracle.dbtools.rt.tenants.TenantPrincipal;
import oracle.dbtools.rt.web.HasRoles;

@Service(provides = { RoleMapper.class, AdditionalRolesMapper.class })
public class AdditionalRolesMapper implements RoleMapper {
	// Expansion is one level deep: roles added here are not looked up again, so with a mapped to b
	// and b mapped to c, a principal named a gains b but not c.
	private Collection<Principal> additionalRoles(Iterable<Principal> principals) {
		Set<Principal> all = new HashSet<>();

		for (Principal principal : filtered(principals)) {
			all.add(principal);

			// Principal names can be roles.
			String name = principal.getName();
			// The null check matters because ConcurrentHashMap rejects a null key on lookup.
			if (null != name && additionalRoles.containsKey(name)) {
				Iterables.add(all, additionalRoles.get(name), true);
			}

			// Are any of the principal's actual roles mapped to
			// additional roles?
			if (principal instanceof HasRoles) {
				HasRoles roles = (HasRoles) principal;
				for (String role : additionalRoles.keySet()) {
					if (roles.isInRole(role)) {
						Iterables.add(all, additionalRoles.get(role));
					}
				}
			}
		}

		return all;
	}

	private static final NotInfrastructurePrincipal NOT_INFRA_PRINCIPAL = new NotInfrastructurePrincipal();

	private Iterable<Principal> filtered(Iterable<Principal> principals) {
		return Iterables.select(principals, NOT_INFRA_PRINCIPAL);
	}

	@Override
	public RoleMembership isPrincipalInRole(Principal principal, String role) {
		// Only MEMBER or NOT_KNOWN is ever returned, never NOT_MEMBER, so when this mapper finds
		// no match other mappers still get a say.
		RoleMembership membership = RoleMembership.NOT_KNOWN;

		Set<String> additional = new HashSet<>();

		Iterable<Principal> principals = Iterables.iterable(new Principal[] { principal });
		if (principal instanceof CompoundPrincipal) {
			principals = ((CompoundPrincipal) principal);
		}

		Collection<Principal> additionalRoles = additionalRoles(principals);
		// The principals themselves are in the set, so a principal whose own name equals the role
		// also counts as a member. Example: table entry admin to editor,viewer and principal admin
		// give the names admin, editor and viewer, so viewer is MEMBER.
		Iterables.add(additional, Iterables.transform(additionalRoles, AS_NAME), true);
		if (additional.contains(role)) {
			membership = RoleMembership.MEMBER;
		}

		return membership;
	}

	protected void activate(ServiceProperties properties) throws Exception {
		File mappings = Files.file(ConfigurationFolder.INSTANCE.getFolder(), ROLE_FILE);
		if (mappings.exists()) {
			InputStream in = null;
			try {
				in = Files.inputStream(mappings);
				@SuppressWarnings("unchecked")
				AssociativeArray<String, String> roleMappings = (AssociativeArray) new PropertiesConfiguration(in);
				for (String from : roleMappings) {
					// Each value is split on commas, so the value editor,viewer under key admin
					// maps admin to two roles.
					map(from, Text.commaDelimited(roleMappings.get(from)));
				}
			} finally {
				Closeables.close(in);
			}
		}
	}

	// Merges rather than replaces: roles already mapped from the same name are kept, and an entry
	// is stored only when the merged set is non-empty.
	public void map(String from, String... to) {
		Set<Principal> additionalRoles = new HashSet<>();
		Iterables.add(additionalRoles, this.additionalRoles.get(from));
		Iterables.add(additionalRoles, Iterables.iterable(Principals.roles(to)));
		if (!additionalRoles.isEmpty()) {
			this.additionalRoles.put(from, additionalRoles);
		}
	}

	private static class AsName implements Transform<Principal, String> {
		@Override
		public String apply(Principal x) {
			return x.getName();
		}
	}

	private final ConcurrentMap<String, Iterable<Principal>> additionalRoles = new ConcurrentHashMap<>();

	private static final AsName AS_NAME = new AsName();

	private static final String ROLE_FILE = "role-mapping.xml";

	private static final class NotInfrastructurePrincipal implements Selector<Principal> {
		@Override
		public Boolean apply(Principal x) {
			// Anonymous is matched by identity against the shared singleton, not by name.
			if (x instanceof TenantPrincipal || x instanceof JDBCPrincipal || x == AnonymousPrincipal.ANONYMOUS) {
				return false;
			}
			return true;
		}
	}

}
