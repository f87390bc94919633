package oracle.dbtools.raptor.timesten.ddlgen;

import java.util.HashMap;
import java.util.Map;

import oracle.javatools.db.ddl.DDLType;

/**
 * The kind of each statement of the TimesTen DDL bundle: the bundle's entries (an object type, or
 * DROP) are mapped to their statement types, which say how the statement ends.
 */
public class TimesTenDDLType implements DDLType
{
  private static final Map<String, TimesTenStatementType> ENTRIES = new HashMap<String, TimesTenStatementType>();

  static
  {
    ENTRIES.put("TABLE", TimesTenStatementType.TAB);
    ENTRIES.put("VIEW", TimesTenStatementType.VW);
    ENTRIES.put("MATERIALIZED VIEW", TimesTenStatementType.MVW);
    ENTRIES.put("INDEX", TimesTenStatementType.IND);
    ENTRIES.put("SEQUENCE", TimesTenStatementType.SEQ);
    ENTRIES.put("SYNONYM", TimesTenStatementType.SYN);
    ENTRIES.put("PACKAGE", TimesTenStatementType.SPEC);
    ENTRIES.put("PACKAGE BODY", TimesTenStatementType.BODY);
    ENTRIES.put("PROCEDURE", TimesTenStatementType.SPEC);
    ENTRIES.put("FUNCTION", TimesTenStatementType.SPEC);
    ENTRIES.put("DROP", TimesTenStatementType.DROP);
    ENTRIES.put("TIMESTENELEMENT", TimesTenStatementType.TIMESTENELEMENT);
    ENTRIES.put("TTPrimaryKeyIndexType", TimesTenStatementType.TTPrimaryKeyIndexType);
  }

  private final TimesTenStatementType theStatementType;

  private TimesTenDDLType(TimesTenStatementType statementType)
  {
    theStatementType = statementType;
  }

  /**
   * The kind of the entry, or null for an entry the bundle does not know.
   */
  public static TimesTenDDLType getDDLType(String entry)
  {
    TimesTenStatementType type = ENTRIES.get(entry);
    return type == null ? null : new TimesTenDDLType(type);
  }

  public TimesTenStatementType getStatementType()
  {
    return theStatementType;
  }

  public String getTerminator()
  {
    return theStatementType.getTerminator();
  }
}
