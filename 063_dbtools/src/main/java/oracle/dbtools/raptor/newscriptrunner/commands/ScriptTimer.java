/*
 * Prints script timing. beginScript stores the current time in m_startDate and writes a localized
 * message with it. endScript writes the start time, the end time and the elapsed milliseconds.
 * m_startDate is per-instance state read by endScript, so beginScript has to run on the same
 * instance first. handleEvent returns false, so this listener claims no command.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.io.IOException;
import java.sql.Connection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunner;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class ScriptTimer extends CommandListener {
	Date m_startDate = null;
	/**
	 * Formats as four-digit year, month and day separated by slashes, then 24-hour time to the
	 * second.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	private Logger m_logger = Logger.getLogger(this.getClass().getName());
	
	@Override
	public void beginScript(Connection conn, ScriptRunnerContext ctx) {
		try {
			m_startDate = new Date();
			if(ctx!=null&&ctx.getOutputStream()!=null){
				ctx.getOutputStream().write(
					ScriptRunnerContext
							.stringToByteArrayForScriptRunner(Messages
									.getString("ScriptTimer.1")
									+ dateFormat.format(m_startDate) + "\n")); //$NON-NLS-1$
				ctx.getOutputStream().write(ScriptRunner.FORCE_PRINT_BYTES);
			}
		} catch (IOException e) {
			// The IOException is logged with its first stack frame as the message and is not
			// rethrown, so a failed write does not stop the script.
			m_logger.log(Level.SEVERE, e.getStackTrace()[0].toString(), e);

		}
	}
	
	@Override
	public void endScript(Connection conn, ScriptRunnerContext ctx) {
			try {
				Date endDate = new Date();
				if(ctx!=null&&ctx.getOutputStream()!=null){
						 ctx
						.getOutputStream()
						.write(
								ScriptRunnerContext
										.stringToByteArrayForScriptRunner(Messages
												.getString("ScriptTimer.3")
												+ dateFormat.format(m_startDate))); //$NON-NLS-1$
				
				 ctx
						.getOutputStream()
						.write(
								ScriptRunnerContext
										.stringToByteArrayForScriptRunner(Messages
												.getString("ScriptTimer.4")
												+ dateFormat.format(endDate))); //$NON-NLS-1$
				
				 // Elapsed time is the difference of the two epoch-millisecond values, so a start
				 // of 1000 and an end of 3500 print 2500.
				 ctx
						.getOutputStream()
						.write(
								ScriptRunnerContext
										.stringToByteArrayForScriptRunner(Messages
												.getString("ScriptTimer.5")
												+ (endDate.getTime() - m_startDate.getTime()) + "")); //$NON-NLS-1$
				}
			} catch (IOException e) {
				m_logger.log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
			}
	}
	
	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand cmd) {
	}

	@Override
	public void endEvent(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand cmd) {
	}

	@Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand cmd) {
		return false;
	}
	
}
