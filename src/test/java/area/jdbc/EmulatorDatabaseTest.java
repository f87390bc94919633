package area.jdbc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import oracle.dbtools.common.jdbc.ora.emulator.OracleEmulator;
import oracle.jdbc.OracleConnection;

/** The program's own jdbc:emulator database, reached as the program reaches it: by DriverManager. */
class EmulatorDatabaseTest {

    private static Connection connect() throws SQLException {
        return DriverManager.getConnection(OracleEmulator.url());
    }

    @Test
    void createInsertCommitSelect() throws SQLException {
        try (Connection conn = connect()) {
            assertInstanceOf(OracleConnection.class, conn);
            assertTrue(OracleEmulator.isEmulatorConnection(conn));
            conn.setAutoCommit(false);
            try (PreparedStatement ps = conn.prepareStatement("create table emp_t1 (id int, name varchar2(20))")) {
                ps.executeUpdate();
            }
            try (PreparedStatement ps = conn.prepareStatement("insert into emp_t1 values (?, ?)")) {
                ps.setInt(1, 1);
                ps.setString(2, "KING");
                ps.executeUpdate();
                ps.setInt(1, 2);
                ps.setString(2, "SCOTT");
                ps.executeUpdate();
            }
            conn.commit();
        }
        try (Connection conn = connect();
                PreparedStatement ps = conn.prepareStatement("select id, name from emp_t1 order by id");
                ResultSet rs = ps.executeQuery()) {
            assertTrue(rs.next());
            assertEquals("KING", rs.getString(2));
            assertTrue(rs.next());
            assertEquals(2, rs.getInt(1));
            assertFalse(rs.next());
        }
    }

