/*
 * Routes compiler-style errors and warnings from a script run to the code-advice log page through
 * an IdeLog. registerdisplay, or registerAsynchronousLogPage directly, must run first. Until then
 * log is null and error and warning drop their messages. unregisterdisplay marks the log completed
 * and detaches the page, and plain output is ignored.
 */
package oracle.dbtools.worksheet.sqlcodeadvisor;

import oracle.dbtools.raptor.compiler.CompilerStatusDisplay;
import oracle.dbtools.raptor.newscriptrunner.ScriptCommandListener;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.ide.Ide;
import oracle.ide.log.LogPage;
import oracle.ide.model.Node;
import oracle.jdeveloper.compiler.IdeLog;

public class CodeAdvisorStatusDisplay implements CompilerStatusDisplay,ScriptCommandListener {
    LogPage logPage=null;
    IdeLog log = null;
    @Override
    public void error(int line, int offsetInLine, int messageId, String message) {
        if (log!=null) {
            log.error(null, line, offsetInLine, messageId, message);
        }
    }

    @Override
    public void outputLog(String message) {
    }

    @Override
    public void registerAsynchronousLogPage(Node node) {
        logPage = CodeAdvisorLogPage.getAdviceLog();
        log = new IdeLog();
        log.registerAsynchronousLogPage(logPage);
        // Falls back to the default project, and likewise the default workspace, when none is
        // active.
        log.setProject(Ide.getActiveProject()!=null?Ide.getActiveProject():Ide.getDefaultProject());
        log.setWorkspace(Ide.getActiveWorkspace() != null ? Ide.getActiveWorkspace() : Ide.getDefaultWorkspace());

    }

    @Override
    public void unRegisterAsynchronousLogPage() {
        if (log!=null) {
            log.completed();
            log.unregisterAsynchronousLogPage(logPage);
        }
    }

	@Override
	public void warning(int line, int offsetInLine, int messageId, String message) {
        if (log!=null) {
            log.warning(null, line, offsetInLine, messageId, message);
        }			
	}

	@Override
	public void registerdisplay(ScriptRunnerContext ctx) {
		// A context without a node registers nothing, so later messages are dropped.
		if (ctx.hasNode()) {
			registerAsynchronousLogPage((Node) ctx.getNode());
	    }
	}

	@Override
	public void unregisterdisplay() {
		unRegisterAsynchronousLogPage();
	}

}
