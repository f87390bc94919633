package oracle.dbtools.raptor.data.ui;

import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import oracle.dbtools.importer.core.ImportDataFormat;
import oracle.dbtools.importer.readers.IDataReadable;

/**
 * The preview of the data an import reads: a table whose columns are the reader's column names
 * (its default names where the format has no header) and whose rows are the reader's preview
 * rows.
 */
public class DataPreviewGizmo {
	private final IDataReadable _reader;
	private final DefaultTableModel _model = new DefaultTableModel() {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	private final JTable _table = new JTable(_model);
	private ImportDataFormat _dataFormat;

	public DataPreviewGizmo(IDataReadable reader) {
		_reader = reader;
	}

	public JTable getTable() {
		return _table;
	}

	public void setDataFormat(ImportDataFormat dataFormat) {
		_dataFormat = dataFormat;
	}

	/** The columns: the header's names when the format has a header, else the default names. */
	public void initTable() {
		String[] names = _dataFormat == null || _dataFormat.isHeader() ? _reader.getColumnNames() : null;
		if (names == null) {
			names = _reader.getDefaultColumnNames();
		}
		_model.setRowCount(0);
		_model.setColumnIdentifiers(names == null ? new Object[0] : names);
	}

	public void populateDataTable() {
		_model.setRowCount(0);
		List<Object[]> rows = _reader.getPreviewRows();
		if (rows != null) {
			for (Object[] row : rows) {
				_model.addRow(row);
			}
		}
	}
}
