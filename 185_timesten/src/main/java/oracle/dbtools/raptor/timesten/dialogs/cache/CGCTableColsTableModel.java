package oracle.dbtools.raptor.timesten.dialogs.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import oracle.dbtools.raptor.timesten.Messages;

/**
 * The columns of one table of a cache group being defined, one row a column: whether it is
 * cached, its name, its TimesTen type, whether it is nullable, its Oracle type. It also holds the
 * table's keys (its unique keys, one of which is its primary key in the cache group; its foreign
 * keys to its parent table, one of which joins it to that table), its key index (range, or hash
 * sized by the current row count or by a number of rows or pages), its WHERE condition and, in a
 * user managed cache group of tables of either kind, whether it is read only or propagated.
 */
public class CGCTableColsTableModel extends DefaultTableModel {
	private static final long serialVersionUID = 1L;

	static final int CACHED = 0;
	static final int NAME = 1;
	static final int TT_TYPE = 2;
	static final int NULLABLE = 3;
	static final int ORA_TYPE = 4;
	private static final String[] HEADERS = { "cached", "column", "ttType", "nullable", "oraType" };

	/** Rows of a hash index page. */
	static final int ROWS_PER_PAGE = 256;

	private final CGCTableTreeNode _node;
	private final List<CGCColInfo> _cols;
	private final AllPKCols _pks = new AllPKCols();
	private final AllFKCols _fks = new AllFKCols();
	private String _pk;
	private String _fk;
	private boolean _cascadeDelete;
	private boolean _keyIdxUseHash;
	private boolean _keyIdxPage;
	private int _keyIdxN = -1;
	private String _where = "";
	private int _ropa = 2;

	/**
	 * The table's columns, its unique keys (the primary key first, when it has one) and its foreign
	 * keys to its parent table.
	 */
	public CGCTableColsTableModel(CGCTableTreeNode node, List<CGCColInfo> cols, List<CGCIndexCol[]> uniqueKeys, List<CGCFKCol[]> foreignKeys) {
		_node = node;
		_cols = new ArrayList<CGCColInfo>(cols);
		for (CGCIndexCol[] key : uniqueKeys) {
			_pks.add(key);
			if (_pk == null) {
				handleMenuChangePK(genPKString(key));
			}
		}
		for (CGCFKCol[] key : foreignKeys) {
			_fks.add(key);
			if (_fk == null) {
				handleMenuChangeFK(genFKString(key));
			}
		}
	}

