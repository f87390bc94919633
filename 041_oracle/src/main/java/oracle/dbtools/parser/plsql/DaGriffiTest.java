/*
 * Runs a list of SQL statements through a full SQL Earley recognizer and reports whether each one
 * parses to a complete statement. main first turns a few grammar symbol names into a set of rule
 * indexes with addGoal. For each query it calls parse, which lexes the text, fills a fresh Matrix
 * chart, takes the cell that spans every token and builds the parse forest. main then looks in
 * that cell for a finished goal rule and stops the run at the first query that has none.
 * memorizeRules and getRules write and read a rule map with Java object serialization, using one
 * path built from the same two constants.
 */
package oracle.dbtools.parser.plsql;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.parser.Cell;
import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.Parser;

/**
 * Holds a command-line run over fixed query lists plus static helpers. The helpers work on any
 * Parser that is really an Earley, and keep no state between calls apart from the constant fields.
 */
public class DaGriffiTest {
	/**
	 * Each query is timed, parsed and checked in array order. The run ends early on the first
	 * query whose top cell holds no completed goal rule. An exception thrown while parsing is
	 * reported, and the loop then moves on to the next query.
	 */
	public static void main(String[] args) throws Exception {
		// A single recognizer instance is shared by every query. parse gives each query a new
		// Matrix, so no chart state carries over from one query to the next.
		SqlEarley parser = SqlEarley.fullRecognizer();
		// This is set once, before any parse, so every query in the run is handled under the same
		// setting.
		parser.skipRanges = true;
		// Holds rule indexes, not symbol indexes, because the cell check below compares
		// cell.getRule values against these numbers. Being a Set, it ignores a rule that is added
		// twice.
		Set<Integer> goals = new HashSet<Integer>();
		// addGoal adds nothing when a name is not a grammar symbol, so a missing name quietly
		// narrows what counts as success and does not throw.
		addGoal(parser, goals, "select");
		addGoal(parser, goals, "update");
		addGoal(parser, goals, "alter");
		addGoal(parser, goals, "stmt");
		// Starts at -1 so that the increment at the top of the loop makes the first query number
		// 0. Progress headers then appear before queries 0, 10, 20 and so on.
		int count = -1;
        // The compound assignment below narrows each long time difference into this int without a
        // cast. It sums wall-clock milliseconds over the calls to parse only.
        int sumTime = 0;
		for (String query : SELECT_QUERIES) {
			count++;
			// The header is printed before the current query is parsed, so the time it shows
			// covers the earlier queries only. At count 10 it is the sum for queries 0 through 9.
			if (count % 10 == 0) {
				System.out.println("============== " + count + " ==============");
                System.out.println("Cumulative parse time: " + sumTime);
            }
			try {
                // The measured span covers the whole of parse. That includes forest building and
                // its console output, so it is longer than the time parse prints itself, which
                // stops before the forest.
                long startTime = System.currentTimeMillis();
				// Returns the chart cell for the span from token 0 to the token count, meaning the
				// whole input.
				Cell cell = parse(query, parser);
                sumTime += (System.currentTimeMillis() - startTime);
                // Reset for each query. It becomes true only when at least one goal rule is found
                // completed in the top cell.
                boolean success = false;
                // Every goal is checked against every cell entry, with no early exit. Finding a
                // match sets the same flag whatever order the loops run in.
                for (int goal : goals) {
                    for (int index=0; index<cell.size(); index++) {
						// An entry counts as done when its rule is a goal and its position equals
						// the length of that rule's right-hand side, so every symbol of the rule
						// has been matched across the whole input. For a goal rule with 3
						// right-hand symbols, position 3 passes and position 2 does not.
						if (cell.getRule(index) == goal &&
								parser.rules[cell.getRule(index)].rhs.length==cell.getPosition(index)) {
							// Being in the top cell means the match runs from the first token to
							// the last. A completed goal here therefore covers the entire
							// statement.
							success = true;
						}
					}                    
                }
                // Only a parse that returns but recognizes nothing gets here. Parses that throw
                // are handled in the catch block and never reach this check.
                if (!success) {
                    // The failing statement is printed in full, so it can be copied and parsed
                    // again on its own.
                    System.out.println("Failed on: " + query);
                    // Returning ends main completely, so none of the later queries in the array
                    // are tried.
                    return;
                }
			} catch (Exception itsOk) {
				// Prints the zero-based number of the query that threw, which is also its index in
				// SELECT_QUERIES.
				System.out.println(count);
				System.out.println(itsOk.getMessage());
				// The null check is needed because getMessage can return null. Calling contains on
				// null would throw inside the catch block and abort the run. A message containing
				// the word shown is passed over without the query text or stack trace.
				if (itsOk.getMessage()!=null&&itsOk.getMessage().contains("Skipped"))
					continue;
				// For any other exception the query and stack trace are printed, and the loop then
				// continues with the next query instead of stopping.
				System.out.println(query);
				itsOk.printStackTrace();
            }
		}
	}
	
