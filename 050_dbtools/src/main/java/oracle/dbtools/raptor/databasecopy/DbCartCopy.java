package oracle.dbtools.raptor.databasecopy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import oracle.dbtools.common.ddl.DDLFormat;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extract.ExtractReconciler;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.ddl.DDLGenerator;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptParser;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Copies a cart's objects to a target connection: each object's DDL (through the DDL generator,
 * without the schema, so the object is made in the target user's schema) is run there, an object
 * the target has being replaced (dropped first) or kept as chosen; then each table's rows (narrowed
 * by the entry's filter) are inserted, the target table truncated first when chosen. What the
 * target refuses is reported, and the copy goes on with the next object.
 */
public class DbCartCopy {
	private static final Logger LOGGER = Logger.getLogger(DbCartCopy.class.getName());

	private String _cartName;
	private boolean _isCopyDDL;
	private boolean _isCopyData;
	private boolean _isNotReplaceDest = true;
	private boolean _isReplaceDest;
	private boolean _isTruncateData;
	private boolean _isUseLogger;
	private String _targetConnName;
	private List<ExtractObject> _objects = new ArrayList<ExtractObject>();
	private final StringBuilder _report = new StringBuilder();
	private int _errors;

	public void setCartName(String name) {
		_cartName = name;
	}

	public void isCopyDDL(boolean copy) {
		_isCopyDDL = copy;
	}

	public void isCopyData(boolean copy) {
		_isCopyData = copy;
	}

	public void isNotReplaceDest(boolean notReplace) {
		_isNotReplaceDest = notReplace;
	}

	public void isReplaceDest(boolean replace) {
		_isReplaceDest = replace;
	}

	public void isTruncateData(boolean truncate) {
		_isTruncateData = truncate;
	}

	public void isUseLogger(boolean useLogger) {
		_isUseLogger = useLogger;
	}

	public void setTargetConnection(String connName) {
		_targetConnName = connName;
	}

	public void setExtractObjectList(List<ExtractObject> objects) {
		_objects = objects;
	}

	/** What the last copy did, a line an object. */
	public String getReport() {
		return _report.toString();
	}

	/** The number of objects the last copy could not copy. */
	public int getErrorCount() {
		return _errors;
	}

	/** Copies in the background and shows what was done. */
	public void setDbCartCopy() {
		RaptorTaskManager.getInstance().addTask(new RaptorTask<String>(_cartName == null ? "Copy" : _cartName, true, //$NON-NLS-1$
				IRaptorTaskRunMode.MODAL_OPTIONAL) {
			@Override
			protected String doWork() {
				String report = copy();
				SwingUtilities.invokeLater(() -> {
					JTextArea text = new JTextArea(report, 20, 80);
					text.setEditable(false);
					MessageDialog.information(Ide.getMainWindow(), new JScrollPane(text), _cartName, null);
				});
				return report;
			}
		});
	}

	/** Copies in this thread; the report goes to the log where one is used, else to the standard output (as a headless export's log). */
	public void setDbCartCopyHeadless() {
		String report = copy();
		if (!_isUseLogger) {
			System.out.print(report);
		}
	}

	/** Copies the objects; returns the report. */
	public synchronized String copy() {
		_report.setLength(0);
		_errors = 0;
		Connection target;
		try {
			target = Connections.getInstance().getConnection(_targetConnName);
		} catch (Exception e) {
			log(_targetConnName + ": " + e.getMessage()); //$NON-NLS-1$
			_errors++;
			return getReport();
		}
		DDLGenerator generator = DDLGenerator.getInstance();
		synchronized (generator) {
			DDLFormat saved = generator.getFormating();
			DDLFormat format = new DDLFormat();
			format.setSchema(false);
			generator.setFormating(format);
			try {
				if (_isCopyDDL) {
					for (ExtractObject eo : _objects) {
						if (eo.isTypeDBO() && eo.isExtractMetaData()) {
							copyDDL(generator, eo.getDBObject(), target);
						}
					}
				}
			} finally {
				generator.setFormating(saved);
			}
		}
		if (_isCopyData) {
			for (ExtractObject eo : _objects) {
				if (eo.isTypeDBO() && eo.isExtractData() && "TABLE".equals(eo.getDBObject().getObjectType())) { //$NON-NLS-1$
					copyData(eo, target);
				}
			}
		}
		return getReport();
	}

	private void copyDDL(DDLGenerator generator, BasicDBObject o, Connection target) {
		String label = o.getObjectType() + " " + o.getObjectName(); //$NON-NLS-1$
		try {
			String ddl = generator.getDDL(o); // read before a drop: the destination may hold the source's object itself
			String targetSchema = target.getMetaData().getUserName();
			if (ExtractReconciler.isExistsObject(target, targetSchema, o.getObjectName(), o.getObjectType())) {
				if (_isNotReplaceDest || !_isReplaceDest) {
					log(label + ": kept"); //$NON-NLS-1$
					return;
				}
				try (PreparedStatement st = target.prepareStatement("DROP " + o.getObjectType() + " " + quoted(o.getObjectName()))) { //$NON-NLS-1$ //$NON-NLS-2$
					st.execute();
				}
			}
			for (String statement : statements(ddl, o.getObjectType())) {
				try (PreparedStatement st = target.prepareStatement(statement)) {
					st.execute();
				}
			}
			log(label + ": created"); //$NON-NLS-1$
		} catch (SQLException e) {
			log(label + ": " + e.getMessage()); //$NON-NLS-1$
			_errors++;
		}
	}

	private void copyData(ExtractObject eo, Connection target) {
		BasicDBObject o = eo.getDBObject();
		String source = quoted(o.getSchemaName()) + "." + quoted(o.getObjectName()); //$NON-NLS-1$
		String dest = quoted(o.getObjectName());
		String where = eo.getWhere() == null || eo.getWhere().trim().isEmpty() ? "" : " WHERE " + eo.getWhere(); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			if (_isTruncateData) {
				try (PreparedStatement st = target.prepareStatement("TRUNCATE TABLE " + dest)) { //$NON-NLS-1$
					st.execute();
				}
			}
			int rows = 0;
			try (PreparedStatement select = o.getConnection().prepareStatement("SELECT * FROM " + source + where); //$NON-NLS-1$
					ResultSet rs = select.executeQuery()) {
				int n = rs.getMetaData().getColumnCount();
				StringBuilder columns = new StringBuilder(), marks = new StringBuilder();
				for (int i = 1; i <= n; i++) { // named: a kept destination table may hold its columns in another order
					columns.append(i > 1 ? ", " : "").append(quoted(rs.getMetaData().getColumnName(i))); //$NON-NLS-1$ //$NON-NLS-2$
					marks.append(i > 1 ? ", ?" : "?"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				try (PreparedStatement insert = target.prepareStatement("INSERT INTO " + dest + " (" + columns + ") VALUES (" + marks + ")")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					while (rs.next()) {
						for (int i = 1; i <= n; i++) {
							insert.setObject(i, rs.getObject(i));
						}
						insert.addBatch();
						rows++;
					}
					insert.executeBatch();
				}
			}
			log(o.getObjectName() + ": " + rows + " rows"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (SQLException e) {
			log(o.getObjectName() + ": " + e.getMessage()); //$NON-NLS-1$
			_errors++;
		}
	}

	/**
	 * The statements of the DDL: PL/SQL units are one statement each (without the slash that closes it); other
	 * DDL is split at its statements' ends, as a script is.
	 */
	static List<String> statements(String ddl, String type) {
		List<String> list = new ArrayList<String>();
		if (ddl == null) {
			return list;
		}
		String text = ddl.trim();
		if (type.matches("PROCEDURE|FUNCTION|PACKAGE|PACKAGE BODY|TRIGGER|TYPE|TYPE BODY")) { //$NON-NLS-1$
			for (String s : text.split("(?m)^\\s*/\\s*$")) { // each unit ends at its line's "/" (a type's spec and its body) //$NON-NLS-1$
				if (!s.trim().isEmpty()) {
					list.add(s.trim());
				}
			}
			return list;
		}
		ScriptParser parser = new ScriptParser(text); // a ";" in a comment or a quoted string ends no statement
		parser.parse();
		for (ISQLCommand command : parser.getSqlStatements()) {
			if (!command.getSql().trim().isEmpty()) {
				list.add(command.getSql().trim());
			}
		}
		return list;
	}

	/** The name as a statement names it: quoted where it needs to be, a quote inside doubled (DBUtil's quoting keeps it single). */
	private static String quoted(String name) {
		return DBUtil.addDoubleQuote(name.replace("\"", "\"\"")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void log(String line) {
		_report.append(line).append('\n');
		if (_isUseLogger) {
			LOGGER.info(line);
		}
	}
}
