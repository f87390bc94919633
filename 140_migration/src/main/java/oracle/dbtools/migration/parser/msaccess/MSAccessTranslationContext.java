/*
 * Maps MS Access column data types to Oracle types through static lookup tables built once when
 * the class loads. getTargetDataType normalises the source type name, takes a copy of any matching
 * mapping, and then fills in precision and scale from the source wherever the mapping leaves them
 * unset. A source precision of "max" becomes the Oracle size limit for CHAR or VARCHAR2. The
 * constructor copies only the preferences of the context it wraps.
 */
package oracle.dbtools.migration.parser.msaccess;

import java.util.HashMap;

import oracle.dbtools.migration.parser.defaults.DefaultTranslationContext;
import oracle.dbtools.migration.translation.api.ITranslationContext;
import oracle.dbtools.migration.translation.api.components.TranslationDataType;

public class MSAccessTranslationContext extends DefaultTranslationContext
{
  /**
   * Entries are shared across all instances, and several keys point at the same object. This is
   * why getTargetDataType copies an entry instead of returning it.
   */
  private static HashMap<String, TranslationDataType> dataTypeMap = new HashMap();
  private static HashMap<String, String> dataTypeMaxValueMap;

  static
  {
    TranslationDataType dt3 = new TranslationDataType("NUMBER");
    dt3.setPrecision("19");
    dt3.setScale("0");
    dataTypeMap.put("bigint", dt3);

    dt3 = new TranslationDataType("NUMBER");
    dt3.setPrecision("10");
    dt3.setScale("0");
    dataTypeMap.put("integer", dt3);

    dt3 = new TranslationDataType("NUMBER");
    dt3.setPrecision("5");
    dt3.setScale("0");
    dataTypeMap.put("smallint", dt3);

    dt3 = new TranslationDataType("NUMBER");
    dt3.setPrecision("3");
    dt3.setScale("0");
    dataTypeMap.put("tinyint", dt3);

    dt3 = new TranslationDataType("NUMBER");
    dt3.setPrecision("1");
    dt3.setScale("0");
    dataTypeMap.put("bit", dt3);

    dt3 = new TranslationDataType("NUMBER");
    dt3.setPrecision("19");
    dt3.setScale("4");
    dataTypeMap.put("money", dt3);

    dt3 = new TranslationDataType("NUMBER");
    dt3.setPrecision("10");
    dt3.setScale("4");
    dataTypeMap.put("smallmoney", dt3);

    // A NUMBER with no precision or scale, so both come from the source type. For example,
    // decimal(12,2) becomes NUMBER(12,2).
    dt3 = new TranslationDataType("NUMBER");
    dataTypeMap.put("int", dt3);
    dataTypeMap.put("double", dt3);
    dataTypeMap.put("float", dt3);
    dataTypeMap.put("real", dt3);
    dataTypeMap.put("dec", dt3);
    dataTypeMap.put("decimal", dt3);
    dataTypeMap.put("numeric", dt3);
    dataTypeMap.put("timestamp", dt3);

    dt3 = new TranslationDataType("DATE");
    dataTypeMap.put("datetime", dt3);
    dataTypeMap.put("smalldatetime", dt3);

    dt3 = new TranslationDataType("CHAR");
    dataTypeMap.put("char", dt3);
    dataTypeMap.put("character", dt3);
    dataTypeMap.put("nchar", dt3);
    dataTypeMap.put("national char", dt3);
    dataTypeMap.put("national character", dt3);
    dataTypeMap.put("character", dt3);

    dt3 = new TranslationDataType("VARCHAR2");
    dataTypeMap.put("char varying", dt3);
    dataTypeMap.put("character varying", dt3);
    dataTypeMap.put("varchar", dt3);
    dataTypeMap.put("nvarchar", dt3);
    dataTypeMap.put("national char varying", dt3);
    dataTypeMap.put("national character varying", dt3);

    dt3 = new TranslationDataType("VARCHAR2");
    dt3.setPrecision("128");
    dataTypeMap.put("sysname", dt3);

    dt3 = new TranslationDataType("CLOB");
    dataTypeMap.put("text", dt3);
    dataTypeMap.put("ntext", dt3);
    dataTypeMap.put("national text", dt3);

    dt3 = new TranslationDataType("BLOB");
    dataTypeMap.put("binary", dt3);
    dataTypeMap.put("binary varying", dt3);
    dataTypeMap.put("varbinary", dt3);
    dataTypeMap.put("image", dt3);

    dt3 = new TranslationDataType("REFCURSOR");
    dataTypeMap.put("cursor", dt3);

    dt3 = new TranslationDataType("RAW");
    dataTypeMap.put("sql_variant", dt3);
    dataTypeMap.put("uniqueidentifier", dt3);

    dt3 = new TranslationDataType("XMLTYPE");
    dataTypeMap.put("xml", dt3);

    // Only CHAR and VARCHAR2 have a limit. For other targets, "max" resolves to null; text(max),
    // for instance, becomes CLOB with no precision.
    dataTypeMaxValueMap = new HashMap();
    dataTypeMaxValueMap.put("CHAR", "2000");
    dataTypeMaxValueMap.put("VARCHAR2", "4000");
  }

  public MSAccessTranslationContext(ITranslationContext context)
  {
    setPreferences(context.getTranslationPreferences(null));
  }

  public TranslationDataType getTargetDataType(TranslationDataType pDataType, Object o)
  {
    TranslationDataType returnDataType = null;

    // Matching ignores case and surrounding spaces: " VarChar " is looked up as "varchar".
    String sourceDataType = removeQuoteCharacters(pDataType.getDataType().trim().toLowerCase());

    if (dataTypeMap.containsKey(sourceDataType)) {
      TranslationDataType dtDataType = dataTypeMap.get(sourceDataType);
      returnDataType = new TranslationDataType(dtDataType.getDataType());
      returnDataType.setPrecision(dtDataType.getPrecision());
      returnDataType.setScale(dtDataType.getScale());
    }
    else {
      // Unmapped types pass through under their normalised lowercase name.
      returnDataType = new TranslationDataType(sourceDataType);
    }

    // A precision set in the mapping wins over the source's. For example, integer(4) stays
    // NUMBER(10,0), while nvarchar(max) becomes VARCHAR2 with precision "4000".
    if (null == returnDataType.getPrecision()) {
      String precision = pDataType.getPrecision();

      if ((null != precision) && (precision.equalsIgnoreCase("max"))) {
        precision = dataTypeMaxValueMap.get(returnDataType.getDataType());
      }

      returnDataType.setPrecision(precision);
    }

    if (null == returnDataType.getScale()) {
      returnDataType.setScale(pDataType.getScale());
    }

    return returnDataType;
  }
}
