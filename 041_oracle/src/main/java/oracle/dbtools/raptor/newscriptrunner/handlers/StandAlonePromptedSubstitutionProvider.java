package oracle.dbtools.raptor.newscriptrunner.handlers;

import oracle.dbtools.raptor.newscriptrunner.IGetPromptedFieldProvider;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * The default when no console is attached: nobody can be asked, so no value is given.
 */
public class StandAlonePromptedSubstitutionProvider implements IGetPromptedFieldProvider {
    @Override
    public String getPromptedField(ScriptRunnerContext ctx, String prompt, boolean hide) {
        return null;
    }
}
