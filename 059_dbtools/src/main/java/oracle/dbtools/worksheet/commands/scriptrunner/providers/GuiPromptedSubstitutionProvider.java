/*
 * Asks for a substitution variable's value in a Swing input dialog, run through a SwingClosure,
 * with the prompt as the message and an empty default.
 */
package oracle.dbtools.worksheet.commands.scriptrunner.providers;

import javax.swing.JOptionPane;

import oracle.dbtools.raptor.newscriptrunner.IGetPromptedFieldProvider;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.javatools.util.ClosureException;
import oracle.javatools.util.SwingClosure;

public class GuiPromptedSubstitutionProvider implements IGetPromptedFieldProvider {

	public GuiPromptedSubstitutionProvider() {
	}

	private static class SubstitutionPrompt extends SwingClosure {
		private String m_result;
		private String m_varName;

		SubstitutionPrompt(String varName) {
			m_varName = varName;
		}

		@Override
		protected void runImpl() throws Exception {
			// showInputDialog returns null on cancel or close, and that null becomes the value
			// returned to the caller.
			m_result = (String) JOptionPane.showInputDialog(null, m_varName, GuiPrompts.getString("ENTER_SUBSTITUTION_VARIABLE"),
					JOptionPane.PLAIN_MESSAGE, null, null, "");
		}

	}
	@Override
	public String getPromptedField(ScriptRunnerContext ctx, String prompt, boolean isPassword) {
		SubstitutionPrompt sp = new SubstitutionPrompt(prompt);
		try {
			sp.run();
		} catch (ClosureException e) {
		}
		// A ClosureException is swallowed, so the caller gets whatever m_result holds, which is
		// null if the dialog never set it.
		return sp.m_result;
	}
}
