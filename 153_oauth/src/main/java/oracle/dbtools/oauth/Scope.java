package oracle.dbtools.oauth;

import java.math.BigDecimal;
import java.util.List;

import oracle.dbtools.auth.RoleBasedPrincipal;

/**
 * A scope a client asks for: a privilege of the database (its id and name) and the roles it asks of
 * a principal, any one of which authorizes it; a privilege that names no role asks none. Scopes are
 * the same where their names are.
 */
public class Scope {
    Scope(BigDecimal id, String name, List<String> roles, String label, String description) {
        this.id = id;
        this.name = name;
        this.roles = roles;
        this.label = label;
        this.description = description;
    }

    public boolean authorized(RoleBasedPrincipal principal) {
        if (roles.isEmpty()) {
            return true;
        }
        for (String role : roles) {
            if (principal.isUserInRole(role)) {
                return true;
            }
        }
        return false;
    }

    public BigDecimal id() {
        return id;
    }

    public String name() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Scope && name.equals(((Scope) obj).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    final String description;
    private final BigDecimal id;
    final String label;
    private final String name;
    private final List<String> roles;
}