    /** LISTAGG joins a group's values in its keys' order: numbers as numbers, nulls last ascending, first descending; null values left out */
    @Test
    void commentsAreKeptForTheTableAndGoWithIt() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.executeUpdate("create table comment_t (id int, name varchar2(9))");
            st.executeUpdate("comment on table comment_t is 'Fruit we sell'");
            st.executeUpdate("comment on column comment_t.name is 'It''s name'");
            assertEquals("ORA-00904: \"NOPE\": invalid identifier",
                    assertThrows(SQLException.class, () -> st.executeUpdate("comment on column comment_t.nope is 'x'")).getMessage());
            try (ResultSet rs = st.executeQuery("select t.comments, c.comments from user_tab_comments t join user_col_comments c "
                    + "on c.table_name = t.table_name where t.table_name = 'COMMENT_T' and c.column_name = 'NAME'")) {
                assertTrue(rs.next());
                assertEquals("Fruit we sell", rs.getString(1));
                assertEquals("It's name", rs.getString(2));
            }
            st.executeUpdate("drop table comment_t");
            st.executeUpdate("create table comment_t (id int)");
            try (ResultSet rs = st.executeQuery("select comments from user_tab_comments where table_name = 'COMMENT_T'")) {
                assertTrue(rs.next());
                assertNull(rs.getString(1));
            }
        }
    }

    @Test
    void listaggJoinsTheValuesInTheKeysOrder() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.executeUpdate("create table listagg_t (g int, n int, s varchar2(9))");
            st.executeUpdate("insert into listagg_t values (1, 2, 'b'), (1, 10, 'j'), (1, null, 'z'), (1, 1, null), (2, 5, 'x')");
            try (ResultSet rs = st.executeQuery("select g, listagg(s, '-' on overflow truncate) within group (order by n desc), "
                    + "listagg(s, ',') within group (order by n), listagg(s) from listagg_t group by g order by g")) {
                assertTrue(rs.next());
                assertEquals("z-j-b", rs.getString(2));
                assertEquals("b,j,z", rs.getString(3));
                assertEquals(3, rs.getString(4).length());
                assertTrue(rs.next());
                assertEquals("x", rs.getString(2));
            }
            st.executeUpdate("drop table listagg_t");
        }
    }

    @Test
    void listaggOrdersKeysOfNumbersAndTextAsText() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.executeUpdate("create table listagg_mix (k varchar2(9), v varchar2(9))");
            st.executeUpdate("insert into listagg_mix values ('2', 'two'), ('10', 'ten'), ('1a', 'one-a')");
            try (ResultSet rs = st.executeQuery("select listagg(v, ',') within group (order by k) from listagg_mix")) {
                assertTrue(rs.next());
                assertEquals("ten,one-a,two", rs.getString(1));
            }
            st.executeUpdate("drop table listagg_mix");
        }
    }

    @Test
    void dualAndCurrentUserAreTranslated() throws SQLException {
        try (Connection conn = connect()) {
            try (PreparedStatement ps = conn.prepareStatement("select * from dual"); ResultSet rs = ps.executeQuery()) {
                assertTrue(rs.next());
                assertEquals("DUMMY", rs.getMetaData().getColumnName(1));
                assertEquals("X", rs.getString(1));
            }
            try (PreparedStatement ps = conn.prepareStatement("select sys_context('USERENV','CURRENT_USER') from dual");
                    ResultSet rs = ps.executeQuery()) {
                assertTrue(rs.next());
                assertEquals("APP", rs.getString(1));
            }
        }
    }

    /** A query run by Statement.execute reads the dictionary views as executeQuery does (DBUtil's access check runs so: it found none readable). */
    @Test
    void aQueryRunByExecuteReadsTheDictionary() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            assertTrue(st.execute("select 1 from all_tab_columns where 1=2"));
            assertFalse(st.getResultSet().next());
        }
    }

    /** an unaliased expression is named by its text (upper case, no blanks), also through a query around it; an alias or a column by its name */
    @Test
    void anUnaliasedExpressionIsNamedByItsText() throws SQLException {
        try (Connection conn = connect(); PreparedStatement ps = conn.prepareStatement("select * from (select tablename, count(*), "
                + "max(tabletype) kind, 1 + 1 from sys.systables group by tablename) t"); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            assertEquals("TABLENAME COUNT(*) KIND 1+1", md.getColumnLabel(1) + " " + md.getColumnLabel(2) + " " + md.getColumnLabel(3)
                    + " " + md.getColumnLabel(4));
        }
        // the session's values, which JavaDB numbers too
        try (Connection conn = connect(); Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("select user, sysdate, rownum from dual")) {
            ResultSetMetaData md = rs.getMetaData();
            assertEquals("USER SYSDATE ROWNUM", md.getColumnLabel(1) + " " + md.getColumnLabel(2) + " " + md.getColumnLabel(3));
        }
    }

    /** a compound query's columns are named by its first block, a sequence's next value NEXTVAL; a sequence starts at 1 unless told otherwise */
    @Test
    void aUnionAndASequenceAreNamedAndCountedAsTheMakersDatabaseDoes() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            try (ResultSet rs = st.executeQuery("select 'a' x, 1 y from dual union all select 'b' z, 2 from dual")) {
                assertEquals("X Y", rs.getMetaData().getColumnLabel(1) + " " + rs.getMetaData().getColumnLabel(2));
            }
            try (ResultSet rs = st.executeQuery("select * from (select 'a' x from dual union select 'b' from dual) where x = 'b'")) {
                assertTrue(rs.next());
            }
            st.executeUpdate("create sequence seq_t1");
            st.executeUpdate("create sequence seq_t2\n  start with 10 increment by 5");
            try (ResultSet rs = st.executeQuery("select seq_t1.nextval from dual")) {
                assertTrue(rs.next());
                assertEquals("NEXTVAL", rs.getMetaData().getColumnLabel(1));
                assertEquals(1, rs.getInt(1));
            }
            try (ResultSet rs = st.executeQuery("select seq_t2.nextval from dual")) {
                assertTrue(rs.next());
                assertEquals(10, rs.getInt(1));
            }
        }
    }

    /** a sequence takes the maker's one-word options; CURRVAL is the session's last NEXTVAL of it, ORA-08002 before the session took one */
    @Test
    void aSequenceTakesTheMakersOptionsAndCurrvalIsTheSessionsLastValue() throws SQLException {
        try (Connection conn = connect(); Connection other = connect(); Statement st = conn.createStatement(); Statement st2 = other.createStatement()) {
            st.executeUpdate("create sequence seq_t3 start with 1 increment by 1 nocache nocycle noorder nomaxvalue nominvalue nokeep noscale");
            st.executeUpdate("create sequence seq_t4 maxvalue 2 cycle cache 5 order");
            st.executeUpdate("alter sequence seq_t4 nocache noorder");
            SQLException none = assertThrows(SQLException.class, () -> st.executeQuery("select seq_t3.currval from dual").next());
            assertEquals("ORA-08002: sequence SEQ_T3.CURRVAL is not yet defined in this session", none.getMessage());
            assertEquals(8002, none.getErrorCode());
            try (PreparedStatement ps = conn.prepareStatement("select seq_t3.currval from dual"); ResultSet rs = ps.executeQuery()) {
                assertEquals(8002, assertThrows(SQLException.class, rs::next).getErrorCode()); // so a prepared statement's rows
            }
            String values = "";
            for (String sql : new String[] { "select seq_t3.nextval from dual", "select seq_t4.nextval from dual", "select seq_t4.nextval from dual",
                    "select seq_t4.nextval from dual", "select seq_t3.currval, app.seq_t4.currval from dual" }) {
                try (ResultSet rs = st.executeQuery(sql)) {
                    assertTrue(rs.next());
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                        values += " " + rs.getMetaData().getColumnLabel(i) + "=" + rs.getLong(i);
                    }
                }
                if (sql.contains("seq_t3.nextval")) { // another session's NEXTVAL leaves this one's CURRVAL
                    try (ResultSet rs = st2.executeQuery("select seq_t3.nextval from dual")) {
                        assertTrue(rs.next());
                    }
                }
            }
            assertEquals(" NEXTVAL=1 NEXTVAL=1 NEXTVAL=2 NEXTVAL=1 CURRVAL=1 CURRVAL=1", values);
        }
    }

    /** a derived table without a name (the maker's database takes it, JavaDB wants one) is named; a named one, and a literal, kept */
    @Test
    void anUnnamedDerivedTableIsNamed() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            try (ResultSet rs = st.executeQuery("select * from (select 1 x from dual)")) {
                assertTrue(rs.next());
                assertEquals(1, rs.getInt("X"));
            }
            try (ResultSet rs = st.executeQuery("select 'from (select 1 x)' t, y from (select * from (select 2 y from dual) where y = 2) "
                    + "join (select 3 z from dual) on y < z where y in (select y from (select 2 y from dual) d)")) {
                assertTrue(rs.next());
                assertEquals("from (select 1 x)", rs.getString("T"));
                assertEquals(2, rs.getInt("Y"));
            }
        }
    }

    /**
     * ROWNUM <= n among a query's other conditions, in a branch of a union and before ORDER BY: the first n rows that meet
     * them, ordered after (as the object search of the Hadoop wizard asks); a NULL item after a comma
     */
    @Test
    void rownumTakesTheFirstRowsBeforeTheyAreOrdered() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.executeUpdate("create table rownum_t (id int)");
            for (int id = 1; id <= 4; id++) {
                st.executeUpdate("insert into rownum_t values (" + id + ")");
            }
            try (ResultSet rs = st.executeQuery("select * from (select id, null note, 'a' kind from rownum_t where rownum <= 2 and id > 2 "
                    + "union all select id, null, 'b' kind from (select id from rownum_t order by id desc) where id < 4 and rownum < 2) "
                    + "where rownum <= 2 order by kind desc, id")) {
                StringBuilder rows = new StringBuilder();
                while (rs.next()) {
                    rows.append(rs.getInt("ID")).append(rs.getString("KIND")).append(rs.getString(2)).append(' ');
                }
                assertEquals("3anull 4anull ", rows.toString());
            }
            st.executeUpdate("drop table rownum_t");
        }
    }

    /** ROWNUM under an aggregate or GROUP BY: the first rows read are counted, then grouped (JavaDB's FETCH FIRST came after) */
    @Test
    void rownumCountsTheRowsReadBeforeTheyAreGrouped() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.executeUpdate("create table rownum_g (n int)");
            for (int n : new int[] { 3, 1, 5, 4, 2 }) {
                st.executeUpdate("insert into rownum_g values (" + n + ")");
            }
            try (ResultSet rs = st.executeQuery("select count(*), max(g.n) from rownum_g g where rownum < 3")) {
                assertTrue(rs.next());
                assertEquals("2 3", rs.getInt(1) + " " + rs.getInt(2));
            }
            try (ResultSet rs = st.executeQuery("select n, rownum from rownum_g where rownum <= 3 group by n, rownum order by n")) {
                StringBuilder rows = new StringBuilder();
                while (rs.next()) {
                    rows.append(rs.getInt("N")).append(':').append(rs.getInt("ROWNUM")).append(' ');
                }
                assertEquals("1:2 3:1 5:3 ", rows.toString());
            }
            st.executeUpdate("drop table rownum_g");
        }
    }

    /** named queries (WITH), which JavaDB refuses, put in place as derived tables: one read by the next, under an alias, with its columns */
    @Test
    void aWithQueryReadsItsNamedQueries() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            try (ResultSet rs = st.executeQuery("with a as (select 1 x from dual union all select 2 x from dual), b (n) as (select x * 10 from a) "
                    + "select b.n, t.x, 'from a' s from b join a t on b.n = t.x * 10 where b.n > 10")) {
                assertTrue(rs.next());
                assertEquals(20, rs.getInt("N"));
                assertEquals(2, rs.getInt("X"));
                assertEquals("from a", rs.getString("S"));
                assertFalse(rs.next());
            }
        }
    }

    /** the maker's outer join (+) as JavaDB's LEFT OUTER JOIN: a row without its match kept with nulls, the other conditions still in force */
    @Test
    void anOuterJoinKeepsTheRowsWithoutAMatch() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.executeUpdate("create table oj_r (id int, v_id int)");
            st.executeUpdate("create table oj_v (id int, lib_id int)");
            st.executeUpdate("create table oj_l (id int, name varchar2(9))");
            st.executeUpdate("insert into oj_r values (1, 10), (1, 20), (2, 30)");
            st.executeUpdate("insert into oj_v values (10, 100), (20, null), (30, 100)");
            st.executeUpdate("insert into oj_l values (100, 'lib')");
            try (PreparedStatement ps = conn.prepareStatement("select name, v.id from oj_r r, oj_v v, oj_l l where r.id = :ID and v.id=r.v_id "
                    + "and l.id(+)=v.lib_id order by v.id")) {
                ps.setInt(1, 1);
                try (ResultSet rs = ps.executeQuery()) {
                    assertTrue(rs.next());
                    assertEquals("lib", rs.getString(1));
                    assertTrue(rs.next());
                    assertEquals(null, rs.getString(1));
                    assertEquals(20, rs.getInt(2));
                    assertFalse(rs.next());
                }
            }
            // a derived table and quoted columns (as a capture's queries join them), NVL naming the row without its match
            try (ResultSet rs = st.executeQuery("select nvl(l.\"NAME\", 'none') from (select \"V_ID\" from oj_r where id = 2 "
                    + "and exists (select 1 from oj_v)) r, oj_l l where r.\"V_ID\" = l.\"ID\" (+)")) {
                assertTrue(rs.next());
                assertEquals("none", rs.getString(1));
            }
            st.executeUpdate("drop table oj_r");
            st.executeUpdate("drop table oj_v");
            st.executeUpdate("drop table oj_l");
        }
    }

    /** DECODE: the result of the first search equal to the expression (a NULL search met by a null), else the default or null */
    @Test
    void decodeTakesTheFirstEqualSearch() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement();
                ResultSet rs = st.executeQuery("select decode(n, 1, 'one', 2, 'two', 'many') a, decode(n, 1, 'one') b, "
                        + "decode(s, null, 'none', 'x', 'ex') c from (select 2 n, cast(null as varchar(1)) s from dual) t")) {
            assertTrue(rs.next());
            assertEquals("two", rs.getString("A"));
            assertEquals(null, rs.getString("B"));
            assertEquals("none", rs.getString("C"));
        }
    }

    /** A division of whole numbers (literals, an INTEGER column, a block's values) and AVG keep the fraction, as the maker's database's; a count and MOD stay whole */
    @Test
    void aDivisionOfWholeNumbersKeepsItsFraction() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.executeUpdate("create table div_t (i integer)");
            st.executeUpdate("insert into div_t values (10)");
            st.executeUpdate("insert into div_t values (3)");
            try (ResultSet rs = st.executeQuery("select 10/100, 1/3 \"a/b\", 10/2 /* a/b */, avg(i), sum(i) / count(*) / 2, count(*), mod(max(i), 3) from div_t")) {
                assertTrue(rs.next());
                assertEquals(0, new java.math.BigDecimal("0.1").compareTo(rs.getBigDecimal(1)));
                assertTrue(rs.getBigDecimal("a/b").toPlainString().startsWith("0.33333333333333333333"));
                assertEquals(0, java.math.BigDecimal.valueOf(5).compareTo(rs.getBigDecimal(3)));
                assertEquals(0, new java.math.BigDecimal("6.5").compareTo(rs.getBigDecimal(4)));
                assertEquals(0, new java.math.BigDecimal("3.25").compareTo(rs.getBigDecimal(5)));
                assertEquals(java.sql.Types.INTEGER, rs.getMetaData().getColumnType(6));
                assertEquals(1, rs.getInt(7));
            }
            try (CallableStatement call = conn.prepareCall("declare a int := 10; b int := 4; c number; begin c := a / b; ? := 'q=' || c; ? := 'q=' || a/b; end;")) {
                call.registerOutParameter(1, java.sql.Types.VARCHAR);
                call.registerOutParameter(2, java.sql.Types.VARCHAR);
                call.execute();
                assertEquals("q=2.5 q=2.5", call.getString(1) + " " + call.getString(2));
            }
        }
    }

    /**
     * ROUND and TRUNC of a number (half away from zero, to places left of the point too) and of a date (a date column, a time
     * stamp's noon, the month, the year; a format not known: its error); a number beside || is printed as the maker's database
     * prints it (a term of * and /, a parenthesized sum, a decimal without trailing zeros), a sequence's NEXTVAL taken once
     */
    @Test
    void roundAndTruncAndANumberBesideConcatenation() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.executeUpdate("create table rt_t (d date, ts timestamp, n number(5,2))");
            st.executeUpdate("insert into rt_t values ('2020-06-17', '2020-01-05 12:00:00', 2.50)");
            st.executeUpdate("create sequence rt_s");
            try (ResultSet rs = st.executeQuery("select round(10/3, 2), round(-2.5), trunc(-2.7), round(1250, -2), trunc(d), round(ts), "
                    + "trunc(ts), round(d, 'MM'), trunc(d, 'YYYY'), 'x' || 10/4, 10*4 || 'y', 'n=' || n, 'id' || rt_s.nextval, 'x' || (n - 1) from rt_t")) {
                assertTrue(rs.next());
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= 14; i++) {
                    row.append('[').append(i <= 4 ? String.valueOf(rs.getDouble(i)) : rs.getString(i)).append(']');
                }
                assertEquals("[3.33][-3.0][-2.0][1300.0][2020-06-17][2020-01-06][2020-01-05][2020-07-01][2020-01-01][x2.5][40y][n=2.5][id1][x1.5]", row.toString());
            }
            try (ResultSet rs = st.executeQuery("select round(null), trunc(null, 2), nvl(null, 3), nvl(n, null) from rt_t")) { // a bare NULL: NULL
                assertTrue(rs.next());
                assertEquals("null null 3 2.5", rs.getString(1) + " " + rs.getString(2) + " " + rs.getInt(3) + " " + rs.getDouble(4));
            }
            SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("select trunc(d, 'XX') from rt_t").next());
            assertTrue(e.getMessage().contains("ORA-01821"), e.getMessage());
            st.executeUpdate("drop table rt_t");
        }
    }

    /** A quoted number that an INSERT gives, or an UPDATE sets, a numeric column is the number (Liquibase's value="1"); a text column keeps its text. */
    @Test
    void aQuotedNumberIsTakenByANumericColumn() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.executeUpdate("create table qn_t (id number, name varchar2(10))");
            st.executeUpdate("insert into qn_t (id, name) values ('1', '2')");
            st.executeUpdate("update qn_t set id = ' 2.5 ', name = '3' where name = '2'");
            try (ResultSet rs = st.executeQuery("select id, name from qn_t")) {
                assertTrue(rs.next());
                assertEquals(2.5, rs.getDouble(1));
                assertEquals("3", rs.getString(2));
            }
        }
    }

    /** A quoted number compared with a numeric column (=, <>, IN, before or after it, in a subquery, an UPDATE's WHERE) is the number, as an INSERT's without its columns; a text column's stays text. */
    @Test
    void aQuotedNumberIsComparedWithANumericColumn() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.executeUpdate("create table qc_t (id number, name varchar2(10))");
            st.executeUpdate("insert into qc_t values ('1', '1')");
            st.executeUpdate("insert into qc_t values (2, '02')");
            assertEquals(1, st.executeUpdate("update qc_t set name = 'b' where id = '2'"));
            try (ResultSet rs = st.executeQuery("select count(*) from qc_t q where '1' = q.id and name = '1' "
                    + "and id in (select id from qc_t where id not in ('2') and id <> ' 3 ')")) {
                assertTrue(rs.next());
                assertEquals(1, rs.getInt(1));
            }
        }
    }

    @Test
    void alterContainerIsHarmless() throws SQLException {
        try (Connection conn = connect();
                PreparedStatement ps = conn.prepareStatement("alter session set container = CDB$ROOT")) {
            ps.execute();
        }
    }

    @Test
    void proxySessionSwitchesSchemaUntilClosed() throws SQLException {
        new OracleEmulator().createSchema("scott_t4");
        try (Connection conn = connect()) {
            OracleConnection oconn = (OracleConnection) conn;
            assertFalse(oconn.isProxySession());
            Properties props = new Properties();
            props.setProperty(OracleConnection.PROXY_USER_NAME, "scott_t4");
            oconn.openProxySession(OracleConnection.PROXYTYPE_USER_NAME, props);
            assertTrue(oconn.isProxySession());
            try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("values current schema")) {
                assertTrue(rs.next());
                assertEquals("SCOTT_T4", rs.getString(1));
            }
            oconn.close(OracleConnection.PROXY_SESSION);
            assertFalse(oconn.isProxySession());
            assertFalse(conn.isClosed());
        }
    }

    /** a block's handler runs the clause naming the error (pragma exception_init, predefined), else the error is raised; names with $ */
    @Test
    void aBlocksHandlerTakesTheClauseNamingTheError() throws SQLException {
        String block = "declare exists_already exception; pragma exception_init(exists_already, -955); begin "
                + "execute immediate 'create table t$block (id number generated by default as identity primary key, n int)'; "
                + "exception when no_data_found then null; when exists_already then insert into t$block (id, n) values (7, 1); end;";
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.execute(block); // made
            st.execute(block); // there: ORA-00955, its clause inserts the row
            SQLException e = assertThrows(SQLException.class, () -> st.execute(block)); // the clause's own error is raised
            assertEquals(1, e.getErrorCode(), e.getMessage());
            try (ResultSet rs = st.executeQuery("select table_name, (select count(*) from t$block) from user_tables where table_name = 'T$BLOCK'")) {
                assertTrue(rs.next());
                assertEquals(1, rs.getInt(2));
            }
        }
    }

    /** a block's if/elsif/else runs the first branch whose condition holds (nested too); a local function returns its value */
    @Test
    void aBlocksIfRunsTheBranchWhoseConditionHolds() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.execute("create table t_branch (n int, what varchar2(20))");
            for (int n = 1; n <= 3; n++) {
                st.execute("declare function size_of(x in number) return varchar2 is begin if x > 2 then return 'big'; end if; "
                        + "return 'small'; end; n int := " + n + "; v varchar2(20); begin if n = 1 then insert into t_branch values (n, 'one'); "
                        + "elsif n = 2 then if n > 1 then insert into t_branch values (n, 'two'); end if; "
                        + "else v := size_of(n); insert into t_branch values (n, v); end if; end;");
            }
            try (ResultSet rs = st.executeQuery("select what from t_branch order by n")) {
                for (String what : new String[] { "one", "two", "big" }) {
                    assertTrue(rs.next());
                    assertEquals(what, rs.getString(1));
                }
            }
        }
    }

    /** a block's loops: a range (reverse too), while, loop .. exit when, and the rows of a declared cursor as r.column */
    @Test
    void aBlocksLoopsRunUntilTheirEnd() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.execute("create table t_loop (n int, what varchar2(20))");
            st.execute("declare k int := 0; cursor low is select n, what from t_loop where n < 3; begin "
                    + "for i in reverse 1 .. 2 loop insert into t_loop values (i, 'for' || i); end loop; "
                    + "while k < 1 loop k := k + 1; insert into t_loop values (10 + k, 'while'); end loop; "
                    + "loop k := k + 1; exit when k > 2; insert into t_loop values (20 + k, 'loop'); end loop; "
                    + "for r in low loop insert into t_loop values (30 + r.n, r.what); end loop; end;");
            try (ResultSet rs = st.executeQuery("select n, what from t_loop order by n")) {
                for (String row : new String[] { "1 for1", "2 for2", "11 while", "22 loop", "31 for1", "32 for2" }) {
                    assertTrue(rs.next());
                    assertEquals(row, rs.getInt(1) + " " + rs.getString(2));
                }
                assertFalse(rs.next());
            }
        }
    }

    /** a block's explicit cursor: open, fetch into variables or a record until %notfound, close; a closed cursor is not fetched */
    @Test
    void aBlocksExplicitCursorFetchesItsRowsUntilNotFound() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.execute("create table t_cursor (n int, what varchar2(20))");
            st.execute("insert into t_cursor values (1, 'a')");
            st.execute("insert into t_cursor values (2, 'b')");
            String declare = "declare cursor c is select n, what from t_cursor where n < 3 order by n; k int; w varchar2(20); r c%rowtype; begin ";
            st.execute(declare + "open c; loop fetch c into k, w; exit when c%notfound; insert into t_cursor values (10 + k, w || 'x'); end loop; "
                    + "close c; open c; fetch c into r; close c; insert into t_cursor values (20 + r.n, r.what); end;");
            try (ResultSet rs = st.executeQuery("select n, what from t_cursor where n > 2 order by n")) {
                for (String row : new String[] { "11 ax", "12 bx", "21 a" }) {
                    assertTrue(rs.next());
                    assertEquals(row, rs.getInt(1) + " " + rs.getString(2));
                }
                assertFalse(rs.next());
            }
            SQLException e = assertThrows(SQLException.class, () -> st.execute(declare + "open c; close c; fetch c into k, w; end;"));
            assertEquals(1001, e.getErrorCode(), e.getMessage());
        }
    }

    /** INSTR from a position, backwards from a negative one, an occurrence; REGEXP_LIKE with and without its flags */
    @Test
    void instrAndRegexpLikeFollowTheirArguments() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement();
                ResultSet rs = st.executeQuery("select instr('CORPORATE FLOOR', 'OR'), instr('CORPORATE FLOOR', 'OR', 3), "
                        + "instr('CORPORATE FLOOR', 'OR', -3, 2), instr('CORPORATE FLOOR', 'OR', 3, 3), instr('CORPORATE FLOOR', 'OR', 0) "
                        + "from dual where regexp_like('Scott', '^s.*T$', 'i') and not regexp_like('Scott', '^s') "
                        + "and not regexp_like('a' || 'b', 'B', 'ic')")) { // 'ic': the last of the two counts
            assertTrue(rs.next());
            assertEquals("2 5 2 0 0", rs.getInt(1) + " " + rs.getInt(2) + " " + rs.getInt(3) + " " + rs.getInt(4) + " " + rs.getInt(5));
            SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("select instr('abc', 'b', 1, 0) from dual").next());
            assertTrue(e.getMessage().contains("ORA-01428"), e.getMessage());
        }
    }

    /**
     * TO_CHAR of a date (without a format: NLS_DATE_FORMAT), a time stamp's parts, names and fill mode, a number's plain
     * text and its formats (blanks, zeros, sign, separators, rounding, too many digits); TO_DATE and TO_NUMBER read the
     * text of their formats; a month, a number or a format's end not met: its error
     */
    @Test
    void toCharToDateAndToNumberFollowTheirFormats() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.executeUpdate("create table conv_t (hired date, ts timestamp, sal number(7,2), n number)");
            st.executeUpdate("insert into conv_t values ('2020-01-31', '2020-01-05 14:07:09.123456', 5000, -0.5)");
            try (ResultSet rs = st.executeQuery("select to_char(hired), to_char(hired, 'YYYY-MM-DD HH24:MI'), to_char(ts, "
                    + "'FMDay, Month DD HH12:MI:SS.FF3 am \"at\" RR'), to_char(ts, 'Dy MON'), to_char(sal), to_char(sal, '99990.00'), "
                    + "to_char(sal, 'FM9G990D99'), to_char(n), to_char(n, '9.99'), to_char(sal, '999') from conv_t")) {
                assertTrue(rs.next());
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= 10; i++) {
                    row.append('[').append(rs.getString(i)).append(']');
                }
                assertEquals("[31-JAN-20][2020-01-31 00:00][Sunday, January 5 2:7:9.123 pm at 20][Sun JAN][5000][  5000.00][5,000.][-.5][ -.50][####]",
                        row.toString());
            }
            try (ResultSet rs = st.executeQuery("select to_date('31-JAN-20'), to_date('March 5, 1999', 'Month DD, YYYY'), to_number('12.5'), "
                    + "to_number('1,234.50', '9,999.99'), (select count(*) from conv_t where hired = to_date('2020/01/31', 'YYYY-MM-DD')) from dual")) {
                assertTrue(rs.next());
                assertEquals("2020-01-31 1999-03-05 12.5 1234.5 1", rs.getDate(1) + " " + rs.getDate(2) + " " + rs.getDouble(3) + " "
                        + rs.getDouble(4) + " " + rs.getInt(5));
            }
            for (String[] error : new String[][] { { "to_date('2020-13-01', 'YYYY-MM-DD')", "ORA-01843" }, { "to_number('abc')", "ORA-01722" },
                    { "to_date('2020-01-31 10', 'YYYY-MM-DD')", "ORA-01830" } }) {
                SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("select " + error[0] + " from dual").next());
                assertTrue(e.getMessage().contains(error[1]), e.getMessage());
            }
        }
    }

    /** A date and a time stamp literal are JavaDB's DATE and TIMESTAMP; a text that ends in the word, and the next text, are kept */
    @Test
    void dateAndTimestampLiteralsAreRead() throws SQLException {
        try (Connection conn = connect(); PreparedStatement ps = conn.prepareStatement("select date '2020-01-31', timestamp '2020-01-31 10:00:00', "
                + "'a date', '1' from dual where date '2020-01-31' < current_date"); ResultSet rs = ps.executeQuery()) {
            assertTrue(rs.next());
            assertEquals("2020-01-31 2020-01-31 10:00:00.0 a date 1", rs.getDate(1) + " " + rs.getTimestamp(2) + " " + rs.getString(3) + " "
                    + rs.getString(4));
        }
    }

    /**
     * A date minus a date is the days between (a fraction for a time stamp's time of day), a date plus or minus a number the date
     * so many days on (a term's value, a whole day of a date), in a select list, a condition and an UPDATE's SET
     */
    @Test
    void dateArithmeticGivesDaysAndDates() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.executeUpdate("create table da_t (d date, ts timestamp)");
            st.executeUpdate("insert into da_t values ('2026-01-01', '2026-01-01 12:00:00')");
            try (PreparedStatement ps = conn.prepareStatement("update da_t set d = d + 1 where d - 1 < sysdate")) {
                assertEquals(1, ps.executeUpdate());
            }
            try (ResultSet rs = st.executeQuery("select d - to_date('2025-12-25', 'YYYY-MM-DD'), ts - d, d + 7 * 2, d - 1/24, ts + 1/2, "
                    + "(d + 1) - d, sysdate - d from da_t where (d) - 1 < sysdate")) {
                assertTrue(rs.next());
                assertEquals("8.0 -0.5 2026-01-16 2026-01-01 2026-01-02 00:00:00.0 1.0", rs.getDouble(1) + " " + rs.getDouble(2) + " "
                        + rs.getDate(3) + " " + rs.getDate(4) + " " + rs.getTimestamp(5) + " " + rs.getDouble(6));
                assertEquals(java.time.LocalDate.of(2026, 1, 2).until(java.time.LocalDate.now(), java.time.temporal.ChronoUnit.DAYS), rs.getLong(7));
            }
            try (CallableStatement call = conn.prepareCall("declare x date; n number; begin select d into x from da_t; n := x - to_date('2025-12-31', "
                    + "'YYYY-MM-DD'); ? := 'n=' || n; ? := x - 1; end;")) { // a block's date variable
                call.registerOutParameter(1, java.sql.Types.VARCHAR);
                call.registerOutParameter(2, java.sql.Types.DATE);
                call.execute();
                assertEquals("n=2 2026-01-01", call.getString(1) + " " + call.getDate(2));
            }
            st.executeUpdate("drop table da_t");
        }
    }

    /**
     * A ROWID that a select list gave finds its row again in a condition (a bind or a literal), as the grid's edit and refresh
     * identify a row: a table's by its primary key's text (kept while other columns change), one without a key by its columns'
     */
    @Test
    void aRowidFindsTheRowThatASelectListNamed() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.executeUpdate("create table ri_k (id int primary key, name varchar2(10))");
            st.executeUpdate("create table ri_t (id int, name varchar2(10), d date)");
            st.executeUpdate("insert into ri_k values (5, 'x'), (6, 'y')");
            st.executeUpdate("insert into ri_t values (1, 'a', '2026-01-01'), (2, 'b', null)");
            String k = null, t = null;
            try (PreparedStatement ps = conn.prepareStatement("select e.rowid, e.* from ri_k e where id = 6"); ResultSet rs = ps.executeQuery()) {
                assertTrue(rs.next());
                k = rs.getString("ROWID");
            }
            try (PreparedStatement ps = conn.prepareStatement("select rowid, name from ri_t where name = 'b'"); ResultSet rs = ps.executeQuery()) {
                assertTrue(rs.next());
                t = rs.getString(1);
            }
            try (PreparedStatement ps = conn.prepareStatement("update ri_k set name = ? where rowid = ?")) {
                ps.setString(1, "z");
                ps.setString(2, k);
                assertEquals(1, ps.executeUpdate());
            }
            try (PreparedStatement ps = conn.prepareStatement("select name from ri_k where rowid = '" + k + "' and rowid in (select rowid from ri_k where id = 6)");
                    ResultSet rs = ps.executeQuery()) {
                assertTrue(rs.next());
                assertEquals("z", rs.getString(1));
                assertFalse(rs.next());
            }
            try (PreparedStatement ps = conn.prepareStatement("delete from ri_t where rowid = ?")) {
                ps.setString(1, t);
                assertEquals(1, ps.executeUpdate());
            }
            try (ResultSet rs = st.executeQuery("select name from ri_t")) {
                assertTrue(rs.next());
                assertEquals("a", rs.getString(1));
                assertFalse(rs.next());
            }
        }
    }

    /** ALTER TABLE ... RENAME COLUMN and RENAME are JavaDB's RENAME COLUMN and RENAME TABLE: the rows under the new names, the old table gone; a NUMBER column added last in its statement */
    @Test
    void aColumnAndATableAreRenamed() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.executeUpdate("create table rename_t (id int, dept int)");
            st.executeUpdate("insert into rename_t values (1, 10)");
            st.executeUpdate("alter table app.rename_t rename column dept to deptno");
            st.executeUpdate("rename rename_t to renamed_t");
            st.executeUpdate("alter table renamed_t add budget number");
            try (ResultSet rs = st.executeQuery("select deptno, budget from renamed_t")) {
                assertTrue(rs.next());
                assertEquals(10, rs.getInt(1));
            }
            SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("select * from rename_t"));
            assertTrue(e.getMessage().contains("ORA-00942"), e.getMessage());
        }
    }

    /**
     * A migration's generated forms: an identity column numbered ON NULL from its START WITH, NVARCHAR2, a constraint (one named
     * PRIMARY) and NOT NULL in the state ENABLE, a column's default changed by MODIFY, foreign keys, synonyms and a view compiled.
     */
    @Test
    void theMigrationsColumnAndConstraintFormsAreTaken() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.executeUpdate("create table gen_t (\n  id NUMBER(10, 0) GENERATED BY DEFAULT ON NULL AS IDENTITY (START WITH 43) NOT NULL ENABLE,\n"
                    + "  name NVARCHAR2(40), kind VARCHAR2(10),\n  CONSTRAINT gen_uk UNIQUE (name) ENABLE\n)");
            st.executeUpdate("ALTER TABLE gen_t ADD CONSTRAINT PRIMARY PRIMARY KEY (id) ENABLE");
            st.executeUpdate("ALTER TABLE gen_t MODIFY (kind DEFAULT ('plain'))"); // in parentheses, as SQL Server's defaults are captured
            st.executeUpdate("insert into gen_t (name) values ('first')");
            try (ResultSet rs = st.executeQuery("select id, name, kind from gen_t")) {
                assertTrue(rs.next());
                assertEquals("43 first plain", rs.getInt(1) + " " + rs.getString(2) + " " + rs.getString(3));
            }
            assertThrows(SQLException.class, () -> st.executeUpdate("insert into gen_t (id, name) values (43, 'second')"));
            // the identity numbered on from a value given, as a migration's data move sets it after the rows it moved (its block
            // after a comment, the statement's lines joined by CHR(10))
            st.execute("/* numbered on */ BEGIN EXECUTE IMMEDIATE 'ALTER TABLE gen_t MODIFY (id GENERATED BY DEFAULT ON NULL AS IDENTITY '||CHR(10)||"
                    + "'(START WITH 50 INCREMENT BY 1 MAXVALUE 9999 MINVALUE -9999))'; END;");
            st.executeUpdate("insert into gen_t (name) values ('third')");
            try (ResultSet rs = st.executeQuery("select id from gen_t where name = 'third'")) {
                assertTrue(rs.next());
                assertEquals(50, rs.getInt(1));
            }
            // keys from whole numbers onto the identity and onto one of another size (JavaDB takes a key only between columns of one
            // type), in an index-organized table, ON DELETE CASCADE ENABLE; a synonym made again
            st.executeUpdate("create table gen_child (id NUMBER(5), parent NUMBER(10, 0), up NUMBER(9),\n  CONSTRAINT gen_pk PRIMARY KEY (id)\n) ORGANIZATION INDEX");
            st.executeUpdate("ALTER TABLE gen_child ADD CONSTRAINT gen_fk FOREIGN KEY (parent) REFERENCES gen_t (id) ON DELETE CASCADE ENABLE");
            st.executeUpdate("ALTER TABLE gen_child ADD CONSTRAINT gen_up FOREIGN KEY (up) REFERENCES gen_child (id) ON DELETE CASCADE");
            // a MySQL BIGINT's NUMBER(20, 0), an identity and a key onto it
            st.executeUpdate("create table gen_big (id NUMBER(20, 0) GENERATED BY DEFAULT ON NULL AS IDENTITY, CONSTRAINT gen_big_pk PRIMARY KEY (id))");
            st.executeUpdate("create table gen_big_ref (big NUMBER(20, 0))");
            st.executeUpdate("ALTER TABLE gen_big_ref ADD CONSTRAINT gen_big_fk FOREIGN KEY (big) REFERENCES gen_big (id)");
            st.executeUpdate("insert into gen_child values (1, 43, 1)");
            assertThrows(SQLException.class, () -> st.executeUpdate("insert into gen_child values (2, 44, null)"));
            // a constraint disabled takes the rows that break it (as a migration's data move loads them) and is listed DISABLED; enabled,
            // it is refused while they stand, then made again; ORA-02431 where there is no such constraint
            st.executeUpdate("ALTER TABLE gen_child DISABLE CONSTRAINT gen_fk");
            st.executeUpdate("insert into gen_child values (2, 44, null)");
            try (ResultSet rs = st.executeQuery("select status from user_constraints where constraint_name = 'GEN_FK'")) {
                assertTrue(rs.next());
                assertEquals("DISABLED", rs.getString(1));
            }
            assertThrows(SQLException.class, () -> st.executeUpdate("ALTER TABLE gen_child ENABLE CONSTRAINT gen_fk"));
            st.executeUpdate("delete from gen_child where id = 2");
            st.execute("BEGIN\n  FOR c IN (SELECT table_name, constraint_name FROM user_constraints WHERE status = 'DISABLED') LOOP\n" // enable.sql's
                    + "    EXECUTE IMMEDIATE 'ALTER TABLE \"' || c.table_name || '\" ENABLE CONSTRAINT \"' || c.constraint_name || '\"';\n  END LOOP;\n"
                    + "  FOR t IN (SELECT trigger_name FROM user_triggers WHERE status = 'DISABLED') LOOP\n"
                    + "    EXECUTE IMMEDIATE 'ALTER TRIGGER \"' || t.trigger_name || '\" ENABLE';\n  END LOOP;\nEND;");
            assertThrows(SQLException.class, () -> st.executeUpdate("insert into gen_child values (2, 44, null)"));
            assertEquals(2431, assertThrows(SQLException.class, () -> st.executeUpdate("ALTER TABLE gen_child DISABLE CONSTRAINT gen_none")).getErrorCode());
            st.executeUpdate("CREATE OR REPLACE SYNONYM gen_s FOR gen_t");
            st.executeUpdate("CREATE OR REPLACE SYNONYM gen_s FOR gen_child");
            st.executeUpdate("create view gen_v as select id from gen_t");
            st.executeUpdate("ALTER VIEW gen_v COMPILE"); // a view to compile again, as the generated recompileviews.sql writes it
            assertTrue(assertThrows(SQLException.class, () -> st.executeUpdate("ALTER VIEW gen_none COMPILE")).getMessage().contains("ORA-04043"));
            st.execute("BEGIN DBMS_UTILITY.COMPILE_SCHEMA('APP', FALSE); END;"); // the generated post/rebuild.sql
            st.executeUpdate("delete from gen_t");
            try (ResultSet rs = st.executeQuery("select count(*) from gen_s")) {
                assertTrue(rs.next());
                assertEquals(0, rs.getInt(1));
            }
        }
    }

    /**
     * A migration's identity emulated by a sequence and a BEFORE INSERT trigger, as its master.sql makes it (JavaDB refused the
     * trigger, a syntax error at BEFORE): a row given no key or NULL takes the sequence's next value (CURRVAL too), one given a key
     * keeps it, in plain and prepared statements.
     */
    @Test
    void aSequenceTriggerNumbersTheRowsGivenNoKey() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.executeUpdate("CREATE SEQUENCE trg_seq START WITH 42 INCREMENT BY 1");
            st.executeUpdate("CREATE TABLE trg_t (id NUMBER(10, 0) NOT NULL, name VARCHAR2(10), CONSTRAINT trg_pk PRIMARY KEY (id))");
            st.executeUpdate("CREATE OR REPLACE TRIGGER trg_trg BEFORE INSERT ON trg_t FOR EACH ROW\nBEGIN\n  IF :new.id IS NULL THEN\n"
                    + "    SELECT trg_seq.NEXTVAL INTO :new.id FROM DUAL;\n  END IF;\nEND;");
            st.executeUpdate("insert into trg_t (name) values ('a')");
            st.executeUpdate("insert into trg_t values (null, 'b')");
            st.executeUpdate("insert into trg_t (id, name) values (7, 'c')");
            try (PreparedStatement ps = conn.prepareStatement("insert into trg_t (name) values (?)")) {
                ps.setString(1, "d");
                ps.executeUpdate();
            }
            try (ResultSet rs = st.executeQuery("select id, name, trg_seq.currval from trg_t order by name")) {
                StringBuilder rows = new StringBuilder();
                while (rs.next()) {
                    rows.append(rs.getInt(1)).append(rs.getString(2)).append(rs.getInt(3)).append(' ');
                }
                assertEquals("42a44 43b44 7c44 44d44 ", rows.toString());
            }
            st.executeUpdate("DROP TABLE trg_t");
            st.executeUpdate("DROP SEQUENCE trg_seq");
        }
    }

    /**
     * Unquoted names with letters past ASCII (Märkte, Straße), as the maker's database takes them and JavaDB does (upper-cased:
     * MÄRKTE, STRASSE), in the statements the emulator rewrites: each was refused, a syntax error (its patterns took ASCII names
     * only), and a procedure Prüfe was kept as PR.
     */
    @Test
    void namesWithLettersPastAsciiAreTakenUnquoted() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.executeUpdate("create table Märkte (id int not null, Straße varchar2(20), Größe number(5), Tag date)");
            st.executeUpdate("comment on table Märkte is 'Die Märkte'");
            st.executeUpdate("comment on column app.Märkte.Straße is 'Die Straße'");
            st.executeUpdate("ALTER TABLE Märkte MODIFY (Straße DEFAULT 'Hauptstraße')");
            st.executeUpdate("ALTER TABLE Märkte MODIFY (Tag DEFAULT SYSTIMESTAMP)");
            st.executeUpdate("ALTER TABLE Märkte ADD (Öl varchar2(5))");
            st.executeUpdate("alter table Märkte rename column Öl to Ölsorte");
            st.executeUpdate("ALTER TABLE Märkte ADD CONSTRAINT Märkte_pk PRIMARY KEY (id)");
            st.executeUpdate("ALTER TABLE Märkte DISABLE CONSTRAINT Märkte_pk");
            st.executeUpdate("ALTER TABLE Märkte ENABLE CONSTRAINT Märkte_pk");
            st.executeUpdate("create sequence Märkte_seq start with 5");
            try (PreparedStatement ps = conn.prepareStatement("insert into Märkte (id, Größe) values (Märkte_seq.nextval, '7')")) {
                ps.executeUpdate();
            }
            st.executeUpdate("create or replace procedure Prüfe(Wert in number, Maß out number) is begin Maß := Wert + 1; end;");
            try (CallableStatement cs = conn.prepareCall("declare Größe number := 2; begin Prüfe(Wert => Größe, Maß => ?); end;")) {
                cs.registerOutParameter(1, java.sql.Types.NUMERIC);
                cs.execute();
                assertEquals(3, cs.getInt(1));
            }
            try (ResultSet rs = st.executeQuery("with Über as (select * from Märkte) select Straße, 'n' || Größe, Tag, Ölsorte, "
                    + "(select comments from user_col_comments where table_name = 'MÄRKTE' and column_name = 'STRASSE'), "
                    + "(select object_name from user_objects where object_type = 'PROCEDURE' and object_name like 'PR%') from Über")) {
                assertEquals("STRASSE", rs.getMetaData().getColumnLabel(1));
                assertTrue(rs.next());
                assertEquals("Hauptstraße n7 true null Die Straße PRÜFE", rs.getString(1) + " " + rs.getString(2) + " "
                        + (rs.getDate(3) != null) + " " + rs.getString(4) + " " + rs.getString(5) + " " + rs.getString(6));
            }
            st.executeUpdate("drop sequence Märkte_seq");
            st.executeUpdate("drop procedure Prüfe");
            st.executeUpdate("drop table Märkte cascade constraints");
        }
    }

    /**
     * A DATE column's default of the time stamp (MODIFY (c DEFAULT SYSTIMESTAMP), as a migration's MySQL current_timestamp() is
     * generated, or given with the column) is the day, as the column holds it; a time stamp column's stays the time stamp.
     */
    @Test
    void aDateColumnsDefaultOfTheTimeStampIsTheDay() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.executeUpdate("create table gen_dates (name VARCHAR2(10), added DATE, changed TIMESTAMP, made DATE DEFAULT SYSTIMESTAMP)");
            st.executeUpdate("ALTER TABLE gen_dates MODIFY (added DEFAULT SYSTIMESTAMP)");
            st.executeUpdate("ALTER TABLE gen_dates MODIFY (changed DEFAULT SYSTIMESTAMP)");
            st.executeUpdate("insert into gen_dates (name) values ('first')");
            try (ResultSet rs = st.executeQuery("select added, made, changed from gen_dates")) {
                assertTrue(rs.next());
                assertEquals(java.time.LocalDate.now(), rs.getDate(1).toLocalDate());
                assertEquals(rs.getDate(1), rs.getDate(2));
                assertTrue(rs.getTimestamp(3).toLocalDateTime().isAfter(java.time.LocalDate.now().atStartOfDay()));
            }
        }
    }

    /** A user made by CREATE USER logs on to its own schema, whose tables it owns; a schema made alone is no user's. */
    @Test
    void aUserMadeByCreateUserWorksInItsOwnSchema() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.execute("create user emu_own identified by pw");
            st.execute("create schema emu_plain");
        }
        try (Connection own = DriverManager.getConnection(OracleEmulator.url(), "emu_own", "pw"); Statement st = own.createStatement();
                Connection plain = DriverManager.getConnection(OracleEmulator.url(), "emu_plain", "pw")) {
            st.execute("create table emu_own_t (id int)");
            try (ResultSet rs = st.executeQuery("select owner from all_tables where table_name = 'EMU_OWN_T'")) {
                assertTrue(rs.next());
                assertEquals("EMU_OWN", rs.getString(1));
            }
            assertEquals("APP", plain.getSchema());
            // DROP USER: refused while the user holds objects, unless CASCADE drops them too (a view over its table, a key onto it)
            st.execute("create view emu_own_v as select id from emu_own_t");
            st.execute("create table emu_own.emu_own_k (id int primary key)");
            st.execute("alter table emu_own_t add constraint emu_own_fk foreign key (id) references emu_own_k (id)");
            assertTrue(assertThrows(SQLException.class, () -> st.execute("drop user emu_own")).getMessage().contains("ORA-01922"));
            st.execute("drop user emu_own cascade");
            assertTrue(assertThrows(SQLException.class, () -> st.execute("drop user emu_own")).getMessage().contains("ORA-01918"));
            st.execute("drop user emu_plain");
        }
    }

    /**
     * SYS_CONTEXT('USERENV', ...) answers from the session (the schema it has set, its number, as a block's SID) and the
     * emulator (the database's name as V$PARAMETER's and GLOBAL_NAME's, no container); null for an attribute not kept and another namespace.
     */
    @Test
    void sysContextAnswersTheSessionsFacts() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.execute("CREATE SCHEMA CTXTEST");
            st.execute("SET SCHEMA CTXTEST");
            try (ResultSet rs = st.executeQuery("select sys_context('USERENV', 'CURRENT_SCHEMA'), sys_context('userenv','session_user'), "
                    + "sys_context ('USERENV', 'CON_ID'), sys_context('USERENV','CON_NAME'), sys_context('USERENV', 'SQL_TRANSLATION_PROFILE_ID'), "
                    + "sys_context('NOSUCH', 'SID'), sys_context('USERENV', 'SID', 10), (select value from v$parameter where name = 'db_name') from dual")) {
                assertTrue(rs.next());
                assertEquals("CTXTEST APP 0 null null", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " "
                        + rs.getString(5) + " " + rs.getString(6));
                assertEquals(rs.getString(8), rs.getString(4));
                try (Statement other = conn.createStatement(); ResultSet global = other.executeQuery("select GLOBAL_NAME from global_name")) {
                    assertTrue(global.next()); // as the Hadoop copy names its source in the Hive table's comment
                    assertEquals(rs.getString(8).toUpperCase(), global.getString(1));
                }
                String sid = rs.getString(7);
                try (Statement other = connect().createStatement(); ResultSet again = other.executeQuery("select sys_context('USERENV','SID') from dual")) {
                    assertTrue(again.next());
                    assertFalse(sid.equals(again.getString(1)), sid);
                }
            }
            st.execute("SET SCHEMA APP");
        }
    }

    /**
     * Roles and grants are kept in the emulator's dictionary: a role made once, granted to a user and to a role (the
     * session has both), a grant on an object named alone is the dictionary's (SYS) or the schema's own, a system
     * privilege taken; an unknown role, a second role of one name and a revoke of what was not granted refused.
     */
    @Test
    void rolesAndGrantsAreKeptInTheDictionary() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.execute("create role emu_admin");
            st.execute("create role \"emu_user\"");
            assertTrue(assertThrows(SQLException.class, () -> st.execute("create role EMU_ADMIN")).getMessage().contains("ORA-01921"));
            st.execute("grant \"emu_user\" to emu_admin with admin option");
            st.execute("grant emu_admin to app");
            st.execute("grant create public synonym, drop public synonym, connect, resource to emu_admin"); // the maker's own roles
            assertTrue(assertThrows(SQLException.class, () -> st.execute("grant emu_nobody to app")).getMessage().contains("ORA-01919"));
            st.execute("create table emu_grant_t (id int)");
            st.execute("grant select, insert on emu_grant_t to emu_admin with grant option");
            st.execute("grant select on dba_roles to \"emu_user\"");
            try (ResultSet rs = st.executeQuery("select role from session_roles where role like 'EMU%' or role like 'emu%' order by role")) {
                assertTrue(rs.next() && "EMU_ADMIN".equals(rs.getString(1)) && rs.next() && "emu_user".equals(rs.getString(1)));
                assertFalse(rs.next());
            }
            try (ResultSet rs = st.executeQuery("select grantee, owner, table_name, privilege, grantable from dba_tab_privs "
                    + "where grantee in ('EMU_ADMIN', 'emu_user') order by table_name, privilege")) {
                StringBuilder rows = new StringBuilder();
                while (rs.next()) {
                    rows.append(rs.getString(1)).append(' ').append(rs.getString(2)).append('.').append(rs.getString(3)).append(' ')
                            .append(rs.getString(4)).append(' ').append(rs.getString(5)).append(';');
                }
                assertEquals("emu_user SYS.DBA_ROLES SELECT NO;EMU_ADMIN APP.EMU_GRANT_T INSERT YES;EMU_ADMIN APP.EMU_GRANT_T SELECT YES;",
                        rows.toString());
            }
            st.execute("revoke emu_admin from app");
            assertTrue(assertThrows(SQLException.class, () -> st.execute("revoke emu_admin from app")).getMessage().contains("ORA-01951"));
            try (ResultSet rs = st.executeQuery("select count(*) from session_roles where role = 'EMU_ADMIN'")) {
                assertTrue(rs.next());
                assertEquals(0, rs.getInt(1));
            }
        }
    }

    /**
     * A definition commits the work before it and itself, as the maker's database does, also where the connection does
     * not commit by itself (as the IDE's are): another connection sees both at once (JavaDB held its catalog's locks).
     */
    @Test
    void aDefinitionCommitsWhereTheConnectionDoesNot() throws SQLException {
        try (Connection conn = connect(); Connection other = connect(); Statement st = other.createStatement()) {
            st.execute("create table emu_ddl_t (id int)");
            conn.setAutoCommit(false);
            try (PreparedStatement ps = conn.prepareStatement("insert into emu_ddl_t values (1)")) {
                ps.executeUpdate();
            }
            try (PreparedStatement ps = conn.prepareStatement("create user emu_ddl identified by pw")) {
                ps.executeUpdate();
            }
            st.execute("create table emu_ddl.t (id int)");
            try (Statement own = conn.createStatement()) {
                own.executeUpdate("insert into emu_ddl_t values (2)");
                own.executeUpdate("create table emu_ddl.u (id int)");
            }
            conn.rollback();
            try (ResultSet rs = st.executeQuery("select count(*) from emu_ddl_t")) {
                assertTrue(rs.next());
                assertEquals(2, rs.getInt(1));
            }
            st.execute("drop table emu_ddl.u");
        }
    }

    /** DBMS_METADATA.GET_DDL's schema is optional, the current one where it is left out (JavaDB's functions take all their arguments). */
    /**
     * A PL/SQL procedure and function are kept with their source (listed, their DDL given back), run from a block, a call
     * (an OUT parameter, a default) and a query, in their owner's schema; dropped, a call of them is refused
     */
    @Test
    void aProcedureAndAFunctionAreKeptRunAndDropped() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.execute("create table plsql_t (n int)");
            st.execute("create or replace procedure plsql_add(n number, m out number) is\n  k number := 1;\nbegin\n"
                    + "  insert into plsql_t values (n + k);\n  m := n * 2;\nend plsql_add;");
            st.execute("create function plsql_times(x number(5), y number default 3) return number as begin return x * y; end;");
            assertThrows(SQLException.class, () -> st.execute("create function plsql_times(x number) return number as begin return x; end;"));
            try (ResultSet rs = st.executeQuery("select object_type, count(*) from user_objects o join user_source s on s.name = o.object_name "
                    + "where object_name like 'PLSQL%' group by object_type order by 1")) {
                assertTrue(rs.next() && rs.getString(1).equals("FUNCTION") && rs.getInt(2) == 1);
                assertTrue(rs.next() && rs.getString(1).equals("PROCEDURE") && rs.getInt(2) == 6);
            }
            // the arguments (the value at 0): no overload, the declared sizes (NUMBER(p) of scale 0), the PL/SQL type, the default's length
            try (ResultSet rs = st.executeQuery("select argument_name, overload, data_precision, data_scale, pls_type, default_length "
                    + "from user_arguments where object_name = 'PLSQL_TIMES' order by position")) {
                StringBuilder rows = new StringBuilder();
                while (rs.next()) {
                    for (int i = 1; i <= 6; i++) {
                        rows.append(rs.getString(i)).append(i < 6 ? " " : "; ");
                    }
                }
                assertEquals("null null null null NUMBER null; X null 5 0 NUMBER null; Y null null null NUMBER 1; ", rows.toString());
            }
            try (CallableStatement call = conn.prepareCall("{call plsql_add(?, ?)}")) {
                call.setInt(1, 4);
                call.registerOutParameter(2, java.sql.Types.NUMERIC);
                call.execute();
                assertEquals("8", call.getString(2));
            }
            try (CallableStatement call = conn.prepareCall("{? = call plsql_times(?)}")) {
                call.registerOutParameter(1, java.sql.Types.NUMERIC);
                call.setInt(2, 5);
                call.execute();
                assertEquals("15", call.getString(1));
            }
            st.execute("declare m number; begin \"APP\".\"PLSQL_ADD\"(plsql_times(2, 10), m); end;"); // named as the unit tester calls it
            try (ResultSet rs = st.executeQuery("select plsql_times(n) + 1 from plsql_t order by n")) {
                assertTrue(rs.next() && rs.getInt(1) == 16 && rs.next() && rs.getInt(1) == 64);
            }
            try (ResultSet rs = st.executeQuery("select dbms_metadata.get_ddl('PROCEDURE', 'PLSQL_ADD') from dual")) {
                assertTrue(rs.next());
                assertTrue(rs.getString(1).trim().startsWith("CREATE OR REPLACE PROCEDURE \"APP\".\"PLSQL_ADD\" (n number, m out number) is\n"
                        + "  k number := 1;"), rs.getString(1));
            }
            st.execute("drop procedure plsql_add");
            st.execute("drop function plsql_times");
            assertThrows(SQLException.class, () -> st.execute("begin plsql_add(1, 2); end;"));
            try (ResultSet rs = st.executeQuery("select count(*) from user_source where name like 'PLSQL%'")) {
                assertTrue(rs.next() && rs.getInt(1) == 0);
            }
            st.execute("drop table plsql_t");
        }
    }

    /**
     * ORA_ROWSCN, as the grid reads and compares it to find a row unchanged: a row's number stays while the row stays and grows
     * past every number given once another session's commit changed it, so an UPDATE on the old number finds no row
     */
    @Test
    void oraRowscnGrowsOnceTheRowIsChanged() throws SQLException {
        try (Connection conn = connect(); Connection other = connect(); Statement st = conn.createStatement()) {
            st.executeUpdate("create table scn_t (id int primary key, name varchar2(10))");
            st.executeUpdate("insert into scn_t values (1, 'a'), (2, 'b')");
            java.util.function.Supplier<long[]> scns = () -> {
                try (ResultSet rs = st.executeQuery("select t.ora_rowscn from scn_t t order by id")) {
                    return new long[] { rs.next() ? rs.getLong(1) : 0, rs.next() ? rs.getLong(1) : 0 };
                } catch (SQLException e) {
                    throw new IllegalStateException(e);
                }
            };
            long[] before = scns.get();
            assertArrayEquals(before, scns.get());
            other.setAutoCommit(false);
            try (Statement o = other.createStatement()) {
                o.executeUpdate("update scn_t set name = 'c' where id = 2");
            }
            other.commit();
            long[] after = scns.get();
            assertEquals(before[0], after[0]);
            assertTrue(after[1] > Math.max(before[0], before[1]), before[1] + " " + after[1]);
            try (PreparedStatement ps = conn.prepareStatement("update scn_t set name = ? where rowid = ? and ora_rowscn = ?")) {
                ps.setString(1, "d");
                ps.setString(2, "2");
                ps.setLong(3, before[1]);
                assertEquals(0, ps.executeUpdate());
                ps.setLong(3, after[1]);
                assertEquals(1, ps.executeUpdate());
            }
            st.executeUpdate("drop table scn_t");
        }
    }

    /**
     * A synonym is an object of ALL_OBJECTS (a public one of PUBLIC's), DBMS_UTILITY.NAME_RESOLVE follows it (a public one where
     * the schema has none) to its table, and GET_DDL gives it back
     */
    @Test
    void aSynonymIsListedAndResolvedToItsTable() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.executeUpdate("create table syn_t (id int)");
            st.executeUpdate("create synonym syn_s for syn_t");
            st.executeUpdate("create public synonym syn_p for syn_s");
            try (ResultSet rs = st.executeQuery("select owner, object_type from all_objects where object_name in ('SYN_S', 'SYN_P') order by 1")) {
                assertTrue(rs.next());
                assertEquals("APP SYNONYM", rs.getString(1) + " " + rs.getString(2));
                assertTrue(rs.next());
                assertEquals("PUBLIC SYNONYM", rs.getString(1) + " " + rs.getString(2));
            }
            try (CallableStatement call = conn.prepareCall("begin sys.dbms_utility.name_resolve(?, 0, ?, ?, ?, ?, ?, ?); end;")) {
                for (int i = 2; i <= 7; i++) {
                    call.registerOutParameter(i, i < 6 ? java.sql.Types.VARCHAR : java.sql.Types.INTEGER);
                }
                for (String name : new String[] { "syn_s", "syn_p" }) {
                    call.setString(1, name);
                    call.execute();
                    assertEquals("APP SYN_T 2", call.getString(2) + " " + call.getString(3) + " " + call.getInt(6));
                }
            }
            try (ResultSet rs = st.executeQuery("select dbms_metadata.get_ddl('SYNONYM', 'SYN_S'), dbms_metadata.get_ddl('SYNONYM', 'SYN_P', 'PUBLIC') from dual")) {
                assertTrue(rs.next());
                assertEquals("CREATE OR REPLACE SYNONYM \"APP\".\"SYN_S\" FOR \"APP\".\"SYN_T\"", rs.getString(1).trim());
                assertEquals("CREATE OR REPLACE PUBLIC SYNONYM \"SYN_P\" FOR \"APP\".\"SYN_S\"", rs.getString(2).trim());
            }
            st.executeUpdate("drop public synonym syn_p");
            st.executeUpdate("drop synonym syn_s");
            st.executeUpdate("drop table syn_t");
        }
    }

    /**
     * DBMS_UTILITY.NAME_TOKENIZE splits a name (in capitals but a quoted part); NAME_RESOLVE gives a routine as part2, its
     * type's number, and the object's number that ALL_OBJECTS' OBJECT_ID holds (a number, as the database's).
     */
    @Test
    void nameTokenizeAndNameResolveAgreeWithAllObjects() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            try (CallableStatement call = conn.prepareCall("begin sys.dbms_utility.name_tokenize(?, ?, ?, ?, ?, ?); end;")) {
                call.setString(1, "app.\"Mixed\"@far");
                for (int i = 2; i <= 5; i++) {
                    call.registerOutParameter(i, java.sql.Types.VARCHAR);
                }
                call.registerOutParameter(6, java.sql.Types.INTEGER);
                call.execute();
                assertEquals("APP Mixed null FAR 15", call.getString(2) + " " + call.getString(3) + " " + call.getString(4) + " "
                        + call.getString(5) + " " + call.getInt(6));
            }
            st.execute("create or replace procedure emu_resolve_p as begin null; end;");
            try (CallableStatement call = conn.prepareCall("begin sys.dbms_utility.name_resolve(?, ?, ?, ?, ?, ?, ?, ?); end;");
                    ResultSet rs = st.executeQuery("select object_id from all_objects where object_name = 'EMU_RESOLVE_P'")) {
                call.setString(1, "emu_resolve_p");
                call.setInt(2, 1);
                for (int i = 3; i <= 8; i++) {
                    call.registerOutParameter(i, i < 7 ? java.sql.Types.VARCHAR : java.sql.Types.INTEGER);
                }
                call.execute();
                assertTrue(rs.next());
                assertEquals("APP null EMU_RESOLVE_P 7 " + rs.getInt(1), call.getString(3) + " " + call.getString(4) + " "
                        + call.getString(5) + " " + call.getInt(7) + " " + call.getInt(8));
                assertInstanceOf(Number.class, rs.getObject(1));
            }
            st.execute("drop procedure emu_resolve_p");
        }
    }

    /**
     * An object type and a collection type are kept (ALL_OBJECTS, ALL_TYPES, and DESCRIBE's query of ALL_TYPE_ATTRS and
     * ALL_COLL_TYPES); a second CREATE without OR REPLACE is refused; GET_DDL gives the spec and body back; DROP TYPE drops both.
     */
    @Test
    void aTypeIsKeptDescribedAndDropped() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.execute("create or replace type shape_t as object (name varchar2(30), sides number(2), area number(6,2),\n"
                    + "  member function label return varchar2);");
            st.execute("create or replace type body shape_t as\n  member function label return varchar2 is\n  begin\n    return name;\n  end;\nend;");
            st.execute("create type shape_list as varray(5) of varchar2(30);");
            SQLException e = assertThrows(SQLException.class, () -> st.execute("create type shape_list as table of number"));
            assertEquals(955, e.getErrorCode());
            try (ResultSet rs = st.executeQuery("select o.object_name, o.object_type, t.typecode from user_objects o "
                    + "join user_types t on t.type_name = o.object_name order by 1, 2")) {
                assertTrue(rs.next() && rs.getString(1).equals("SHAPE_LIST") && rs.getString(3).equals("COLLECTION"));
                assertTrue(rs.next() && rs.getString(2).equals("TYPE") && rs.getString(3).equals("OBJECT"));
                assertTrue(rs.next() && rs.getString(2).equals("TYPE BODY") && !rs.next());
            }
            try (ResultSet rs = st.executeQuery("select attr_name, attr_type_name || case when precision is not null then '(' || precision "
                    + "|| case when scale > 0 then ',' || scale end || ')' when length is not null then '(' || length || ')' end "
                    + "from sys.all_type_attrs where owner = 'APP' and type_name = 'SHAPE_T' order by attr_no")) {
                assertTrue(rs.next() && rs.getString(2).equals("VARCHAR2(30)") && rs.next() && rs.getString(2).equals("NUMBER(2)"));
                assertTrue(rs.next() && rs.getString(2).equals("NUMBER(6,2)") && !rs.next());
            }
            try (ResultSet rs = st.executeQuery("select case when coll_type = 'TABLE' then 'TABLE' else 'VARRAY(' || upper_bound || ')' end "
                    + "|| ' OF ' || elem_type_name || case when length is not null then '(' || length || ')' end from sys.all_coll_types")) {
                assertTrue(rs.next() && rs.getString(1).equals("VARRAY(5) OF VARCHAR2(30)"));
            }
            try (ResultSet rs = st.executeQuery("select dbms_metadata.get_ddl('TYPE', 'SHAPE_T') from dual")) {
                assertTrue(rs.next());
                String ddl = rs.getString(1).trim();
                assertTrue(ddl.startsWith("CREATE OR REPLACE TYPE \"APP\".\"SHAPE_T\" as object (name varchar2(30)"), ddl);
                assertTrue(ddl.contains("\n  CREATE OR REPLACE TYPE BODY \"APP\".\"SHAPE_T\" as\n  member function label"), ddl);
            }
            st.execute("drop type shape_t");
            st.execute("drop type shape_list force");
            try (ResultSet rs = st.executeQuery("select (select count(*) from user_objects where object_name like 'SHAPE%') "
                    + "+ (select count(*) from user_type_attrs) + (select count(*) from user_types) from dual")) {
                assertTrue(rs.next() && rs.getInt(1) == 0);
            }
            assertThrows(SQLException.class, () -> st.execute("drop type shape_t"));
        }
    }

    /**
     * A package's spec and body are kept (ALL_SOURCE, ALL_OBJECTS, ALL_PROCEDURES, ALL_ARGUMENTS); its subprograms run from a
     * block, a call and a query, a private one and the package's constant reached from them; GET_DDL gives it back; DROP PACKAGE drops both.
     */
    @Test
    void aPackageIsKeptCalledAndDropped() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.execute("create table pkg_t (n int)");
            st.execute("create or replace package pkg_calc as\n  procedure record_twice(n number);\n  function add_rate(x number) return number;\nend pkg_calc;");
            st.execute("create or replace package body pkg_calc as\n  rate constant number := 3;\n"
                    + "  function twice(x number) return number is\n  begin\n    return x * 2;\n  end twice;\n"
                    + "  procedure record_twice(n number) is\n    k number;\n  begin\n    k := twice(n);\n    insert into pkg_t values (k);\n  end record_twice;\n"
                    + "  function add_rate(x number) return number is\n  begin\n    return x + rate;\n  end;\nend pkg_calc;");
            try (ResultSet rs = st.executeQuery("select object_type from user_objects where object_name = 'PKG_CALC' order by 1")) {
                assertTrue(rs.next() && rs.getString(1).equals("PACKAGE") && rs.next() && rs.getString(1).equals("PACKAGE BODY") && !rs.next());
            }
            try (ResultSet rs = st.executeQuery("select procedure_name from all_procedures where object_name = 'PKG_CALC' "
                    + "and object_type = 'PACKAGE' and procedure_name is not null order by 1")) {
                assertTrue(rs.next() && rs.getString(1).equals("ADD_RATE") && rs.next() && rs.getString(1).equals("RECORD_TWICE") && !rs.next());
            }
            try (ResultSet rs = st.executeQuery("select object_name, argument_name from user_arguments where package_name = 'PKG_CALC' "
                    + "and argument_name is not null order by 1")) {
                assertTrue(rs.next() && rs.getString(2).equals("X") && rs.next() && rs.getString(2).equals("N") && !rs.next());
            }
            st.execute("declare v number; begin v := pkg_calc.add_rate(4); pkg_calc.record_twice(v); end;");
            try (CallableStatement call = conn.prepareCall("{call app.pkg_calc.record_twice(?)}")) {
                call.setInt(1, 1);
                call.execute();
            }
            try (CallableStatement call = conn.prepareCall("{? = call pkg_calc.add_rate(?)}")) {
                call.registerOutParameter(1, java.sql.Types.NUMERIC);
                call.setInt(2, 10);
                call.execute();
                assertEquals("13", call.getString(1));
            }
            try (ResultSet rs = st.executeQuery("select n, pkg_calc.add_rate(n) from pkg_t order by n")) { // a package's function in a query
                assertTrue(rs.next() && rs.getInt(1) == 2 && rs.getInt(2) == 5 && rs.next() && rs.getInt(1) == 14 && rs.getInt(2) == 17 && !rs.next());
            }
            try (ResultSet rs = st.executeQuery("select dbms_metadata.get_ddl('PACKAGE', 'PKG_CALC') from dual")) {
                assertTrue(rs.next());
                String ddl = rs.getString(1).trim();
                assertTrue(ddl.startsWith("CREATE OR REPLACE PACKAGE \"APP\".\"PKG_CALC\" as\n  procedure record_twice(n number);"), ddl);
                assertTrue(ddl.contains("\n  CREATE OR REPLACE PACKAGE BODY \"APP\".\"PKG_CALC\" as\n  rate constant number := 3;"), ddl);
            }
            st.execute("drop package body pkg_calc");
            assertThrows(SQLException.class, () -> st.execute("begin pkg_calc.record_twice(1); end;"));
            st.execute("drop package pkg_calc");
            try (ResultSet rs = st.executeQuery("select (select count(*) from user_source where name = 'PKG_CALC') + "
                    + "(select count(*) from all_procedures where object_name = 'PKG_CALC') from dual")) {
                assertTrue(rs.next() && rs.getInt(1) == 0);
            }
            st.execute("drop table pkg_t");
        }
    }

    /**
     * A PL/SQL unit's dependencies are those its CREATE finds (ALL_DEPENDENCIES): the objects its names mean that exist then (of its
     * schema, or schema.name of another; a body's its spec), not a name in a literal or comment, nor itself; made again they are
     * found again, and they go with it. A trigger's are the tables it reads and writes.
     */
    @Test
    void aUnitsDependenciesAreTheObjectsItsNamesMean() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.execute("create table dep_t (n int)");
            st.execute("create table dep_log (n int)");
            st.execute("create sequence dep_seq");
            st.execute("create or replace function dep_f(x number) return number is begin return x + dep_seq.nextval; end;");
            st.execute("create or replace package dep_p as procedure put(n dep_t.n%type); end;");
            st.execute("create or replace package body dep_p as procedure put(n dep_t.n%type) is begin\n"
                    + "  insert into app.dep_t values (dep_f(n)); -- dep_log\n  dbms_output.put_line('dep_log'); end; end dep_p;");
            st.execute("create trigger dep_tr after insert on dep_t for each row insert into dep_log values (1)");
            String query = "select name || ' ' || type || ' ' || referenced_owner || ' ' || referenced_name || ' ' || referenced_type || ' ' "
                    + "|| dependency_type from user_dependencies where name like 'DEP\\_%' escape '\\' order by 1";
            assertEquals("DEP_F FUNCTION APP DEP_SEQ SEQUENCE HARD|DEP_P PACKAGE APP DEP_T TABLE HARD|DEP_P PACKAGE BODY APP DEP_F FUNCTION HARD|"
                    + "DEP_P PACKAGE BODY APP DEP_P PACKAGE HARD|DEP_P PACKAGE BODY APP DEP_T TABLE HARD|DEP_TR TRIGGER APP DEP_LOG TABLE HARD|"
                    + "DEP_TR TRIGGER APP DEP_T TABLE HARD", rows(st, query));
            st.execute("create or replace function dep_f(x number) return number is begin return x; end;");
            st.execute("drop package dep_p");
            assertEquals("DEP_TR TRIGGER APP DEP_LOG TABLE HARD|DEP_TR TRIGGER APP DEP_T TABLE HARD", rows(st, query));
            for (String drop : new String[] { "trigger dep_tr", "function dep_f", "sequence dep_seq", "table dep_log", "table dep_t" }) {
                st.execute("drop " + drop);
            }
        }
    }

    /** The query's rows' first columns, joined by '|'. */
    private static String rows(Statement st, String query) throws SQLException {
        StringBuilder rows = new StringBuilder();
        try (ResultSet rs = st.executeQuery(query)) {
            while (rs.next()) {
                rows.append(rows.length() == 0 ? "" : "|").append(rs.getString(1));
            }
        }
        return rows.toString();
    }

    /**
     * A package's variables live for the session (set by its subprograms, private ones too): its body's own statements run
     * once, at its first use; made again, it starts anew.
     */
    @Test
    void aPackagesStateIsKeptForTheSession() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement(); Connection other = connect()) {
            st.execute("create table pkg_log (n int)");
            st.execute("create or replace package pkg_count as\n  counter number := 0;\n  procedure inc;\n  procedure hide;\n  function get return number;\nend;");
            String body = "create or replace package body pkg_count as\n  procedure add(k number) is\n  begin\n    counter := counter + k;\n  end;\n"
                    + "  procedure inc is\n  begin\n    add(1);\n  end;\n" // a private procedure sets the package's variable
                    + "  procedure hide is\n    counter number := 5;\n  begin\n    counter := counter + 1;\n  end;\n" // its own, not the package's
                    + "  function get return number is\n  begin\n    return counter;\n  end;\nbegin\n  add(10);\n"
                    + "  insert into pkg_log values (1);\nend;";
            st.execute(body);
            st.execute("begin pkg_count.inc; end;");
            st.execute("begin pkg_count.inc; pkg_count.hide; end;");
            assertEquals("12 1 10", get(conn) + " " + count(st) + " " + get(other)); // the other session's own, its own first use
            st.execute(body);
            assertEquals("10 3", get(conn) + " " + count(st));
            st.execute("drop package pkg_count");
            st.execute("drop table pkg_log");
        }
    }

    /** A function called in a query runs in its session's state: the package's variables and DBMS_OUTPUT's lines are the session's. */
    @Test
    void aFunctionInAQueryRunsInTheSessionsState() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement(); Connection other = connect()) {
            st.execute("create or replace package pkg_seen as\n  counter number := 0;\n  function next_one return number;\nend;");
            st.execute("create or replace package body pkg_seen as\n  function next_one return number is\n  begin\n    counter := counter + 1;\n"
                    + "    dbms_output.put_line('seen ' || counter);\n    return counter;\n  end;\nend;");
            st.execute("begin dbms_output.enable; end;");
            for (int n = 1; n <= 2; n++) {
                try (ResultSet rs = st.executeQuery("select pkg_seen.next_one() from dual")) {
                    assertTrue(rs.next() && rs.getInt(1) == n && rs.getMetaData().getColumnLabel(1).equals("PKG_SEEN.NEXT_ONE()"));
                }
            }
            st.execute("declare v number; begin v := pkg_seen.next_one; end;");
            assertEquals("seen 1|seen 2|seen 3|", lines(conn));
            try (ResultSet rs = other.createStatement().executeQuery("select pkg_seen.next_one() from dual")) {
                assertTrue(rs.next() && rs.getInt(1) == 1); // the other session's own
            }
            st.execute("drop package pkg_seen");
        }
    }

    /**
     * A block's variables of an object type and a collection type the schema keeps, and of its own record and associative array
     * types: constructors, attributes, member methods, elements and the collection methods, BULK COLLECT; a subscript past the count is raised.
     */
    @Test
    void aBlockHoldsValuesOfUserDefinedTypes() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.execute("create or replace type pt as object (x number, y number, member function total return number)");
            st.execute("create or replace type body pt as\n  member function total return number is\n  begin\n    return x + self.y;\n  end;\nend;");
            st.execute("create or replace type pts as table of pt");
            st.execute("begin dbms_output.enable; end;");
            st.execute("declare\n  p pt := pt(1, 2);\n  l pts := pts(p);\n  type rec_t is record (a number, b varchar2(9));\n"
                    + "  type names_t is table of varchar2(9) index by pls_integer;\n  r rec_t;\n  n names_t;\nbegin\n  p.y := p.x + 10;\n"
                    + "  l.extend(2);\n  l(3) := p;\n  l.delete(2);\n  r.b := 'bee';\n  n(10) := 'ten';\n"
                    + "  dbms_output.put_line(l(1).y || ' ' || l(3).y || ' ' || l.count || ' ' || l.last || ' ' || r.b || ' ' || n(n.first) || ' ' || l(3).total());\n"
                    + "  if not l.exists(2) and l(3).y > l(1).y then\n    dbms_output.put_line(l(4).x);\n  end if;\n"
                    + "exception\n  when subscript_beyond_count then\n    dbms_output.put_line(sqlerrm);\nend;");
            assertEquals("2 11 2 3 bee ten 12|ORA-06533: Subscript beyond count|", lines(conn));
            st.execute("declare l pts; begin select 5 x, 6 y bulk collect into l from dual; dbms_output.put_line(l.count || ' ' || l(1).y); end;");
            assertEquals("1 6|", lines(conn));
            st.execute("drop type pts");
            st.execute("drop type pt");
        }
    }

    private static String get(Connection conn) throws SQLException {
        try (CallableStatement call = conn.prepareCall("{? = call pkg_count.get}")) {
            call.registerOutParameter(1, java.sql.Types.NUMERIC);
            call.execute();
            return call.getString(1);
        }
    }

    private static int count(Statement st) throws SQLException {
        try (ResultSet rs = st.executeQuery("select count(*) from pkg_log")) {
            return rs.next() ? rs.getInt(1) : -1;
        }
    }

    /**
     * DBMS_OUTPUT keeps a session's lines while enabled: PUT and NEW_LINE join a line, GET_LINE reads them in order (status 1 when none
     * is left), a handler puts its error (SQLCODE, SQLERRM), a disabled session's puts are dropped, and a put past the enabled size fails.
     */
    @Test
    void dbmsOutputKeepsTheSessionsLinesWhileEnabled() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement(); Connection other = connect()) {
            st.execute("begin dbms_output.put_line('dropped'); dbms_output.enable(2000); dbms_output.put('a'); dbms_output.put(1); "
                    + "dbms_output.new_line; dbms_output.put_line('b'); end;");
            assertEquals("", lines(other));
            assertEquals("a1|b|", lines(conn));
            st.execute("begin insert into dbms_nosuch values (1); exception when others then dbms_output.put_line(sqlcode || ' ' || sqlerrm); end;");
            assertTrue(lines(conn).matches("-942 .*ORA-00942: table or view does not exist.*\\|"));
            SQLException overflow = assertThrows(SQLException.class, () -> st.execute("begin for i in 1..201 loop dbms_output.put_line('0123456789'); end loop; end;"));
            assertTrue(overflow.getMessage().contains("ORU-10027: buffer overflow, limit of 2000 bytes"), overflow.getMessage());
            lines(conn);
            // the IDE's DBMS output window's unlimited size (this database is past release 10.1)
            st.execute("begin if not dbms_db_version.ver_le_10_1 then dbms_output.enable(null); else dbms_output.enable(1000000); end if; end;");
            st.execute("begin for i in 1..201 loop dbms_output.put_line('0123456789'); end loop; end;");
            assertEquals(201, lines(conn).split("\\|").length);
            st.execute("begin dbms_output.disable; dbms_output.put_line('off'); end;");
            assertEquals("", lines(conn));
        }
    }

    private static String lines(Connection conn) throws SQLException {
        StringBuilder lines = new StringBuilder();
        try (CallableStatement call = conn.prepareCall("begin dbms_output.get_line(?, ?); end;")) {
            call.registerOutParameter(1, java.sql.Types.VARCHAR);
            call.registerOutParameter(2, java.sql.Types.INTEGER);
            for (call.execute(); call.getInt(2) == 0; call.execute()) {
                lines.append(call.getString(1)).append('|');
            }
        }
        return lines.toString();
    }

    /** Arguments by name ({@code p => v}), after positional ones, are matched by the unit's parameter names; a wrong name is refused. */
    /**
     * A package's overloads are told apart by their arguments' number, names (a parameter with a default may be left out) and types (a bind's, a
     * literal's, in a query too), a local subprogram's too; ALL_PROCEDURES and ALL_ARGUMENTS number them; a call no overload takes is refused (PLS-00306).
     */
    @Test
    void overloadsAreChosenByTheirArguments() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.execute("create table ov_t (s varchar2(10), n number)");
            st.execute("create or replace package ov as\n  function f(a number) return number;\n  function f(a number, b number) return number;\n"
                    + "  procedure p(s varchar2);\n  procedure p(s varchar2, n number, m number default 0);\n"
                    + "  function g(n number) return varchar2;\n  function g(s varchar2) return varchar2;\nend;");
            st.execute("create or replace package body ov as\n  function f(a number) return number is begin return a * 10; end;\n"
                    + "  function f(a number, b number) return number is begin return a + b; end;\n"
                    + "  procedure p(s varchar2) is begin p(s, f(1)); end;\n"
                    + "  procedure p(s varchar2, n number, m number default 0) is begin insert into ov_t values (s, n + m); end;\n"
                    + "  function g(n number) return varchar2 is begin return 'n' || n; end;\n"
                    + "  function g(s varchar2) return varchar2 is begin return 's' || s; end;\nend;");
            st.execute("declare procedure q(s varchar2) is begin ov.p(s, 2); end; procedure q(n number, s varchar2) is begin ov.p(s, n); end; "
                    + "begin ov.p('one'); q('two'); q(s => 'three', n => ov.f(1, 2)); end;");
            try (CallableStatement call = conn.prepareCall("{? = call ov.f(?)}")) {
                call.registerOutParameter(1, java.sql.Types.NUMERIC);
                call.setInt(2, 4);
                call.execute();
                assertEquals("40", call.getString(1));
            }
            try (CallableStatement call = conn.prepareCall("{? = call ov.g(?)}")) { // by the arguments' types: a text bind
                call.registerOutParameter(1, java.sql.Types.VARCHAR);
                call.setString(2, "7");
                call.execute();
                assertEquals("s7", call.getString(1));
            }
            try (ResultSet rs = st.executeQuery("select ov.g(1), ov.g('x') from dual")) {
                assertTrue(rs.next() && rs.getString(1).equals("n1") && rs.getString(2).equals("sx"));
            }
            try (ResultSet rs = st.executeQuery("select s, n from ov_t order by n")) {
                assertTrue(rs.next() && rs.getString(1).equals("two") && rs.getInt(2) == 2 && rs.next() && rs.getInt(2) == 3);
                assertTrue(rs.next() && rs.getString(1).equals("one") && rs.getInt(2) == 10 && !rs.next());
            }
            try (ResultSet rs = st.executeQuery("select p.procedure_name, p.overload, count(a.position) from user_procedures p join user_arguments a "
                    + "on a.package_name = p.object_name and a.object_name = p.procedure_name and a.overload = p.overload "
                    + "group by p.procedure_name, p.overload order by 1, 2")) {
                assertTrue(rs.next() && rs.getString(1).equals("F") && rs.getString(2).equals("1") && rs.getInt(3) == 2);
                assertTrue(rs.next() && rs.getString(2).equals("2") && rs.getInt(3) == 3 && rs.next() && rs.next() && rs.next() && rs.next() && rs.getInt(3) == 3 && !rs.next());
            }
            SQLException e = assertThrows(SQLException.class, () -> st.execute("begin ov.p('x', 1, 2, 3); end;"));
            assertTrue(e.getMessage().contains("PLS-00306"), e.getMessage());
            st.execute("drop package ov");
        }
    }

    @Test
    void aUnitIsCalledWithNamedArguments() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.execute("create or replace procedure named_split(total number, part out number, rest out number, parts number default 2) is\n"
                    + "begin\n  part := total / parts;\n  rest := total - part;\nend;");
            try (CallableStatement call = conn.prepareCall("begin named_split(12, rest => ?, parts => 3, part => ?); end;")) {
                call.registerOutParameter(1, java.sql.Types.NUMERIC);
                call.registerOutParameter(2, java.sql.Types.NUMERIC);
                call.execute();
                assertEquals("8 4", call.getString(1) + " " + call.getString(2));
            }
            SQLException wrong = assertThrows(SQLException.class, () -> st.execute("declare a number; b number; begin named_split(total => 1, "
                    + "share => a, rest => b); end;"));
            assertTrue(wrong.getMessage().contains("PLS-00306: wrong number or types of arguments in call to 'NAMED_SPLIT'"), wrong.getMessage());
            st.execute("drop procedure named_split");
        }
    }

    /**
     * DBMS_SCHEDULER's job is kept in the dictionary: made disabled, enabled, run in the session (its PL/SQL block, or its
     * stored procedure with its argument values), disabled and dropped; a job made again, run or stopped when not running, or named but unknown, is refused with the database's errors.
     */
    @Test
    void aSchedulerJobIsKeptEnabledRunAndDropped() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.execute("create table job_runs (n int)");
            String create = "begin dbms_scheduler.create_job(job_name => 'tally', job_type => 'PLSQL_BLOCK', "
                    + "job_action => 'begin insert into job_runs values (1); end;', enabled => FALSE); end;";
            st.execute(create);
            String state = "select enabled || ' ' || state || ' ' || run_count from user_scheduler_jobs where job_name = 'TALLY'";
            java.util.function.Supplier<String> read = () -> {
                try (ResultSet rs = st.executeQuery(state)) {
                    return rs.next() ? rs.getString(1) : "none";
                } catch (SQLException e) {
                    throw new IllegalStateException(e);
                }
            };
            assertEquals("FALSE DISABLED 0", read.get());
            assertEquals(27477, assertThrows(SQLException.class, () -> st.execute(create)).getErrorCode());
            st.execute("begin dbms_scheduler.enable(name => 'TALLY'); end;");
            assertEquals("TRUE SCHEDULED 0", read.get());
            st.execute("begin dbms_scheduler.run_job(job_name => '\"" + conn.getSchema() + "\".\"TALLY\"'); end;");
            assertEquals("TRUE SCHEDULED 1", read.get());
            try (ResultSet rs = st.executeQuery("select count(*) from job_runs")) {
                assertTrue(rs.next());
                assertEquals(1, rs.getInt(1));
            }
            assertEquals(27366, assertThrows(SQLException.class, () -> st.execute("begin dbms_scheduler.stop_job(job_name => 'tally', "
                    + "force => FALSE); end;")).getErrorCode());
            st.execute("begin dbms_scheduler.disable(name => 'tally'); end;");
            assertEquals("FALSE DISABLED 1", read.get());
            st.execute("begin dbms_scheduler.drop_job(job_name => 'tally', force => FALSE); end;");
            assertEquals("none", read.get());
            SQLException unknown = assertThrows(SQLException.class, () -> st.execute("begin dbms_scheduler.run_job(job_name => 'tally'); end;"));
            assertEquals(27475, unknown.getErrorCode(), unknown.getMessage());
            // a stored procedure's job runs it with the job's argument values
            st.execute("create or replace procedure add_run(n number) is begin insert into job_runs values (n); end;");
            st.execute("begin dbms_scheduler.create_job(job_name => 'adder', job_type => 'STORED_PROCEDURE', job_action => 'ADD_RUN', "
                    + "number_of_arguments => 1); dbms_scheduler.set_job_argument_value(job_name => 'adder', argument_position => 1, "
                    + "argument_value => '5'); dbms_scheduler.run_job(job_name => 'adder'); end;");
            try (ResultSet rs = st.executeQuery("select sum(n) from job_runs")) {
                assertTrue(rs.next());
                assertEquals(6, rs.getInt(1));
            }
            // a job on a stored procedure's program runs it with the program's argument defaults where the job sets none
            st.execute("begin dbms_scheduler.create_program(program_name => 'add_prog', program_type => 'STORED_PROCEDURE', "
                    + "program_action => 'ADD_RUN', number_of_arguments => 1); dbms_scheduler.define_program_argument(program_name => "
                    + "'add_prog', argument_position => 1, argument_name => 'N', argument_type => 'NUMBER', default_value => '10'); "
                    + "dbms_scheduler.create_job(job_name => 'prog_adder', program_name => 'add_prog'); "
                    + "dbms_scheduler.run_job(job_name => 'prog_adder'); dbms_scheduler.drop_job(job_name => 'prog_adder'); "
                    + "dbms_scheduler.drop_program(program_name => 'add_prog'); end;");
            try (ResultSet rs = st.executeQuery("select sum(n) from job_runs")) {
                assertTrue(rs.next());
                assertEquals(16, rs.getInt(1));
            }
            // a start date, kept as its TO_TIMESTAMP_TZ text, is read back as a time stamp in its zone (the edit dialog's; it was refused)
            st.execute("begin dbms_scheduler.set_attribute(name => 'adder', attribute => 'start_date', "
                    + "value => TO_TIMESTAMP_TZ('2030-01-02 03:04:05.0 Europe/Paris')); end;");
            try (ResultSet rs = conn.prepareStatement("select start_date from user_scheduler_jobs where job_name = 'ADDER'").executeQuery()) {
                assertTrue(rs.next());
                assertEquals(java.time.ZonedDateTime.of(2030, 1, 2, 3, 4, 5, 0, java.time.ZoneId.of("Europe/Paris")),
                        ((oracle.jdbc.OracleResultSet) rs).getTIMESTAMPTZ("START_DATE").zonedDateTimeValue());
            }
            st.execute("begin dbms_scheduler.drop_job(job_name => 'adder'); end;");
            st.execute("drop procedure add_run");
            st.execute("drop table job_runs");
        }
    }

    /**
     * A job whose named program was dropped since (with force): RUN_JOB says the program does not exist (it said the emulator
     * runs no job of type NULL).
     */
    @Test
    void aJobWhoseProgramWasDroppedSaysTheProgramIsGone() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.execute("begin dbms_scheduler.create_program(program_name => 'GONE_PROG', program_type => 'PLSQL_BLOCK', "
                    + "program_action => 'begin null; end;', enabled => TRUE); dbms_scheduler.create_job(job_name => 'GONE_JOB', "
                    + "program_name => 'GONE_PROG'); dbms_scheduler.drop_program(program_name => 'GONE_PROG', force => TRUE); end;");
            try {
                assertEquals("ORA-27476: \"" + conn.getSchema() + "\".\"GONE_PROG\" does not exist", assertThrows(SQLException.class,
                        () -> st.execute("begin dbms_scheduler.run_job(job_name => 'GONE_JOB'); end;")).getMessage());
            } finally {
                st.execute("begin dbms_scheduler.drop_job(job_name => 'GONE_JOB'); end;");
            }
        }
    }

    /**
     * A chain (the chain dialogs' and the chain viewer's DBMS_SCHEDULER calls) is kept with its steps and rules: a step or rule
     * defined again is replaced, a step's flag altered, a step on an event schedule or a chain typed so, the chain run by its rules, the chain enabled and dropped with them; one made again, or an unknown
     * step, is refused.
     */
    @Test
    void aSchedulerChainIsKeptWithItsStepsAndRules() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            String create = "begin dbms_scheduler.create_chain(chain_name => 'nightly_chain', comments => 'loads'); end;";
            st.execute(create);
            assertEquals(27477, assertThrows(SQLException.class, () -> st.execute(create)).getErrorCode());
            st.execute("begin dbms_scheduler.define_chain_step(chain_name => 'nightly_chain', step_name => 'load', program_name => 'LOAD_PROG'); "
                    + "dbms_scheduler.define_chain_step(chain_name => 'nightly_chain', step_name => 'load', program_name => 'RELOAD_PROG'); "
                    + "dbms_scheduler.define_chain_rule(chain_name => 'nightly_chain', condition => 'TRUE', action => 'START \"LOAD\"', "
                    + "rule_name => 'r1'); dbms_scheduler.alter_chain(chain_name => 'nightly_chain', step_name => 'load', attribute => 'skip', "
                    + "value => TRUE); dbms_scheduler.enable(name => 'nightly_chain'); end;");
            try (ResultSet rs = st.executeQuery("select c.enabled, c.comments, s.step_name, s.program_name, s.skip, r.rule_name, r.action "
                    + "from user_scheduler_chains c join user_scheduler_chain_steps s on s.chain_name = c.chain_name "
                    + "join user_scheduler_chain_rules r on r.chain_name = c.chain_name where c.chain_name = 'NIGHTLY_CHAIN'")) {
                assertTrue(rs.next());
                assertEquals("TRUE loads LOAD RELOAD_PROG TRUE R1 START \"LOAD\"", rs.getString(1) + " " + rs.getString(2) + " "
                        + rs.getString(3) + " " + rs.getString(4) + " " + rs.getString(5) + " " + rs.getString(6) + " " + rs.getString(7));
                assertFalse(rs.next());
            }
            // a step on an event schedule, and one on a chain (a subchain)
            st.execute("begin dbms_scheduler.define_chain_event_step('nightly_chain', 'wait', 'FILE_ARRIVED'); "
                    + "dbms_scheduler.define_chain_step('nightly_chain', 'sub', 'nightly_chain'); end;");
            try (ResultSet rs = st.executeQuery("select step_name || ' ' || step_type || ' ' || coalesce(program_name, '-') || ' ' || "
                    + "coalesce(event_schedule_name, '-') from user_scheduler_chain_steps where step_name <> 'LOAD' order by step_name")) {
                assertTrue(rs.next());
                assertEquals("SUB SUBCHAIN NIGHTLY_CHAIN -", rs.getString(1));
                assertTrue(rs.next());
                assertEquals("WAIT EVENT_SCHEDULE - FILE_ARRIVED", rs.getString(1));
            }
            // RUN_CHAIN in the session: the TRUE rule's step, then the step its state's rule starts, until END
            st.execute("create table chain_runs (n int)");
            st.execute("begin dbms_scheduler.create_program('reload_prog', 'PLSQL_BLOCK', 'begin insert into chain_runs values (1); end;'); "
                    + "dbms_scheduler.create_program('report_prog', 'PLSQL_BLOCK', 'begin insert into chain_runs values (2); end;'); "
                    + "dbms_scheduler.define_chain_step('nightly_chain', 'report', 'REPORT_PROG'); "
                    + "dbms_scheduler.define_chain_rule('nightly_chain', '\"LOAD\" SUCCEEDED AND NOT (WAIT COMPLETED)', 'START \"REPORT\"'); "
                    + "dbms_scheduler.define_chain_rule('nightly_chain', 'REPORT COMPLETED', 'END'); "
                    + "dbms_scheduler.run_chain(chain_name => 'nightly_chain', start_steps => NULL); end;");
            try (ResultSet rs = st.executeQuery("select count(*), sum(n) from chain_runs")) {
                assertTrue(rs.next());
                assertEquals("2 3", rs.getInt(1) + " " + rs.getInt(2));
            }
            st.execute("begin dbms_scheduler.drop_program('reload_prog, report_prog'); end;");
            st.execute("drop table chain_runs");
            assertEquals(27476, assertThrows(SQLException.class, () -> st.execute("begin dbms_scheduler.drop_chain_step(chain_name => "
                    + "'nightly_chain', step_name => 'audit'); end;")).getErrorCode());
            st.execute("begin dbms_scheduler.drop_chain(chain_name => 'nightly_chain', force => FALSE); end;");
            try (ResultSet rs = st.executeQuery("select (select count(*) from user_scheduler_chains) + (select count(*) from "
                    + "user_scheduler_chain_steps) + (select count(*) from user_scheduler_chain_rules) from dual")) {
                assertTrue(rs.next());
                assertEquals(0, rs.getInt(1));
            }
        }
    }

    /**
     * Job classes are SYS's: the database's DEFAULT_JOB_CLASS is there, a job made with none is of it; a class made (in any
     * schema's name) takes a job and its attributes; one made again, or named but unknown, is refused; a class of jobs is
     * dropped only with force, its jobs then disabled and of the default class.
     */
    @Test
    void schedulerJobClassesAreSysAndKeepTheirJobs() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            String create = "begin dbms_scheduler.create_job_class(job_class_name => 'batch', logging_level => DBMS_SCHEDULER.LOGGING_FULL, "
                    + "comments => 'nightly'); end;";
            st.execute(create);
            assertEquals(27477, assertThrows(SQLException.class, () -> st.execute(create.replace("'batch'", "'APP.batch'"))).getErrorCode());
            st.execute("begin dbms_scheduler.set_attribute(name => 'SYS.BATCH', attribute => 'log_history', value => 30); "
                    + "dbms_scheduler.create_job(job_name => 'plain', job_type => 'PLSQL_BLOCK', job_action => 'null;'); "
                    + "dbms_scheduler.create_job(job_name => 'batched', job_type => 'PLSQL_BLOCK', job_action => 'null;', "
                    + "job_class => '\"SYS\".\"BATCH\"', enabled => TRUE); end;");
            java.util.function.Supplier<String> read = () -> {
                try (ResultSet rs = st.executeQuery("select owner || ' ' || job_class_name || ' ' || logging_level || ' ' || "
                        + "coalesce(cast(log_history as char(3)), '-') from all_scheduler_job_classes order by job_class_name")) {
                    StringBuilder b = new StringBuilder();
                    while (rs.next()) {
                        b.append(rs.getString(1).trim()).append(';');
                    }
                    try (ResultSet jobs = st.executeQuery("select job_name || ' ' || job_class || ' ' || enabled from user_scheduler_jobs "
                            + "order by job_name")) {
                        while (jobs.next()) {
                            b.append(jobs.getString(1)).append(';');
                        }
                    }
                    return b.toString();
                } catch (SQLException e) {
                    throw new IllegalStateException(e);
                }
            };
            assertEquals("SYS BATCH FULL 30;SYS DEFAULT_JOB_CLASS RUNS -;BATCHED BATCH TRUE;PLAIN DEFAULT_JOB_CLASS FALSE;", read.get());
            assertEquals(27476, assertThrows(SQLException.class, () -> st.execute("begin dbms_scheduler.set_attribute(name => 'plain', "
                    + "attribute => 'job_class', value => 'SYS.NONE'); end;")).getErrorCode());
            String drop = "begin dbms_scheduler.drop_job_class(job_class_name => 'sys.batch', force => FALSE); end;";
            assertEquals(27479, assertThrows(SQLException.class, () -> st.execute(drop)).getErrorCode());
            st.execute(drop.replace("FALSE", "TRUE"));
            assertEquals("SYS DEFAULT_JOB_CLASS RUNS -;BATCHED DEFAULT_JOB_CLASS FALSE;PLAIN DEFAULT_JOB_CLASS FALSE;", read.get());
            st.execute("begin dbms_scheduler.drop_job(job_name => 'plain, batched'); end;");
        }
    }

    /** The tablespaces the database is made with, and those CREATE TABLESPACE adds, as the RDF dialogs list them (V$TABLESPACE too). */
    @Test
    void tablespacesAreListedCreatedAndDropped() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            java.util.function.Supplier<String> read = () -> {
                try (ResultSet rs = st.executeQuery("SELECT tablespace_name FROM user_tablespaces order by tablespace_name")) {
                    StringBuilder b = new StringBuilder();
                    while (rs.next()) {
                        b.append(rs.getString(1)).append(';');
                    }
                    return b.toString();
                } catch (SQLException e) {
                    throw new IllegalStateException(e);
                }
            };
            assertEquals("SYSAUX;SYSTEM;TEMP;USERS;", read.get());
            st.execute("create bigfile tablespace rdf_tbs datafile 'rdf_tbs.dat' size 10M autoextend on");
            assertEquals(1543, assertThrows(SQLException.class, () -> st.execute("create tablespace RDF_TBS datafile 'x.dat'")).getErrorCode());
            try (ResultSet rs = st.executeQuery("select contents from dba_tablespaces where tablespace_name = 'RDF_TBS'")) {
                assertTrue(rs.next());
                assertEquals("PERMANENT", rs.getString(1));
            }
            assertEquals("RDF_TBS;SYSAUX;SYSTEM;TEMP;USERS;", read.get());
            try (ResultSet rs = st.executeQuery("select t.name, t.con_id from v$tablespace t where t.name = 'RDF_TBS'")) {
                assertTrue(rs.next()); // V$TABLESPACE too, in the database's one container (0)
                assertEquals("RDF_TBS 0", rs.getString(1) + " " + rs.getInt(2));
            }
            st.execute("drop tablespace rdf_tbs including contents and datafiles");
            assertEquals(959, assertThrows(SQLException.class, () -> st.execute("drop tablespace rdf_tbs")).getErrorCode());
            assertEquals("SYSAUX;SYSTEM;TEMP;USERS;", read.get());
        }
    }

    @Test
    void getDdlWithoutASchemaReadsTheCurrentOne() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.execute("create table emu_ddl_two (id int)");
            try (ResultSet rs = st.executeQuery("select dbms_metadata.get_ddl('TABLE', 'EMU_DDL_TWO'), "
                    + "dbms_metadata.get_ddl('TABLE', 'EMU_DDL_TWO', user) from dual")) {
                assertTrue(rs.next());
                assertTrue(rs.getString(1).contains("CREATE TABLE \"APP\".\"EMU_DDL_TWO\""), rs.getString(1));
                assertEquals(rs.getString(2), rs.getString(1));
            }
        }
    }

    /**
     * An identity column's GET_DDL is its identity clause with the start and increment it was made with (it was written as a
     * default, DEFAULT GENERATED_BY_DEFAULT, which the database refused), so the table is made again from it.
     */
    @Test
    void getDdlOfAnIdentityColumnMakesItAgainWithItsStartAndIncrement() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.execute("create table emu_ddl_ident (id number generated by default as identity (start with 50 increment by 10), n varchar2(5))");
            String ddl;
            try (ResultSet rs = st.executeQuery("select dbms_metadata.get_ddl('TABLE', 'EMU_DDL_IDENT') from dual")) {
                assertTrue(rs.next());
                ddl = rs.getString(1);
            }
            st.execute("drop table emu_ddl_ident");
            st.execute(ddl);
            try {
                st.execute("insert into emu_ddl_ident (n) values ('a')");
                st.execute("insert into emu_ddl_ident (n) values ('b')");
                try (ResultSet rs = st.executeQuery("select id from emu_ddl_ident order by id")) {
                    assertTrue(rs.next() && rs.getLong(1) == 50 && rs.next() && rs.getLong(1) == 60, ddl);
                }
            } finally {
                st.execute("drop table emu_ddl_ident");
            }
        }
    }

    /**
     * RAW(n), LONG RAW and LONG columns (as a capture's staging tables have them) keep their bytes and text, the dictionary naming them so;
     * a RAW's default of HEXTORAW('hex digits') is its bytes.
     */
    @Test
    void rawAndLongColumnsKeepTheirValues() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.execute("create table emu_raw_t (id number(5), sid raw(16) not null, roles long raw , text long)");
            try (PreparedStatement ps = conn.prepareStatement("insert into emu_raw_t values (?, ?, ?, ?)")) {
                ps.setInt(1, 1);
                ps.setBytes(2, new byte[] { 1, (byte) 0xff });
                ps.setBytes(3, new byte[300]);
                ps.setString(4, "create view v as select 1 x");
                ps.executeUpdate();
            }
            try (ResultSet rs = st.executeQuery("select sid, roles, text from emu_raw_t")) {
                assertTrue(rs.next());
                assertEquals(java.util.Arrays.toString(new byte[] { 1, (byte) 0xff }), java.util.Arrays.toString(rs.getBytes(1)));
                assertEquals(300, rs.getBytes(2).length);
                assertEquals("create view v as select 1 x", rs.getString(3));
            }
            try (ResultSet rs = st.executeQuery("select column_name, data_type, data_length from all_tab_columns "
                    + "where table_name = 'EMU_RAW_T' and column_id > 1 order by column_id")) {
                StringBuilder columns = new StringBuilder();
                while (rs.next()) {
                    columns.append(rs.getString(1)).append(' ').append(rs.getString(2)).append(' ').append(rs.getObject(3)).append(';');
                }
                assertEquals("SID RAW 16;ROLES LONG RAW null;TEXT LONG null;", columns.toString());
            }
            // a raw default of hex digits, an odd count led by a 0 (a migration's of MySQL's bit(1) b'0' is HEXTORAW('0'))
            st.execute("ALTER TABLE emu_raw_t MODIFY (sid DEFAULT HEXTORAW('1ff'))");
            st.execute("insert into emu_raw_t (id) values (2)");
            try (ResultSet rs = st.executeQuery("select sid from emu_raw_t where id = 2")) {
                assertTrue(rs.next());
                assertEquals(java.util.Arrays.toString(new byte[] { 1, (byte) 0xff }), java.util.Arrays.toString(rs.getBytes(1)));
            }
            st.execute("drop table emu_raw_t");
        }
    }

    @Test
    void oracleOnlyCallsThatReturnValuesAreRefused() throws SQLException {
        try (Connection conn = connect()) {
            assertThrows(UnsupportedOperationException.class, () -> ((OracleConnection) conn).getSessionTimeZone());
        }
    }

    /** An SDO_GEOMETRY column holds the plain forms, read back as the map view reads them: STRUCT, WKB bytes, the rectangle of all, ROWID */
    @Test
    void aGeometryColumnHoldsShapesReadAsTheMapViewReadsThem() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.executeUpdate("create table emu_parks (id number, name varchar2(30), geom sdo_geometry)");
            st.executeUpdate("insert into emu_parks values (1, 'a', sdo_geometry(2003, null, null, sdo_elem_info_array(1,1003,3), "
                    + "sdo_ordinate_array(0,0,1,1)))");
            st.executeUpdate("insert into emu_parks values (2, 'b', sdo_geometry(2001, 8307, sdo_point_type(5, 6, null), null, null))");
            st.executeUpdate("insert into emu_parks values (3, 'c', mdsys.sdo_geometry(2002, null, null, sdo_elem_info_array(1,2,1), "
                    + "sdo_ordinate_array(0,0,2,-1,3,0)))");
            // the map view's query of a grid's (Show Geometries in Map): the derived table's ORA_ROWSCN, its row's change number
            try (ResultSet rs = st.executeQuery("SELECT ROWID, GEOM, ORA_ROWSCN,ID,NAME,GEOM FROM (SELECT ALIAS.ORA_ROWSCN, ALIAS.* FROM EMU_PARKS ALIAS)")) {
                assertEquals(java.sql.Types.STRUCT, rs.getMetaData().getColumnType(2));
                assertEquals("MDSYS.SDO_GEOMETRY", rs.getMetaData().getColumnTypeName(6));
                assertTrue(rs.next());
                assertEquals("1", new String(rs.getBytes("ROWID")));
                assertInstanceOf(Long.class, rs.getObject(3));
                java.nio.ByteBuffer wkb = java.nio.ByteBuffer.wrap(rs.getBytes(2)); // a polygon, a ring of the rectangle's 5 corners
                assertEquals(0, wkb.get());
                assertEquals(3, wkb.getInt());
                assertEquals(1, wkb.getInt());
                assertEquals(5, wkb.getInt());
                assertEquals("MDSYS.SDO_GEOMETRY(2003, NULL, NULL, MDSYS.SDO_ELEM_INFO_ARRAY(1, 1003, 3), MDSYS.SDO_ORDINATE_ARRAY(0, 0, 1, 1))",
                        rs.getObject(2).toString());
                assertTrue(rs.next());
                assertEquals("2", rs.getString(1));
                assertEquals(8307, oracle.spatial.geometry.JGeometry.loadJS((java.sql.Struct) rs.getObject(2)).getSRID());
                wkb = java.nio.ByteBuffer.wrap(rs.getBytes(2)); // a point of an SRID
                assertEquals(0x20000001, wkb.getInt(1));
                assertEquals(6.0, wkb.getDouble(17));
            }
            try (ResultSet rs = st.executeQuery("SELECT SDO_AGGR_MBR(GEOM)AS MBR FROM (SELECT * FROM EMU_PARKS)")) {
                assertTrue(rs.next());
                assertEquals("MDSYS.SDO_GEOMETRY(2003, NULL, NULL, MDSYS.SDO_ELEM_INFO_ARRAY(1, 1003, 3), MDSYS.SDO_ORDINATE_ARRAY(0, -1, 5, 6))",
                        rs.getObject(1).toString());
            }
            try (PreparedStatement ps = conn.prepareStatement("select geom from emu_parks"); ResultSet rs = ps.executeQuery()) {
                assertEquals(java.sql.Types.STRUCT, rs.getMetaData().getColumnType(1)); // as a worksheet grid's Show Geometries in Map reads it
            }
            try (ResultSet rs = st.executeQuery("select data_type from user_tab_columns where table_name = 'EMU_PARKS' and column_name = 'GEOM'")) {
                assertTrue(rs.next());
                assertEquals("SDO_GEOMETRY", rs.getString(1)); // as the cart's cloud deploy checks its tables
            }
            st.executeUpdate("drop table emu_parks");
        }
    }

    /** SDO_GEOM.VALIDATE_GEOMETRY_WITH_CONTEXT, as the map view's Identify Shape in Map asks it of a grid's geometry (tolerance 0.5). */
    @Test
    void aGeometryIsValidatedWithTheRuleItBreaks() throws SQLException {
        String[][] cases = {
            { "sdo_geometry(2003, null, null, sdo_elem_info_array(1,1003,1), sdo_ordinate_array(0,0, 4,0, 4,4, 0,4, 0,0))", "TRUE" },
            { "sdo_geometry(2003, null, null, sdo_elem_info_array(1,1003,1,11,2003,1), sdo_ordinate_array(0,0, 4,0, 4,4, 0,4, 0,0, "
                + "1,1, 1,2, 2,2, 2,1, 1,1))", "TRUE" }, // a hole, clockwise
            { "sdo_geometry(2001, null, sdo_point_type(1, 2, null), null, null)", "TRUE" },
            { "sdo_geometry(2003, null, null, sdo_elem_info_array(1,1005,3, 1,2,1, 5,2,2, 9,2,1), sdo_ordinate_array(6,0, 8,0, 8,2, 7,3, 6,2, 6,0))",
                "TRUE" }, // a compound ring: a line, an arc from its last vertex, a line
            { "sdo_geometry(2003, null, null, sdo_elem_info_array(1,1003,1), sdo_ordinate_array(0,0, 0,4, 4,4, 4,0, 0,0))", "13367 [Element <1>] [Ring <1>]" },
            { "sdo_geometry(2003, null, null, sdo_elem_info_array(1,1003,1), sdo_ordinate_array(0,0, 4,0, 0,4, 4,4, 0,0))", "13349 [Element <1>] [Ring <1>]" },
            { "sdo_geometry(2003, null, null, sdo_elem_info_array(1,1003,1), sdo_ordinate_array(0,0, 4,0, 4,4, 0,4))", "13348 [Element <1>] [Ring <1>]" },
            { "sdo_geometry(2002, null, null, sdo_elem_info_array(1,2,1), sdo_ordinate_array(0,0, 0.2,0, 3,3))", "13356 [Element <1>] [Coordinate <2>]" },
            { "sdo_geometry(2002, null, null, sdo_elem_info_array(1,2,1), sdo_ordinate_array(0,0, 1))", "13034" },
            { "sdo_geometry(2009, null, null, sdo_elem_info_array(1,2,1), sdo_ordinate_array(0,0, 1,1))", "13028" },
        };
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.executeUpdate("create table emu_shapes (id number, geom sdo_geometry)");
            for (int i = 0; i < cases.length; i++) {
                st.executeUpdate("insert into emu_shapes values (" + i + ", " + cases[i][0] + ")");
            }
            st.executeUpdate("insert into emu_shapes values (" + cases.length + ", null)");
            try (ResultSet rs = st.executeQuery("select id, geom from emu_shapes order by id");
                    PreparedStatement ps = conn.prepareStatement("SELECT SDO_GEOM.VALIDATE_GEOMETRY_WITH_CONTEXT(\n  ?,\n  0.5\n  ) IS_VALID FROM DUAL")) {
                for (String[] c : cases) {
                    assertTrue(rs.next());
                    ps.setObject(1, rs.getObject(2));
                    try (ResultSet v = ps.executeQuery()) {
                        assertTrue(v.next());
                        assertEquals(c[1], v.getObject("IS_VALID"), c[0]);
                    }
                }
            }
            try (ResultSet rs = st.executeQuery("select sdo_geom.validate_geometry_with_context(geom, 0.5) from emu_shapes where geom is null")) {
                assertTrue(rs.next());
                assertNull(rs.getString(1));
            }
            st.executeUpdate("drop table emu_shapes");
        }
    }

    /**
     * A plain statement's rows are the emulator session's: the SQL*Plus formatter, which formats each value for the connection
     * it reads back from the rows' statement, shows a date in the session's NLS format (it had JavaDB's connection, so
     * its default format, 2024-01-05 00:00:00).
     */
    @Test
    void aPlainStatementsRowsFormatTheirDateAsTheSessionDoes() throws Exception {
        if (oracle.dbtools.db.DBUtil.getConnectionResolver() == null) {
            oracle.dbtools.db.DBUtil.setConnectionResolver(new oracle.dbtools.db.DefaultConnectionResolver());
        }
        oracle.dbtools.db.ResultSetFormatter.setMaxRows(Integer.MAX_VALUE);
        String sql = "select date '2024-01-05' d from dual";
        try (Connection conn = connect(); Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            assertTrue(st.getConnection() == conn && rs.getStatement() == st);
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            try (java.io.BufferedOutputStream out = new java.io.BufferedOutputStream(bytes)) {
                new oracle.dbtools.db.ResultSetFormatter(new oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext()).formatResults(out, rs, sql);
            }
            assertTrue(bytes.toString().contains("05-JAN-24"), bytes.toString());
        }
    }

    /** A plain statement's rows under the json marker are written as JSON (they came out as XML CDATA sections). */
    @Test
    void aPlainStatementsRowsUnderTheJsonMarkerAreJson() throws Exception {
        oracle.dbtools.db.ResultSetFormatter.setMaxRows(Integer.MAX_VALUE);
        String sql = "select /*json*/ 'pear' name from dual";
        try (Connection conn = connect(); Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            try (java.io.BufferedOutputStream out = new java.io.BufferedOutputStream(bytes)) {
                new oracle.dbtools.db.ResultSetFormatter(new oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext()).formatResults(out, rs, sql);
            }
            String text = bytes.toString(java.nio.charset.StandardCharsets.UTF_8);
            assertTrue(text.contains("{\"items\":[") && text.contains("\"name\":\"pear\"") && !text.contains("CDATA"), text);
        }
    }

    /** A block prepared as a call and the connection's metadata hand back the emulator's connection (they gave JavaDB's). */
    @Test
    void aBlockCallAndTheMetaDataHandBackTheEmulatorsConnection() throws SQLException {
        try (Connection conn = connect(); CallableStatement cs = conn.prepareCall("begin null; end;")) {
            assertTrue(cs.getConnection() == conn);
            assertTrue(conn.getMetaData().getConnection() == conn);
        }
    }

    /**
     * A table whose name holds _ is read by its own columns, not also those of a table the _ matches (JavaDB's
     * getColumns takes the name as a LIKE pattern): an INSERT of quoted numbers with no column list and a || of a number column.
     */
    @Test
    void aTableNamedWithAnUnderscoreIsReadByItsOwnColumns() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.executeUpdate("create table wildxt (x varchar2(9), z varchar2(9))");
            st.executeUpdate("create table wild_t (x number, y number)");
            st.executeUpdate("insert into wild_t values ('1', '2')");
            try (ResultSet rs = st.executeQuery("select x || 'a' from wild_t")) {
                assertTrue(rs.next());
                assertEquals("1a", rs.getString(1));
            }
            st.executeUpdate("drop table wild_t");
            st.executeUpdate("drop table wildxt");
        }
    }

    @Test
    void aTableIsReadByItsOwnSchemasColumns() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.executeUpdate("create table wsxa.wt (x varchar2(9), z varchar2(9))");
            st.executeUpdate("create table ws_a.wt (x number, y number)");
            st.executeUpdate("insert into ws_a.wt values ('1', '2')");
            try (ResultSet rs = st.executeQuery("select x || 'a' from ws_a.wt")) {
                assertTrue(rs.next());
                assertEquals("1a", rs.getString(1));
            }
            st.executeUpdate("drop table ws_a.wt");
            st.executeUpdate("drop table wsxa.wt");
        }
    }

    @Test
    void aTablesKeysAreItsOwnSchemas() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.executeUpdate("create table wsxa.p (id int primary key, s varchar2(9))");
            st.executeUpdate("create table wsxa.c (x int, constraint wsxa_fk foreign key (x) references wsxa.p (id))");
            st.executeUpdate("create table ws_a.c (x int)");
            st.executeUpdate("create table ws_a.p (id int, s varchar2(9))");
            st.executeUpdate("insert into ws_a.p values (1, 'a'), (1, 'b')");
            try (ResultSet rs = st.executeQuery("select rowid from ws_a.p where s = 'a'");
                    PreparedStatement ps = conn.prepareStatement("update ws_a.p set s = 'c' where rowid = ?")) {
                assertTrue(rs.next());
                ps.setString(1, rs.getString(1));
                assertEquals(1, ps.executeUpdate());
            }
            try (ResultSet rs = st.executeQuery("select dbms_metadata.get_ddl('TABLE', 'C', 'WS_A') from dual")) {
                assertTrue(rs.next());
                assertFalse(rs.getString(1).contains("WSXA_FK"), rs.getString(1));
            }
            st.executeUpdate("drop table ws_a.p cascade constraints");
            try (ResultSet rs = st.executeQuery("select dbms_metadata.get_ddl('TABLE', 'C', 'WSXA') from dual")) {
                assertTrue(rs.next());
                assertTrue(rs.getString(1).contains("WSXA_FK"), rs.getString(1));
            }
            st.executeUpdate("drop table ws_a.c");
            st.executeUpdate("drop table wsxa.c");
            st.executeUpdate("drop table wsxa.p");
        }
    }

    @Test
    void aTableMadeAgainHasNoneOfTheDroppedOnesDisabledConstraints() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.executeUpdate("create table dis_t (x int, constraint dis_ck check (x > 0))");
            st.executeUpdate("alter table dis_t disable constraint dis_ck");
            st.executeUpdate("drop table dis_t");
            st.executeUpdate("create table dis_t (x int)");
            try (ResultSet rs = st.executeQuery("select constraint_name from user_constraints where table_name = 'DIS_T'")) {
                assertFalse(rs.next());
            }
            st.executeUpdate("drop table dis_t");
        }
    }

    /** A name with "dual" inside it (residual) stays the name: its dual was taken for the table DUAL, and the statement failed. */
    @Test
    void aNameWithDualInsideItIsKept() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.executeUpdate("create table dual_in_t (residual number)");
            st.executeUpdate("insert into dual_in_t values (3)");
            try (ResultSet rs = st.executeQuery("select residual from dual_in_t")) {
                assertTrue(rs.next());
                assertEquals(3, rs.getInt(1));
            }
            st.executeUpdate("drop table dual_in_t");
        }
    }

    /** A column whose name begins with case (casey) beside || or + is the column: it was taken for a CASE expression, and the statement failed. */
    @Test
    void aColumnNamedBeginningWithCaseIsNoCaseExpression() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.executeUpdate("create table case_in_t (casey varchar2(9), cases number)");
            st.executeUpdate("insert into case_in_t values ('a', 2)");
            try (ResultSet rs = st.executeQuery("select casey || '!', cases + 1 from case_in_t")) {
                assertTrue(rs.next());
                assertEquals("a!", rs.getString(1));
                assertEquals(3, rs.getInt(2));
            }
            st.executeUpdate("drop table case_in_t");
        }
    }

    /** A program's argument value set on its job by the argument's name is the value the job runs with (the default was taken). */
    @Test
    void aJobArgumentSetByItsNameIsTheValueTheJobRunsWith() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.execute("create table named_runs (n int)");
            st.execute("create or replace procedure add_named(n number) is begin insert into named_runs values (n); end;");
            st.execute("begin dbms_scheduler.create_program(program_name => 'named_prog', program_type => 'STORED_PROCEDURE', "
                    + "program_action => 'ADD_NAMED', number_of_arguments => 1); dbms_scheduler.define_program_argument(program_name => "
                    + "'named_prog', argument_position => 1, argument_name => 'N', argument_type => 'NUMBER', default_value => '10'); "
                    + "dbms_scheduler.create_job(job_name => 'named_job', program_name => 'named_prog'); "
                    + "dbms_scheduler.set_job_argument_value(job_name => 'named_job', argument_name => 'n', argument_value => '7'); "
                    + "dbms_scheduler.run_job(job_name => 'named_job'); end;");
            try (ResultSet rs = st.executeQuery("select n from named_runs")) {
                assertTrue(rs.next());
                assertEquals(7, rs.getInt(1));
            }
            st.execute("begin dbms_scheduler.drop_job(job_name => 'named_job'); dbms_scheduler.drop_program(program_name => 'named_prog'); end;");
            st.execute("drop procedure add_named");
            st.execute("drop table named_runs");
        }
    }

    /** CREATE_QUEUE without a queue type makes a normal queue (it failed with a NullPointerException, the queue not made). */
    @Test
    void aQueueMadeWithoutItsTypeIsANormalQueue() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.execute("begin dbms_aqadm.create_queue_table(queue_table => 'plain_qt', queue_payload_type => 'RAW'); "
                    + "dbms_aqadm.create_queue(queue_name => 'plain_q', queue_table => 'plain_qt'); end;");
            try (ResultSet rs = st.executeQuery("select queue_type from user_queues where name = 'PLAIN_Q'")) {
                assertTrue(rs.next());
                assertEquals("NORMAL_QUEUE", rs.getString(1));
            }
            st.execute("begin dbms_aqadm.drop_queue_table(queue_table => 'plain_qt', force => TRUE); end;");
        }
    }

    /** A collection's DELETE(m, n) with m past n deletes nothing, as PL/SQL says (it failed with an IllegalArgumentException). */
    @Test
    void aCollectionsDeleteOfAnEmptyRangeDeletesNothing() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.execute("begin dbms_output.enable; end;");
            st.execute("declare\n  type names_t is table of varchar2(9) index by pls_integer;\n  n names_t;\nbegin\n  n(1) := 'a';\n  n(2) := 'b';\n"
                    + "  n(3) := 'c';\n  n.delete(3, 1);\n  dbms_output.put_line(n.count);\n  n.delete(1, 2);\n  dbms_output.put_line(n.count);\nend;");
            assertEquals("3|1|", lines(conn));
        }
    }
}
