/*
 * Feeds the rows of a JDBC ResultSet to a formatter. Each constructor stores the result set and an
 * optional list of 0-based columns to export, and most of them call setResultSet, which reads the
 * result set's metadata to fill in column names, display sizes, scales and precisions.
 * print(updater) drives the formatter in a fixed order: start, then for each row startRow, one
 * printColumn per exported column and endRow, and finally end. Column positions given to the
 * formatter count within the exported list, while JDBC positions are the selected index plus one.
 */
package oracle.dbtools.raptor.format;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.jdbc.OracleResultSet;

public class ResultSetFormatterWrapper extends ResultsFormatterWrapper {
	private ResultSet m_rs;
	private ResultSetMetaData m_meta;
	private String m_sql;
	private int[] m_dataTypes;
	private ArrayList<Integer> m_exportCols = null;
	
	protected ResultSetFormatterWrapper() {
	}
	
	public ResultSetFormatterWrapper(ResultSet rs) {
		setResultSet(rs);
	}
	/**
	 * Names, sizes and types come from the caller here instead of from metadata. The sizes array
	 * also serves as the precisions, and m_meta is not set, so when there is no export list print
	 * reads the column count from the result set itself.
	 */
	public ResultSetFormatterWrapper(ResultSet rs, ArrayList<Integer> exportCols, List<String> columnNames, int[] sizes, int[] dataTypes, String sql) {
		m_rs = rs;
		m_sql=sql;
		m_exportCols=exportCols;
		setColumnNames(columnNames);
		setColumnSizes(sizes);
		setPrecisions(sizes);
		m_dataTypes = dataTypes;
	}
	public ResultSetFormatterWrapper(ResultSet rs, ArrayList<Integer> exportCols, String sql) {
		m_sql=sql;
		m_exportCols=exportCols;
		setResultSet(rs);
	}
	public ResultSetFormatterWrapper(ResultSet rs, ArrayList<Integer> exportCols) {
		m_exportCols=exportCols;
		setResultSet(rs);
	}
	
	protected void setResultSet(ResultSet rs) {
		m_rs = rs;
		String effectiveColumnName = "";
		try {
			// Metadata comes from the result set (the REST driver's prepared statements describe
			// no query before it runs).
			m_meta = m_rs.getMetaData();
			// Each array is one longer than the number of described columns, and only the first
			// count slots are filled; for 3 columns the length is 4 and index 3 stays 0.
			int[] sizes = m_exportCols == null ? new int[m_meta.getColumnCount()+1] : new int[m_exportCols.size()+1];
			int[] precs = m_exportCols == null ? new int[m_meta.getColumnCount()+1] : new int[m_exportCols.size()+1];
			int[] scale = m_exportCols == null ? new int[m_meta.getColumnCount()+1] : new int[m_exportCols.size()+1];
			List<String> columnNames = new ArrayList<String>();
			int counter = 0; 
			// With no export list every column is described; otherwise only the listed ones are,
			// in list order. The list holds 0-based indexes, so the entry 0 reads JDBC column 1.
			int j = m_exportCols == null ? m_meta.getColumnCount():m_exportCols.size();
			for (int i = 0; i < j; i++) {
				if (m_exportCols == null) {
					effectiveColumnName = m_meta.getColumnName(i + 1);
					columnNames.add(effectiveColumnName);
					switch (m_meta.getColumnType(i + 1)) {
						case Types.DATE:
						case Types.TIME:
						case Types.TIMESTAMP: {
							// Date and time columns get a fixed width of 25; every other type gets
							// the length of its name, so a column named ID gets 2.
							sizes[i] = 25;
							break;
						}
						default: {
							// TODO: Revisit these sizes for the other data types.
							// TODO: Revisit to set to size of the column name for all.
							sizes[i] = effectiveColumnName.length();
							break;
						}
					}
					scale[i] = m_meta.getScale(i + 1);
					precs[i] = m_meta.getPrecision(i + 1);
				} else {
					effectiveColumnName = m_meta.getColumnName(m_exportCols.get(i)+1);
					columnNames.add(effectiveColumnName);
					switch (m_meta.getColumnType(m_exportCols.get(i)+1)) {
						case Types.DATE:
						case Types.TIME:
						case Types.TIMESTAMP: {
							// counter goes up once per loop pass, so it always equals i and the
							// arrays are filled densely in export order.
							sizes[counter] = 25;
							break;
						}
						default: {
							// TODO: Revisit these sizes for the other data types.
							// TODO: Revisit to set to size of the column name for all.
							sizes[counter] = effectiveColumnName.length();
							break;
						}
					}
					scale[counter] = m_meta.getScale(m_exportCols.get(i)+1);
					precs[counter] = m_meta.getPrecision(m_exportCols.get(i)+1);
				}
				counter++;
			}

			setColumnNames(columnNames);
			setColumnSizes(sizes);
			setScales(scale);
			setPrecisions(precs);

		} catch (SQLException e) {
			// A failure while reading metadata skips the setters above, so the names, sizes,
			// scales and precisions keep whatever values they had before.
			ExceptionHandler.handleException(e);
		}
	}

