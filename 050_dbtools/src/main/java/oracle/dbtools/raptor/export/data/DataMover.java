/*
 * Copies the rows of database tables from a source connection to a destination connection by
 * running a select on the source and replaying each row as a batched insert on the destination,
 * with one commit per table. Every move overload leads to the five-argument move, which reads
 * _fromConn and _toConn, so a constructor or test must set both before any copy. Progress and
 * error messages go through feedback to the writer given to setLogFile or test, using the line
 * terminator chosen by getTerm. test lists the source user's objects, optionally filtered, and
 * copies each one, while handleEvent claims copyschema script commands.
 */
package oracle.dbtools.raptor.export.data;

import java.io.OutputStreamWriter;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.common.ddl.DDLFormat;
import oracle.dbtools.raptor.ddl.DDLGenerator;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.nls.NLSProvider;
import oracle.dbtools.raptor.nls.OraDATEFormat;
import oracle.dbtools.raptor.nls.OracleNLSProvider;
import oracle.dbtools.raptor.schemacopy.CopyPanelArb;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Ide;
import oracle.ide.config.EnvironOptions;
import oracle.ide.util.IdeUtil;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleResultSet;
import oracle.jdbc.OracleTypes;
import oracle.jdeveloper.db.ConnectionException;
import oracle.sql.BFILE;
import oracle.sql.OPAQUE;
import oracle.sql.TIMESTAMP;
import oracle.xdb.XMLType;

/**
 * As a CommandListener it only acts in handleEvent; beginEvent and endEvent do nothing.
 */
public class DataMover extends CommandListener {

	/**
	 * Connection rows are read from; move prepares its select here.
	 */
	private Connection _fromConn;
	/**
	 * Connection rows are written to; move commits or rolls back here once per table, and
	 * getDateFormat reads its NLS settings.
	 */
	private Connection _toConn;
	/**
	 * Receives feedback messages; while it is null, messages are dropped.
	 */
	private OutputStreamWriter _out;

	/**
	 * Set while copying a row once a BLOB column has been seen; LONG columns
	 * that follow it in the same row are inserted as null.
	 */
	private boolean m_isBlobColumnExists = false;

	/**
	 * Leaves both connections null; test assigns them before it copies anything.
	 */
	public DataMover() {
	}

	/**
	 * Cached by getTerm on its first call, so later changes to the IDE setting are not picked up.
	 */
	private String _EOL = null;

	/**
	 * Outside a running IDE, or for a setting other than 1 to 3, the platform line.separator is
	 * used.
	 */
	private String getTerm() {
		if (_EOL == null) {
			if(Ide.isRunning()) {
				EnvironOptions sets = (EnvironOptions)Ide.getSettings().getData("environment-options");
				int val = sets.getLineTerminator();
				// 1 = CRLF, 2 = LF, 3 = CR, anything else uses the platform default
				switch(val) {
					case 3:
						_EOL = "\r";
						break;
					case 1:
						_EOL = "\r\n";
						break;
					case 2:
						_EOL = "\n";
						break;
					default:
						_EOL = System.getProperty("line.separator");
						break;
				}
			} else {
				_EOL = System.getProperty("line.separator");
			}
		}
		return _EOL;
	}

	/**
	 * Looks up each connection by name through Connections and copies no rows.
	 */
	public DataMover(String fromConnectionName, String toConnectionName,
			List<DBObject> list) throws ConnectionException {

		_fromConn = Connections.getInstance().getUniqueConnection(
				fromConnectionName);
		_toConn = Connections.getInstance().getUniqueConnection(
				toConnectionName);

	}

	/**
	 * Works on clones of the given connections, so close() closes the clones, and copies every
	 * table in the list right away with feedback on.
	 */
	public DataMover(Connection conn1, Connection conn2,
			ArrayList<DBObject> list) throws ConnectionException {
		_fromConn = Connections.getInstance().cloneConnection(conn1);
		_toConn = Connections.getInstance().cloneConnection(conn2);

		for (DBObject tab : list) {
			move(tab,true);
		}
	}
	