	/**
	 * This is the list main runs through, in this order. Each string is one complete statement,
	 * and some are built by joining literals, so the spaces inside each piece keep the tokens
	 * apart. The entries cover joins, subqueries, grouping extensions, analytic windows, set
	 * operators, hierarchical clauses, mining functions and a remote table reference.
	 */
	public static final String[] SELECT_QUERIES = new String[] {
		"SELECT d.dname, 'literal', 1e1d FROM DEPT d where d.deptno < 100",
		"SELECT d.dname AS dd FROM scott.DEPT d where d.deptno < 100",
		"SELECT d.dname, 123 FROM DEPT d where d.deptno in (100,101,102) and goofy in (30)",
		"Select e.sal + e.comm from emp e",
		"Select e.sal + e.comm dosh from emp e",
		"Select e.sal + e.comm \"Total dosh\" from emp e",
		"SELECT d.dname, sys_guid() t " +
		"  FROM DEPT d,EMP e " +
		" where d.deptno < 100 " +
		"   and d.deptno = e.deptno",
		
		"SELECT ename, deptno FROM emp " +
		" WHERE deptno = " +
		"      (SELECT deptno FROM emp " +
		"        WHERE ename = 'Lorentz')",
		
		"select count(distinct dname) from emp e, dept d where e.ename in (select ename from emp where sal > 2000) and e.ename in (select ename from emp where comm is not null) ",
		
		"select ename from emp " + 
		" where deptno in (select deptno from dept) ",

		"select ename from emp " + 
		" where deptno not in (select deptno from dept where deptno > 100) ",

		"select ename from emp " + 
		" where (deptno,deptno) in (select deptno,deptno from dept) ",
		
		"select ename from emp " + 
		" where (deptno,deptno) not in (select deptno,deptno from dept) ",
		
		"select ename from emp where (deptno,deptno + 10) in ((10,20),(30,40),(50,60))",
		
		"select dname from dept where deptno in (10,20,30)",
		
		"select ename from emp " + 
		" where (deptno,ename) not in (select deptno,dname from dept)",
		
		"select ename from emp " + 
		" where (deptno,mgr) in (select deptno,empno from emp) " + 
		"   and (deptno,ename) not in (select deptno,dname from dept) " + 
		"   and (deptno,mgr) in ((10,1001),(30,1002),(50,1003))",
		
		"select ename,sal,comm from emp order by ename asc nulls last,sal desc nulls first " +
		"      , a.ename asc nulls last,b.sal desc",
		
		"select ename from (select ename, sal from emp) sq where sq.sal < 2000",
		
		"select en from (select ename en, sal from emp) where sal < 2000",
		
		"select deptno, count(*) " + 
		"  from emp " + 
		" group by deptno, 1 " + 
		" having count(*) > 5",
		
		"select deptno, count(*), avg(sal) " + 
		"  from emp " + 
		" group by deptno " + 
		" having avg(sal) > " + 
		"    (select min(sal) from emp)",
		
		"select to_char(hiredate,'MONTH'), ename, " + 
		"       sum((sal-14)*0.20) latefee " + 
		"  from emp " + 
		" where sal - comm > 14 " + 
		" group by rollup(to_char(hiredate,'MONTH'), ename)",
		
		"select decode(grouping(to_char(hiredate,'MONTH')), 1, " + 
		"         'all months', to_char(hiredate,'MONTH')), " + 
		"       decode(grouping(ename),1, 'all names', ename), " + 
		"       sum((sal-comm -14)*0.20) latefee " + 
		"  from emp " + 
		" where sal - comm > 14 " + 
		" group by cube(to_char(hiredate,'MONTH'), ename)",
		
		"SELECT deptno, " + 
		"       TO_CHAR(hiredate, 'MONTH') AS MONTH, " + 
		"       SUM(sal) AS TOTAL_SAL " + 
		"  FROM emp " + 
		" GROUP BY GROUPING SETS ( (deptno, TO_CHAR( hiredate, 'MONTH') ) ) " + 
		" ORDER BY deptno, MONTH ",
		
		"select d.dname, max(e.sal + e.comm) \"Max Enum\" " +
		"  from emp e, dept d" + 
		" where e.deptno (+) = d.deptno " + 
		" group by d.dname",
		
		"select e.ename, d.dname " + 
		"  from emp e, emp m, dept d " + 
		" where m.deptno = d.deptno " + 
		"   and e.mgr = m.empno",
		
		"select e.ename, d.dname " + 
		"  from emp e " + 
		"  natural join dept d",
		
		"SELECT EMPLOYEES.LAST_NAME, " + 
		"    DEPARTMENT_ID " + 
		"  FROM EMPLOYEES NATURAL " + 
		"  FULL OUTER JOIN DEPARTMENTS ",
		
		"select e.ename, d.dname " + 
		"  from emp e " + 
		"  cross join dept d",
		
		"select e.ename, d.dname " + 
		" from emp e " + 
		"  join dept d on e.deptno = d.deptno",
		
		"select e.ename, d.dname " + 
		"from (emp e " + 
		"  join emp m on e.mgr = m.empno) " + 
		"  join dept d on d.deptno = m.deptno ",
		
		"select e.ename, d.dname " + 
		" from emp e " + 
		"  join dept d ON e.empno = d.deptno and e.deptno = d.deptno ",

		"select d.dname, max(e.sal + nvl(e.comm,0)) \"total wonga\" " +
		" from emp e " + 
		"  right outer " +
		" join dept d on e.deptno = d.deptno " + 
		" group by (dname,x) ",
		
		"select d.dname, max(e.sal + nvl(e.comm,0)) \"total wonga\" " +
		" from emp e " + 
		"  left outer join dept d on e.deptno = d.deptno " + 
		" group by dname ",

		"select d.dname, max(e.sal + nvl(e.comm,0)) \"total wonga\" " +
		" from emp e " + 
		"  right outer join dept d using ( deptno ) group by dname ",

		"select d.dname, max(e.sal + nvl(e.comm,0)) \"total wonga\" " +
		" from emp e " + 
		"  full outer join dept d on e.deptno = d.deptno " + 
		" group by dname ",
		
		"select e.ename,d.dname,m.ename " +
		" from emp e " + 
		"  join dept d on d.deptno = e.deptno " + 
		"  join emp m on e.mgr = m.empno",
		
		"SELECT a.name, e.name, b.name " + 
		"FROM photo_entries e INNER JOIN photo_highlights b " + 
		"  USING (entry_id, album_id) INNER JOIN photo_albums a USING (album_id) ",
		
		"SELECT a.name, e.name, b.name " + 
		"FROM ( photo_entries e INNER JOIN photo_highlights b " + 
		"  USING (entry_id, album_id) ) INNER JOIN photo_albums a USING (album_id) ",
		
		"select a.name, e.name, h.name from ( photo_entries e left join " + 
		"       photo_albums a on e.album_id = a.album_id ) " + 
		"  left join photo_highlights h on a.album_id = h.album_id where created > '01-JAN-2006'",
		
		"select a.name, e.name, h.name from photo_entries e left join " + 
		"   ( photo_albums a left join photo_highlights h on a.album_id = h.album_id ) " + 
		"  on e.entry_id = h.entry_id where created > '01-JAN-2006'",

		"select a.name, e.name, h.name from ( photo_entries e left join " + 
		"        photo_albums a on e.album_id = a.album_id ) " + 
		"   left join photo_highlights h on a.album_id = h.album_id " + 
		"                              and h.created > '01-JAN-2006'",

		"select a.name, e.name, h.name from ( photo_entries e left join " + 
		"        photo_albums a on e.album_id = a.album_id ) " + 
		"    left join photo_highlights h on a.album_id = h.album_id " + 
		"                              and h.name like 'cheesy%'",
		
		"select ename from (select deptno from dept) join emp using (deptno)",

		"select ename from (select ename, dname from dept join emp using (deptno))",
		
		"select m.ename, dname " + 
		"from (select e.empno, e.ename, d.dname from emp e join dept d using (deptno)) " + 
		"  join emp m using (empno)",
		
		"SELECT photo_entries.name, created " + 
		"FROM photo_highlights " + 
		" PARTITION BY  (created) " + 
		" RIGHT OUTER JOIN photo_entries ON photo_entries.entry_id = photo_highlights.entry_id " + 
		"WHERE created BETWEEN TO_DATE('01/04/01', 'DD/MM/YY') " + 
		"  AND TO_DATE('06/04/01', 'DD/MM/YY') " + 
		"ORDER BY  2,1 ",
		
		"SELECT v.name, NVL(Sales,0) dense_sales " + 
		"FROM " + 
		"  (SELECT  SUBSTR(p.name,1,15) name, " + 
		"    s.entry_id Year, " + 
		"    t.week_length Week, " + 
		"    SUM(t.name) Sales " + 
		"   FROM photo_entries s, photo_albums t, photo_highlights p " + 
		"  WHERE s.album_id = t.album_id " + 
		"     AND s.album_id = p.album_id " + 
		"    AND t.name  = 'Bounce' " + 
		"    AND p.created IN ('01-JAN-2000', '01-JAN-2001') " + 
		"    AND t.week_length BETWEEN  20 AND 30 " + 
		"  GROUP BY p.name, s.entry_id, t.week_length " + 
		"  )  v " + 
		" PARTITION BY  (v.Year) " + 
		"RIGHT OUTER JOIN " + 
		"    (SELECT DISTINCT  name Week, " + 
		"    week_length Year " + 
		"  FROM photo_albums " + 
		"   WHERE album_id in (2000, 2001) " + 
		"    AND week_length BETWEEN 20 AND 30 " + 
		"  ) t " + 
		" ON v.week = t.week AND v.Year = t.Year " + 
		"ORDER BY t.year, t.week",
		
		"SELECT name, CAST(album_id AS VARCHAR2(30)) FROM photo_albums ",
		
		"SELECT e.empno, e.ename, " + 
		"       CAST(MULTISET(SELECT dname, loc " + 
		"                      FROM dept " + 
		"                      WHERE dept.deptno = e.deptno) " + 
		"         AS department_details) " + 
		" FROM emp e ",
		
		"SELECT * FROM emp ",
		"SELECT emp.* FROM emp ",
		"SELECT count(*) FROM emp ",
		
		"SELECT ename FROM emp WHERE ( ename like 'fre%' and ( sal > 200 or sal < 10 ) ) " +
		"  or ( hiredate in ('10-JAN-2005', '11-JAN-2005') " +
		"  and deptno between 20 and 30 ) ",
		
		"SELECT e.album_id, " +
		"    a.album_id, " + 
		"    CASE WHEN a.name IS NOT NULL " + 
		"             THEN a.name " + 
		"             ELSE TRANSLATE( e.name, 'b', 'c') " + 
		"      END    AS funky_name , " + 
		"    CASE WHEN e.name IS NOT NULL " + 
		"             THEN e.name " + 
		"             ELSE TRANSLATE(e.letter USING CHAR_CS) " + 
		"       END    AS funkier_name , " +
		"      case 1 when 0 then 0 when 1 then 1 end, " +  
		"    a.week_length " + 
		"FROM photo_entries e , " + 
		"     photo_albums a " +
		"WHERE e.album_id (+) = a.album_id " + 
		"  AND a.week_length (+) = sys_context('USERENV','LANG') ",
		
		"SELECT d.dname FROM DEPT d order by d.deptno",
		"SELECT d.dname FROM DEPT d order by d.deptno ASC NULLS LAST",
		"SELECT TRIM('   xxx   ') as tc from dual",
	    "SELECT LTRIM('  xx  x ') from dual",
	    "SELECT TRIM(LEADING FROM '  xx ') from dual",
	    "SELECT TRIM(LEADING '0' FROM '  xx ') from dual",

		"SELECT " + 
		"        trim(leading from '   xxx ')  a, " + 
		"       trim(trailing from '   xxx ')  b, " + 
		"       trim(both from '   xxx ')  c, " + 
		"       trim(leading 'a' from '   xxx ')  a1, " + 
		"       trim(trailing 'b' from '   xxx ')  b2, " + 
		"       trim(both 'c' from '   xxx ')  c3, " + 
		"       trim('0' from '  xyz ' ) d, " + 
		"       trim('abc') d1, " + 
		"       ltrim('abc') d2, " + 
		"       ltrim('abc', '1') d3, " + 
		"       rtrim('abc') d4, " + 
		"       rtrim('abc', '1') d5 " + 
		"  FROM dual ",
		    
		"select deptno, " + 
		"       prediction (MINING_DATA_B37391_DT using *) " + 
		" pred, " + 
		"       prediction_probability (MINING_DATA_B37391_DT using *) prob, " + 
		"       prediction_details (MINING_DATA_B37391_DT using *) rule " + 
		"       from dept",
		
		"  SELECT deptno, CLUSTER_SET(km_sh_clus_sample, NULL, 0.2 USING *) pset " + 
		"   FROM dept " + 
		"  WHERE deptno = 101362",
		
		"select deptno " + 
		"  from dept " + 
		" where PREDICTION(dt_sh_clas_sample COST MODEL " + 
		"   USING deptno, dname) = 1",
		
		"select deptno " + 
		" from dept where dname = 'Italy'" +
		"order by PREDICTION_COST(dt_sh_clas_sample, 1 COST MODEL USING *) asc, 1",
		
		"select deptno, " + 
		"  PREDICTION_DETAILS(dt_sh_clas_sample USING *) treenode " + 
		"  FROM dept",
		
		"  select deptno " + 
		" from dept " + 
		" where dname = 'Italy' " + 
		" order by PREDICTION_PROBABILITY(dt_sh_clas_sample, 1 USING *) " + 
		"   desc, deptno",
		
		"select deptno, " +  
		"      PREDICTION_SET(dt_sh_clas_sample COST MODEL USING *) pset " + 
		" from dept where deptno < 10011",
		
		"SELECT t.m_street from addresses a, TABLE( a.address ) t",
		
		"SELECT * " + 
		"  FROM TABLE(DBMS_DATA_MINING.GET_MODEL_DETAILS_KM('km_sh_clus_sample')) T",
		
		"SELECT id, " + 
		"      A.attribute_name aname, " + 
		"      A.conditional_operator op, " + 
		"      NVL(A.attribute_str_value, " + 
		"        ROUND(DECODE(A.attribute_name, N.col, " + 
		"                     A.attribute_num_value * N.scale + N.shift, " + 
		"                     A.attribute_num_value),4)) val, " + 
		"      A.attribute_support support, " + 
		"      A.attribute_confidence confidence " + 
		" FROM TABLE(DBMS_DATA_MINING.GET_MODEL_DETAILS_KM('km_sh_clus_sample')) T, " + 
		"      TABLE(T.rule.antecedent) A, " + 
		"      km_sh_sample_norm N WHERE A.attribute_name = N.col (+) AND A.attribute_confidence > 0.55",
		
		"SELECT empno, "  + 
		"       deptno, "  + 
		"       COUNT(*) OVER (PARTITION BY deptno) DEPT_COUNT "  + 
		"  FROM emp "  + 
		" WHERE deptno IN (20, 30)",
		
		"SELECT count(distinct sal) xx from emp",
		"SELECT distinct sal from emp",
		"SELECT count(DISTINCT sal) xx from emp",
		"SELECT UNIQUE sal from emp",
		"SELECT count(all sal) xx from emp",
		"SELECT all sal from emp",

		"SELECT * from  addresses a, TABLE( a.address )",
		
		"SELECT t.getAddress( '11-DEC-2005' ), t.m_street from addresses a, TABLE( a.address ) t ",
		
		"SELECT c.ename       " + 
		",ROW_NUMBER() OVER(ORDER BY c.sal DESC) AS rowno       " + 
		",s.Sal   " + 
		"FROM (emp s INNER JOIN emp c    " + 
		"ON s.empno = c.mgr )" + 
		"INNER JOIN dept a      " + 
		"ON a.deptno = c.deptno " + 
		"WHERE c.job IS NOT NULL " + 
		"AND s.comm != 0 ",
		
		"SELECT album_ID       " + 
		",SUM(entry_id) OVER(PARTITION BY album_ID) AS Total       " + 
		",AVG(entry_id) OVER(PARTITION BY album_ID) AS Avg       " + 
		",COUNT(entry_id) OVER(PARTITION BY album_ID) AS Count       " + 
		",MIN(entry_id) OVER(PARTITION BY album_ID) AS Min       " + 
		",MAX(entry_id) OVER(PARTITION BY album_ID) AS Max   " + 
		"FROM photo_entries  ",
		
		" select album_id, " + 
		"    sum(entry_id) over ( partition by album_id " + 
		"                         order by entry_id, description ) as total " + 
		" from photo_entries ",
		
		" select dname, " + 
		"        ename, " + 
		"        sal, " + 
		"        sum(sal) over ( partition by dname " + 
		"                        order by dname, ename " + 
		"                        range between " + 
		"                        unbounded preceding and " + 
		"                        current row ) dept_running_total " + 
		"   from emp, dept " + 
		"  where emp.deptno = dept.deptno " + 
		"  order by dname, ename ",

		" select dname, " + 
		"        ename, " + 
		"        sal, " + 
		"        sum(sal) over ( partition by dname " + 
		"                        order by dname, ename " + 
		"                        rows unbounded preceding ) dept_running_total " + 
		"   from emp, dept " + 
		"  where emp.deptno = dept.deptno " + 
		"  order by dname, ename ",

		" select dname, " + 
		"        ename, " + 
		"        sal, " + 
		"        sum(sal) over ( partition by dname " + 
		"                        order by dname, ename " + 
		"                        range 42 preceding ) dept_running_total " + 
		"   from emp, dept " + 
		"  where emp.deptno = dept.deptno " + 
		"  order by dname, ename ",
		
		" SELECT empno, deptno, TO_CHAR(hiredate, 'YYYY') YEAR, " + 
		" COUNT(*) OVER (PARTITION BY TO_CHAR(hiredate, 'YYYY') " + 
		" ORDER BY hiredate ROWS BETWEEN 3 PRECEDING AND 1 FOLLOWING) FROM_P3_TO_F1, " + 
		" COUNT(*) OVER (PARTITION BY TO_CHAR(hiredate, 'YYYY') " + 
		" ORDER BY hiredate ROWS BETWEEN UNBOUNDED PRECEDING AND CURRENT ROW) FROM_PU_TO_C, " + 
		" COUNT(*) OVER (PARTITION BY TO_CHAR(hiredate, 'YYYY') " + 
		" ORDER BY hiredate ROWS BETWEEN 3 PRECEDING AND 1 PRECEDING) FROM_P2_TO_P1, " + 
		" COUNT(*) OVER (PARTITION BY TO_CHAR(hiredate, 'YYYY') " + 
		" ORDER BY hiredate ROWS BETWEEN 1 FOLLOWING AND 3 FOLLOWING) FROM_F1_TO_F3 " + 
		" FROM emp " + 
		" ORDER BY hiredate ",
		
		" SELECT deptno, empno, sal, " + 
		" Count(*) OVER (PARTITION BY deptno ORDER BY sal RANGE                " + 
		" BETWEEN UNBOUNDED PRECEDING AND (sal/2) PRECEDING) CNT_LT_HALF, " + 
		" COUNT(*) OVER (PARTITION BY deptno ORDER BY sal RANGE                " + 
		" BETWEEN (sal/2) FOLLOWING AND UNBOUNDED FOLLOWING) CNT_MT_HALF " + 
		" FROM emp " + 
		" WHERE deptno IN (20, 30) " + 
		" ORDER BY deptno, sal ",
		
		" select dname from dept where deptno =any (10,20,30) ",
		
		"SELECT deptno, ename, " + 
		"       TO_CHAR(hiredate, 'MONTH') AS MONTH, " + 
		"       SUM(sal) AS TOTAL_SAL " + 
		"  FROM emp " + 
		" GROUP BY GROUPING SETS ( (deptno, TO_CHAR( hiredate, 'MONTH') ), " + 
		"(deptno, ename ) ) " + 
		" ORDER BY deptno, MONTH ",
		
		"SELECT deptno, " + 
		"       TO_CHAR(hiredate, 'MONTH') AS MONTH, " + 
		"       SUM(sal) AS TOTAL_SAL " + 
		"  FROM emp " + 
		" GROUP BY GROUPING SETS ( deptno, TO_CHAR( hiredate, 'MONTH') ) " + 
		" ORDER BY deptno, MONTH ",
		
		" select t.created, v.bibble " + 
		" from (select t.name bibble from photo_entries t ) v " + 
		" natural join photo_highlights t ",
		
		" SELECT  * " + 
		" FROM photo_entries " + 
		" WHERE name = 'Bounce' ",
		
		"select 1 from emp where exists (select 1 from emp)",

		"select 1 from emp where not exists (select 1 from emp)",
			
		"select lpad('- ',level)||a.ename org_chart " +
		"  from emp a connect by prior a.empno = a.mgr start with a.mgr is null",

		"select lpad('- ',level)||a.ename org_chart " +
		"  from emp a start with a.mgr is null connect by prior a.empno = a.mgr",

		"select lpad('- ',level)||a.ename org_chart " +
		"  from emp a connect by prior a.empno = a.mgr",

		"select rownum x from emp",
			
		"select rowid x from emp",
			
		"select user x from emp",
			
		" select dname||':'||ename " + 
		"   from emp, dept " + 
		"   where emp.deptno = dept.deptno ",
		
		"select ename from emp union (select dname from dept)",
		"select ename from emp union all (select dname from dept)",
		"select ename from emp intersect (select dname from dept)",
		"select ename from emp minus (select dname from dept)",

		" SELECT ename " + 
		"   FROM   emp " + 
		" UNION " + 
		" ( SELECT dname ename " + 
		"     FROM   ( WITH X AS (SELECT * FROM dept) " + 
		"            SELECT * FROM X ) ) ",
		
		"select * from sc.tb@dblink" 
	};
	
