/*
 * Produces the DDL text shown for a synonym. When DataSheet reports the TTSchemaSynonym feature,
 * it formats a create synonym statement from the four strings SimpleQuery.getSynonymInfo returns.
 * Otherwise it falls back to the generic TTSchemaSQLTab.getSchema path.
 */
package oracle.dbtools.raptor.timesten.editors;

import oracle.dbtools.raptor.timesten.DataSheet;
import oracle.dbtools.raptor.timesten.SimpleQuery;
import oracle.dbtools.raptor.utils.DBObject;

public class SynonymSQLTab extends TTSchemaSQLTab {

  /**
   * Uses the _dbObject field, not the dbObject parameter.
   */
  protected String getSchema1(final TTSchemaSQLTab.ResultCallBack result, DBObject dbObject) {
    return getSchema(result, _dbObject);
  }

  public static String getSchema(final TTSchemaSQLTab.ResultCallBack result, final DBObject dbObject) {
    boolean isNotTTSchemaSynonymSupport =
      !(DataSheet.getInstance().isCapable(dbObject, DataSheet.FeatureType.TTSchemaSynonym));

    if (isNotTTSchemaSynonymSupport) {
      return TTSchemaSQLTab.getSchema(result, dbObject);
    }
    String[] dbConfigString = SimpleQuery.getSynonymInfo(dbObject);
    // No synonym info yields an empty string, which is also passed to the callback.
    if (dbConfigString == null) {
      if (result != null) {
        result.setResult("");
      }
      return "";
    }

    // For example, parts {S, SYN, T, TBL} give: create synonym "S"."SYN" for "T"."TBL"; the first
    // two name the synonym and the last two name its target.
    final String message =
      "create synonym \"" + dbConfigString[0] + "\".\"" + dbConfigString[1] + "\" for\n    \"" +
      dbConfigString[2] + "\".\"" + dbConfigString[3] + "\";";
    if (result != null) {
      result.setResult(message);
    }
    return message;
  }
}
