package oracle.dbtools.rt.authorization;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.security.Principal;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.jdbc.JDBCPrincipal;
import oracle.dbtools.common.service.model.Service;
import oracle.dbtools.common.util.AnonymousPrincipal;
import oracle.dbtools.common.util.AssociativeArrays;
import oracle.dbtools.common.util.CompoundPrincipal;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Selector;
import oracle.dbtools.rt.csv.CommaSeparatedValues;
import oracle.dbtools.rt.tenants.TenantPrincipal;
import oracle.dbtools.rt.web.HasRoles;

/** Map principals to additional roles: the first real principal is the user. */
@Service(provides = {RoleMapper.class, AdditionalRolesMapper.class})
public class AdditionalRolesMapper implements RoleMapper
{
  @Override
  public RoleMembership isPrincipalInRole(final CompoundPrincipal principal, final String role)
  {
    // Only MEMBER or NOT_KNOWN is ever returned; this mapper never reports a definite non-member.
    RoleMembership membership = RoleMembership.NOT_KNOWN;

    // start with this hook's available roles, then map them if possible
    Collection<String> allRoles = toRoles(principal, role);
    // Read the reference once so a single mapping snapshot is applied, even if setup or map
    // replaces it meanwhile.
    RoleMappings roleMappings = AdditionalRolesMapper.roleMappings.get();
    // Mapping runs after the raw names are collected, so a principal's name can be rewritten into
    // the required role.
    allRoles = roleMappings.map(allRoles);
    if (allRoles.contains(role))
    {
      membership = RoleMembership.MEMBER;
    }

    return membership;
  }

  /**
    Install a role mapping.
    @param from the role to map from, rewriting a role to a role or comma separated list of roles.
    @param to a role or comma separated list of roles.
 */
  public void map(final String from, final String ... to)
  {
    // compareAndSet installs the new mappings only if no other thread replaced them since this
    // read; otherwise the mappings are read again and the add is retried.
    RoleMappings roleMappings = AdditionalRolesMapper.roleMappings.get();
    if (roleMappings != null)
    {
      // All target roles are stored as one comma separated value under the from key.
      String target = CommaSeparatedValues.string(to);
      while (!AdditionalRolesMapper.roleMappings.compareAndSet(roleMappings,
          roleMappings.add(AssociativeArrays.asArray(from, target))))
      {
        roleMappings = AdditionalRolesMapper.roleMappings.get();
      }
    }
  }

  /** Read the mapping information from "role-mapping.xml" in the given folder. */
  public static void setup(final Path configurationFolder)
  {
    // A null folder leaves the current mappings unchanged.
    if (configurationFolder != null)
    {
      // fail gracefully, it will have been logged
      File mappings = Files.file(configurationFolder.toFile(), ROLE_FILE);
      try
      {
        // On IOException the previous mappings stay in place; only the log records the failure.
        roleMappings.set(new RoleMappings(mappings));
      }
      catch (IOException e)
      {
        FallbackLog.log().severe(e);
      }
    }
  }

  /**
    Return the roles represented by the given principals.
    @return the role names
  */
  private Collection<String> toRoles(final Iterable<Principal> principals, final String requiredRole)
  {
    // Insertion ordered set: duplicate role names collapse, principal order is kept.
    Set<String> all = new LinkedHashSet<String>();

    // Infrastructure principals are removed first so the first remaining principal is the user.
    Iterable<Principal> filtered = filtered(principals);
    Principal user = Iterables.first(filtered);
    // The user's name is never added as a role; only its own HasRoles check counts.
    if (user instanceof HasRoles)
    {
      HasRoles moreRoles = (HasRoles) user;
      if (moreRoles.isInRole(requiredRole))
      {
        // the principal has the required role directly
        all.add(requiredRole);
      }
    }

    // Every principal after the user contributes its name as a role.
    Iterable<Principal> roles = Iterables.subsequent(filtered);
    for (Principal principal : roles)
    {
      String name = principal.getName();
      // Principals with a null name add no name, but their HasRoles check still runs.
      if (name != null)
      {
        all.add(principal.getName());
      }

      // and add any roles held by the principal, in case any are of interest
      if (principal instanceof HasRoles)
      {
        HasRoles moreRoles = (HasRoles) principal;
        if (moreRoles.isInRole(requiredRole))
        {
          all.add(requiredRole);
        }
      }
    }

    return all;
  }

  private Iterable<Principal> filtered(final Iterable<Principal> principals)
  {
    return Iterables.select(principals, NOT_INFRA_PRINCIPAL);
  }
  // Starts with an empty mapping so isPrincipalInRole works before setup has been called.
  private static final AtomicReference<RoleMappings> roleMappings =
    new AtomicReference<RoleMappings>(new RoleMappings(AssociativeArrays.<String, String> empty()));

  private static final NotInfrastructurePrincipal NOT_INFRA_PRINCIPAL = new NotInfrastructurePrincipal();

  private static final class NotInfrastructurePrincipal implements Selector<Principal>
  {
    /**
     * True keeps the principal, false drops it.
     */
    @Override
    public Boolean apply(final Principal x)
    {
      // rule out various internal and infrastructure principal types
      return
        !(x instanceof TenantPrincipal) &&
        !(x instanceof JDBCPrincipal) &&
        x != AnonymousPrincipal.ANONYMOUS;
    }
  }

  /** The XML file in the configuration folder. */
  private static final String ROLE_FILE = "role-mapping.xml";
}
