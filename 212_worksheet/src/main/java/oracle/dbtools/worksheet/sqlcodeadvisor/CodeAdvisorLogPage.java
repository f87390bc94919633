package oracle.dbtools.worksheet.sqlcodeadvisor;

import oracle.ide.Ide;
import oracle.ide.log.LogPage;
import oracle.jdeveloper.compiler.CompilerPage;
import oracle.jdeveloper.compiler.OutputStreamLogPage;

/**
 * The Code Advisor's page of the log window: the errors and warnings of the statements a
 * worksheet runs, one line a message.
 */
public class CodeAdvisorLogPage extends CompilerPage {
    private static LogPage s_log;

    /** The one shared page; without a UI, messages go to standard error. */
    public static LogPage getAdviceLog() {
        synchronized (CodeAdvisorLogPage.class) {
            if (s_log == null) {
                s_log = Ide.getIdeArgs().getCreateUI() ? (LogPage) new CodeAdvisorLogPage() : (LogPage) new OutputStreamLogPage(System.err);
            }
        }
        return s_log;
    }

    @Override
    public String getTitle() {
        return "Code Advisor"; //$NON-NLS-1$
    }

    @Override
    public String getTabName() {
        return getTitle();
    }
}
