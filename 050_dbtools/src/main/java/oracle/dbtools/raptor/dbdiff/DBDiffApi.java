package oracle.dbtools.raptor.dbdiff;

import java.net.URL;
import java.sql.SQLException;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.ddl.DDLGenerator;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Ide;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Compares a cart's objects with the destination's: for each object, the DDL (through the DDL
 * generator, in the compare's format) of the source and of the destination's object of the same
 * name (in the same schema unless the schema is left out) are compared, and the objects that
 * differ or that the destination lacks are reported.
 */
public class DBDiffApi {
	private DbCartDiffOptions _options;
	private String _report;

	public void setDeploy(DbCartDiffOptions options) {
		_options = options;
	}

	/** The last compare's report. */
	public String getReport() {
		return _report;
	}

	/** Compares in the background and shows the report. */
	public void doDiffWithDialog() {
		RaptorTaskManager.getInstance().addTask(new RaptorTask<String>(_options.getSourceName(), true, IRaptorTaskRunMode.MODAL_OPTIONAL) {
			@Override
			protected String doWork() {
				String report = doDiff();
				SwingUtilities.invokeLater(() -> {
					JTextArea text = new JTextArea(report, 20, 80);
					text.setEditable(false);
					MessageDialog.information(Ide.getMainWindow(), new JScrollPane(text), _options.getSourceName(), null);
				});
				return report;
			}
		});
	}

	/** Compares and reports a line an object: SAME, DIFFERENT, MISSING or the error. */
	public synchronized String doDiff() {
		StringBuilder sb = new StringBuilder();
		DDLGenerator generator = DDLGenerator.getInstance();
		synchronized (generator) {
			generator.setFormating(_options.getDDLFormat());
			for (ExtractObject source : _options.getSourceExtractObjectList()) {
				if (!source.isTypeDBO()) {
					continue;
				}
				BasicDBObject src = source.getDBObject();
				String label = src.getObjectType() + " " + src.getSchemaName() + "." + src.getObjectName() + ": ";
				try {
					BasicDBObject dest = getDest(src);
					String srcDDL = normalize(generator.getDDL(src), src);
					String destDDL = dest == null ? null : destDDL(generator, dest);
					sb.append(label).append(destDDL == null ? "MISSING" : srcDDL.equals(destDDL) ? "SAME" : "DIFFERENT").append('\n');
				} catch (SQLException | IllegalStateException e) {
					sb.append(label).append(e.getMessage()).append('\n');
				}
			}
		}
		_report = sb.toString();
		return _report;
	}

	/** The destination object's DDL (normalized), or null where the database has no such object (ORA-31603). */
	private static String destDDL(DDLGenerator generator, BasicDBObject dest) throws SQLException {
		try {
			return normalize(generator.getDDL(dest), dest);
		} catch (SQLException e) {
			if (e.getErrorCode() == 31603) {
				return null;
			}
			throw e;
		}
	}

	/** The destination's object of the source's type and name, or null. */
	private BasicDBObject getDest(BasicDBObject src) {
		boolean sameSchema = _options.getDDLFormat() == null || !_options.getDDLFormat().getIgnoreSchema();
		if (_options.isDestCart()) {
			for (ExtractObject eo : _options.getDestExtractObjectList()) {
				BasicDBObject d = eo.getDBObject();
				if (eo.isTypeDBO() && d.getObjectType().equals(src.getObjectType()) && d.getObjectName().equals(src.getObjectName())
						&& (!sameSchema || d.getSchemaName().equals(src.getSchemaName()))) {
					return d;
				}
			}
			return null;
		}
		String schema = src.getSchemaName();
		if (!sameSchema) {
			try {
				schema = Connections.getInstance().getConnection(_options.getDestName()).getMetaData().getUserName();
			} catch (DBException | SQLException | RuntimeException e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
		}
		URL url = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", _options.getDestName(), null, schema, //$NON-NLS-1$
				src.getObjectType()), src.getObjectName());
		return new DBObject(url);
	}

	/** The DDL without the schema's name and surrounding space, for comparing. */
	private static String normalize(String ddl, BasicDBObject o) {
		return ddl == null ? "" : ddl.replace("\"" + o.getSchemaName() + "\".", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
