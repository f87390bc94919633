/*
 * Renames PL/SQL variables in a source text to encrypted, quoted identifiers. transform runs the
 * Arbori rules in vars.prg over the parsed statements and reads each variable occurrence the rules
 * report, with its scope. It then splices a replacement for each occurrence into the source. The
 * rule program is parsed and compiled once and kept in static fields that all instances share, and
 * found and changed report counts gathered across calls.
 */
package oracle.dbtools.app;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import oracle.dbtools.arbori.MaterializedPredicate;
import oracle.dbtools.arbori.Program;
import oracle.dbtools.arbori.SqlProgram;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.plsql.LazyNode;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.util.Service;

import java.util.Base64;

public class Obfuscator extends Rewrite {

  /**
   * Distinct name-and-scope pairs renamed over all transform calls.
   */
  private int varCnt = 0;
  /**
   * Occurrences replaced over all transform calls, so a variable used three times adds three.
   */
  private int changeCnt = 0;

  public Obfuscator(Set<String> fileExtensions) {
    super(fileExtensions);
  }

  /**
   * Generated once when the class loads, so within one run equal input text gets the same
   * replacement, while another run yields different names.
   */
  static SecretKey desKey = null;
  static Cipher desCipher = null;
  
  static {
    try {
      desKey = KeyGenerator.getInstance("DES").generateKey();
      desCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
    } catch (Exception x) {
    }
  }
  
  private static String rename(String s) {
    try {
      desCipher.init(Cipher.ENCRYPT_MODE, desKey);

      byte[] text = s.getBytes();
      byte[] textEncrypted = desCipher.doFinal(text);
      String encrypted = Base64.getEncoder().encodeToString(textEncrypted);
      // An input of 16 to 23 bytes encrypts to 24 bytes, which encode to 32 characters; those are
      // cut to 30, the last character followed by characters 1 to 29.
      if (30 < encrypted.length()) {
        char first = encrypted.charAt(encrypted.length() - 1);
        encrypted = first + encrypted.substring(1, 30);
      }

      // Double quotes make the result a quoted identifier, which may then hold the Base64
      // characters +, / and =.
      return '"' + encrypted + '"';
    } catch (Exception x) {
      throw new AssertionError(x);
    }
  }

  public static void main(String[] args) throws Exception {
    String src = Service.readFile(Obfuscator.class, "test.sql");
    List<LexerToken> tokens = LexerToken.parse(src);

    String res = new Obfuscator(null).transform(src, tokens, null);
    System.out.println(res);
  }

  final static String path = "/oracle/dbtools/app/";
  
  static Parsed prg = null;
  static SqlProgram programInstance = null;
  
  @Override
  public String transform(String src, List<LexerToken> tokens,
      LazyNode p) throws SyntaxError {
    try {
      // parse rules
      if (prg == null) {
        prg = new Parsed(Service.readFile(Obfuscator.class, path + "vars.prg"), Program.getArboriParser(), "program");
      }
      Parsed parsed = new Parsed(src, tokens, SqlEarley.getInstance(), "sql_statements");
      if (programInstance == null) {
        programInstance = new SqlProgram();
        Program.debug = false;
        
        programInstance.program(prg.getRoot(), prg.getSrc(), prg.getInput());
      }
      // apply rules
      Map<String, MaterializedPredicate> result = programInstance.eval(parsed);

      // service output
      Map<Long, String> renamings = new TreeMap<>();
      MaterializedPredicate predicate = result.get("\"var entry in scope\"");
      changeCnt += predicate.cardinality();
      Set<String> vars = new HashSet<>();
      for (int p2 = 0; p2 < predicate.cardinality(); p2++) {
        ParseNode scope = predicate.getAttribute(p2, "scope");
        LexerToken nameToken =
            tokens.get(predicate.getAttribute(p2, "entry").from);
        // Appending the scope's token bounds keys the name by its scope, so the same name declared
        // in two blocks gets two different replacements; v in scope 4..20 encrypts the text
        // "v4,20".
        String orig = nameToken.content + scope.from + ","
            + scope.to;
        vars.add(orig);

        // replace string
        renamings.put(Service.lPair(nameToken.begin, nameToken.end),
            rename(orig));
      }
      varCnt += vars.size();
      // build result
      StringBuilder res2 = new StringBuilder();
      int start = 0;
      // Keys must come back in ascending source position and must not overlap, since each step
      // copies the text from the previous replaced token's end up to the next one's begin.
      for (Long loc : renamings.keySet()) {
        int begin = Service.lX(loc);
        int stop = Service.lY(loc);

        String replacement = renamings.get(loc);
        res2.append(src.substring(start, begin));
        start = stop;
        res2.append(replacement);
      }
      res2.append(src.substring(start));

      return res2.toString();
    } catch (SyntaxError x) {
      throw x;
    } catch (AssertionError x) {
      System.err.println(x.getMessage());
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    // Reached only after a failure other than a syntax error; a null result tells Rewrite.rewrite
    // to leave the file unwritten.
    return null;
  }

  @Override
  protected String found() {
    return "found " + varCnt + " symbols, ";
  }  
  
   @Override
   protected String changed() {
    return "obfuscated " + changeCnt + " instances";
   }
}
