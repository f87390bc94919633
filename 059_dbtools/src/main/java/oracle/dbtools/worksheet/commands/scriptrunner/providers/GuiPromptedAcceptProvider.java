/*
 * Answers an ACCEPT-style prompt by running a PromptClosure and returning its m_result; a
 * ClosureException is swallowed, so m_result is returned as it stands.
 */
package oracle.dbtools.worksheet.commands.scriptrunner.providers;

import oracle.dbtools.raptor.newscriptrunner.IGetPromptedFieldProvider;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.PromptClosure;
import oracle.javatools.util.ClosureException;

public class GuiPromptedAcceptProvider  implements IGetPromptedFieldProvider {

	@Override
	public String getPromptedField(ScriptRunnerContext ctx, String prompt, boolean isPassword) {

		
		PromptClosure gp = new PromptClosure(prompt, isPassword);
		try {
			gp.run();
		} catch (ClosureException e) {
		}
		return gp.m_result;
	}
}
