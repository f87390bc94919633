package oracle.dbtools.raptor.timesten.dialogs.user;

/**
 * A system privilege of the user dialog: whether it is granted and with the admin option, as read
 * ("Yes"/"No") and as set in the dialog. The user's dictionary row gives a held privilege's admin option
 * ("YES"/"NO") and none (null) for a privilege not held, so an admin option read means granted. The user's SQL grants it when it is set and was not
 * granted (or gains the admin option), and revokes it when it was granted and is no longer set.
 */
public class TTPrivilegeObject {
    private final String name;
    private final boolean wasAdmin;
    private final boolean wasGranted;
    private boolean admin;
    private boolean granted;

    public TTPrivilegeObject(String name, String admin, String granted) {
        this.name = name;
        this.wasAdmin = this.admin = isYes(admin);
        this.wasGranted = this.granted = isYes(granted) || admin != null;
    }

    private static boolean isYes(String s) {
        return s != null && (s.equalsIgnoreCase("YES") || s.equalsIgnoreCase("Y") || s.equalsIgnoreCase("TRUE"));
    }

    public String getName() {
        return name;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean isGranted() {
        return granted;
    }

    public void setGranted(boolean granted) {
        this.granted = granted;
    }

    public boolean doGrant() {
        return granted && (!wasGranted || (admin && !wasAdmin));
    }

    public boolean doRevoke() {
        return !granted && wasGranted;
    }
}