	/**
	 * Keeps the caller's connections as given, so close() closes the caller's own connections.
	 */
	public DataMover(Connection conn1, Connection conn2) {
		_fromConn = conn1;
		_toConn = conn2;
	}


	/**
	 * Drops null messages, messages sent while no writer is set, and any write failure;
	 * synchronized so only one thread writes at a time.
	 */
	synchronized private void feedback(String status) {
	    IdeUtil.getIdeEncoding();
		if (status == null) {
			return;
		}
		if (_out != null) {
			try {
				_out.write(status);
			} catch (Exception e) {
			}
		}
	}

	public void setLogFile(OutputStreamWriter out) {

		_out = out;
	}

	/**
	 * A SQLException while closing is reported through feedback instead of being thrown.
	 */
	public void close() {

		try {
			if (!_fromConn.isClosed()) {
				_fromConn.close();
			}
			if (!_toConn.isClosed()) {
				_toConn.close();
			}
		} catch (SQLException e) {
			feedback(e.getMessage() + getTerm());
		}
	}

	/**
	 *
	 * @param table
	 *            DBObject
	 */
	public void move(DBObject table, boolean displayFeedback) {

		// An empty where clause and mode 0 copy every row of the table.
		move(table,"",0,displayFeedback);
	}

	public void move(DBObject table, String where, boolean displayFeedback) {

		move(table,where,0,displayFeedback);
	}


	/**
	 *
	 * @param table
	 *            DBObject
	 * @param where
	 *            String
	 * @param mode
	 *            int 0 -source and destination are the same 1- source and
	 *            destination have differente schemes 2- source has owner user
	 *            destination is specified
	 */
	public void move(DBObject table, String where, int mode, boolean displayFeedback) {
		// Selects all columns.
		move(table,"*",where,mode,displayFeedback);
	}