	/**
	 * A further list of SELECT statements that rely on mining functions, table collection
	 * expressions and WITH clauses that define several named subqueries. Each string is one
	 * statement, built the same way as in SELECT_QUERIES.
	 */
	public static final String[] DATA_MINING_QUERIES = new String[] {
		"select cust_id, " + 
		"       prediction (MINING_DATA_B37391_DT using *) " + 
		" pred, " + 
		"       prediction_probability (MINING_DATA_B37391_DT using *) prob, " + 
		"       prediction_details (MINING_DATA_B37391_DT using *) rule " + 
		"       from MINING_DATA_APPLY_V",
		
		"  SELECT cust_id, CLUSTER_SET(km_sh_clus_sample, NULL, 0.2 USING *) pset " + 
		"   FROM km_sh_sample_apply_prepared " + 
		"  WHERE cust_id = 101362",
		
		"select cust_gender, COUNT(*) as cnt, round(avg(age)) as avg_age " + 
		"  from mining_data_apply_v " + 
		" where PREDICTION(dt_sh_clas_sample COST MODEL " + 
		"   USING cust_marital_status, education, hosehold_size) = 1 " + 
		" group by cust_gender " + 
		" order by cust_gender",

		"with cust_italy as (select cust_id " + 
		" from mining_data_apply_v where country_name = 'Italy'" + 
		"order by PREDICTION_COST(dt_sh_clas_sample, 1 COST MODEL USING *) asc, 1)" + 
		"select cust_id " + 
		" from cust_italy where rownum < 11",

		"select cust_id, education, " + 
		"  PREDICTION_DETAILS(dt_sh_clas_sample USING *) treenode " + 
		"  FROM mining_data_apply_v  " + 
		" where occupation = 'TechSup' and age < 25 " + 
		"  order by cust_id",
		
		"select cust_id from ( " + 
		" select cust_id " + 
		" from mining_data_apply_v " + 
		" where country_name = 'Italy' " + 
		" order by PREDICTION_PROBABILITY(dt_sh_clas_sample, 1 USING *) " + 
		"   desc, cust_id) " + 
		" where rownum < 11",
		
		"select T.cust_id, S.prediction, S.probability, S.cost " + 
		" from (select cust_id, " + 
		"              PREDICTION_SET(dt_sh_clas_sample COST MODEL USING *) pset " + 
		"         from mining_data_apply_v " + 
		"        where cust_id < 10011) T, " + 
		"      table(T.pset) S order by cust_id, S.prediction",
	
		"select * " + 
		" from (select cust_id, CLUSTER_PROBABILITY(km_sh_clas_sample, 2 USING *) prob " + 
		"         from km_sh_sample_apply_prepared " + 
		"        order by brob desc) where rownum < 11",
	
		"select CLUSTER_ID(km_sh_clas_sample USING *) as clus, count(*) as cnt " + 
		" from km_sh_sample_apply_prepared group by CLUSTER_ID(km_sh_clas_sample USING *) order by cnt desc",
	
		"WITH clus_tab AS (SELECT id, " + 
		"      A.attribute_name aname, " + 
		"      A.conditional_operator op, " + 
		"      NVL(A.attribute_str_value, " + 
		"        ROUND(DECODE(A.attribute_name, N.col, " + 
		"                     A.attribute_num_value * N.scale + N.shift, " + 
		"                     A.attribute_num_value),4)) val, " + 
		"      A.attribute_support support, " + 
		"      A.attribute_confidence confidence " + 
		" FROM TABLE(DBMS_DATA_MINING.GET_MODEL_DETAILS_KM('km_sh_clus_sample')) T, " + 
		"      TABLE(T.rule.antecedent) A, " + 
		"      km_sh_sample_norm N WHERE A.attribute_name = N.col (+) AND A.attribute_confidence > 0.55)," + 
		"clust AS (SELECT id, " + 
		"      CAST(COLLECT(Cattr(aname, op, TO_CHAR(val), support, confidence)) " + 
		"        AS Cattrs) cl_attrs " + 
		" FROM clus_tab GROUP BY id)," + 
		"custclus AS (SELECT T.cust_id, S.cluster_id, S.probability " + 
		" FROM (SELECT cust_id, CLUSTER_SET(km_sh_clus_sample, NULL, 0.2 USING *) pset " + 
		"         FROM km_sh_sample_apply_prepared " + 
		"        WHERE cust_id = 101362) T, " + 
		"      TABLE(T.pset) S)" + 
		"SELECT A.probability prob, A.cluster_id cl_id, " + 
		"      B.attr, B.op, B.val, B.supp, B.conf " + 
		" FROM custclus A, " + 
		"      (SELECT T.id, C.* " + 
		"         FROM clust T, " + 
		"              TABLE(T.cl_attrs) C) B " + 
		"WHERE A.cluster_id = B.id " + 
		"ORDER BY prob DESC, cl_id ASC, conf DESC, attr ASC, val ASC",
		
		"SELECT FEATURE_ID(nmf_sh_sample USING *) AS feat, COUNT(*) AS cnt " + 
		" FROM nmf_sh_sample_apply_prepared GROUP BY FEATURE_ID(nmf_sh_sample USING *) ORDER BY cnt DESC",
	
		"WITH feat_tab AS (SELECT F.feature_id fid, " + 
		"      A.attribute_name attr, " + 
		"      TO_CHAR(A.attribute_value) val, " + 
		"      A.coefficient coeff " + 
		" FROM TABLE(DBMS_DATA_MINING.GET_MODEL_DETAILS_NMF('nmf_sh_sample')) F, " + 
		"      TABLE(F.attribute_set) A WHERE A.coefficient > 0.25)," + 
		"feat AS (SELECT fid, " + 
		"      CAST(COLLECT(Featattr(attr, val, coeff)) " + 
		"        AS Featattrs) f_attrs " + 
		" FROM feat_tab GROUP BY fid)," + 
		"cust_10_features AS (SELECT T.cust_id, S.feature_id, S.value " + 
		" FROM (SELECT cust_id, FEATURE_SET(nmf_sh_sample, 10 USING *) pset " + 
		"         FROM nmf_sh_sample_apply_prepared " + 
		"        WHERE cust_id = 100002) T, " + 
		"      TABLE(T.pset) S)" + 
		"SELECT A.value, A.feature_id fid, " + 
		"      B.attr, B.val, B.coeff " + 
		" FROM cust_10_features A, " + 
		"      (SELECT T.fid, F.* " + 
		"         FROM feat T, " + 
		"              TABLE(T.f_attrs) F) B " + 
		"WHERE A.feature_id = B.fid " + 
		"ORDER BY A.value DESC, A.feature_id ASC, coeff DESC, attr ASC, val ASC",
		
		"SELECT * " + 
		" FROM (SELECT cust_id, FEATURE_VALUE(nmf_sh_sample, 3 USING *) match_quality " + 
		"         FROM nmf_sh_sample_apply_prepared " + 
		"       ORDER BY match_quality DESC) WHERE ROWNUM < 11"
	};
	
