/*
 * Carries the translation of a modify statement and always reports the MODIFY translation type. It
 * holds three parts: a list of string and object-list pairs for the match pattern, a list of such
 * pair lists for the modifications, and a single pair for the drop step. The constructor stores
 * the given references as they are, and the getters return them unchanged.
 */
package oracle.pg.rdbms.pgql.pgview;

import java.util.List;

import oracle.pg.rdbms.pgql.PgqlSqlTrans;
import oracle.pg.rdbms.pgql.pgview.util.Pair;

public class PgViewModifyTrans implements PgqlSqlTrans {

  private final List<Pair<String, List<Object>>> patternTranslation;
  /**
   * Holds one inner list of pairs per modification, in the order the caller supplied.
   */
  private final List<List<Pair<String, List<Object>>>> modifications;
  private final Pair<String, List<Object>> dropTranslation;

  public PgViewModifyTrans(List<Pair<String, List<Object>>> patternTranslation,
      List<List<Pair<String, List<Object>>>> modifications,
      Pair<String, List<Object>> dropTranslation) {
    this.patternTranslation = patternTranslation;
    this.modifications = modifications;
    this.dropTranslation = dropTranslation;
  }

  @Override
  public TranslationType getTranslationType() {
    return TranslationType.MODIFY;
  }

  public List<Pair<String, List<Object>>> getPatternTranslation() {
    return patternTranslation;
  }

  public List<List<Pair<String, List<Object>>>> getModifications() {
    return modifications;
  }

  public Pair<String, List<Object>> getDropTranslation() {
    return dropTranslation;
  }
}
