/*
 * A party principal that also carries an insertion-ordered set of role names, an optional role
 * mapper and an optional resolver. Its Builder gathers roles and these collaborators, and build()
 * copies them into a new immutable-by-reference instance. isUserInRole asks the resolver first and
 * only then checks the mapped role names. Equality and hashing add the role set to the inherited
 * party fields, while mappings and resolver play no part.
 */
package oracle.dbtools.auth;

import java.security.Principal;
import java.util.LinkedHashSet;
import java.util.Set;

import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.auth.principal.PartyPrincipalImpl;
import oracle.dbtools.auth.principal.PartyType;
import oracle.dbtools.auth.roles.IdentityRoleMappings;
import oracle.dbtools.auth.roles.RoleMappings;
import oracle.dbtools.auth.roles.RolesResolver;
import oracle.dbtools.common.util.Iterables;

/**
 * Default {@link RoleBasedPrincipal} implementation.
 * 
 */
class RoleBasedPrincipalImpl extends PartyPrincipalImpl implements RoleBasedPrincipal, HasRolesPrincipal {

  static class Builder extends PartyPrincipalImpl.Builder implements RoleBasedPrincipal.Builder {

    /**
     * Roles are copied from any HasRolesPrincipal, but mappings and resolver only from this
     * class's instances; any other principal leaves NO_MAPPINGS and a null resolver in place.
     */
    Builder(Principal existing) {
      super(existing);
      if (existing instanceof HasRolesPrincipal) {
        final Iterable<String> existingRoles = ((HasRolesPrincipal)existing).roles();
        Iterables.add(roles, existingRoles);
      }
      if (existing instanceof RoleBasedPrincipalImpl) {
        mappings = ((RoleBasedPrincipalImpl)existing).mappings;
        resolver = ((RoleBasedPrincipalImpl)existing).resolver;
      }
    }

    Builder(String name) {
      super(name);
    }

    @Override
    public RoleBasedPrincipalImpl.Builder add(Iterable<String> roles) {
      Iterables.add(this.roles, roles);
      return this;
    }

    @Override
    public RoleBasedPrincipalImpl.Builder add(String role) {
      // Roles live in a set, so adding a name twice keeps a single entry at its first position.
      roles.add(role);
      return this;
    }

    @Override
    public RoleBasedPrincipalImpl.Builder add(String... roles) {
      Iterables.add(this.roles, Iterables.iterable(roles));
      return this;
    }

    @Override
    public RoleBasedPrincipal build() {
      // The role set is copied so that later add, remove or clear calls on a reused builder cannot
      // change principals it has already built.
      return new RoleBasedPrincipalImpl(name, identityDomain, partyType, new LinkedHashSet<String>(roles), mappings, resolver);
    }

    @Override
    public RoleBasedPrincipalImpl.Builder clear() {
      roles.clear();
      return this;
    }

    @Override
    public Builder identityDomain(IdentityDomain identityDomain) {
      super.identityDomain(identityDomain);
      return this;
    }

    @Override
    public Builder identityDomain(String identityDomainName, String identityServiceName) {
      super.identityDomain(identityDomainName, identityServiceName);
      return this;
    }

    @Override
    public Builder mappings(RoleMappings mappings) {
      this.mappings = mappings;
      return this;
    }

    @Override
    public Builder name(String name) {
      super.name(name);
      return this;
    }

    @Override
    public RoleBasedPrincipalImpl.Builder partyType(PartyType partyType) {
      super.partyType(partyType);
      return this;
    }

    @Override
    public RoleBasedPrincipalImpl.Builder remove(String role) {
      // Removing a role that is not present leaves the set unchanged.
      roles.remove(role);
      return this;
    }

    @Override
    public Builder resolver(RolesResolver resolver) {
      this.resolver = resolver;
      return this;
    }
    
    private RoleMappings mappings = NO_MAPPINGS;
    private RolesResolver resolver = null;
    private final Set<String> roles = new LinkedHashSet<String>();
  }

  private RoleBasedPrincipalImpl(String name, IdentityDomain identityDomain, PartyType partyType, Set<String> roles, RoleMappings mappings, RolesResolver resolver) {
    super(name, identityDomain, partyType);
    this.roles = roles;
    this.mappings = mappings;
    this.resolver = resolver;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (!super.equals(obj))
      return false;
    if (!(obj instanceof RoleBasedPrincipalImpl))
      return false;
    RoleBasedPrincipalImpl other = (RoleBasedPrincipalImpl)obj;
    // Set equality ignores order, so a principal holding roles {a, b} equals one holding {b, a}
    // when the party fields also match.
    if (roles == null) {
      if (other.roles != null)
        return false;
    } else if (!roles.equals(other.roles))
      return false;
    return true;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    // The set's hash is order-independent too, which keeps hashCode consistent with equals.
    result = prime * result + ((roles == null) ? 0 : roles.hashCode());
    return result;
  }

  /**
   * Definitively assert if a user is playing a specific role.
   * 
   * @return <code>true</code> if the user is playing the requested role; otherwise,
   *         <code>false</code> is returned.
   */
  @Override
  public boolean isUserInRole(String role) {
    boolean result = false;
    if (resolver != null) {
      // A true answer from the resolver is final; a false one still falls through to the role-name
      // check below.
      result = resolver.isUserInRole(role);
    }
    if (!result) {
      // A null mappings field, such as after deserialization, falls back to the shared NO_MAPPINGS
      // instance.
      final Iterable<String> expandedRoles = (mappings == null ? NO_MAPPINGS : mappings).mapRoles(roles);
      for (String roleName : expandedRoles) {
        // The match is exact and case-sensitive: asking for "Admin" does not match a mapped role
        // "admin".
        if (role.equals(roleName)) {
          result = true;
          break;
        }
      }
    }

    return result;
  }

  @Override
  public RoleBasedPrincipalImpl.Builder modify() {
    return new RoleBasedPrincipalImpl.Builder(this);
  }

  @Override
  public Iterable<String> roles() {
    return roles;
  }
  
  @Override
  public String toString() {
    StringBuilder b = new StringBuilder();
    b.append('{');
    super.toString(b);
    b.append(", roles: ");
    b.append(roles);
    b.append('}');
    
    return b.toString();
  }

  private static final RoleMappings NO_MAPPINGS = new IdentityRoleMappings();
  private static final long serialVersionUID = 8241746873076442322L;
  /**
   * Both collaborators are transient, so a deserialized principal has them null; isUserInRole
   * copes by skipping the resolver and using NO_MAPPINGS.
   */
  private final transient RoleMappings mappings;
  private final transient RolesResolver resolver;
  private final Set<String> roles;
}