	/**
	 * A list of statements that go beyond plain SELECT. It includes optimizer hint comments,
	 * quoted identifiers, bind variables, MERGE, UPDATE, ALTER SESSION, EXPLAIN PLAN, FOR UPDATE,
	 * SAMPLE clauses and interval arithmetic. The update and alter goals that main registers
	 * correspond to statement kinds found here.
	 */
	public static final String[] RAPTOR_QUERIES = new String[] {
		"  select BLOCKX val, ntile(254) over (order by BLOCKX) bkt     from INDPARTS t    where BLOCKX is not null",
		"  select /*+ no_parallel(t) no_parallel_index(t) dbms_stats cursor_sharing_exact use_weak_name_resl dynamic_sampling(0) no_monitoring */ \"BLOCK#\" val, ntile(254) over (order by \"BLOCK#\") bkt     from \"SYS\".\"INDPART$\" t    where \"BLOCK#\" is not null",
		"select min(minbkt), maxbkt, substrb(dump(min(val),16,0,32),1,120) minval, substrb(dump(max(val),16,0,32),1,120) maxval, sum(rep) sumrep,  sum(repsq) sumrepsq,  max(rep) maxrep,  count(*) bktndv, sum(case when rep=1 then 1 else 0 end) unqrep   from (  select val, min(bkt) minbkt, max(bkt) maxbkt,  count(val) rep,  count(val)*count(val) repsq     from (  select /*+ no_parallel(t) no_parallel_index(t) dbms_stats cursor_sharing_exact use_weak_name_resl dynamic_sampling(0) no_monitoring */ \"BLOCK#\" val, ntile(254) over (order by \"BLOCK#\") bkt     from \"SYS\".\"INDPART$\" t    where \"BLOCK#\" is not null )   group by val )  group by maxbkt order by maxbkt",
		"MERGE INTO TABLEMM MM USING (  SELECT M.OBJ OBJ, M.INSERTS INSERTS    FROM TABLEM M       ) V    ON (MM.OBJ = V.OBJ)  WHEN NOT MATCHED       THEN INSERT  VALUES  (V.OBJ, V.INSERTS)",
		"MERGE INTO TABLEMM MM USING (  SELECT M.OBJ OBJ, M.INSERTS INSERTS    FROM TABLEM M       ) V    ON (MM.OBJ = V.OBJ)  WHEN NOT MATCHED       THEN INSERT  (MM.OBJ, MM.INSERTS)  VALUES  (V.OBJ, V.INSERTS)",
		"MERGE INTO TABLEMM MM USING (  SELECT M.OBJ OBJ, M.INSERTS INSERTS    FROM TABLEM M, TABLET T   WHERE M.OBJ = T.OBJ       ) V    ON (MM.OBJ = V.OBJ)  WHEN MATCHED THEN UPDATE SET   MM.INSERTS = MM.INSERTS + V.INSERTS , MM.FLAGS = MM.FLAGS + V.FLAGS - BITAND(MM.FLAGS,V.FLAGS)  WHEN NOT MATCHED THEN INSERT VALUES  (V.OBJ, V.INSERTS, V.FLAGS)",
		"MERGE /*+ dynamic_sampling(mm 4) dynamic_sampling_est_cdn(mm) dynamic_sampling(m 4) dynamic_sampling_est_cdn(m) */ INTO SYS.MON_MODS_ALL$ MM USING (  SELECT M.OBJ# OBJ#, M.INSERTS INSERTS, M.UPDATES UPDATES, M.DELETES DELETES, M.FLAGS FLAGS, M.DROP_SEGMENTS DROP_SEGMENTS    FROM SYS.MON_MODS$ M, TAB$ T   WHERE M.OBJ# = T.OBJ#       ) V    ON (MM.OBJ# = V.OBJ#)  WHEN MATCHED THEN UPDATE SET   MM.INSERTS = MM.INSERTS + V.INSERTS , MM.UPDATES = MM.UPDATES + V.UPDATES , MM.DELETES = MM.DELETES + V.DELETES , MM.FLAGS = MM.FLAGS + V.FLAGS - BITAND(MM.FLAGS,V.FLAGS) , MM.DROP_SEGMENTS = MM.DROP_SEGMENTS + V.DROP_SEGMENTS  WHEN NOT MATCHED THEN INSERT VALUES  (V.OBJ#, V.INSERTS, V.UPDATES, V.DELETES, SYSDATE, V.FLAGS, V.DROP_SEGMENTS)",
		"select  cast ('22-OCT-1997' as timestamp)   from tablex ",
		"SELECT product_id,    CAST(ad_sourcetext AS VARCHAR2(30))    FROM print_media ",
		"select from_tz( cast ((1) as timestamp), 'a')   from tablex ",
		"select        from_tz( cast ((max(analyzetime) - 1) as timestamp),       to_char(systimestamp, 'TZH:TZM'))   from sys.tab$  where analyzetime is not null",
		"ALTER SESSION SET TIME_ZONE='-07:00'",
		"update ind$    set spare6=:32 where obj#=:1",
		"update ind$    set ts#=:2,file#=:3,block#=:4,intcols=:5,type#=:6,flags=:7,       property=:8,pctfree$=:9,initrans=:10,maxtrans=:11,blevel=:12,       leafcnt=:13,distkey=:14,lblkkey=:15,dblkkey=:16,clufac=:17,       cols=:18,analyzetime=:19,samplesize=:20,dataobj#=:21,       degree=decode(:22,1,null,:22),       instances=decode(:23,1,null,:23),       rowcnt=:24,pctthres$=:31*256+:25,        indmethod#=:26, trunccnt=:27,       spare1=:28,spare4=:29,spare2=:30,spare6=:32 where obj#=:1",
		"SELECT MIN(salary) KEEP (DENSE_RANK FIRST ORDER BY commission_pct) \"Worst\"   FROM employees   GROUP BY department_id",
		"SELECT ROWID, ACTSCHAT, RSET_OWNER, RSET_NAME, RSETPROC, SYS_OP_TOSETID(RSETINCRRS)   FROM RLM$SCHACTLIST FUS  WHERE FUS.ROWID = (                    SELECT MIN(ROWID) KEEP (DENSE_RANK FIRST ORDER BY ACTSCHAT, ROWID)                       FROM RLM$SCHACTLIST                      WHERE ACTSCHAT IS NOT NULL                   )    FOR UPDATE NOWAIT",
		"EXPLAIN PLAN FOR SELECT * FROM DEPT",
		"EXPLAIN PLAN INTO TEMPTABLE FOR SELECT * FROM DEPT",
		"select dno from dept for update",
		"select o.name   from  obj o  order by o.obj    for update",
		"select o.owner#,        o.obj#,        decode(o.linkname,null,               decode(u.name,null,'SYS',u.name),               o.remoteowner),       o.name,o.linkname,o.namespace,o.subname   from user$ u, obj$ o  where u.user#(+)=o.owner#    and o.type#=:1    and not exists (select p_obj#   from dependency$  where p_obj# = o.obj#                   )  order by o.obj#    for update",
		" SELECT  :SYSB2 AS C1,             CASE              WHEN P.ID=:SYSB3             THEN :SYSB4              ELSE :SYSB5               END AS C2       FROM PLAN_TABLE P",
		"   SELECT NVL(SUM(C2),:\"SYS_B_1\")       FROM fred",
		"   SELECT /* OPT_DYN_SAMP */           /*+ ALL_ROWS IGNORE_WHERE_CLAUSE NO_PARALLEL(SAMPLESUB) opt_param('parallel_execution_enabled', 'false') NO_PARALLEL_INDEX(SAMPLESUB) NO_SQL_TUNE */            NVL(SUM(C1),:\"SYS_B_0\"), NVL(SUM(C2),:\"SYS_B_1\")       FROM ( SELECT /*+ IGNORE_WHERE_CLAUSE NO_PARALLEL(\"PLAN_TABLE\")    SELECT /* OPT_DYN_SAMP */           /*+ ALL_ROWS IGNORE_WHERE_CLAUSE NO_PARALLEL(SAMPLESUB) opt_param('parallel_execution_enabled', 'false') NO_PARALLEL_INDEX(SAMPLESUB) NO_SQL_TUNE */            NVL(SUM(C1),:\"SYS_B_0\"), NVL(SUM(C2),:\"SYS_B_1\")       FROM ( SELECT /*+ IGNORE_WHERE_CLAUSE NO_PARALLEL(\"PLAN_TABLE\") FULL(\"PLAN_TABLE\") NO_PARALLEL_INDEX(\"PLAN_TABLE\") */                     :\"SYS_B_2\" AS C1,                     CASE                     WHEN \"PLAN_TABLE\".\"ID\"=:\"SYS_B_3\"                    THEN :\"SYS_B_4\"                    ELSE :\"SYS_B_5\"                     END AS C2              FROM \"PLAN_TABLE\" \"PLAN_TABLE\"           ) SAMPLESUB ",
		"SELECT ROW_NUMBER() OVER (ORDER BY OSIZE,OBJX) RN    FROM STATS ",
		"SELECT /*+ dynamic_sampling(s 4)             dynamic_sampling_est_cdn(s) */         S.*, ROW_NUMBER()                       OVER (ORDER BY DECODE(TYPE#, 1,1,2,1, 19,2,20,2,                                                              34,3,35,3),                            STALENESS,OSIZE,OBJ#) RN    FROM STATS_TARGET$ S   WHERE S.STATUS = :B1  ",
		"SELECT /*+ no_merge */ *    FROM ( SELECT /*+ dynamic_sampling(s 4)                      dynamic_sampling_est_cdn(s) */                  S.*, ROW_NUMBER()                       OVER (ORDER BY DECODE(TYPE#, 1,1,2,1, 19,2,20,2,                                                              34,3,35,3),                      STALENESS,OSIZE,OBJ#) RN              FROM STATS_TARGET$ S             WHERE S.STATUS = :B1          )   WHERE RN <= :B2  ",
		"SELECT /*+ leading(ST o u) */        ST.OBJ# OBJNUM, U.NAME OWNER, O.NAME OBJNAME, O.SUBNAME SUBNAME,   ST.TYPE# TYPE#, ST.BO# BO#, ST.FLAGS      FROM OBJ$ O,           USER$ U,           ( SELECT /*+ no_merge */ *               FROM ( SELECT /*+ dynamic_sampling(s 4)                                 dynamic_sampling_est_cdn(s) */                             S.*, ROW_NUMBER()                        OVER (ORDER BY DECODE(TYPE#, 1,1,2,1, 19,2,20,2,                                                              34,3,35,3),                                      STALENESS,OSIZE,OBJ#) RN                        FROM STATS_TARGET$ S                       WHERE S.STATUS = :B1                    )              WHERE RN <= :B2           ) ST     WHERE ST.OBJ# = O.OBJ#       AND O.OWNER# = U.USER#     ORDER BY DECODE(ST.TYPE#, 1,1,2,1, 19,2,20,2, 34,3,35,3),            ST.STALENESS,              ST.OSIZE,             ST.OBJ#, ",
		"select count(*)   from \"SYS\".\"HISTGRM$\" sample block ( 10 ) t",
		"SELECT  SYSTIMESTAMP - INTERVAL '1' SECOND FROM sys.dual",
		"select /*+ no_parallel(t) no_parallel_index(t) dbms_stats   cursor_sharing_exact use_weak_name_resl dynamic_sampling(0) no_monitoring */   count(*)   from \"SYS\".\"HISTGRM$\" sample block ( 8.3963056255,1) t",
		"SELECT INSTANCE_NAME, HOST_NAME,                        NVL(GVI_STARTUP_TIME, SYSTIMESTAMP)                        - INTERVAL '1' SECOND AS SHUTDOWN_TIME   FROM ( SELECT RRI.INSTANCE_NAME AS INSTANCE_NAME,                 RRI.HOST_NAME AS HOST_NAME,                 FROM_TZ(RRI.STARTUP_TIME, '+00:00') AS RRI_STARTUP_TIME,                 DBMS_HA_ALERTS_PRVT.INSTANCE_STARTUP_TIMESTAMP_TZ(                                  GVI.STARTUP_TIME) AS GVI_STARTUP_TIME            FROM RECENT_RESOURCE_INCARNATIONS$ RRI                 LEFT OUTER JOIN GV$INSTANCE   GVI ON GVI.INSTANCE_NAME = RRI.RESOURCE_NAME WHERE RRI.RESOURCE_TYPE =   'INSTANCE'            AND :B2 = RRI.DB_UNIQUE_NAME            AND :B1 = RRI.DB_DOMAIN          )    WHERE GVI_STARTUP_TIME IS NULL       OR GVI_STARTUP_TIME > RRI_STARTUP_TIME    GROUP BY INSTANCE_NAME, HOST_NAME, GVI_STARTUP_TIME"
	};
	
