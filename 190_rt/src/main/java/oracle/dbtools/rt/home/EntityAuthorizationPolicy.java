/*
 * Grants one Access level to the principal who created an entity and another to everyone else.
 * authorize compares the principal's name with the createdBy value in the entity metadata,
 * ignoring case. A missing principal, a principal with no name, or an entity with no recorded
 * creator all get the non-creator level. CREATOR_ONLY gives the creator read-write access and
 * everyone else none, and equals and hashCode compare only the two access levels.
 */
package oracle.dbtools.rt.home;

import java.security.Principal;

import oracle.dbtools.rt.authorization.AuthorizationPolicy;

public class EntityAuthorizationPolicy implements AuthorizationPolicy<GenericEntity<?>> {

    public EntityAuthorizationPolicy(final Access creatorAccess, final Access otherAccess) {
        this.creatorAccess = creatorAccess;
        this.otherAccess = otherAccess;
    }

    /* (non-Javadoc)
     * @see oracle.dbtools.rt.authorization.AuthorizationPolicy#authorize(java.security.Principal, java.lang.Object)
     */
    @Override
    public Access authorize(final Principal principal, final GenericEntity<?> target) {

        if (principal == null) {
            return otherAccess;
        }
        String user = principal.getName();
        if (user == null) {
            return otherAccess;
        }

        String creator = target.metadata().createdBy();
        // For example a creator of "admin" and a user of "Admin" both become "ADMIN" inside
        // isCreator, so creatorAccess is returned.
        if (isCreator(creator, user)) {
            return creatorAccess;
        }
        return otherAccess;
    }

    /**
     * Protected, so a subclass can change how a creator and a user are matched.
     */
    protected boolean isCreator(final String creator, final String user) {
        if (creator == null) {
            return false;
        }

        // Both names are upper-cased with the default locale before comparing; user is never null
        // here because authorize returns earlier for a null name.
        return user.toUpperCase().equals(creator.toUpperCase());
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        EntityAuthorizationPolicy other = (EntityAuthorizationPolicy) obj;
        if (creatorAccess == null) {
            if (other.creatorAccess != null) {
                return false;
            }
        }
        else if (!creatorAccess.equals(other.creatorAccess)) {
            return false;
        }
        if (otherAccess == null) {
            if (other.otherAccess != null) {
                return false;
            }
        }
        else if (!otherAccess.equals(other.otherAccess)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (creatorAccess == null ? 0 : creatorAccess.hashCode());
        result = prime * result + (otherAccess == null ? 0 : otherAccess.hashCode());
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("EntityAuthorizationPolicy [creatorAccess=");
        builder.append(creatorAccess);
        builder.append(", otherAccess=");
        builder.append(otherAccess);
        builder.append("]");
        return builder.toString();
    }

    /**
     * A shared instance: READ_WRITE for the creator and NONE for anyone else.
     */
    public static final AuthorizationPolicy<GenericEntity<?>> CREATOR_ONLY = new EntityAuthorizationPolicy(
            Access.READ_WRITE, Access.NONE);

    private final Access creatorAccess;
    private final Access otherAccess;
}
