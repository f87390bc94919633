/*
 * Builds and parameterises an Oracle SQL query that lists tables in a given set of schemas,
 * ordered by schema and name. Unless tablesOnly is set, it also lists views and synonyms.
 * getSQLCommand fills a text template in two substitution passes. The first pass inserts the
 * view-and-synonym fragment, and the second pass fills the placeholders that fragment brings with
 * it. setParameters then binds one schema per named parameter, walking the same set that
 * getSQLCommand passed to Conditional.in. Each result row is mapped to a Table by
 * SqlDefaultMapper.
 */
package oracle.dmt.dataminer.core.dal.sql.queries.ds;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import oracle.dmt.dataminer.core.dal.sql.SqlQuery;
import oracle.dmt.dataminer.core.dal.sql.builder.Conditional;
import oracle.dmt.dataminer.core.dal.sql.mapping.common.SqlDefaultMapper;
import oracle.dmt.dataminer.core.model.ds.Table;
import oracle.dmt.dataminer.core.res.CoreCommonLrb;
import oracle.dmt.dataminer.core.utils.StringUtils;
import oracle.javatools.util.Version;
import oracle.jdbc.OraclePreparedStatement;

public class GetAccessableTablesQuery
  extends SqlQuery<Table, OraclePreparedStatement>
{
  /**
   * When true, only ALL_TABLES is read and both the views and the synonyms parts are dropped. When
   * false, which is the default, all three kinds are listed.
   */
  private boolean tablesOnly;
  /**
   * Owners to search; the set feeds both the schema condition in the SQL and the parameter
   * binding.
   */
  private Set<String> schemas;
  
  public GetAccessableTablesQuery(Version version, Set<String> schemas)
  {
    super(version, new SqlDefaultMapper(Table.class));
    // This check runs only with assertions enabled. Otherwise a null set fails later in
    // getSQLCommand, and an empty one produces an empty condition.
    assert ((schemas != null) && (schemas.size() > 0)) : "Select at least one schema";
    this.schemas = schemas;
  }
  
  /**
   * Returns this so the flag can be chained after construction; it has to be set before
   * getSQLCommand is called to have any effect.
   */
  public GetAccessableTablesQuery setTablesOnly(boolean tablesOnly)
  {
    this.tablesOnly = tablesOnly;
    return this;
  }
  
  @Override
    public String getSQLCommand()
    {
        // Placeholders use the {$NAME} form. VIEWS_AND_SYNONYMS_SQL also supplies the closing
        // brackets of the TABLES_VIEWS block, so this template alone is not valid SQL.
        final String SQL = 
            "with \n" + 
            "TABLES_VIEWS as \n" +
            "(select OWNER AS SCHEMA, TABLE_NAME AS NAME, TYPE \n" +
            " from \n" +
            "  (select OWNER, TABLE_NAME, '{$TABLE_STR}' as TYPE \n" +   //TABLE 
            "   from ALL_TABLES where {$LIST_OF_SCHEMAS} AND \n" + 
            "      {$EXCLUDE_TABLES}" + 
            "{$VIEWS_AND_SYNONYMS_SQL}\n" + 
            ") \n" + 
            "select * from \n" + 
            " ({$SYNONYM_TABLE}  select SCHEMA, NAME, TYPE, NULL AS SYNONYM_SCHEMA, NULL AS SYNONYM_NAME\n" + 
            "  from TABLES_VIEWS) \n" + 
            "order by SCHEMA, NAME";
            
        // With tablesOnly the fragment is just ")", which closes the ALL_TABLES subquery; the
        // template's following ")" then closes TABLES_VIEWS. Otherwise the fragment closes
        // TABLES_VIEWS itself, opens LIST_SYNONYMS and SYNONYMS, and leaves SYNONYMS for the
        // template's ")" to close.
        final String VIEWS_AND_SYNONYMS_SQL = tablesOnly ? ")" : 
        "\n" + 
        "   union all \n" + 
        "   select OWNER, VIEW_NAME as TABLE_NAME, '{$VIEW_STR}' as TYPE \n" + 
        "   from ALL_VIEWS where {$LIST_OF_SCHEMAS} AND \n" + 
        "      {$EXCLUDE_VIEWS} \n" + 
        ")\n" + 
        "), \n" + 
        "LIST_SYNONYMS as \n" + 
        " (select OWNER, SYNONYM_NAME AS NAME, TABLE_OWNER as SYNONYM_SCHEMA, TABLE_NAME as SYNONYM_NAME \n" + 
        "  from ALL_SYNONYMS where {$LIST_OF_SCHEMAS} \n" + 
        "  and (TABLE_OWNER, TABLE_NAME) not in (select SCHEMA, NAME from TABLES_VIEWS)), \n" + 
        "SYNONYMS as \n" + 
        " (select S.OWNER AS SCHEMA, S.NAME, '{$SYNONYM_STR}' as TYPE, SYNONYM_SCHEMA, SYNONYM_NAME \n" + 
        "  from LIST_SYNONYMS S inner join ALL_OBJECTS A \n" + 
        "  on S.SYNONYM_NAME = A.OBJECT_NAME AND S.SYNONYM_SCHEMA = A.OWNER " + 
        " where OBJECT_TYPE = 'TABLE' or OBJECT_TYPE = 'VIEW' "; 
                                                                                                                                           
        // Prefix placed before the TABLES_VIEWS select in the outer query, so synonym rows are
        // unioned in. It is empty when synonyms are not defined.
        final String SYNONYM_TABLE = tablesOnly ? "" : "select SCHEMA, NAME, TYPE, SYNONYM_SCHEMA, SYNONYM_NAME \n" +
                                                       "from SYNONYMS \n" +
                                                       "  union all \n" +
                                                       "  ";
        
        String listOfSchemas = Conditional.in("OWNER", schemas) ;

        Map<String, String> paramsSet = new HashMap<String, String>();
        
        // The first pass inserts the fragment so that its own placeholders (VIEW_STR, SYNONYM_STR,
        // EXCLUDE_VIEWS, LIST_OF_SCHEMAS) exist in s1 for the second pass to fill.
        paramsSet.put("VIEWS_AND_SYNONYMS_SQL", VIEWS_AND_SYNONYMS_SQL);
        String s1 = StringUtils.getReplacedString(SQL, paramsSet);
        
        paramsSet.clear();
        // The type labels come from CoreCommonLrb, and Table.isSynonym compares against the same
        // SYNONYM_UP value, so the two must match.
        paramsSet.put("TABLE_STR", CoreCommonLrb.get("TABLE_UP"));
        paramsSet.put("VIEW_STR", CoreCommonLrb.get("VIEW_UP"));
        paramsSet.put("SYNONYM_STR", CoreCommonLrb.get("SYNONYM_UP"));
        // With ESCAPE '@', the sequence '@_' matches a literal underscore rather than any single
        // character.
        paramsSet.put("EXCLUDE_TABLES", "TABLE_NAME NOT LIKE 'BIN$%'" + 
                                         "AND TABLE_NAME NOT LIKE 'DM$%'" + 
                                         "AND TABLE_NAME NOT LIKE 'DM4J$%'" + 
                                         "AND TABLE_NAME NOT LIKE 'DR$%'" + 
                                         "AND TABLE_NAME NOT LIKE 'DM$%' ESCAPE '@' " + 
                                         "AND TABLE_NAME NOT LIKE 'Z__@___@___@___%' ESCAPE '@' " + 
                                         "AND TABLE_NAME NOT LIKE 'ODMNUM@_%' ESCAPE '@' " + 
                                         "AND TABLE_NAME NOT LIKE 'EUL_GW_%' ESCAPE '@' " + 
                                         "AND TABLE_NAME NOT LIKE 'SYS_IOT_%' ESCAPE '@' " +
                                         "AND TABLE_NAME NOT LIKE 'ODMCAT@_%' ESCAPE '@' " +
                                         "AND TABLE_NAME NOT LIKE 'ODMR$%' ESCAPE '@'  " +
                                         "AND TABLE_NAME NOT LIKE 'DM$%' ESCAPE '@' "); 
        paramsSet.put("EXCLUDE_VIEWS", "VIEW_NAME NOT LIKE 'DM$%'  ESCAPE '@' " +  
                                       "AND VIEW_NAME NOT LIKE 'DR$%'  ESCAPE '@' " + 
                                       "AND VIEW_NAME NOT LIKE 'ODMR$%' ESCAPE '@'  " +
                                       "AND VIEW_NAME NOT LIKE 'DM4J$%'  ESCAPE '@' ");
        // The same schema condition fills every LIST_OF_SCHEMAS slot: tables, views and synonyms.
        paramsSet.put("LIST_OF_SCHEMAS", listOfSchemas);
        paramsSet.put("SYNONYM_TABLE", SYNONYM_TABLE);
        String s2 = StringUtils.getReplacedString(s1, paramsSet);
        return s2;
    }
  
  @Override
    public void setParameters(OraclePreparedStatement ostm)
    throws SQLException
    {
        // Prepare statement
        int counter = 0;
        // Names follow the set's iteration order: OWNER0, OWNER1, and so on. For example, {A, B}
        // binds OWNER0=A and OWNER1=B.
        for (String schema : schemas) {
            ostm.setStringAtName("OWNER".concat(Integer.toString(counter)), schema);
            counter++;
        }
        // set the fetch size
        ostm.setFetchSize(1000);
    }
}