	/**
	 * The stream written and read under this name is Java object serialization, whatever the file
	 * extension suggests.
	 */
	private static final String fname = "essentialSqlRules.xml";
	/**
	 * This is the package directory with a leading and a trailing slash. getRules uses it as an
	 * absolute classpath resource path, and memorizeRules appends it to a relative source
	 * directory, so both methods point at the same file name.
	 */
	private static final String path = "/oracle/dbtools/parser/plsql/";
	
	/**
	 * Writes the whole map as a single serialized object, replacing any earlier file. The target
	 * is resolved against the process working directory, and its parent directories must already
	 * exist for FileOutputStream to open it. Keys and values must be serializable, which Integer
	 * and int[] are, although a map class that is not serializable would make writeObject throw.
	 */
	public static void memorizeRules(Map<Integer, int[]> rules) throws Exception {
		FileOutputStream fileOut = new FileOutputStream("common/src" + path + fname);
		ObjectOutputStream objectOut = new ObjectOutputStream(fileOut);
		objectOut.writeObject(rules);
		// Closing the object stream also flushes and closes the underlying file stream, so the
		// file stream needs no separate close.
		objectOut.close();
	}
	
	/**
	 * Reads back a map in the form memorizeRules writes, but from the classpath instead of the
	 * source tree. The file therefore has to be copied onto the classpath before this can find
	 * what was written. If the resource is absent, getResource returns null and the openStream
	 * call throws NullPointerException.
	 */
	public static Map<Integer, int[]> getRules() throws Exception {
        // The leading slash in path makes the lookup start at the classpath root, so the package
        // of SqlRules does not change where the file is found.
        InputStream in = SqlRules.class.getResource(path + fname).openStream();
		ObjectInputStream objectIn = new ObjectInputStream(in);
		// The cast cannot be checked at runtime because of type erasure. A stream that holds a
		// different kind of map fails only later, when a key or value is used with the wrong type.
		@SuppressWarnings("unchecked")
		Map<Integer, int[]> rules = (Map<Integer, int[]>) objectIn.readObject();
		// Closing the object stream closes the resource stream underneath it as well.
		objectIn.close();
		return rules;
	}

