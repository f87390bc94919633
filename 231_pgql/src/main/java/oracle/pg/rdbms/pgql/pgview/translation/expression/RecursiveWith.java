/*
 * Renders a recursive WITH subquery that walks the pattern rows out from each source row, building
 * paths one hop at a time. The anchor row is a zero-length path that starts and ends at the
 * source. Each recursive step joins a pattern row whose source matches the current end, appends
 * its exp fragment and increments lvl. The result keeps the rows with lvl of at least minHops,
 * wraps exp in EXP_PATH tags and is aliased by the query variable.
 */
package oracle.pg.rdbms.pgql.pgview.translation.expression;

import oracle.pgql.lang.ir.PgqlUtils;
import oracle.pgql.lang.ir.QueryVariable;

public class RecursiveWith extends PathProjection {

  public RecursiveWith(QueryVariable alias,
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
    return "(WITH t1(src_table, src_key,\n" +
        "          dst_table, dst_key,\n" +
        "          exp, lvl)\n" +
        "AS (\n" +
        "  -- Anchor member.\n" +
        "  SELECT \"src_table\" AS src_table, \"src_key\" AS src_key," +
        "          \"src_table\" AS dst_table, \"src_key\" AS dst_key," +
        "          '' AS exp, 0 AS lvl" +
        "   FROM(" + srcTranslation + ")\n" +
        "  UNION ALL\n" +
        "  -- Recursive member.\n" +
        "  SELECT t1.src_table, t1.src_key,\n" +
        "         t2.\"dst_table\" AS dst_table, t2.\"dst_key\" AS dst_key,\n" +
        "         t1.exp || t2.\"exp\" AS exp,\n" +
        "         t1.lvl + 1 AS lvl " +
        "\n" +
        "    FROM (" + patternTranslation + ") t2, t1\n" +
        "   WHERE t2.\"src_table\" = t1.dst_table\n" +
        "     AND t2.\"src_key\" = t1.dst_key\n" +
        "     AND t1.lvl < " + maxHops + "\n" +
        ")\n" +
        "SELECT src_table, src_key,\n" +
        "       dst_table, dst_key,\n" +
        "       '<EXP_PATH>' || exp || '</EXP_PATH>' AS EXP_PATH\n" +
        "FROM t1 \n" + (minHops != 0 ? "WHERE lvl >= " + minHops + "\n" : "") +
        ")" + PgqlUtils.printIdentifier(alias.getName());
  }
}
