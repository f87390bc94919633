package oracle.jdevimpl.db.adapter;

/**
 * The older name of {@link DatabaseProviderHelper.PasswordPrompter}, which
 * {@link DatabaseProviderHelper#setPasswordPrompter(PasswordPrompter)} still takes (and ignores).
 *
 * @deprecated use {@link DatabaseProviderHelper.PasswordPrompter}
 */
@Deprecated
public abstract class PasswordPrompter extends DatabaseProviderHelper.PasswordPrompter {
}