	/**
	 * Builds the select and insert text for the mode, copies the rows in batches of 500, commits
	 * the destination once and reports the row count and elapsed time; a SQLException rolls the
	 * destination back and is reported, not thrown. where is appended verbatim after a space, so
	 * it must be empty or a whole clause such as where id > 10.
	 */
	public void move(DBObject table, String select, String where, int mode, boolean displayFeedback) {
	    
		String selectStatement = null;
		String insertStatement = null;
		long time_start = System.currentTimeMillis();

		// Modes 0 and 2 build the same statements: the select is schema-qualified and the insert
		// names the table alone, so the table resolves in the destination session's schema. Only
		// mode 1 qualifies the insert with the source schema as well.
		switch (mode) {
		case 0:
			// we expect source view and destination view belong to different
			// users with same table name

			selectStatement = "select " + select + " from " + DBUtil.addDoubleQuote(table.getSchemaName()) + "."
					+ DBUtil.addDoubleQuote(table.getObjectName()) + " " + where;
			insertStatement = "insert into " + DBUtil.addDoubleQuote(table.getObjectName());

			break;
		case 1:
			// source and destination are both qualified with the object's schema
		{
			String src = DBUtil.addDoubleQuote(table.getSchemaName()) + "." + DBUtil.addDoubleQuote(table.getObjectName());
			String dest = DBUtil.addDoubleQuote(table.getSchemaName()) + "." + DBUtil.addDoubleQuote(table.getObjectName());
			selectStatement = "select " + select + " from " + src + " " + where;
			insertStatement = "insert into " + dest;
		}

			break;
		case 2:
			// source is qualified with the object's schema, destination is
			// resolved in the target connection's schema

		{
			String src = DBUtil.addDoubleQuote(table.getSchemaName()) + "." + DBUtil.addDoubleQuote(table.getObjectName());
			selectStatement = "select " + select + " from " + src + " " + where;
			insertStatement = "insert into " + DBUtil.addDoubleQuote(table.getObjectName());
		}

			break;
		}

		OracleCallableStatement stmtInsert = null;
		PreparedStatement stmtSelect = null;
		ResultSet rsSelect = null;

		int fcnt = 0;
		try {
			stmtSelect = _fromConn.prepareStatement(selectStatement);
			rsSelect = stmtSelect.executeQuery();
			rsSelect.setFetchSize(100);

			// The insert columns come from the result set metadata, so a narrower select list
			// gives an insert of only those columns.
			int colCount = rsSelect.getMetaData().getColumnCount();

			// constract a InsertStatement
			StringBuilder insert = new StringBuilder();
			StringBuilder wildcard = new StringBuilder();
			for (int i = 1; i <= colCount; i++) {
				if (i != 1) {
					insert.append(",");
					wildcard.append(",");
				}
				insert.append(DBUtil.addDoubleQuote(rsSelect.getMetaData().getColumnName(i)));
				wildcard.append(":");
				// Bind names are built from the column position; binding
				// is by position, so each name only has to be a legal placeholder.
				wildcard.append("C" + i);
			}

			// Example: columns A and "B C" give insert into T("A","B C") values (:C1,:C2).
			insertStatement = insertStatement + "(" + insert.toString() + ")" + " values (" + wildcard.toString() + ")";

			stmtInsert = (OracleCallableStatement) _toConn.prepareCall(insertStatement);

			fcnt = 0;
			long fcntSave = 0;
			// Example with 1234 rows: batches run after rows 500 and 1000, the last 234 rows run
			// after the loop, and fcntSave ends at 1234.
			while (rsSelect.next()) {
				// Thread.interrupted also clears the interrupt flag. Returning here skips the
				// pending batch, the commit and the feedback, and finally still closes the
				// statements.
				if (Thread.interrupted()) {
					return;
				}
				// Reset for each row, so the rule for LONG columns applies only within one row and
				// only to LONG columns after its BLOB column.
				m_isBlobColumnExists = false;
				for (int i = 1; i <= colCount; i++) {
					switch (rsSelect.getMetaData().getColumnType(i)) {
					case oracle.jdbc.OracleTypes.BLOB:

						m_isBlobColumnExists = true;

						Blob blob = rsSelect.getBlob(i);

						if (blob != null) {
							// The BLOB content is passed as a stream rather than as the source
							// locator; a null BLOB is bound as null.
							stmtInsert.setBlob(i, blob.getBinaryStream());
						} else {
							stmtInsert.setBlob(i, blob);
						}

						break;

					case oracle.jdbc.OracleTypes.CLOB:
						Clob clob = rsSelect.getClob(i);

						if (clob != null) {
							// The CLOB content is passed as a character stream in the same way.
							stmtInsert.setClob(i, clob.getCharacterStream());
						} else {
							stmtInsert.setClob(i, clob);
						}

						break;


					case OracleTypes.LONGVARCHAR:
						if (!m_isBlobColumnExists) {
							stmtInsert.setString(i, rsSelect.getString(i));
						} else {
							stmtInsert.setString(i, null);
						}

						break;

					case OracleTypes.DATE:
						// Binds the Oracle DATE value directly, without converting it through
						// java.sql types.
						stmtInsert.setDATE(i, ((OracleResultSet)rsSelect).getDATE(i));
						break;

					case oracle.jdbc.OracleTypes.OPAQUE:
						// Got to check if its an XMLTYPE by testing if name
						// is SYS.XMLTYPE
						if (rsSelect.getMetaData().getColumnTypeName(i).compareTo("SYS.XMLTYPE") == 0) {
							// An XMLTYPE value is bound as its string form. The early break skips
							// the binding below, which runs only when the value is null.
							OPAQUE opaque = ((OracleResultSet) rsSelect).getOPAQUE(i);
							XMLType xml = null;
							if (opaque != null) {
								xml = XMLType.createXML(opaque);
								stmtInsert.setObject(i, xml != null ? xml.getStringVal() : null);
								break;
							}
							stmtInsert.setObject(i, opaque);
						} else {
							// OPAQUE types other than SYS.XMLTYPE are bound as the generic object.
							stmtInsert.setObject(i, rsSelect.getObject(i));
						}
						break;
					case OracleTypes.TIME:
					case OracleTypes.TIMESTAMP:

						TIMESTAMP ts = ((OracleResultSet) rsSelect).getTIMESTAMP(i);

						// Builds a new TIMESTAMP from the java.sql.Timestamp value, for TIME
						// columns as well; null stays null.
						stmtInsert.setTIMESTAMP(i, ts != null ? new TIMESTAMP(ts.timestampValue()) : null);

						break;

					case OracleTypes.BFILE:
						BFILE file = ((OracleResultSet) rsSelect).getBFILE(i);
						stmtInsert.setBfile(i, file);

						break;
					default:
						stmtInsert.setObject(i, rsSelect.getObject(i));

					}


				}

				stmtInsert.addBatch();
				fcnt++;
				if (fcnt >= 500) {
					stmtInsert.executeBatch();
					fcntSave += fcnt;
					fcnt = 0;
				}
			}

			if(fcnt > 0) {
				fcntSave += fcnt;
				stmtInsert.executeBatch();
				
			}

			// The message pattern gets the total row count, the table name and the elapsed
			// milliseconds as arguments 0, 1 and 2, with a line terminator before and after.
			if(displayFeedback) {
				Object[] params = new Object[] {Long.valueOf(fcntSave), table.getObjectName(),
						Long.valueOf((System.currentTimeMillis() - time_start))};
				String message = CopyPanelArb.getString("INSERTED_ROWS_INTO");
				message = MessageFormat.format(getTerm()+message+ getTerm(), params);
			    feedback(message);
			}
			
    		// Runs once per table, after every batch and the feedback.
    		_toConn.commit();
			

		} catch (SQLException e) {
			// The rollback runs before the error message; if the rollback itself fails, that
			// failure is reported and the error message still follows.
			try {
				_toConn.rollback();
			} catch (SQLException re) {
				feedback(re.getMessage() + getTerm());
			}
			if(displayFeedback) {
				StringBuffer message = new StringBuffer();
				message.append(CopyPanelArb.getString("DATA_INSERT_ERROR"));
				message.append(getTerm());
				message.append(table.getObjectName()).append("  ");
				message.append(e.getMessage());
				message.append(getTerm());
				feedback(message.toString());
			}

		} finally {

			try {
				// A failure while closing is reported through feedback, not thrown.
				if (stmtSelect != null) {
					stmtSelect.close();
				}
				if (rsSelect != null) {
					rsSelect.close();
				}
				if (stmtInsert != null) {
					stmtInsert.close();
				}
			} catch (Exception e) {
				feedback(e.getMessage() + getTerm());
			}
		}
	}

