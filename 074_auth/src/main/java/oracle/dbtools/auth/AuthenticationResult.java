package oracle.dbtools.auth;

import java.security.Principal;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

import oracle.dbtools.auth.challenges.Challenges;
import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.auth.principal.PartyPrincipal;
import oracle.dbtools.auth.principal.PartyPrincipals;
import oracle.dbtools.auth.principal.PartyType;
import oracle.dbtools.common.util.AnonymousPrincipal;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.plugin.api.security.AuthenticationChallenge;

/**
 * The computed result of authenticating an incoming request.
 * 
 * An authentication result's state is derived from the type of principal(s) identifying the
 * request. The states are:
 * <ol>
 * <li>Invalid: Unable to authenticate the request. No identity was provided.</li>
 * <li>Unknown: The request was not handled by any registered {@link Authenticator}.</li>
 * <li>Not Authorized: The request is not authorized.</li>
 * <li>Public: An anonymous user.</li>
 * <li>Authenticated: A valid user.</li>
 * </ol>
 * 
 */
public class AuthenticationResult implements Iterable<Principal> {

  /**
   * Fluent builder for creating {@link AuthenticationResult} objects.
   */
  public static class Builder {

    /**
     * Copy constructor.
     * 
     * @param prototype Another {@link AuthenticationResult} acting as a prototype for this newly
     *          creating instance.
     */
    Builder(AuthenticationResult prototype) {
      // The rebuilt principals go through the Iterable constructor, so plain principals become
      // party principals. The unauthorized flag is copied from the prototype.
      this(prototype.principals == null ? new ArrayDeque<Principal>() : prototype.principals);
      if (prototype.principals == null)
        principals = null;
      unauthorized = prototype.unauthorized;
      challenge(prototype.challenge);
      context(prototype.context);
    }

    /**
     * Creates an empty builder.
     * 
     * @param authenticationFailed <code>true</code> if the request is not authorized; otherwise
     *          <code>false</code>
     */
    Builder(boolean authenticationFailed) {
      unauthorized = authenticationFailed;
    }

    public Builder(Iterable<Principal> identities) {
      this(false);
      // Position counter: the principal at index 0 is the identity, and every later plain
      // principal becomes a role.
      int i = 0;

      for (Principal identity : identities) {
        // Party principals are added unchanged and keep their own party type, whatever their
        // position.
        if (identity instanceof PartyPrincipal) {
          PartyPrincipal pp = (PartyPrincipal)identity;
          add(pp);
        } else {
          PartyPrincipal pp = PartyPrincipals.instance().endUser(identity.getName()).build();
          // every principal after the first one is a role
          if (0 != i)
            pp = pp.modify().partyType(PartyType.ROLE).build();
          add(pp);
        }

        ++i;
      }
    }

    public Builder(RoleBasedPrincipal identity) {
      this(false);
      // For a principal that carries roles, the identity goes in first and each role name follows
      // as its own role principal. That keeps the identity at the head, which is the element
      // status() reads.
      if (identity instanceof HasRolesPrincipal) {
        PartyPrincipals parties = PartyPrincipals.instance();
        final PartyPrincipal identityPrincipal = parties.builder(identity).build();
        add(identityPrincipal);

        HasRolesPrincipal roles = (HasRolesPrincipal)identity;
        add(roles.roles());
      } else {
        // Any other role-based principal is added as a single element, with its roles left inside
        // it.
        add(identity);
      }
    }

    /**
     * Add an {@link Iterable} of {@link String}s representing the roles that should be associated
     * with the login request.
     * 
     * @param roles the user's role
     * @return A reference to this object
     */
    public Builder add(Iterable<String> roles) {
      // Roles are appended in iteration order after whatever principals are already present.
      for (String roleName : roles) {
        PartyPrincipal rolePrincipal = PartyPrincipals.instance().role(roleName);
        add(rolePrincipal);
      }

      return this;
    }

    /**
     * Add an {@link PartyPrincipal} representing the user's identity.
     * 
     * @param userPrincipal An identity for the logged in user
     * @return A reference to this object
     */
    public Builder add(PartyPrincipal userPrincipal) {
      // Appends at the tail, so the first principal added becomes the identity that status()
      // inspects.
      principals.add(userPrincipal);
      return this;
    }

    /**
     * Add an array of {@link String}s representing the roles that should be associated with the
     * login request.
     * 
     * @param role the user's role
     * @return A reference to this object
     */
    public Builder add(String... role) {
      Iterable<String> roles = Iterables.iterable(role);
      return add(roles);
    }

