package oracle.dbtools.app;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import oracle.dbtools.arbori.MaterializedPredicate;
import oracle.dbtools.arbori.Program;
import oracle.dbtools.arbori.SqlProgram;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.util.Service;

/**
 * Use SQL Developer utilities JAR to run recognition of SQL clauses.
 */
public class SqlRecognizer {
  /*
   * SQL recognizer tester.
   */
  public static void main(String[] args) throws Exception {
    String src = Service.readFile(SqlRecognizer.class, "test.sql");
    System.out.println(getColumns(src));
    System.out.println(getTables(src));
    System.out.println(getPredicates(src));
    System.out.println(getOrderBy(src));
  }

  final static String path = "/oracle/dbtools/app/";

  static Parsed prg = null;
  static SqlProgram programInstance = null;

  /**
   * Run the recognizer and prepare result for use.
   */
  public Map<String, Set<Long>> recognize(String src, List<LexerToken> tokens) {
    try {
      // rules
      if (prg == null) {
        prg = new Parsed(Service.readFile(Obfuscator.class, path
            + "recognize.prg"), Program.getArboriParser(), "program");
      }
      Parsed parsedSimple = new Parsed(src, tokens, SqlEarley.fullRecognizer(),
          null);

      if (programInstance == null) {
        programInstance = new SqlProgram();
        Program.debug = false;

        programInstance.program(prg.getRoot(), prg.getSrc(), prg.getInput());
      }
      // apply rules
      Map<String, MaterializedPredicate> result = programInstance
          .eval(parsedSimple);

      // service output
      Map<String, Set<Long>> locations = new TreeMap<>();
      for (String tag : result.keySet()) {
        // Keys come back wrapped in double quotes; stripping the first and last character gives
        // the bare category name.
        fetch(tag.substring(1, tag.length() - 1), tokens, result, locations);
      }
      return locations;
    } catch (SyntaxError x) {
      throw x;
    } catch (AssertionError x) {
      System.err.println(x.getMessage());
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return null;
  }

  /**
   * Adds each tuple's node span as a packed begin and end character offset, from its first token's
   * begin to its last token's end.
   */
  private void fetch(String argument, List<LexerToken> tokens,
      Map<String, MaterializedPredicate> result, Map<String, Set<Long>> map) {
    String key = '"' + argument + '"';
    MaterializedPredicate predicate = result.get(key);
    Set<Long> occurrences = new HashSet<>();
    // Predicates without an attribute named like the predicate itself are skipped and get no entry
    // in the map.
    if (null == predicate.getAttribute(argument)) {
      return;
    }
    map.put(argument, occurrences);
    for (int p2 = 0; p2 < predicate.cardinality(); p2++) {
      ParseNode selectNodeSuffixFree = predicate
          .getAttribute(p2, argument);

      LexerToken lf = tokens.get(selectNodeSuffixFree.from);
      // The node's to index is exclusive, so the last covered token is to - 1.
      LexerToken lt = tokens.get(selectNodeSuffixFree.to - 1);

      int begin = lf.begin;
      int stop = lt.end;
      occurrences.add(Service.lPair(begin, stop));

    }
  }

  /**
   * Recognizer lists the locations in string by corresponding categories.
   *
   * @param argument
   *          Name of the recognized category.
   * @param src
   *          SQL source.
   * @return Fragments of the given category, keyed by their start position.
   */
  public static Map<Integer, String> fragmentAtLocation(String src,
      String argument) {
    List<LexerToken> tokens = LexerToken.parse(src);

    SqlRecognizer inst = new SqlRecognizer();
    Map<Integer, String> result = new TreeMap<>();

    Map<String, Set<Long>> fragments = inst.recognize(src, tokens);
    // A category missing from the result yields an empty map, never an exception.
    for (String k1 : fragments.keySet()) {
      if (argument.equals(k1)) {
        for (Long occurrence : fragments.get(k1)) {
          int pos = Service.lX(occurrence);
          int stop = Service.lY(occurrence);
          // Occurrences with the same start offset overwrite each other, keeping one.
          result.put(pos, src.substring(pos, stop));
        }
      }
    }
    return result;
  }

  /**
   * Get occurrences of SQL clauses in location order.
   * 
   * @param sql
   *          SQL source.
   * @param argument
   *          Name of the recognized category.
   * @return List of occurrences in location order.
   */
  public static List<String> getList(String sql, String argument) {
    Map<Integer, String> fragments = fragmentAtLocation(sql, argument);

    List<String> list = new LinkedList<>();
    int lastPos = -1;
    for (int pos : fragments.keySet()) {
      // Keys of a TreeMap are strictly increasing, so this check guards ordering only.
      if (pos <= lastPos) {
        throw new AssertionError("pos <= lastPos");
      }
      list.add(fragments.get(pos));
      lastPos = pos;
    }
    return list;
  }

  /** i.e. the SELECT column names */
  public static List<String> getColumns(String sql) {
    return getList(sql, "columnSelect");
  }

  /** i.e. table names or alias */
  public static List<String> getTables(String sql) {
    return getList(sql, "tableFrom");
  }

  /** i.e. fragments that follow WHERE */
  public static List<String> getPredicates(String sql) {
    return getList(sql, "predicateWhere");
  }

  /** i.e. fragments that follow ORDER */
  public static List<String> getOrderBy(String sql) {
    return getList(sql, "orderBy");
  }


  private static final java.util.regex.Pattern IDENTIFIED_BY = java.util.regex.Pattern.compile(
      "(?i)(\\bidentified\\s+by\\s+)(\"[^\"]*\"|\\S+)");
  private static final java.util.regex.Pattern CONNECT_PASSWORD = java.util.regex.Pattern.compile(
      "(?i)(^\\s*conn(?:ect)?\\s+[^\\s/]+/)(\"[^\"]*\"|[^\\s@]+)");

  /**
   * The statement with its passwords hidden (IDENTIFIED BY and a CONNECT's user/password), as it
   * may be written to a log.
   */
  public static String reductPwd(String sql) {
    if (sql == null) {
      return null;
    }
    String ret = IDENTIFIED_BY.matcher(sql).replaceAll("$1*****");
    return CONNECT_PASSWORD.matcher(ret).replaceAll("$1*****");
  }
}
