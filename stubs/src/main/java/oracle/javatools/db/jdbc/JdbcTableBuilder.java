/* Stand-in for the IDE platform's database model table builder over JDBC metadata: the columns
   (getColumns), the primary key (getPrimaryKeys) and the foreign keys (getImportedKeys). */
package oracle.javatools.db.jdbc;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.javatools.db.Column;
import oracle.javatools.db.DBException;
import oracle.javatools.db.FKConstraint;
import oracle.javatools.db.JdbcDatabase;
import oracle.javatools.db.PKConstraint;
import oracle.javatools.db.Table;

public class JdbcTableBuilder<T extends Table> extends DMDBuilder<T> {
  public JdbcTableBuilder(JdbcDatabase db, String catalog) {
    super(db, catalog, Table.TYPE);
  }

  public boolean canBuildEditableObject() {
    return true;
  }

  protected void fillInObject(T t) throws DBException {
    String schema = t.getSchema() == null ? null : t.getSchema().getName();
    try {
      DatabaseMetaData md = getConnection().getMetaData();
      try (ResultSet rs = md.getColumns(getCatalog(), schema, t.getName(), null)) {
        while (rs.next()) {
          if (!t.getName().equals(rs.getString("TABLE_NAME"))) { // the name is a pattern: A_B's finds AXB's
            continue;
          }
          Column c = new Column(rs.getString("COLUMN_NAME"), typeText(rs));
          c.setID(getDatabase().columnID(t, c.getName()));
          c.setNotNull(rs.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls);
          c.setDefaultValue(rs.getString("COLUMN_DEF"));
          t.addColumn(c);
        }
      }
      PKConstraint pk = null;
      try (ResultSet rs = md.getPrimaryKeys(getCatalog(), schema, t.getName())) {
        // JDBC orders getPrimaryKeys rows by column name, so keying on KEY_SEQ restores key order:
        // rows (B, seq 2) and (A, seq 1) give A, B.
        Map<Short, Column> cols = new java.util.TreeMap<>();
        String name = null;
        while (rs.next()) {
          name = rs.getString("PK_NAME");
          cols.put(rs.getShort("KEY_SEQ"), t.getColumn(rs.getString("COLUMN_NAME")));
        }
        if (!cols.isEmpty()) {
          pk = new PKConstraint(name, t);
          pk.setColumns(cols.values().toArray(new Column[0]));
          t.addConstraint(pk);
        }
      }
      Map<String, FKConstraint> fks = new LinkedHashMap<>();
      try (ResultSet rs = md.getImportedKeys(getCatalog(), schema, t.getName())) {
        while (rs.next()) {
          String name = rs.getString("FK_NAME");
          FKConstraint fk = fks.get(name);
          if (fk == null) {
            fk = new FKConstraint(name, t);
            Table ref = new Table(rs.getString("PKTABLE_NAME"), getSchema(rs.getString("PKTABLE_SCHEM")));
            fk.setReferencedConstraint(new PKConstraint(rs.getString("PK_NAME"), ref));
            // Only a CASCADE delete rule is kept, and NO ACTION, SET NULL and SET DEFAULT all
            // become RESTRICT.
            fk.setOnDeleteAction(rs.getShort("DELETE_RULE") == DatabaseMetaData.importedKeyCascade
                ? FKConstraint.ReferentialAction.CASCADE : FKConstraint.ReferentialAction.RESTRICT);
            fks.put(name, fk);
            t.addConstraint(fk);
          }
          fk.addColumn(t.getColumn(rs.getString("FKCOLUMN_NAME")));
          // Referenced columns carry only a name with no data type, on a table built here rather
          // than looked up.
          fk.getReferencedConstraint().addColumn(new Column(rs.getString("PKCOLUMN_NAME"), null));
        }
      }
      addExtraColumnAttributes(t);
    } catch (SQLException e) {
      throw new DBException(e);
    }
  }

  /** Reads more about the table's columns than JDBC reports; the base reads nothing more. */
  protected void addExtraColumnAttributes(T t) throws SQLException, DBException {
  }

  /** The column's type as DDL writes it: the name, with the length of character and binary types and the precision and scale of decimals. */
  private static String typeText(ResultSet rs) throws SQLException {
    String name = rs.getString("TYPE_NAME");
    if (name.contains("(")) {
      return name;
    }
    switch (rs.getInt("DATA_TYPE")) {
      case Types.CHAR: case Types.VARCHAR: case Types.NCHAR: case Types.NVARCHAR:
      case Types.BINARY: case Types.VARBINARY:
        return name + "(" + rs.getInt("COLUMN_SIZE") + ")";
      case Types.DECIMAL: case Types.NUMERIC:
        int size = rs.getInt("COLUMN_SIZE");
        // A COLUMN_SIZE of 0 writes the bare name; size 10 with 2 decimal digits gives
        // NUMERIC(10,2).
        return size == 0 ? name : name + "(" + size + "," + rs.getInt("DECIMAL_DIGITS") + ")";
      default:
        return name;
    }
  }
}
