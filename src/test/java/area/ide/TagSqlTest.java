/*
 * Tests two file tools that need no database: SqlId rewrites files matching its patterns and puts
 * a numbered tag comment into their statements, while SqlPatroller only reports statements with
 * their line numbers. Each test writes a file into a JUnit temporary directory, runs a tool's
 * rewrite on it, then compares the file text and the tool's log with expected strings.
 */
package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.app.SqlId;
import oracle.dbtools.app.SqlPatroller;

/** The Files navigator's folder tools that need no database: Tag SQL and SQL Patroller. */
class TagSqlTest {
  static final String BODY = "create or replace procedure p is\nbegin\n  update emp set sal = 0;\n"
      + "  select /*+ full(e) */ count(*) into n from emp e;\nend;\n/\n";

  @TempDir
  Path dir;

  @Test
  void tagsEachStatementOnceAndKeepsAHintFirst() throws Exception {
    Path f = Files.writeString(dir.resolve("p.pkb"), BODY);
    new SqlId("T", Set.of("*.pkb")).rewrite(f.toFile());
    String tagged = Files.readString(f);
    // Tags are numbered from 1 in statement order, and T_2 goes after the hint, not before it.
    assertEquals(BODY.replace("update emp", "update /* T_1 */ emp")
        .replace("/*+ full(e) */ count", "/*+ full(e) */ /* T_2 */ count"), tagged);

    SqlId again = new SqlId("T", Set.of("*.pkb"));
    again.rewrite(f.toFile());
    assertEquals(tagged, Files.readString(f), "tagged statements are left alone");
    // A second pass still counts both statements but tags none.
    assertEquals("Processed 1 files, found 2 SQL statements, tagged 0 statements", again.log());
  }

  @Test
  void tagsANonAsciiFileWithNothingElseAdded() throws Exception {
    Path f = Files.writeString(dir.resolve("\u00fc.sql"), "select '\u00e9' from dual;\n");
    new SqlId("T", Set.of("*.sql")).rewrite(f.toFile());
    assertEquals("select /* T_1 */ '\u00e9' from dual;\n", Files.readString(f));
  }

  @Test
  void patrollerListsTheStatementsAndChangesNothing() throws Exception {
    Path f = Files.writeString(dir.resolve("p.sql"), BODY);
    SqlPatroller patroller = new SqlPatroller(Set.of("*.*"));
    patroller.rewrite(f.toFile());
    assertEquals(BODY, Files.readString(f));
    // Line numbers count from the file's first line: update on 3, select on 4.
    assertTrue(patroller.log().endsWith("found 2 SQL statements\n  line 3: update emp set sal = 0;"
        + "\n  line 4: select /*+ full(e) */ count(*) into n from emp e;"), patroller.log());
  }
}
