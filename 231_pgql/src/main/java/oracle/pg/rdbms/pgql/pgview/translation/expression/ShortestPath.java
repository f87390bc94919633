/*
 * Renders a subquery that passes the source, destination and pattern SQL, together with k and the
 * hop bounds, to shortest_path_function. It parses the XML result with xmltable, giving one output
 * row per ROW element with five varchar2(4000) columns, and is aliased by the query variable.
 */
package oracle.pg.rdbms.pgql.pgview.translation.expression;

import oracle.pgql.lang.ir.PgqlUtils;
import oracle.pgql.lang.ir.QueryVariable;

public class ShortestPath extends PathProjection {

  public ShortestPath(QueryVariable alias,
      String srcTranslation,
      String dstTranslation,
      String patternTranslation,
      int kValue,
      long minHops,
      long maxHops) {

    super(alias, srcTranslation, dstTranslation, patternTranslation, kValue, minHops, maxHops);
  }

  @Override
  public String prettyPrint() {
    return  "\n" + "(SELECT src_table, src_key, dst_table, dst_key, exp_path\n" +
        " FROM xmltable( '/ROWSET/ROW' \n" +
        "   passing " + "shortest_path_function( \n" +
        "     start_nodes_translation => " + srcTranslation +  ", \n" +
        "     end_nodes_translation => " + dstTranslation + ", \n" +
        "     path_connections_translation => " + patternTranslation + ", \n" +
        "     k => " + kValue + "" +
        (minHops != 0 ? ",\n" +
            "     min_hops => " + minHops  : "") +
        (maxHops != -1 ? ",\n" +
            "     max_hops => " + maxHops : "") +
        ") \n" +
        "   columns \n" +
        "    src_table  varchar2(4000) path '/ROW/SRC_TABLE', \n" +
        "    src_key    varchar2(4000) path '/ROW/SRC_KEY', \n" +
        "    dst_table  varchar2(4000) path '/ROW/DST_TABLE', \n" +
        "    dst_key    varchar2(4000) path '/ROW/DST_KEY', \n" +
        "    exp_path   varchar2(4000) path '/ROW/EXP_PATH') ) "
               + PgqlUtils.printIdentifier(alias.getName());
  }
}
