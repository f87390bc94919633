package oracle.jdevimpl.db.adapter;

/**
 * The older, top-level form of the password prompter.
 *
 * @deprecated use {@link DatabaseProviderHelper.PasswordPrompter}
 */
@Deprecated
public abstract class PasswordPrompter extends DatabaseProviderHelper.PasswordPrompter {
}
