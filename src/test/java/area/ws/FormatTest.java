package area.ws;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import oracle.dbtools.app.Format;

/** The SQL formatter the worksheet's Format action runs. */
class FormatTest {
  @Test
  void statementsAreLaidOutByClauseWhileBlocksAndCommandLinesStay() throws Exception {
    Format f = new Format();
    String in = "select id, count(*) from fruit where id between 1 and 2 and name in (select name from pear) group by id;\n"
        + "set serveroutput on\nbegin\n  null;\nend;\n/\n";
    f.inputPos = in.indexOf("name in");
    String out = f.format(in);
    assertEquals("SELECT\n    id,\n    count(*)\nFROM\n    fruit\nWHERE\n    id BETWEEN 1 AND 2\n    AND name IN (\n"
        + "        SELECT\n            name\n        FROM\n            pear\n    )\nGROUP BY\n    id;\n"
        + "set serveroutput on\nBEGIN\n  NULL;\nEND;\n/\n", out);
    assertEquals(out.indexOf("name IN"), f.outputPos);
    // FOR UPDATE and a privilege named SELECT begin no clause (they stood on lines of their own)
    assertEquals("SELECT\n    name\nFROM\n    fruit FOR UPDATE;\nGRANT SELECT ON fruit TO PUBLIC;\n",
        f.format("select name from fruit for update;\ngrant select on fruit to public;\n"));

    f.options.put("kwCase", Format.Case.lower);
    assertEquals("select\n    \"Id\"\nfrom\n    t", f.format("SELECT \"Id\" FROM t"));
  }

  @Test
  void aTableWithAColumnNamedTypeIsNoProgramUnit() throws Exception {
    // the column "type" made the CREATE TABLE a PL/SQL unit: it and the query after it stayed as typed
    assertEquals("CREATE TABLE fruit (id NUMBER, TYPE VARCHAR2(10));\nSELECT\n    id\nFROM\n    fruit;\n",
        new Format().format("create table fruit (id number, type varchar2(10));\nselect id from fruit;\n"));
  }
}