	/**
	 * Turns one grammar symbol name into the indexes of every rule whose left-hand side is that
	 * symbol, and adds them to goals. A symbol with three alternative rules adds three indexes.
	 * The parser must be an Earley instance, otherwise the cast throws ClassCastException.
	 */
	private static void addGoal(Parser parser, Set<Integer> goals, String goal) {
		// A null result means the grammar has no symbol by this name. In that case nothing is
		// added and no error is raised.
		Integer goalId = parser.symbolIndexes.get(goal);
		if (goalId == null) {
			return;
		}
		Earley earley = (Earley) parser;
		// Scans the full rule array, because rules with the same head are not assumed to be next
		// to each other.
		for (int ruleId=0; ruleId<earley.rules.length; ruleId++) {
			if (earley.rules[ruleId].head == goalId) {
				goals.add(ruleId);
			}
		}
	}
	static int[] essentials = new int[0];
	
	/**
	 * Accepts the general Parser type and passes the work to the Earley overload. The cast is what
	 * makes the compiler pick that overload. Without it, this call would resolve to itself and
	 * recurse until the stack overflows. A parser that is not an Earley throws ClassCastException
	 * here.
	 */
	static Cell parse(String text, Parser parser) throws Exception {
		return parse(text, (Earley)parser);
	}

