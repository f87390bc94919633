package oracle.dbtools.standalone;

import java.io.Serializable;
import java.security.Principal;

/**
 * User credentials and related data utility interface.
 */
interface User extends Principal, Serializable {
    /**
     * Determine if the provided role matches this user's role.
     *
     * @param role User role.
     *
     * @return true if user has the provided role, false otherwise.
     */
    boolean isInRole(final String role);

    /**
     * Validate the provided password.
     *
     * @param password Password to check.
     *
     * @return true if the password matches this user's password, false
     *         otherwise.
     */
    boolean validate(final char[] password);
}
