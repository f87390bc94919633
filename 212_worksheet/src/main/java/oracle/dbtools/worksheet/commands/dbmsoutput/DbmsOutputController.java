package oracle.dbtools.worksheet.commands.dbmsoutput;

import java.sql.Connection;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;

/**
 * The controller of the DBMS output window (its pane's tool bar runs its own actions), and the
 * task that switches a connection's DBMS output on or off.
 */
public class DbmsOutputController implements Controller {
	public boolean handleEvent(IdeAction action, Context context) {
		return false;
	}

	public boolean update(IdeAction action, Context context) {
		return false;
	}

	/**
	 * Switches the DBMS output of a connection on (enable) or off (disable) for the pane, in the
	 * background.
	 */
	public static class EnableDbmsOutputTask extends RaptorTask<Boolean> {
		private final Connection m_connection;
		private final AbstractOutputPane m_pane;
		private final boolean m_enable;
		private final boolean m_disable;

		public EnableDbmsOutputTask(Connection connection, AbstractOutputPane pane, String name,
				IRaptorTaskRunMode mode, boolean indeterminate, boolean pausable, boolean enable, boolean disable) {
			super(name, !indeterminate, mode);
			m_connection = connection;
			m_pane = pane;
			m_enable = enable;
			m_disable = disable;
			setPausable(pausable);
		}

		@Override
		protected Boolean doWork() {
			if (m_enable) {
				return m_pane.enableOutput(m_connection, false);
			}
			if (m_disable) {
				return m_pane.disableOutput(m_connection);
			}
			return Boolean.FALSE;
		}
	}
}
