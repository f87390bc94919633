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

  /** The DDL the instance methods read (getObjectNames, getReferencedTypes); null for the others. */
  private final String m_ddl;

  public SqlRecognizer() {
    this(null);
  }

  /** A recognizer of the objects the DDL creates and the types and objects it refers to. */
  public SqlRecognizer(String ddl) {
    m_ddl = ddl;
  }

  private static final Set<String> CREATE_MODIFIERS = new HashSet<>(java.util.Arrays.asList("OR", "REPLACE",
      "EDITIONABLE", "NONEDITIONABLE", "EDITIONING", "FORCE", "NOFORCE", "NO", "GLOBAL", "PRIVATE", "TEMPORARY",
      "SHARDED", "DUPLICATED", "IMMUTABLE", "BLOCKCHAIN", "PUBLIC", "UNIQUE", "BITMAP", "MULTIVALUE", "IF", "NOT",
      "EXISTS", "AND", "COMPILE", "JAVA", "SOURCE", "RESOLVE", "SHARING", "=", "METADATA", "DATA", "EXTENDED"));
  private static final Set<String> OBJECT_TYPE_WORDS = new HashSet<>(java.util.Arrays.asList("TABLE", "VIEW",
      "MATERIALIZED", "LOG", "PACKAGE", "BODY", "TYPE", "PROCEDURE", "FUNCTION", "TRIGGER", "SEQUENCE", "SYNONYM",
      "INDEX", "DIRECTORY", "DATABASE", "LINK", "LIBRARY", "CONTEXT", "DIMENSION", "OPERATOR", "INDEXTYPE",
      "CLUSTER", "DOMAIN", "PROPERTY", "GRAPH", "ANALYTIC", "MLE", "MODULE", "ENV", "ASSEMBLY", "JSON",
      "RELATIONAL", "DUALITY", "ROLE", "USER", "EDITION"));
  private static final Set<String> BUILTIN_TYPES = new HashSet<>(java.util.Arrays.asList("VARCHAR2", "VARCHAR",
      "NVARCHAR2", "CHAR", "NCHAR", "CHARACTER", "NUMBER", "NUMERIC", "DECIMAL", "DEC", "INTEGER", "INT",
      "SMALLINT", "FLOAT", "REAL", "DOUBLE", "BINARY_FLOAT", "BINARY_DOUBLE", "DATE", "TIMESTAMP", "INTERVAL",
      "CLOB", "NCLOB", "BLOB", "BFILE", "RAW", "LONG", "ROWID", "UROWID", "XMLTYPE", "JSON", "BOOLEAN", "VECTOR",
      "PLS_INTEGER", "BINARY_INTEGER", "SYS", "MDSYS", "PUBLIC"));
  private static final Set<String> CONSTRAINT_WORDS = new HashSet<>(java.util.Arrays.asList("CONSTRAINT",
      "PRIMARY", "FOREIGN", "UNIQUE", "CHECK", "SUPPLEMENTAL", "PERIOD", "SCOPE", "REF"));

  /** The tokens of the DDL, whitespace and comments left out. */
  private List<LexerToken> ddlTokens() {
    List<LexerToken> tokens = new java.util.ArrayList<>();
    if (m_ddl == null) {
      return tokens;
    }
    for (LexerToken t : LexerToken.parse(m_ddl)) {
      if (t.type != oracle.dbtools.parser.Token.WS && t.type != oracle.dbtools.parser.Token.COMMENT
          && t.type != oracle.dbtools.parser.Token.LINE_COMMENT) {
        tokens.add(t);
      }
    }
    return tokens;
  }

  private static boolean isName(LexerToken t) {
    return t.type == oracle.dbtools.parser.Token.IDENTIFIER || t.type == oracle.dbtools.parser.Token.DQUOTED_STRING;
  }

  private static String upper(LexerToken t) {
    return t.content.toUpperCase(java.util.Locale.ROOT);
  }

  /** The name at i ([schema.]name): the name as written, without its schema; i is after it. */
  private static String qualifiedName(List<LexerToken> tokens, int[] i) {
    String name = tokens.get(i[0]).content;
    i[0]++;
    while (i[0] + 1 < tokens.size() && ".".equals(tokens.get(i[0]).content) && isName(tokens.get(i[0] + 1))) {
      name = tokens.get(i[0] + 1).content;
      i[0] += 2;
    }
    return name;
  }

  /** The schema of the name at i, if it has one. */
  private static String qualifier(List<LexerToken> tokens, int i) {
    return i + 2 < tokens.size() && ".".equals(tokens.get(i + 1).content) ? upper(tokens.get(i)).replace("\"", "") : null;
  }

  /**
   * The names of the objects the DDL creates (CREATE [OR REPLACE] ... type name), in order, as
   * written and without their schema; for a materialized view log, its master table.
   */
  public List<String> getObjectNames() {
    List<String> names = new LinkedList<>();
    List<LexerToken> tokens = ddlTokens();
    for (int k = 0; k < tokens.size(); k++) {
      if (!"CREATE".equals(upper(tokens.get(k))) || (k > 0 && !";".equals(tokens.get(k - 1).content)
          && !"/".equals(tokens.get(k - 1).content))) {
        continue;
      }
      int i = k + 1;
      while (i < tokens.size() && CREATE_MODIFIERS.contains(upper(tokens.get(i)))) {
        i++;
      }
      boolean log = false;
      while (i < tokens.size() && OBJECT_TYPE_WORDS.contains(upper(tokens.get(i)))) {
        log |= "LOG".equals(upper(tokens.get(i)));
        i++;
      }
      while (i < tokens.size() && CREATE_MODIFIERS.contains(upper(tokens.get(i)))) {
        i++;
      }
      if (log && i < tokens.size() && "ON".equals(upper(tokens.get(i)))) {
        i++;
      }
      if (i < tokens.size() && isName(tokens.get(i))) {
        names.add(qualifiedName(tokens, new int[] {i}));
      }
    }
    return names;
  }

  /**
   * The types and objects the DDL refers to, in order, each once, as written and without their
   * schema: the supertype (UNDER), the element or object type (OF, REF), the tables of foreign
   * keys (REFERENCES), a materialized view log's master table (ON), and the attributes' and
   * columns' types that are not built in.
   */
  public List<String> getReferencedTypes() {
    Set<String> refs = new java.util.LinkedHashSet<>();
    List<LexerToken> tokens = ddlTokens();
    for (int i = 0; i + 1 < tokens.size(); i++) {
      String word = upper(tokens.get(i));
      boolean master = "ON".equals(word) && i > 0 && "LOG".equals(upper(tokens.get(i - 1)));
      if (("UNDER".equals(word) || "OF".equals(word) || "REF".equals(word) || "REFERENCES".equals(word) || master)
          && isName(tokens.get(i + 1)) && !BUILTIN_TYPES.contains(upper(tokens.get(i + 1)))) {
        refs.add(qualifiedName(tokens, new int[] {i + 1}));
      }
    }
    // the attributes and columns: the first parenthesized list after the object's name
    List<String> names = getObjectNames();
    int open = -1;
    for (int i = 0; i < tokens.size() && open < 0; i++) {
      if ("(".equals(tokens.get(i).content) && i > 0
          && (isName(tokens.get(i - 1)) || "OBJECT".equals(upper(tokens.get(i - 1))))
          && (names.isEmpty() || !"AS".equals(upper(tokens.get(i - 1))))) {
        open = i;
      }
    }
    if (open >= 0) {
      int depth = 0;
      boolean itemStart = true;
      for (int i = open; i < tokens.size(); i++) {
        String c = tokens.get(i).content;
        if ("(".equals(c)) {
          depth++;
          itemStart = depth == 1;
          continue;
        }
        if (")".equals(c)) {
          depth--;
          if (depth == 0) {
            break;
          }
          continue;
        }
        if (depth == 1 && ",".equals(c)) {
          itemStart = true;
          continue;
        }
        if (depth == 1 && itemStart) {
          itemStart = false;
          if (CONSTRAINT_WORDS.contains(upper(tokens.get(i))) || i + 1 >= tokens.size()) {
            continue;
          }
          LexerToken type = tokens.get(i + 1);
          if (isName(type) && !BUILTIN_TYPES.contains(upper(type)) && !"GENERATED".equals(upper(type))) {
            String schema = qualifier(tokens, i + 1);
            if (schema == null || !BUILTIN_TYPES.contains(schema)) {
              refs.add(qualifiedName(tokens, new int[] {i + 1}));
            }
          }
        }
      }
    }
    return new LinkedList<>(refs);
  }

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
    if (fragments == null) {
      return result;
    }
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

  /**
   * The statements of a script in order, each as written with its terminator: a SQL statement
   * ends at its semicolon, a PL/SQL block or unit (DECLARE, BEGIN, CREATE of a procedure,
   * function, package, trigger, type, library) at a line holding only a slash.
   */
  public static List<String> getStatements(String script) {
    List<String> ret = new LinkedList<>();
    List<LexerToken> tokens = LexerToken.parse(script);
    int start = -1;
    boolean plsql = false;
    List<String> head = new LinkedList<>();
    for (int i = 0; i < tokens.size(); i++) {
      LexerToken t = tokens.get(i);
      boolean slashLine = "/".equals(t.content) && lineHolds(script, t);
      if (start < 0) {
        if (slashLine || ";".equals(t.content)) {
          continue;
        }
        start = t.begin;
        head.clear();
      }
      if (head.size() < 6) {
        head.add(t.content.toUpperCase());
        plsql = head.get(0).equals("DECLARE") || head.get(0).equals("BEGIN")
            || head.get(0).equals("CREATE") && head.stream().anyMatch(w -> w.equals("PROCEDURE")
                || w.equals("FUNCTION") || w.equals("PACKAGE") || w.equals("TRIGGER") || w.equals("TYPE")
                || w.equals("LIBRARY"));
      }
      if (slashLine || !plsql && ";".equals(t.content)) {
        ret.add(script.substring(start, t.end));
        start = -1;
      }
    }
    if (start >= 0) {
      ret.add(script.substring(start));
    }
    return ret;
  }

  private static boolean lineHolds(String script, LexerToken t) {
    int b = script.lastIndexOf('\n', t.begin - 1) + 1;
    int e = script.indexOf('\n', t.end);
    return script.substring(b, e < 0 ? script.length() : e).trim().equals("/");
  }

  /** i.e. the SELECT column names */
  public static List<String> getColumns(String sql) {
    return getList(sql, "columnSelect");
  }

  /** i.e. table names or alias */
  public static List<String> getTables(String sql) {
    return getList(sql, "tableFrom");
  }

  /** The table names or aliases of each statement of a script, in order. */
  public static List<String> getAllTables(String script) {
    List<String> ret = new LinkedList<>();
    for (String statement : getStatements(script)) {
      ret.addAll(getTables(statement));
    }
    return ret;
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
