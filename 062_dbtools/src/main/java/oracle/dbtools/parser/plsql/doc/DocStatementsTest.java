/*
 * Runs two regression suites at once and prints how long each took. main starts a thread that runs
 * EarleyRegressionTest.main and then the PL/SQL doc test, while the calling thread runs the SQL
 * doc test. Both times are measured from the same start t1, so each includes any slowdown caused
 * by the other.
 */
package oracle.dbtools.parser.plsql.doc;

import oracle.dbtools.parser.plsql.EarleyRegressionTest;

public class DocStatementsTest extends EarleyRegressionTest {

  /**
   * @param args args (not used)
   * @throws Exception exceptions
   */
  public static void main(String[] args) throws Exception {
    final long t1 = System.currentTimeMillis();
    Thread td=new Thread(){
      @Override
      public void run() {
        try {
         EarleyRegressionTest.main(null);
    
          System.out.println("...");
          
          EarleyRegressionTest.test("doc/doc_plsql.test");
          final long t2 = System.currentTimeMillis();
          System.out.print("main + PLS doc Test time = " + (t2 - t1));
          System.out.println(" (compared to 8779-8938-9330-9948) ");
          
        } catch ( Exception e ) {
          e.printStackTrace();
        }
      }
    };
    td.start();
    test("doc/doc_sql.test");
    final long t2 = System.currentTimeMillis();
    System.out.print("SQL Test time = " + (t2 - t1));
    System.out.println(" (compared to 6479-6747-6772-7656) ");
    
  }

}
