package oracle.dbtools.cmdline;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.export.ExportResources;
import oracle.dbtools.export.service.ExportParms;
import oracle.dbtools.extract.models.ExtractDataFormat;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.format.FormatRegistry;
import oracle.dbtools.raptor.format.IResultFormatter;
import oracle.dbtools.raptor.format.ResultSetFormatterWrapper;
import oracle.dbtools.raptor.format.ResultsFormatter;
import oracle.dbtools.raptor.utils.NLSUtils;
import oracle.dbtools.raptor.utils.ToolLogger;

/**
 * The export service of the command line (UNLOAD): the data of each table of the list (or of
 * each table of the list's schemas) goes to a file of its own in the target folder,
 * <code>TABLE_DATA_TABLE.ext</code>, in the data format: delimited text (csv) by the format's
 * delimiter, enclosures, header and record terminator; another format by the result formatter of
 * that name (json, insert, xml, html, loader, ...).
 */
public class ExportCL {

	public ExitCode run(ExportParms parms) {
		ToolLogger log = parms.getToolRunMode() != null && parms.getToolRunMode().getToolLogger() != null
				? parms.getToolRunMode().getToolLogger() : new ToolLogger(System.out);
		ExitCode exit = ExitCode.EXIT_SUCCESS;
		try {
			if (parms.getTargetFormat().isCloudStorage()) {
				// the files are written to this machine's folders only
				log.logError(ExportResources.format("SAVE_AS_NOT_SUPPORTED_FOR_FMT", parms.getTargetFormat().getSaveAs()));
				return ExitCode.EXIT_ERROR;
			}
			ExtractListModel list = parms.getListModel();
			for (ExtractObject eo : list.getList(0)) {
				BasicDBObject dbo = eo.getDBObject();
				if (eo.isExtractData()) {
					exit = exit.highest(unload(parms, log, dbo.getConnection(), dbo.getSchemaName(), dbo.getObjectName()));
				}
			}
			for (String schema : list.getSchemas()) {
				Connection conn = DBUtil.getConnectionResolver().getConnection(list.getSourceConnName());
				try (ResultSet rs = conn.getMetaData().getTables(null, unquote(schema), "%", new String[] { "TABLE" })) {
					while (rs.next()) {
						exit = exit.highest(unload(parms, log, conn, rs.getString("TABLE_SCHEM"), rs.getString("TABLE_NAME")));
					}
				}
			}
		} catch (SQLException | RuntimeException e) {
			log.logException(e);
			exit = exit.highest(ExitCode.EXIT_SEVERE);
		} finally {
			log.flushLog();
		}
		return exit;
	}

	/** Writes the rows of one table to its file. */
	private ExitCode unload(ExportParms parms, ToolLogger log, Connection conn, String schema, String table) {
		ExtractDataFormat format = parms.getDataFormat();
		String type = format.getFormat() == null ? ExtractDataFormat.CSV : format.getFormat();
		IResultFormatter formatter = null;
		if (!ExtractDataFormat.CSV.equals(type)) {
			formatter = FormatRegistry.getFormatter(type);
			if (formatter == null) {
				log.logError(ExportResources.format("NO_FORMAT", type));
				return ExitCode.EXIT_ERROR;
			}
		}
		String name = unquote(table);
		String saveAs = parms.getTargetFormat().getSaveAs();
		File file = uniqueFile(new File(saveAs == null ? "." : saveAs), name + "_DATA_TABLE",
				formatter == null ? ExtractDataFormat.CSV : formatter.getExt());
		String qualified = (schema == null ? "" : DBUtil.addDoubleQuote(unquote(schema)) + ".") + DBUtil.addDoubleQuote(name);
		log.log(ExportResources.format("UNLOADING", qualified, file.getPath()));
		String encoding = format.getEncoding() == null ? "UTF-8" : format.getEncoding();
		String query = "SELECT * FROM " + qualified;
		try (PreparedStatement ps = conn.prepareStatement(query);
				ResultSet rs = ps.executeQuery();
				OutputStream os = new BufferedOutputStream(new FileOutputStream(file))) {
			int rows;
			if (formatter == null) {
				Writer w = new OutputStreamWriter(os, encoding);
				rows = writeDelimited(rs, w, format);
				w.flush();
			} else {
				// the statement too: html ends its page with it (it wrote null)
				formatter.setDataProvider(new ResultSetFormatterWrapper(rs, null, query));
				formatter.isHeader(format.isHeader());
				formatter.setTableName(name);
				formatter.setEncode(encoding);
				formatter.setOutWriter(null);
				formatter.setOutputStream(os);
				if (formatter instanceof ResultsFormatter) {
					// the rows' file: the loader format writes its control file beside it (NAME.ctl)
					((ResultsFormatter) formatter).setFileName(file.getPath());
				}
				// a NULL is written as none, as in the csv rows, not as the session's SET NULL text (it loaded back as that text)
				String nullText = NLSUtils.getNullDisplay(conn);
				NLSUtils.setNullDisplay(conn, null);
				try {
					rows = formatter.print();
				} finally {
					NLSUtils.setNullDisplay(conn, nullText);
				}
			}
			log.log(ExportResources.format("EXPORTED_ROWS", rows));
			return ExitCode.EXIT_SUCCESS;
		} catch (SQLException | IOException e) {
			log.logException(e);
			return ExitCode.EXIT_ERROR;
		}
	}

	/** The header line (when asked) and a line a row; character values in the enclosures. */
	private int writeDelimited(ResultSet rs, Writer w, ExtractDataFormat format) throws SQLException, IOException {
		ResultSetMetaData md = rs.getMetaData();
		int n = md.getColumnCount();
		String delimiter = format.getDelimiter() == null ? "," : format.getDelimiter();
		String terminator = format.getRecordTerminator() == null ? System.lineSeparator() : format.getRecordTerminator();
		if (format.isHeader()) {
			for (int i = 1; i <= n; i++) {
				w.write((i > 1 ? delimiter : "") + enclose(md.getColumnName(i), format));
			}
			w.write(terminator);
		}
		int rows = 0;
		while (rs.next()) {
			for (int i = 1; i <= n; i++) {
				String value = rs.getString(i);
				w.write(i > 1 ? delimiter : "");
				if (value != null) {
					w.write(isCharacter(md.getColumnType(i)) ? enclose(value, format) : value);
				}
			}
			w.write(terminator);
			rows++;
		}
		return rows;
	}

	private static boolean isCharacter(int sqlType) {
		switch (sqlType) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CLOB:
		case Types.NCLOB:
			return true;
		default:
			return false;
		}
	}

	/** The value in the enclosures, a right enclosure in it doubled. */
	private static String enclose(String value, ExtractDataFormat format) {
		String left = format.getEnclosureLeft() == null ? "" : format.getEnclosureLeft();
		String right = format.getEnclosureRight() == null ? left : format.getEnclosureRight();
		return right.isEmpty() ? left + value : left + value.replace(right, right + right) + right;
	}

	/** The file of that name in the folder, or NAME_1, NAME_2, ... where it is taken. */
	private static File uniqueFile(File dir, String base, String ext) {
		File f = new File(dir, base + "." + ext);
		for (int i = 1; f.isFile(); i++) {
			f = new File(dir, base + "_" + i + "." + ext);
		}
		return f;
	}

	private static String unquote(String name) {
		return name != null && name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")
				? name.substring(1, name.length() - 1) : name;
	}
}