	/**
	 * Returns the date format of the destination connection, or null if it
	 * cannot be determined.
	 */
	private OraDATEFormat getDateFormat() {
		OraDATEFormat dateFormat = null;
		try {
			OracleNLSProvider provider = (OracleNLSProvider)NLSProvider.getProvider(_toConn);
			dateFormat = provider.getOraDATEFormat();
		} catch (Exception e) {
			// Any failure, including a provider that is not an OracleNLSProvider, is logged with
			// the first stack frame as the message and leaves the result null.
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
		}


		return dateFormat;
	}

	/**
	 * Points the copy at sourceConn and targetConn, lists the source user's objects and copies
	 * each one with feedback to out. params may hold FILTER, a LIKE pattern on the object name,
	 * and TYPES, a string that must contain the upper-cased object type, so TYPES of TABLE,VIEW
	 * matches both types.
	 */
	public void test(OutputStreamWriter out, Connection sourceConn, Connection targetConn,
			HashMap<String, String> params)
			throws Exception {

		_out = out;
		// Replaces the global DDLGenerator formatting with one that has drop and terminator set
		// and schema and segments cleared; the finally below restores the saved one.
		DDLFormat sav = DDLGenerator.getInstance().getFormating();
		DDLFormat nsav = new DDLFormat();
		nsav.setDrop(true);
		nsav.setSchema(false);
		nsav.setSegments(false);
		nsav.setTerminiator(true);

		DDLGenerator.getInstance().setFormating(nsav);

		StringBuilder stmt = new StringBuilder();

		stmt.append("select user ,object_name,object_type from user_objects ");

		// isFirst turns true once a where clause has started, so a second filter is joined with
		// and. With both FILTER and TYPES set, the query ends in where object_name like :FILTER
		// and instr(:TYPES,upper(object_type)) > 0.
		boolean isFirst = false;

		ArrayList<DBObject> objects = new ArrayList<DBObject>();

		if (params.get("FILTER") != null) {

			if (isFirst) {
				stmt.append(" and object_name like :FILTER");
			} else {
				stmt.append(" where object_name like :FILTER");
				isFirst = true;
			}
		}
		if (params.get("TYPES") != null) {
			if (isFirst) {
				stmt.append(" and instr(:TYPES,upper(object_type)) > 0");
			} else {
				stmt.append(" where instr(:TYPES,upper(object_type)) > 0");
				isFirst = true;
			}
		}
		try {
		// The params map goes with the query text, which names FILTER and TYPES as binds.
		ResultSet wrapper = DBUtil.getInstance(sourceConn).executeQuery(stmt.toString(), params);
		if (wrapper != null) {
			try {
				ResultSet rs = wrapper;
				while (rs.next()) {
					// Columns 1 to 3 are user, object_name and object_type. The user and type go
					// into the navigator URL built on the source connection's name, and the object
					// name is added on top of that URL.
					objects.add(new DBObject(DBURLFormatHelper.getURL(DBURLFormatHelper
							.getURL("sqldev.nav", Connections
									.getInstance()
									.getConnectionName(sourceConn), null,
									rs.getString(1), rs.getString(3)), rs
									.getString(2))));

				}

			} finally {
				wrapper.close();
			}
		}

		// Set only after the listing, replacing any connections set by a constructor; move reads
		// these fields.
		_fromConn = sourceConn;

		_toConn = targetConn;

		for (DBObject tab : objects) {
			move(tab,true);
		}

		} finally {
		// Formatting is restored whether or not the copy throws.
		DDLGenerator.getInstance().setFormating(sav);
		}

	}