	/** "(A, B)": the key's columns in their order. */
	public static String genPKString(CGCIndexCol[] cols) {
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < cols.length; i++) {
			sb.append(i > 0 ? ", " : "").append(cols[i].getColumn());
		}
		return sb.append(')').toString();
	}

	/** "(A, B) -> (X, Y)": the key's columns and the parent's columns they reference. */
	public static String genFKString(CGCFKCol[] cols) {
		StringBuilder sb = new StringBuilder("(");
		StringBuilder parent = new StringBuilder("(");
		for (int i = 0; i < cols.length; i++) {
			sb.append(i > 0 ? ", " : "").append(cols[i].getColumn());
			parent.append(i > 0 ? ", " : "").append(cols[i].getParentColumn());
		}
		return sb.append(") -> ").append(parent).append(')').toString();
	}

	public CGCTableTreeNode getNode() {
		return _node;
	}

	public String getTableName() {
		return _node.getRealName();
	}

	/** The parent table's name, or null for a table with no table above it. */
	public String getParentTable() {
		return _node.getParentTable() == null ? null : _node.getParentTable().getRealName();
	}

	/** The parent table's columns and keys, or null. */
	public CGCTableColsTableModel getParentModel() {
		return _node.getParentTable() == null ? null : CGCPanel.theDialog.getTableModel(_node.getParentTable());
	}

	@Override
	public int getRowCount() {
		return _cols == null ? 0 : _cols.size();
	}

	@Override
	public int getColumnCount() {
		return HEADERS.length;
	}

	@Override
	public String getColumnName(int column) {
		return Messages.getString("CGCTableColsTableModel." + HEADERS[column]);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return column == CACHED || column == NULLABLE ? Boolean.class : String.class;
	}

	public CGCColInfo getCol(int row) {
		return _cols.get(row);
	}

	/** The column of that name, or null. */
	public CGCColInfo getCol(String name) {
		for (CGCColInfo col : _cols) {
			if (col.getColName().equals(name)) {
				return col;
			}
		}
		return null;
	}

	public List<CGCColInfo> getCols() {
		return _cols;
	}

	public String getTTTypeName(int row) {
		return getCol(row).getTTTypeName();
	}

	public String[] getTTTypeNames(int row) {
		return getCol(row).getTTTypes();
	}

	public String getTTTypeNameDefault(int row) {
		return getCol(row).getTTTypeNameDefault();
	}

	/**
	 * Whether a column is cached can be changed when it can be cached and need not be (no key
	 * column); its type when it is cached and has several TimesTen types; whether it is nullable
	 * when it is cached and Oracle does not require a value.
	 */
	@Override
	public boolean isCellEditable(int row, int column) {
		CGCColInfo col = getCol(row);
		switch (column) {
		case CACHED:
			return col.getCacheable() && !col.getMustCache();
		case TT_TYPE:
			return col.getCached() && col.getTTTypes() != null && col.getTTTypes().length > 1;
		case NULLABLE:
			return col.getCached() && !col.getMustNotNull() && !col.getIsPK() && !col.getIsFK();
		default:
			return false;
		}
	}

	@Override
	public Object getValueAt(int row, int column) {
		CGCColInfo col = getCol(row);
		switch (column) {
		case CACHED:
			return col.getCached();
		case NAME:
			return col.getColName();
		case TT_TYPE:
			return col.getTTTypeName();
		case NULLABLE:
			return col.getNullable();
		default:
			return col.getOraTypeName();
		}
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		CGCColInfo col = getCol(row);
		if (column == CACHED) {
			col.setCached((Boolean) value);
		} else if (column == TT_TYPE) {
			col.setTTTypeName((String) value);
		} else if (column == NULLABLE) {
			col.setNullable((Boolean) value);
		}
		fireTableCellUpdated(row, column);
	}

	/** The primary key's columns, or null when none is chosen. */
	public CGCIndexCol[] getPKCols() {
		return _pk == null ? null : _pks.get(_pk);
	}

	/** The unique keys, each as genPKString shows it. */
	public String[] getPKStrings() {
		return keys(_pks.values(), true);
	}

	public String getPKString() {
		return _pk;
	}

	/** Makes the key the primary key; its columns are cached and not null. */
	public void handleMenuChangePK(String key) {
		CGCIndexCol[] cols = _pks.get(key);
		if (cols == null) {
			return;
		}
		_pk = key;
		for (CGCIndexCol c : cols) {
			CGCColInfo col = getCol(c.getColumn());
			if (col != null) {
				col.setIsPK();
				col.setCached(Boolean.TRUE);
			}
		}
		fireTableDataChanged();
	}

	/** The columns (in their key order) become a unique key and the primary key. */
	public void addPK(String[] columns) {
		CGCIndexCol[] cols = new CGCIndexCol[columns.length];
		for (int i = 0; i < columns.length; i++) {
			cols[i] = new CGCIndexCol(columns[i], i + 1);
		}
		_pks.add(cols);
		handleMenuChangePK(genPKString(cols));
	}

	/** The foreign key that joins the table to its parent, or null. */
	public CGCFKCol[] getFKCols() {
		return _fk == null ? null : _fks.get(_fk);
	}

	public String[] getFKStrings() {
		return keys(_fks.values(), false);
	}

	public String getFKString() {
		return _fk;
	}

	/** Makes the key the one that joins the table to its parent; its columns are cached and not null. */
	public void handleMenuChangeFK(String key) {
		CGCFKCol[] cols = _fks.get(key);
		if (cols == null) {
			return;
		}
		_fk = key;
		for (CGCFKCol c : cols) {
			CGCColInfo col = getCol(c.getColumn());
			if (col != null) {
				col.setIsFK();
				col.setCached(Boolean.TRUE);
			}
		}
		fireTableDataChanged();
	}

	/** The columns reference the parent's primary key columns, in order, and become the joining key. */
	public void addFK(String[] columns) {
		CGCTableColsTableModel parent = getParentModel();
		CGCIndexCol[] parentKey = parent == null ? null : parent.getPKCols();
		if (parentKey == null || parentKey.length != columns.length) {
			return;
		}
		CGCFKCol[] cols = new CGCFKCol[columns.length];
		for (int i = 0; i < columns.length; i++) {
			cols[i] = new CGCFKCol(columns[i], parentKey[i].getColumn());
		}
		_fks.add(cols);
		handleMenuChangeFK(genFKString(cols));
	}

	private static String[] keys(Collection<?> values, boolean pk) {
		List<String> keys = new ArrayList<String>();
		for (Object value : values) {
			keys.add(pk ? genPKString((CGCIndexCol[]) value) : genFKString((CGCFKCol[]) value));
		}
		return keys.toArray(new String[keys.size()]);
	}

	public boolean getCascadeDelete() {
		return _cascadeDelete;
	}

	public void setCascadeDelete(boolean cascadeDelete) {
		_cascadeDelete = cascadeDelete;
	}

	public boolean getKeyIdxUseHash() {
		return _keyIdxUseHash;
	}

	public void setKeyIdxUseHash(boolean useHash) {
		_keyIdxUseHash = useHash;
	}

	/** Whether the hash index's size is a number of pages (else of rows). */
	public boolean getKeyIdxPage() {
		return _keyIdxPage;
	}

	public void setKeyIdxPage(boolean page) {
		_keyIdxPage = page;
	}

	/** The hash index's number of rows or pages; -1 when the current row count sizes it. */
	public int getKeyIdxN() {
		return _keyIdxN;
	}

	public void setKeyIdxN(int n) {
		_keyIdxN = n;
	}

	public String getWhere() {
		return _where;
	}

	public void setWhere(String where) {
		_where = where == null ? "" : where;
	}

	/** 0: read only, 1: propagate, 2: neither (a table of a user managed cache group). */
	public int getROPA() {
		return _ropa;
	}

	public void setROPA(int ropa) {
		_ropa = ropa;
	}
}
