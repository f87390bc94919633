package oracle.dbtools.raptor.newscriptrunner.handlers;

import java.io.BufferedReader;
import java.io.IOException;

import oracle.dbtools.raptor.newscriptrunner.IGetPromptedFieldProvider;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * The value asked for without a console: the next line of the input the commands are read from.
 * With no input (the default) nobody can be asked, so no value is given, which ACCEPT takes as the
 * end of input.
 */
public class StandAlonePromptedAcceptProvider implements IGetPromptedFieldProvider {
    private final BufferedReader m_in;

    public StandAlonePromptedAcceptProvider() {
        this(null);
    }

    public StandAlonePromptedAcceptProvider(BufferedReader in) {
        m_in = in;
    }

    @Override
    public String getPromptedField(ScriptRunnerContext ctx, String prompt, boolean hide) {
        if (m_in == null) {
            return null;
        }
        if (prompt != null && prompt.length() > 0) {
            ctx.write(prompt.endsWith(" ") ? prompt : prompt + " ");
        }
        try {
            ctx.getOutputStream().flush();
            return m_in.readLine();
        } catch (IOException e) {
            return null;
        }
    }
}
