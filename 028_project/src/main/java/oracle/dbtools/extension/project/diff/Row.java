/*
 * Holds one result-set row as an array of cells, orders rows for sorting and equality, and renders
 * cells as quoted literal text.
 */
package oracle.dbtools.extension.project.diff;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

public class Row implements Comparable {
	Object[] cells;
	TreeMap<Integer,String> header;
	Row(TreeMap<Integer,String> header, ResultSet rs) throws SQLException {
		this.header=header;
		// Only the header's size is used: cells 0 to n-1 come from JDBC columns 1 to n.
		cells=new Object[header.size()];
		for (int i=0;i<header.size();i++) {
			cells[i]=rs.getObject(i+1);
		}
	}
	@Override
	public int compareTo(Object o) {
		Row cmp=(Row) o;
		if (cmp.cells.length!=cells.length) {
			// Rows with more cells sort first, because the difference is taken as the other row's
			// length minus this one's.
			return cmp.cells.length-cells.length;
		}
		for (int i=0;i<cells.length;i++) {
			if (cells[i]==null && cmp.cells[i]==null) {
				continue;
			} else if (cells[i]==null && cmp.cells[i]!=null) {
				// Null cells sort after non-null ones.
				return 1;
			} else if (cmp.cells[i]==null && cells[i]!=null) {
				return -1;
			}
			// Date cells are skipped, so rows differing only in dates compare equal; other cells
			// compare by toString text, so "10" sorts before "9".
			if (cells[i] instanceof Date) {
				continue;
			} else {
				int ret=cells[i].toString().compareTo(cmp.cells[i].toString());
				if (ret!=0) {
					return ret;
				}
			}
		}
		return 0;
	}

	public boolean equals(Object obj) {
		return this.compareTo(obj)==0;
	}
	public String values() {
		StringBuilder ret=new StringBuilder();
		int cnt=-1;
		// Each value after the first gets a comma, and a newline precedes values 0, 5, 10 and so
		// on; a null cell appends as the text null.
		for (Object value : cells) {
			cnt++;
			if (cnt!=0) {
				ret.append(",");
			}
			if (cnt%5 == 0) {
				ret.append("\n");
			}
			ret.append(value(cnt));

		}
		return ret.toString();
	}
	public String value(int col) {
		Object cell=cells[col];
		if (cell==null) {
			return null;
		} else if (cell instanceof Date) {
			// The month abbreviation follows the default locale and is uppercased.
			SimpleDateFormat sdf=new SimpleDateFormat("dd-MMM-yy");
			return "'" + sdf.format((Date)cell).toUpperCase() + "'";
		} else {
			return "'" + cell.toString() + "'";
		}
	}		

}
