/*
 * Each public check hands one of two fixed word sets to a single private helper. The helper trims
 * the word and upper-cases it before the lookup, so " select " matches SELECT. The sets are filled
 * once, at class load, and nothing here changes them afterwards.
 */
package oracle.dbtools.migration.parser;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Words of the target database a translated identifier must not be: the SQL reserved words, and
 * the significant words that PL/SQL reserves besides them. Checks ignore case.
 */
public class OracleSQLConstants {
  /**
   * Entries must stay in upper case, because every lookup upper-cases the word first; an entry in
   * lower case would never match.
   */
  private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList(
      "ACCESS", "ADD", "ALL", "ALTER", "AND", "ANY", "AS", "ASC", "AUDIT", "BETWEEN", "BY", "CHAR",
      "CHECK", "CLUSTER", "COLUMN", "COMMENT", "COMPRESS", "CONNECT", "CREATE", "CURRENT", "DATE",
      "DECIMAL", "DEFAULT", "DELETE", "DESC", "DISTINCT", "DROP", "ELSE", "EXCLUSIVE", "EXISTS",
      "FILE", "FLOAT", "FOR", "FROM", "GRANT", "GROUP", "HAVING", "IDENTIFIED", "IMMEDIATE", "IN",
      "INCREMENT", "INDEX", "INITIAL", "INSERT", "INTEGER", "INTERSECT", "INTO", "IS", "LEVEL",
      "LIKE", "LOCK", "LONG", "MAXEXTENTS", "MINUS", "MLSLABEL", "MODE", "MODIFY", "NOAUDIT",
      "NOCOMPRESS", "NOT", "NOWAIT", "NULL", "NUMBER", "OF", "OFFLINE", "ON", "ONLINE", "OPTION",
      "OR", "ORDER", "PCTFREE", "PRIOR", "PUBLIC", "RAW", "RENAME", "RESOURCE", "REVOKE", "ROW",
      "ROWID", "ROWNUM", "ROWS", "SELECT", "SESSION", "SET", "SHARE", "SIZE", "SMALLINT", "START",
      "SUCCESSFUL", "SYNONYM", "SYSDATE", "TABLE", "THEN", "TO", "TRIGGER", "UID", "UNION",
      "UNIQUE", "UPDATE", "USER", "VALIDATE", "VALUES", "VARCHAR", "VARCHAR2", "VIEW", "WHENEVER",
      "WHERE", "WITH"));

  /**
   * Kept apart from RESERVED, so a word such as BEGIN answers true only to isSignificantWord.
   */
  private static final Set<String> SIGNIFICANT = new HashSet<String>(Arrays.asList(
      "BEGIN", "CASE", "CURSOR", "DECLARE", "END", "EXCEPTION", "FETCH", "FUNCTION", "GOTO", "IF",
      "LOOP", "OPEN", "PACKAGE", "PROCEDURE", "RAISE", "RETURN", "TYPE", "WHEN", "WHILE"));

  private static boolean in(Set<String> words, String word) {
    // A null word gives false rather than an error. Locale.ROOT keeps the upper-casing independent
    // of the default locale; a Turkish locale would turn "uid" into "UİD" and miss UID.
    return word != null && words.contains(word.trim().toUpperCase(Locale.ROOT));
  }

  /**
   * False for words found only in SIGNIFICANT, such as LOOP.
   */
  public static boolean isRservedWord(String word) {
    return in(RESERVED, word);
  }

  public static boolean isSignificantWord(String word) {
    return in(SIGNIFICANT, word);
  }
}
