/*
 * Looks up the localized strings for managing users through one shared instance, whose bundle is
 * loaded with this class's class loader.
 */
package oracle.dbtools.unit_test.manage_user;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Message bundle for managing the unit tester's users.
 */
public class UserStrings extends MessagesBase {
    private static final String BUNDLE_NAME = "oracle.dbtools.unit_test.manage_user.UserStrings";
    private static final UserStrings _INSTANCE = new UserStrings();

    private UserStrings() {
        super(BUNDLE_NAME, UserStrings.class.getClassLoader());
    }

    public static String getString(String key) {
        return _INSTANCE.getStringImpl(key);
    }
}
