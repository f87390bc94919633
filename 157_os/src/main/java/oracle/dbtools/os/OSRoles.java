/*
 * Holds one compile-time string constant, the "OSAdmin" role name.
 */
package oracle.dbtools.os;

public class OSRoles {
	public final static String OS_ROLE = "OSAdmin";
}