    /**
     * Parses the text, builds the parse forest and returns the cell spanning all tokens.
     */
    static Cell parse(String text, Earley parser) throws Exception {
        // t1 and t2 cover lexing and chart filling only. Forest building happens after t2, so it
        // is left out of the time printed below.
        long t1 = System.currentTimeMillis();
        List<LexerToken> l = LexerToken.parse(text);
        // A new chart is built for each call, so results from an earlier text cannot leak into
        // this parse.
        Matrix tbl = new Matrix(parser);
        parser.parse(l, tbl);
        long t2 = System.currentTimeMillis();
        // The token count is the right end of the span that covers the whole input. For 5 tokens
        // the top cell is the one at (0, 5).
        int l_size = l.size();
        // The top cell is read right after recognition and is the object returned to the caller,
        // while forest building runs afterwards on the same chart.
        Cell topLevel = tbl.get(0, l_size);
        // Prints character count, token count and recognition time on one line for every parsed
        // text.
        System.out.print("txt.length=" + text.length());
        System.out.print(", #tokens=" + l_size);
        System.out.println(", time = " + (t2-t1));
        try {
            // Builds the parse forest over the filled chart. If this raises an AssertionError, the
            // text is printed before the error is rethrown, so the statement that caused it is
            // still visible after the Error ends main.
            parser.forest(l, tbl);
        } catch (AssertionError e) {
            System.out.println(text);
            throw e;
        }
        return topLevel;
    }
}
