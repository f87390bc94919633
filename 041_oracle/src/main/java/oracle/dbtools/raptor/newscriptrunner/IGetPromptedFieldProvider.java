package oracle.dbtools.raptor.newscriptrunner;

/**
 * Asks the user for one value (ACCEPT, a substitution variable).
 */
public interface IGetPromptedFieldProvider {
    /**
     * @param hide true when the typed text is not to be echoed
     * @return the value typed, or null when none was given
     */
    String getPromptedField(ScriptRunnerContext ctx, String prompt, boolean hide);
}
