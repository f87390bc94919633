/*
 * Answers SHOW ENCODING by writing the context's encoding in double quotes, and also feeds the
 * same value to the status bar through update. Neither path touches the database, and both turn a
 * null encoding into an empty string.
 */
package oracle.dbtools.raptor.scriptrunner.commands;

import java.sql.Connection;

import oracle.dbtools.raptor.console.StatusBarComponent;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.AForAllStmtsCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

import org.jline.utils.AttributedString;

/**
 * show encoding
 */
@Restricted(level = Restricted.Level.R4)
public class ShowEncoding extends AForAllStmtsCommand implements IShowCommand, StatusBarComponent {
	public ShowEncoding() {
		super(SQLCommand.StmtSubType.G_S_FORALLSTMTS_STMTSUBTYPE);
	}
	
	/**
	 * One array supplies both the show alias and getName, so renaming its entry changes both.
	 */
	private static final String[] SHOWERROR = { "encoding" };

	@Override
	public String[] getShowAliases() {
		return SHOWERROR;
	}

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		return doShowEncoding(conn,ctx, cmd);
	}

	@Override
	public boolean needsDatabase() {
		return false;
	}

	@Override
	public boolean inShowAll() {
		return false;
	}

	private boolean doShowEncoding(Connection conn,ScriptRunnerContext ctx, ISQLCommand cmd) {
		try {
			if (ctx.getEncoding() != null) {
				ctx.write("encoding \"" + ctx.getEncoding() + "\"\n");
			}
			else {
				// A null encoding prints empty quotes, followed by a space before the newline.
				ctx.write("encoding \"" + "" + "\" \n");
			}
		} catch (Exception e) {
			// Any exception is reported as its localized message, and the command still counts as
			// handled.
			ctx.write(e.getLocalizedMessage());
		}
		return true;
	}

	@Override
	public String getName() {
		
		return (SHOWERROR[0]);
	}

	@Override
	public String getDescription() {
		return ("Displays the local encoding set.");
	}


	@Override
	public void update(Context context) {
		String encoding = context.getScriptRunnerContext().getEncoding();
		// Appends an empty string rather than nothing when no encoding is set.
		context.append(new AttributedString(encoding != null ? encoding : ""));
	}
}