	@Override
	public Connection getConnection() {
		Connection conn = null;
		try {
			conn = m_rs.getStatement().getConnection();
		} catch (SQLException e) {
			// intentional empty catch block
			// don't need connection in this case as it is used to format a Date on output
			// Leave it to it to check given a null connection and use a default then
		}
		return conn;
	}
	
	@Override
	public int getDataType(int column) throws SQLException {
		// An explicit type array wins. Without one, the type is read from metadata, through the
		// export list when there is one, with the 0-based position shifted to a 1-based JDBC
		// index.
		if (m_dataTypes == null && m_exportCols == null) {
			return m_meta.getColumnType((column + 1));
		} else if (m_dataTypes == null) {
			return m_meta.getColumnType(m_exportCols.get(column)+1);
		} else {
			return m_dataTypes[column];
		}
	}
	
	@Override
	public int print() throws IOException {
		int rowsPrinted = 0;
		try {
			// With no updater, cancellation is detected by polling the interrupt flag inside the
			// loop. An ExecutionException leaves the returned count at 0.
			rowsPrinted = print(null);
		} catch (ExecutionException e) {
		}
		return rowsPrinted;
	}
	
	@Override
	public String getSQL() {
		return m_sql; 
	}
	
	@Override
	public int print(IRaptorTaskProgressUpdater updater) throws IOException, ExecutionException {
		int rowsPrinted = 0;

		m_formatter.start();
		try {
			// The count restarts on every print, so the first row is row 1.
			m_rowNum = 0;
			while (m_rs != null && m_rs.next()) {
				
				if (updater != null){
					updater.checkCanProceed();
				}else{
					if(isInterrupted() ){
						m_rs.getStatement().cancel();
						break;
					}
				}
				m_rowNum++;
				m_formatter.log(Messages.getString("ResultSetFormatterWrapper.1") + m_rowNum); // the row number counted here: a forward-only cursor need not tell it
				m_formatter.startRow();
				Object object = null;
				if (m_exportCols==null){
					int columnCount = m_meta != null ? m_meta.getColumnCount() : m_rs.getMetaData().getColumnCount();
					for (int i = 0; i < columnCount; i++) {
						// Oracle result sets hand back their own datum objects; other drivers use
						// the standard getObject.
						if (m_rs instanceof OracleResultSet) {
							object = (Object)((OracleResultSet)m_rs).getOracleObject(i + 1);
						} else {
							object = m_rs.getObject(i + 1);
						}
						// The same position goes in as both the type argument and the column
						// number. The formatter then resolves the type through getDataType, which
						// applies the export mapping itself.
						m_formatter.printColumn(object, i, i);
					}
				}else{
					for (int i = 0; i < m_exportCols.size(); i++) {
						if (m_rs instanceof OracleResultSet) {
							object = (Object)((OracleResultSet)m_rs).getOracleObject(m_exportCols.get(i)+1);
						} else {
							object = m_rs.getObject(m_exportCols.get(i)+1);
						}
						m_formatter.printColumn(object, i, i);
					}
				}
				m_formatter.endRow();
				// The count is only raised after endRow, so a row that fails partway through is
				// not counted.
				rowsPrinted = m_rowNum;

			}
		} catch (ExecutionException e) {
			//row cancelled. Handle interruptions here.
			try{
				if (m_rs!=null){
					m_rs.getStatement().cancel();
				}
			}catch(Exception e1){
				ExceptionHandler.handleException(e1);				
			}
		} catch (SQLException e) {
			ExceptionHandler.handleException(e);
		} catch (IOException e) {
			ExceptionHandler.handleException(e);
		}
		// end runs after any caught SQL, IO or cancellation error as well, so the closing text of
		// the format is still written.
		m_formatter.end();
		return rowsPrinted;
	}
	
	@Override
	public void close() {
		if (m_rs != null) {
			DBUtil.closeResultSet(m_rs);
		}
	}
}