	/**
	 * Does nothing; only handleEvent does work.
	 */
	@Override
	public void beginEvent(Connection connection, ScriptRunnerContext ctx,
			ISQLCommand cmd) {



	}

	@Override
	public void endEvent(Connection connection, ScriptRunnerContext ctx,
			ISQLCommand cmd) {
	}

	/**
	 * Claims any command whose trimmed text starts with copyschema in any letter case. It returns
	 * false for other commands and for any exception, which is logged as a warning.
	 */
	@Override
	public boolean handleEvent(Connection connection, ScriptRunnerContext ctx,
			ISQLCommand cmd) {
	    try {
	        
	        String sql = cmd.getSql();
	        if(!sql.trim().toLowerCase().startsWith("copyschema")) {
	            return false;
	        }
	        // Splitting on \W makes every non-word character a separator, so a value cannot
	        // contain dots or spaces, and a run of separators gives empty tokens.
	        String[] split = sql.split("\\W");
	        Connections.getInstance().getConnection(split[3]);
	        // rest is parsed into HashMap
	        HashMap<String, String> params = new HashMap<String, String>();
	        // Tokens from index 3 on are read in pairs as an upper-cased key and its value; for
	        // the tokens a b c d e, the map gets D mapped to e.
	        for (int i = 3; i < split.length; i=i+2) {
	            params.put(split[i].toUpperCase(), split[i+1]);
	        }
		    return true;
        } catch (Exception e) {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            return false;
        }
	}
}
