package oracle.javatools.parser.plsql.syntax;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import oracle.javatools.mt.annotation.CodeSharingSafe;
import oracle.javatools.parser.plsql.PlsqlTokens;
import oracle.javatools.parser.plsql.SqlKeywords;
import oracle.javatools.parser.util.KeywordTable;

/**
 * A lexer that understands SQL and PL/SQL keywords.
 * 
 * @deprecated
 */
@Deprecated
public class SqlPlsqlLexer extends BaseSqlLexer {
  public static final int KW_base  = 1024; // initial keywords offset
  /**
   * An immutable <code>KeywordTable</code> for SQL/PLSQL keywords.
   */
  @CodeSharingSafe("StaticField")
  private static final KeywordTable keywordTable = initKeywordTable();

  /**
   * Initialize this SqlPlsqlLexer with the shared keyword table.
   */
  public SqlPlsqlLexer () {
    super(keywordTable);
  }

  
  /**
   * Builds the case-insensitive keyword table from the SQL keywords, the SQL
   * duplicate words and the PL/SQL keywords, in that order, offset by {@link #KW_base}.
   */
  private static KeywordTable initKeywordTable() {
    // Codes are assigned in three consecutive ranges: SQL keywords, then SQL duplicate words, then
    // PL/SQL keywords. Example: with 3 SQL keywords, DW_words[0] gets 3, stored as 1027 after
    // adding KW_base.
    int sqlKeywordCount = SqlKeywords.KW_words.length ;
    int sqlDupwordCount = SqlKeywords.DW_words.length ;
    int plSqlKeywordCount = PlsqlTokens.KW_words.length ;
    HashMap<String, Integer> hashMap = new HashMap<String, Integer>(sqlKeywordCount + sqlDupwordCount + plSqlKeywordCount);
    String word;
    int idx;
    
    for (idx = 0; idx < SqlKeywords.KW_words.length; idx++) {
        word = SqlKeywords.KW_words[idx] ;
        // A word occurring in more than one array keeps the index from the later put, so PL/SQL
        // codes win.
        hashMap.put(word, idx) ;
    }
    for (idx = 0; idx < SqlKeywords.DW_words.length; idx++) {
      word = SqlKeywords.DW_words[idx] ;
      hashMap.put(word, idx + sqlKeywordCount) ;
    }
    for (idx = 0; idx < PlsqlTokens.KW_words.length; idx++) {
      word = PlsqlTokens.KW_words[idx];
      hashMap.put (word, idx + sqlKeywordCount + sqlDupwordCount) ;
    }

    Set<Map.Entry<String, Integer>> entries = hashMap.entrySet() ;
    // Sized by distinct words, which can be fewer than the three array lengths added together.
    int numKeywords = entries.size();
    KeywordTable table = new KeywordTable(numKeywords) ;
    table.setCaseSensitivity(false) ;

    Iterator<Map.Entry<String, Integer>> iterator = entries.iterator() ;
    while(iterator.hasNext()) {
      Map.Entry<String, Integer> entry = iterator.next() ;
      word = entry.getKey();
      idx  = entry.getValue() ;
      table.addKeyword(word, idx + SqlPlsqlLexer.KW_base) ;
    }

    return (table) ;
  }

}
