/*
 * Extends the PROMPT command so that, after each run, the prompt text goes to a static list of
 * listeners. The constructor registers a single shared listener, which re-encodes the message's
 * ANSI codes through JLine before writing it.
 */
package oracle.dbtools.raptor.scriptrunner.commands;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.Prompt;
import oracle.dbtools.util.Logger;

import org.jline.utils.AttributedString;

public class PromptCmd extends Prompt {
	public PromptCmd() {
		// The listener is a singleton and addListener skips duplicates, so building many PromptCmd
		// objects registers it only once.
		addListener(SQLclPromptListener.getInstance());
	}

	/**
	 * Static and shared by every PromptCmd instance.
	 */
	static ArrayList<Prompt.IPromptListener> _sqlclListeners = new ArrayList<Prompt.IPromptListener>();

	public static void addListener(IPromptListener listener) {
		if (!_sqlclListeners.contains(listener)) {
			_sqlclListeners.add(listener);
		}
	}

	@Override
	public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		// Listeners are called in the order they were added.
		Iterator<IPromptListener> sqlclPLIterator = _sqlclListeners.iterator();
		while (sqlclPLIterator.hasNext()) {
			IPromptListener listener = sqlclPLIterator.next();
			listener.consume(conn, ctx, cmd);
		}
	}

	public static class SQLclPromptListener extends DefaultPromptListener {
		static final DefaultPromptListener _sqlclInstance = (DefaultPromptListener) new PromptCmd.SQLclPromptListener();

		public static IPromptListener getInstance() {
			return _sqlclInstance;
		}

		@Override
		public void consume(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
			String promptMessage = getPromptMessage(cmd, ctx);
			String store = "";
			try {
				// The message is parsed as ANSI and written back out as ANSI by JLine. If that
				// throws, the error is logged at finest level and the raw message is written
				// instead.
				store = AttributedString.fromAnsi(promptMessage).toAnsi();
			} catch (Exception e) {
				Logger.finest(getClass(), "Ansi.ansi().render(promptMessage)" + e.getLocalizedMessage(), e); //$NON-NLS-1$
				store = promptMessage;
			}
			ctx.write(store);
		}
	}
}
