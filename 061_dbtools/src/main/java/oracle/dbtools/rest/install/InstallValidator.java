/*
 * Checks password input on install panels for empty, whitespace-only and mismatched values. The
 * two JPasswordField validators report a problem by moving focus to the offending field and
 * throwing TraversalException with a localized message. isValidPasswords applies the same rules to
 * char arrays and returns a boolean instead. isAllWhiteSpace is the blank test all three share.
 */
package oracle.dbtools.rest.install;

import java.util.Arrays;

import javax.swing.JPasswordField;

import oracle.dbtools.rest.RestArb;
import oracle.ide.panels.TraversalException;

/**
 * Utility class provides common panel validations
 */
public class InstallValidator {

    //*****************************************************************************************************************
    // returns whether passed password is all blanks
    //*****************************************************************************************************************
    public static boolean isAllWhiteSpace(char[] password) {
        // A null or zero-length array counts as all whitespace, so the result is true. {' ', '\t'}
        // also gives true, while {' ', 'a'} gives false.
        if (password != null && password.length > 0) {
            for (char c : password) {
                if (!Character.isWhitespace(c)) {
                    return false;
                }
            }
        }
        return true;
    }

    //*****************************************************************************************************************
    // validate both passwords for reusable controls
    //*****************************************************************************************************************
    public static boolean validatePasswords(String prefix, JPasswordField password, JPasswordField confirmPassword)
            throws TraversalException {

        // Missing or empty fields are checked first and reported together. If both are empty, the
        // message has two lines and focus goes to the password field.
        if (password == null || password.getPassword().length <= 0 || confirmPassword == null
                || confirmPassword.getPassword().length <= 0) {

            StringBuffer buffer = new StringBuffer();

            if (password == null || password.getPassword().length == 0) {
                if (password != null) {
                    password.requestFocus();
                }
                buffer.append(RestArb.format("ERROR_MISSING_PASSWORD", prefix));
            }
            if (confirmPassword == null || confirmPassword.getPassword().length == 0) {
                if (buffer.length() == 0) {
                    if (confirmPassword != null) {
                        confirmPassword.requestFocus();
                    }
                } else {
                    buffer.append("\n");
                }
                buffer.append(RestArb.format("ERROR_MISSING_CONFIRM_PASSWORD", prefix));
            }
            throw new TraversalException(buffer.toString());
        }
        // The blank checks run only once both fields are known to be non-empty. The password field
        // is checked before the confirmation.
        if (InstallValidator.isAllWhiteSpace(password.getPassword())) {
            password.requestFocus();
            throw new TraversalException(RestArb.getString("ERROR_PWD_EMPTY"));
        }
        if (InstallValidator.isAllWhiteSpace(confirmPassword.getPassword())) {
            confirmPassword.requestFocus();
            throw new TraversalException(RestArb.getString("ERROR_CONFIRM_PWD_EMPTY"));

        }
        // A mismatch moves focus to the first field, not to the confirmation.
        if (!Arrays.equals(password.getPassword(), confirmPassword.getPassword())) {
            password.requestFocus();
            throw new TraversalException(RestArb.format("ERROR_TRY_AGAIN_PASSWORD", prefix));
        }
        // The only return. Every failed check throws instead, so the result is always true.
        return true;
    }

    //*****************************************************************************************************************
    // validate a single password
    //*****************************************************************************************************************
    public static boolean validatePassword(String prefix, JPasswordField password) throws TraversalException {

        // Same first two checks as validatePasswords, applied to a single field.
        if (password == null || password.getPassword().length <= 0) {

            if (password != null) {
                password.requestFocus();
            }
            throw new TraversalException(RestArb.format("ERROR_MISSING_PASSWORD", prefix));
        }
        if (InstallValidator.isAllWhiteSpace(password.getPassword())) {
            password.requestFocus();
            throw new TraversalException(RestArb.getString("ERROR_PWD_EMPTY"));
        }
        return true;
    }

    //*****************************************************************************************************************
    // validate both passwords for reusable controls
    //*****************************************************************************************************************
    public static boolean isValidPasswords(char[] password, char[] confirmPassword) {
        // Same rules as validatePasswords, without focus or messages. It gives false for any
        // missing, empty or blank array, and otherwise true only when the contents match exactly;
        // e.g. "abc" and "abc " differ.
        if (password == null || password.length <= 0 || confirmPassword == null || confirmPassword.length <= 0
                || InstallValidator.isAllWhiteSpace(password) || InstallValidator.isAllWhiteSpace(confirmPassword)) {
            return false;
        }
        return Arrays.equals(password, confirmPassword);
    }
}
