package oracle.dbtools.auth;

import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.auth.principal.PartyPrincipal;
import oracle.dbtools.auth.principal.PartyType;
import oracle.dbtools.auth.roles.RoleMappings;
import oracle.dbtools.auth.roles.RolesResolver;

/**
 * A principal that allows users to have roles assigned to them.
 * 
 */
public interface RoleBasedPrincipal extends PartyPrincipal, RolesResolver {

  /**
   * A fluent builder for role based principals.
   */
  public interface Builder extends PartyPrincipal.Builder {

    /**
     * Add roles to the existing role list.
     * 
     * @param roles roles to add
     * @return this object
     */
    public RoleBasedPrincipal.Builder add(Iterable<String> roles);
    
    /**
     * Add a role to the existing role list.
     * 
     * @param role the role to add
     * @return this object
     */
    public RoleBasedPrincipal.Builder add(String role);

    /**
     * Add roles to the existing role list.
     * 
     * @param roles roles to add
     * @return this object
     */
    public RoleBasedPrincipal.Builder add(String... roles);
    
    /**
     * Finalize the creation of the principal.
     * 
     * @return newly built principal
     */
    public RoleBasedPrincipal build();

    /**
     * Remove any roles that have been added to the principal used as the basis for this builder.
     * 
     * @return this object
     */
    public RoleBasedPrincipal.Builder clear();

    /**
     * Use this identity domain to overwrite any previously assigned identity domain.
     * 
     * @param identityDomain the identity domain to set or clear (<code>null</code>)
     * 
     * @return this object
     */
    public RoleBasedPrincipal.Builder identityDomain(IdentityDomain identityDomain);

    /**
     * Use this identity domain name to overwrite any previous identity domain name.
     * 
     * @param identityDomainName the identity domain name
     * @param identityServiceName the identity service name
     * 
     * @return this object
     */
    public RoleBasedPrincipal.Builder identityDomain(String identityDomainName, String identityServiceName);

    /**
     * Define the role -to- role mapper used for the eventual resulting principal.
     * 
     * @param mappings a role mapper
     * @return this object
     */
    public RoleBasedPrincipal.Builder mappings(RoleMappings mappings);

    /**
     * Define the name used for the final, built principal.
     * 
     * @param name the principal's name
     * @return this object
     */
    public RoleBasedPrincipal.Builder name(String name);

    /**
     * Assign the party type of the principal.
     * 
     * @param partyType
     * @return this object
     */
    public RoleBasedPrincipal.Builder partyType(PartyType partyType);
    
    /**
     * Remove a role from the existing role list.
     * 
     * @param role the role to remove
     * @return this object
     */
    public RoleBasedPrincipal.Builder remove(String role);

    /**
     * Assign the way to resolve roles to an existing principal.
     * 
     * @param resolver
     * @return this object
     */
    public RoleBasedPrincipal.Builder resolver(RolesResolver resolver);
  }

  /**
   * Definitively assert if a user is playing a specific role.
   * 
   * @return <code>true</code> if the user is playing the requested role; otherwise,
   *         <code>false</code> is returned.
   */
  @Override
  public boolean isUserInRole(String role);

  /**
   * Provide a modifier for this principal so that more details about the principal can be provided
   * or corrected
   * 
   * @return a Builder that reflects the principal's current state
   */
  @Override
  public Builder modify();

}
