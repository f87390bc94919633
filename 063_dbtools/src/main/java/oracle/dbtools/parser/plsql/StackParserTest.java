/*
 * Runs the inherited test routine on stack_parser.test with the parser from
 * StackParser.getInstance.
 */
package oracle.dbtools.parser.plsql;

/**
 * Test driver for parser.StackParser. 
 */
public class StackParserTest extends UnitTest {
   public static void main(String argv[]) throws Exception { 
      String fileName = "stack_parser.test";
      parser = StackParser.getInstance();
      test(fileName);
   }
}