    /**
     * Removes the role of that name (the identity at the head stays, whatever its name).
     * 
     * @param role the role to take away
     * @return A reference to this object
     */
    public Builder remove(String role) {
      principals.removeIf(p -> p instanceof PartyPrincipal && PartyType.ROLE == ((PartyPrincipal) p).partyType()
          && role.equals(p.getName()));
      return this;
    }

    /**
     * Instantiate an AuthenticationResult object.
     * 
     * @return the result
     */
    public AuthenticationResult build() {
      return new AuthenticationResult(challenge, principals, context, unauthorized);
    }

    /**
     * Set the {@link AuthenticationChallenge}
     * 
     * @param challenge a means of indicating to the client how they may interact to obtain an
     *          {@link AuthenticationScope authentication level}
     * @return a reference to this object
     */
    public Builder challenge(AuthenticationChallenge challenge) {
      this.challenge = challenge;
      return this;
    }

    /**
     * 
     * @param context current context
     * @return a reference to this object
     * 
     * @category deprecated
     */
    @Deprecated
    public Builder context(Object context) {
      this.context = context;
      return this;
    }

    /**
     * Replaces the head principal with a copy that carries the domain. This needs at least one
     * principal; on an empty deque removeFirst throws NoSuchElementException.
     */
    public Builder identityDomain(IdentityDomain identityDomain) {
      PartyPrincipal.Builder modified = modifyIdentity();
      modified.identityDomain(identityDomain);
      final PartyPrincipal identity = modified.build();
      principals.addFirst(identity);
      return this;
    }

    /**
     * Mark the authentication attempt as "Invalid".
     * 
     * @param challenge information on what is needed to try again
     * @return a reference to this object
     */
    public Builder invalid(AuthenticationChallenge challenge) {
      challenge(challenge);
      // A null principals collection is what status() reports as INVALID.
      principals = null;
      return this;
    }

    /**
     * Like identityDomain, this rebuilds the head principal and puts it back first, so it needs a
     * non-empty deque.
     */
    public Builder partyType(PartyType partyType) {
      PartyPrincipal.Builder modified = modifyIdentity();
      modified.partyType(partyType);
      final PartyPrincipal updated = modified.build();
      principals.addFirst(updated);
      return this;
    }

    /**
     * Mark the authentication request as "Unknown".
     * 
     * @param challenge information on what is needed to try again
     * @return a reference to this object
     */
    public Builder unknown(AuthenticationChallenge challenge) {
      challenge(challenge);
      // An empty, non-null collection is what status() reports as UNKNOWN.
      principals = new ArrayDeque<Principal>();
      return this;
    }

    /**
     * Removes the head principal. Callers must addFirst the rebuilt principal so the identity
     * stays first and the order of roles is unchanged.
     */
    private PartyPrincipal.Builder modifyIdentity() {
      final Principal identity = principals.removeFirst();
      final PartyPrincipal.Builder modified = PRINCIPALS.builder(identity);
      return modified;
    }

    private AuthenticationChallenge challenge = Challenges.NO_CHALLENGE;

    private Object context;

    private Deque<Principal> principals = new ArrayDeque<Principal>();
    private boolean unauthorized;
  }

  /**
   * Create an "Invalid" authentication result without a challenge.
   * 
   * @return an invalid result without a challenge
   */
  public static AuthenticationResult invalid() {
    return invalid(Challenges.NO_CHALLENGE);
  }

  /**
   * Create an "Invalid" authentication result with a challenge.
   * 
   * @param challenge
   * @return an invalid result with a challenge
   */
  public static AuthenticationResult invalid(AuthenticationChallenge challenge) {
    return new Builder(false).invalid(challenge).build();
  }

  /**
   * Create a "Not Authorized" authentication result.
   * 
   * @param challenge information on what is needed to try again
   * @return a not authorized result with a challenge
   */
  public static AuthenticationResult notAuthorized(AuthenticationChallenge challenge) {
    // The true flag outranks every other check in status(), so this result is NOT_AUTHORIZED
    // whatever principals it holds.
    return new Builder(true).challenge(challenge).build();
  }

  /**
   * Creates a public authentication result without a challenge.
   * 
   * @return a public, anonymous (unauthenticated) {@link AuthenticationResult}
   */
  public static AuthenticationResult publicResource() {
    // Returns one shared instance; its fields are final, so sharing it is harmless.
    return PUBLIC;
  }

  /**
   * Creates an "Unknown" authentication result without a challenge.
   * 
   * @return an unknown authentication result without a challenge
   */
  public static AuthenticationResult unknown() {
    return unknown(Challenges.NO_CHALLENGE);
  }

  /**
   * Creates an "Unknown" authentication result with a challenge.
   * 
   * @param challenge informs the client what is needed to obtain a valid authentication request
   * 
   * @return an unknown authentication result with a challenge
   */
  public static AuthenticationResult unknown(AuthenticationChallenge challenge) {
    return new Builder(false).unknown(challenge).build();
  }

