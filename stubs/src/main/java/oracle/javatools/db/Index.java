/* Stand-in for the IDE platform's database model index: the expressions (mostly columns) of a
   table it orders, unique or not. */
package oracle.javatools.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.javatools.db.sql.IndexObject;

public class Index extends AbstractSchemaObject {
  public static final String TYPE = "INDEX";

  /** The kinds of index. */
  public enum IndexType {
    NORMAL, UNIQUE, BITMAP, FUNCTION_BASED, DOMAIN
  }

  private final List<IndexObject> columnExpressions = new ArrayList<>();
  private IndexType indexType = IndexType.NORMAL;

  public Index() {
  }

  public Index(String name, Schema schema) {
    super(name, schema);
  }

  public String getType() { return TYPE; }

  public Table getTable() {
    return getParent() instanceof Table ? (Table) getParent() : null;
  }

  /** The table the index orders. */
  public void setTable(Table table) {
    setParent(table);
  }

  public IndexObject[] getColumnExpressions() {
    ensureBuilt();
    return columnExpressions.toArray(new IndexObject[0]);
  }

  public void setColumnExpressions(IndexObject[] exprs) {
    columnExpressions.clear();
    columnExpressions.addAll(Arrays.asList(exprs));
  }

  public void addColumnExpression(IndexObject expr) {
    columnExpressions.add(expr);
  }

  public void removeColumnExpression(IndexObject expr) {
    columnExpressions.remove(expr);
  }

  public IndexType getIndexType() { return indexType; }
  public void setIndexType(IndexType t) { indexType = t; }

  /** A domain index's index type, its operator's status and its parameters. */
  public void setDomainIndextype(String indextype) { setProperty("domainIndextype", indextype); }
  public void setDomainIndextypeOpStatus(String status) { setProperty("domainIndextypeOpStatus", status); }
  public void setDomainIndextypeParameters(String parameters) { setProperty("domainIndextypeParameters", parameters); }
}
