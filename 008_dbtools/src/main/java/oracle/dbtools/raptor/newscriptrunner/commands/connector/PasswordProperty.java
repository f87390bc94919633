/*
 * One connect option, the password, whose typed text is parsed into a TextSecret rather than kept
 * as a plain String.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.Property;
import oracle.dbtools.core.secrets.Secrets;
import oracle.dbtools.core.secrets.TextSecret;

/**
 * The password of a connect string, kept as a secret.
 */
public enum PasswordProperty implements Property<TextSecret> {
    PASSWORD;

    @Override
    public String getShortName() {
        return null;
    }

    @Override
    public TextSecret parseValue(String text) {
        // A null text throws NullPointerException at toCharArray.
        return Secrets.instance().of(text.toCharArray(), true);
    }
}