  /**
   * Creates a "Valid" authentication result.
   * 
   * @param authenticated details from the authentication request
   * @return a valid authentication result
   */
  public static AuthenticationResult valid(Iterable<Principal> authenticated) {
    return new Builder(authenticated).build();
  }

  /**
   * Creates a "Valid" authentication result.
   * 
   * @param authenticated details from the authentication request
   * @return a valid authentication result
   */
  public static AuthenticationResult valid(RoleBasedPrincipal authenticated) {
    return new Builder(authenticated).build();
  }

  /**
   * Instantiate a builder for an authentication result.
   * 
   * @param name the name to assign to the user
   * @return a builder that can be further initialized
   */
  public static Builder valid(String name) {
    // The end user sits at the head of the returned builder, and roles added later follow it.
    Builder b = new Builder(false);
    final PartyPrincipal id = PRINCIPALS.endUser(name).build();
    b.add(id);

    return b;
  }

  private AuthenticationResult(AuthenticationChallenge challenge, Iterable<Principal> principals,
      Object context, boolean unauthorized) {
    this.challenge = challenge;
    this.principals = principals;
    this.context = context;
    this.unauthorized = unauthorized;
  }

  public AuthenticationChallenge challenge() {
    return challenge;
  }

  /**
   * 
   * @return the current context
   * 
   * @category deprecated
   */
  @Deprecated
  public Object context() {
    return context;
  }

  /**
   * Only challenge, principals and the unauthorized flag take part; context is not compared.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    AuthenticationResult other = (AuthenticationResult)obj;
    if (challenge == null) {
      if (other.challenge != null)
        return false;
    } else if (!challenge.equals(other.challenge))
      return false;
    if (principals == null) {
      if (other.principals != null)
        return false;
    } else if (!Iterables.equals(principals, other.principals))
      return false;
    if (unauthorized != other.unauthorized)
      return false;
    return true;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((challenge == null) ? 0 : challenge.hashCode());
    result = prime * result + ((principals == null) ? 0 : principalsHashCode());
    return result;
  }

  private int principalsHashCode() {
    int h = 1;
    for (Principal p : principals)
      h = 31 * h + (p == null ? 0 : p.hashCode());
    return h;
  }

  /**
   * Use this method to determine if a resource is publicly available. In this context, "public"
   * resources are defined as resources available to anonymous, unauthenticated requests.
   * 
   * @return <code>true</code> if the resource can be accessed by a public (anonymous,
   *         unauthenticated) request; otherwise <code>false</code> is returned.
   */
  public boolean isPublic() {
    AuthenticationStatus status = status();
    return AuthenticationStatus.PUBLIC == status;
  }

  public boolean isValid() {
    AuthenticationStatus status = status();
    return AuthenticationStatus.VALID == status;
  }

  @Override
  public Iterator<Principal> iterator() {
    // Only call this on results that are not INVALID, because principals is null there.
    return principals.iterator();
  }

  public Builder modify() {
    Builder b = new Builder(this);
    return b;
  }

  /**
   * Return the {@link AuthenticationStatus computed status} of the computed authentication result.
   * 
   * @return the authentication's status.
   */
  public AuthenticationStatus status() {
    // The order of checks matters. The unauthorized flag comes first, then null (INVALID), then
    // empty (UNKNOWN), and only then the head principal.
    if (unauthorized) {
      return AuthenticationStatus.NOT_AUTHORIZED;
    }

    if (null == principals) {
      return AuthenticationStatus.INVALID;
    }

    if (NullOrEmpty.nullOrEmpty(principals)) {
      return AuthenticationStatus.UNKNOWN;
    }

    // Only the first principal decides between PUBLIC and VALID; any roles after it are ignored
    // here.
    Principal identity = Iterables.first(principals);
    if (AnonymousPrincipal.ANONYMOUS == identity || PartyType.ANONYMOUS == PartyType.valueOf(identity)) {
      return AuthenticationStatus.PUBLIC;
    } else {
      return AuthenticationStatus.VALID;
    }
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("AuthenticationResult [principals=");
    builder.append(principals);
    builder.append(", challenge=");
    builder.append(challenge);
    builder.append("]");
    return builder.toString();
  }

  private static final PartyPrincipals PRINCIPALS = PartyPrincipals.instance();

  /**
   * Holds just the anonymous party principal, so its status() is PUBLIC.
   */
  private static final AuthenticationResult PUBLIC = new Builder(false).add(PartyPrincipals.anonymous()).build();

  private final AuthenticationChallenge challenge;
  @Deprecated
  private final Object context;
  private final Iterable<Principal> principals;
  private final boolean unauthorized;
}
