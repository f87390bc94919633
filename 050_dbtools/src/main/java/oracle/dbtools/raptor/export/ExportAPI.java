package oracle.dbtools.raptor.export;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import oracle.dbtools.common.ddl.DDLFormat;
import oracle.dbtools.common.ddl.TargetFormat;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.export.ExportResources;
import oracle.dbtools.export.service.ExportGenerationOutputStream;
import oracle.dbtools.extract.models.ExtractDataFormat;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.ddl.DDLGenerator;
import oracle.dbtools.raptor.extract.models.ExtractScript;
import oracle.dbtools.raptor.format.FormatRegistry;
import oracle.dbtools.raptor.format.IResultFormatter;
import oracle.dbtools.raptor.format.ResultSetFormatterWrapper;
import oracle.dbtools.raptor.format.ResultsFormatter;
import oracle.dbtools.raptor.utils.ToolLogger;
import oracle.ide.Ide;
import oracle.ide.editor.EditorManager;
import oracle.ide.net.URLFactory;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Exports a cart: the initial script, the DDL of each object (through the program's DDL
 * generator, dropped first where the format says), then, where chosen, their data (in the data format), then the final script, written to
 * the target (one file, a file an object, ...; the controlling script runs the files). What a
 * database does not give (an object's DDL, its rows) is reported in the log and in the script as
 * a comment, and the export goes on with the next object.
 */
public class ExportAPI {
	private DbCartDeployOptions _deploy;
	private ExitCode _exitCode = ExitCode.EXIT_SUCCESS;
	private String _log = "";
	private String _fileNameToOpen;

	public void setDeploy(DbCartDeployOptions deploy) {
		_deploy = deploy;
	}

	public ExitCode getExitCode() {
		return _exitCode;
	}

	/** What the last export logged. */
	public String getLog() {
		return _log;
	}

	/** The script the export wrote that runs it all (or its one file), or null. */
	public String getFileNameToOpen() {
		return _fileNameToOpen;
	}

	/** Exports in this thread, logging to the standard output. */
	public ExitCode writeExportHeadless() {
		return export(new ToolLogger(System.out));
	}

	/** Exports in the background, as a task whose progress the IDE shows. */
	public void writeExportWithDialog() {
		RaptorTaskManager.getInstance().addTask(new RaptorTask<ExitCode>(ExportResources.getString("EXPORT_TOOL"), true,
				IRaptorTaskRunMode.MODAL_OPTIONAL) {
			@Override
			protected ExitCode doWork() {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ExitCode exit = export(new ToolLogger(new PrintStream(bytes, true)));
				_log = bytes.toString();
				String open = _deploy.getTargetFormat().isOpenTarget() ? _fileNameToOpen : null;
				if (open != null) { // Open script when done
					SwingUtilities.invokeLater(() -> EditorManager.getEditorManager().openDefaultEditorInFrame(URLFactory.newFileURL(open)));
				}
				if (exit != ExitCode.EXIT_SUCCESS) { // what failed, as the copy reports it
					String log = _log;
					SwingUtilities.invokeLater(() -> MessageDialog.error(Ide.getMainWindow(), new JScrollPane(new JTextArea(log, 20, 80)),
							ExportResources.getString("EXPORT_TOOL"), null));
				}
				return exit;
			}
		});
	}

	/** Writes the export; the highest exit of its objects. */
	public synchronized ExitCode export(ToolLogger log) {
		TargetFormat target = _deploy.getTargetFormat();
		DDLFormat ddlFormat = _deploy.getDDLFormat() == null ? new DDLFormat() : _deploy.getDDLFormat();
		ExtractDataFormat dataFormat = _deploy.getDataFormat();
		_exitCode = ExitCode.EXIT_SUCCESS;
		_fileNameToOpen = null;
		if (dataFormat != null) {
			target.setDataFormatExtension(dataFormat.getFileExtension());
		}
		if (!target.isSingleFile() && !target.isCompressed()) {
			new File(target.getSaveAs()).mkdirs();
		}
		ExportGenerationOutputStream out = new ExportGenerationOutputStream(target);
		out.setControllingFileHeader("-- " + ExportResources.getString("EXPORT_TOOL") + "\n");
		DDLGenerator generator = DDLGenerator.getInstance();
		log.logToolStart(ExportResources.getString("EXPORT_TOOL"));
		try {
			// named after the save-as file (a zip's entries go to its folder, whose name it is not)
			String base = target.getControllingBaseName();
			target.setControllingBaseName(base.endsWith(".sql") ? base : base + ".sql"); //$NON-NLS-1$ //$NON-NLS-2$
			out.startPreamble(target.getControllingBaseName());
			out.endPreamble();
			synchronized (generator) {
				DDLFormat saved = generator.getFormating();
				generator.setFormating(ddlFormat);
				try {
					List<ExtractObject> objects = new ArrayList<>(_deploy.getSourceExtractObjectList());
					if (target.isTypeFiles()) { // a type's file takes its objects while they come in a row: a type's together
						List<String> types = new ArrayList<>();
						objects.forEach(eo -> types.add(eo.isTypeDBO() ? eo.getDBObject().getObjectType() : null));
						objects.sort(Comparator.comparingInt(eo -> eo.isTypeDBO() ? types.indexOf(eo.getDBObject().getObjectType()) : -1));
					}
					// the initial scripts and the DDL, then the rows, then the final scripts
					for (int phase = 0; phase < 3; phase++) {
						for (ExtractObject eo : objects) {
							if (eo.isPreSelected()) {
								write(eo, out, log, ddlFormat, dataFormat, phase);
							}
						}
					}
				} finally {
					generator.setFormating(saved);
				}
			}
			out.finished();
			_fileNameToOpen = out.getFileNameToOpen();
			log.log(ExportResources.getString("EXPORT_COMPLETED"));
		} catch (IOException | RuntimeException e) {
			log.logException(e);
			_exitCode = ExitCode.EXIT_SEVERE;
		} finally {
			log.logToolEnd();
			log.flushLog();
		}
		return _exitCode;
	}

	private void write(ExtractObject eo, ExportGenerationOutputStream out, ToolLogger log, DDLFormat ddlFormat,
			ExtractDataFormat dataFormat, int phase) {
		if (eo.isTypeScript() && phase == (eo.getType() == ExtractObject.TYPE_PRE_SCRIPT ? 0 : 2)) {
			String type = eo.getType() == ExtractObject.TYPE_PRE_SCRIPT ? "INITIAL" : "FINAL"; //$NON-NLS-1$ //$NON-NLS-2$
			ExtractScript script = eo.getScript(eo.getType() == ExtractObject.TYPE_PRE_SCRIPT ? 114 : 115);
			String path = script != null ? script.getPath() : eo.getUrl() == null ? null : eo.getUrl().getPath();
			TargetFormat target = _deploy.getTargetFormat();
			if (path != null && new File(path).isFile() && (target.isSingleFile() || target.isCompressed())) {
				out.startObject(type, type, type, path);
				out.endObject();
			} else if (path != null && new File(path).isFile()) { // copied to its file (startObject then opened the object's file under its name, emptying it)
				out.writeScript(type, type, path);
			}
			return;
		}
		if (!eo.isTypeDBO() || phase == 2) {
			return;
		}
		BasicDBObject dbo = eo.getDBObject();
		String name = dbo.getObjectName();
		if (phase == 0 && ddlFormat.isExtractEnabled() && eo.isExtractMetaData()) {
			log.log(ExportResources.format("EXTRACT_PROGRESS", dbo.getObjectType(), dbo.getSchemaName() + "." + name)); //$NON-NLS-1$
			out.startObject(name, dbo.getObjectType());
			if (ddlFormat.getDrop()) { // the object dropped before it is made
				out.println("DROP " + dbo.getObjectType() + " " + (ddlFormat.getGenerateSchema() ? DBUtil.addDoubleQuote(dbo.getSchemaName().replace("\"", "\"\"")) + "." : "") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						+ DBUtil.addDoubleQuote(name.replace("\"", "\"\"")) + (ddlFormat.getCascade() && "TABLE".equals(dbo.getObjectType()) ? " CASCADE CONSTRAINTS" : "") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						+ (ddlFormat.getTerminiator() ? ";" : "") + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			try {
				String ddl = DDLGenerator.getInstance().getDDL(dbo);
				out.println((ddl == null ? "" : ddl.trim()) + "\n"); //$NON-NLS-1$
			} catch (SQLException e) {
				log.logError(dbo.getObjectType() + " " + dbo.getSchemaName() + "." + name + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				out.println("-- " + ExportResources.getString("ERROR") + " " + dbo.getObjectType() + " " + name + ": " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						+ String.valueOf(e.getMessage()).replace('\n', ' ') + "\n"); //$NON-NLS-1$
				_exitCode = _exitCode.highest(ExitCode.EXIT_ERROR);
			}
			out.endObject();
		}
		if (phase == 1 && dataFormat != null && dataFormat.isExportEnabled() && eo.isExtractData() && "TABLE".equals(dbo.getObjectType())) { //$NON-NLS-1$
			writeData(eo, out, log, dataFormat);
		}
	}

	/** The rows of a table (narrowed by the entry's filter), in the data format. */
	private void writeData(ExtractObject eo, ExportGenerationOutputStream out, ToolLogger log, ExtractDataFormat dataFormat) {
		BasicDBObject dbo = eo.getDBObject();
		IResultFormatter formatter = FormatRegistry.getFormatter(dataFormat.getFormat());
		if (!(formatter instanceof ResultsFormatter)) {
			log.logError(ExportResources.format("NO_FORMAT", dataFormat.getFormat()));
			_exitCode = _exitCode.highest(ExitCode.EXIT_ERROR);
			return;
		}
		out.setFormatter((ResultsFormatter) formatter);
		out.startObject(dbo.getObjectName(), "DATA_TABLE"); //$NON-NLS-1$
		String qualified = DBUtil.addDoubleQuote(dbo.getSchemaName().replace("\"", "\"\"")) + "." + DBUtil.addDoubleQuote(dbo.getObjectName().replace("\"", "\"\"")); // a quote inside doubled //$NON-NLS-1$
		String where = eo.getWhere() == null || eo.getWhere().trim().isEmpty() ? "" : " WHERE " + eo.getWhere(); //$NON-NLS-1$ //$NON-NLS-2$
		Connection conn = dbo.getConnection();
		String query = "SELECT * FROM " + qualified + where; //$NON-NLS-1$
		try (PreparedStatement ps = conn.prepareStatement(query); ResultSet rs = ps.executeQuery()) {
			formatter.setDataProvider(new ResultSetFormatterWrapper(rs, null, query)); // html ends its page with the query (it wrote null)
			formatter.isHeader(dataFormat.isHeader());
			if (formatter.isDelimiterConfigurable() && dataFormat.getDelimiter() != null && !dataFormat.getDelimiter().isEmpty()) {
				formatter.setDelimiter(dataFormat.getDelimiter()); // the data format's options, as chosen (the loader wrote its '|' and '"')
			}
			if (formatter.isEnclosuresSupported() && dataFormat.getEnclosureLeft() != null && dataFormat.getEnclosureRight() != null) {
				((ResultsFormatter) formatter).setEnclosures(!dataFormat.getEnclosureLeft().isEmpty(), dataFormat.getEnclosureLeft(),
						dataFormat.getEnclosureRight(), dataFormat.isEnclosureRightDouble());
			}
			formatter.setTableName(dbo.getObjectName());
			String encoding = out.getZipper() != null ? "UTF-8" : _deploy.getTargetFormat().getEncoding(); // the file's: a zip's entries are UTF-8 //$NON-NLS-1$
			formatter.setEncode(encoding != null ? encoding : dataFormat.getEncoding()); // xml and html name it, the loader writes its control file in it
			formatter.setOutWriter(out.getWriter());
			if (out.getOutputStream() != null) { // the workbook formats write bytes to the file (a zip has none)
				formatter.setOutputStream(out.getOutputStream());
			}
			if (out.getZipper() != null) {
				formatter.setZipper(out.getZipper()); // the rows go to the zip's entry
			}
			((ResultsFormatter) formatter).setFileName(out.getCurrentFileName()); // the loader format's control file goes beside it
			formatter.isSeparateDataFile(true); // and names it: the rows are not in the control file
			((ResultsFormatter) formatter).setLineTerminatorString(System.lineSeparator().replace("\r", "\\r").replace("\n", "\\n")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			int rows = formatter.print();
			((ResultsFormatter) formatter).getAddToControllingFile().forEach(out::addToControllingFile);
			log.log(ExportResources.format("EXPORTED_ROWS", rows)); //$NON-NLS-1$
		} catch (SQLException | RuntimeException e) {
			log.logError(qualified + ": " + e.getMessage()); //$NON-NLS-1$
			_exitCode = _exitCode.highest(ExitCode.EXIT_ERROR);
		}
		out.endObject();
	}
}
