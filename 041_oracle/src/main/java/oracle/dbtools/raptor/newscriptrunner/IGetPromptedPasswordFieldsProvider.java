package oracle.dbtools.raptor.newscriptrunner;

import oracle.dbtools.util.Pair;

/**
 * Asks for the old and new password (PASSWORD command).
 */
public interface IGetPromptedPasswordFieldsProvider extends IGetPromptedFieldProvider {
    /** @return new password and old password, or null when cancelled */
    Pair<String, String> passwordGetPassword(ScriptRunnerContext ctx, String currentUserId, String alterUserId);
}
