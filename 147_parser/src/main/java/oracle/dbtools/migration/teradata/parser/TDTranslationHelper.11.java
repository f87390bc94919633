package oracle.dbtools.migration.teradata.parser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;
import java.util.TreeMap;

import oracle.dbtools.migration.parser.defaults.DefaultTranslationContext;
import oracle.dbtools.migration.translation.api.components.TranslationDataType;

import org.antlr.runtime.Token;
import org.antlr.runtime.tree.Tree;
import org.antlr.runtime.tree.TreeAdaptor;
import org.antlr.runtime.tree.TreeIterator;
import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;

public class TDTranslationHelper
{
  /**
   * Splits the quoted Unicode literal on the given separator and converts each
   * hex chunk to a Java string using the given character set.
   */
  private String getJavaStringFromUnicode(StringTemplate unicodeString, String separator, StringTemplate charSet)
  {
    String javaString = null;
    // Returns null if any argument is null.
    if (unicodeString != null && separator != null && charSet != null)
    {
      StringBuilder sb = new StringBuilder();
      // Quotes are stripped from both values, and String.split treats the separator as a regular
      // expression.
      String[] parts = unicodeString.toString().replace("'", "").split(separator.toString().replace("'", ""));
      for (int i = 0; i < parts.length; i++)
      {
        sb.append(getJavaStringFromHex(new StringTemplate(parts[i]), charSet));
      }
      javaString = sb.toString();
    }
    return javaString;
  }

  public static String getValidOracleId (String text)
  {
    String oracleId = DefaultTranslationContext.createValidIdentifier(text, "param");
    return oracleId;
  }

  static private HashMap<String, String> _typeHash = new HashMap<String, String>();

  static private HashMap<String, String> _td2JavaCharSet;

  static private int virtualTokens[] = new int[] {
      968, 969, 970, 971, 972, 973, 974, 975, 976, 977, 978, 979,
      980, 981, 982, 983, 984, 985, 986, 987, 988, 989, 990, 991, 992, 993,
      994, 995, 996, 997, 998, 999, 1000, 1001, 1002, 1003, 1004, 1005, 1006,
      1007, 1008, 1009, 1010, 1011, 1012, 1013, 1014, 1015, 1016, 1017, 1018,
      1019, 1020, 1021, 1022, 1023, 1024, 1025, 1026, 1027, 1028, 1029,
      1032, 1033, 1034 };

  /**
   * Private so that instances come only from within the class. If the template resource is missing
   * or unreadable, only a message is printed, and _templates, _hiddenTokens and _startComment stay
   * null.
   */
  private TDTranslationHelper()
  {
    // Load in the stringtemplate groups
    StringTemplateGroup templates = null;
    InputStream in = getClass().getResourceAsStream("templates/TDBaseTemplate.stg");
    try
    {
      InputStreamReader r = new InputStreamReader(in);
      _templates = new StringTemplateGroup(r);
      r.close();
      // These are set after the template load, so a load failure also leaves them unset.
      _hiddenTokens = new Stack<TreeMap<Integer, Token>>();
      _startComment = new StringBuilder();
    }
    catch (Exception e)
    {
      System.out.println(Messages.getString("TDTranslationHelper.210")); //$NON-NLS-1$
    }
  }

  public void printStreamForTree (Tree tree)
  {
    TreeIterator iter = new TreeIterator(tree);
    // Prints the nodes separated by spaces, with no trailing newline.
    while (iter != null && iter.hasNext())
    {
      System.out.print(iter.next() + " "); //$NON-NLS-1$
    }
  }

  private TreeAdaptor _adaptor = null;

  /**
   * Clears the comment text gathered so far and the stop index, so that comment state from an
   * earlier tree is not carried over.
   */
  public void resetCommentInfrastructure()
  {
    _startComment = new StringBuilder();
    _stopIndex = 0;
  }
  
  public void setStopIndex (int i)
  {
    _stopIndex = i;
  }

  public static String getOracleType(String tdName)
  {
    String dataType = null;
    if (tdName != null)
    {
      // The source name is lower-cased and trimmed before lookup, and no macro table is passed.
      tdName = tdName.toLowerCase().trim();
      TranslationDataType tDataType = new TranslationDataType(tdName);
      tDataType = TDTranslationHelper.getTargetDataType(tDataType, null);
      dataType = tDataType != null ? tDataType.getDataType() : null;
    }
    return dataType;    
  }

  private static AliasGenerator _alias = null;

  private static HashMap<String, TranslationDataType> dataTypeMap = new HashMap<String, TranslationDataType>();

  private static HashMap<String, String> dataTypeMaxValueMap = new HashMap<String, String>();

  static
  {
    // Keys are upper case; the second INTEGER entry repeats the first and changes nothing.
    _typeHash.put("BIGINT", "INTEGER");
    _typeHash.put("BYTEINT", "SMALLINT");
    _typeHash.put("DECIMAL", "DECIMAL");
    _typeHash.put("NUMERIC", "DECIMAL");
    _typeHash.put("FLOAT", "FLOAT");
    _typeHash.put("INTEGER", "INTEGER");
    _typeHash.put("REAL", "REAL");
    _typeHash.put("DOUBLE PRECISION", "DOUBLE_PRECISION");
    _typeHash.put("SMALLINT", "SMALLINT");
    _typeHash.put("INTEGER", "INTEGER");
    _typeHash.put("DATE", "DATE");
    _typeHash.put("TIME", "TIME");
    _typeHash.put("TIMESTAMP", "TIMESTAMP");
    _typeHash.put("INTERVAL", "INTERVAL_YEAR_TO_MONTH");
    _typeHash.put("INTERVAL YEAR", "INTERVAL_YEAR_TO_MONTH");
    _typeHash.put("INTERVAL YEAR TO MONTH", "INTERVAL_YEAR_TO_MONTH");
    _typeHash.put("INTERVAL MONTH", "INTERVAL_YEAR_TO_MONTH");
    _typeHash.put("INTERVAL DAY", "INTERVAL_DAY_TO_SECOND");
    _typeHash.put("INTERVAL DAY TO HOUR", "INTERVAL_DAY_TO_SECOND");
    _typeHash.put("INTERVAL DAY TO MINUTE", "INTERVAL_DAY_TO_SECOND");
    _typeHash.put("INTERVAL DAY TO SECOND", "INTERVAL_DAY_TO_SECOND");
    _typeHash.put("INTERVAL HOUR", "INTERVAL INTERVAL_DAY_TO_SECOND");
    _typeHash.put("INTERVAL HOUR TO MINUTE", "INTERVAL_DAY_TO_SECOND");
    _typeHash.put("INTERVAL HOUR TO SECOND", "INTERVAL_DAY_TO_SECOND");
    _typeHash.put("INTERVAL MINUTE", "INTERVAL_DAY_TO_SECOND");
    _typeHash.put("INTERVAL MINUTE TO SECOND", "INTERVAL_DAY_TO_SECOND");
    _typeHash.put("INTERVAL SECOND", "INTERVAL_DAY_TO_SECOND");
    _typeHash.put("CHAR", "CHAR");
    _typeHash.put("VARCHAR2", "VARCHAR2");
    _typeHash.put("CLOB", "CLOB");
    _typeHash.put("NCHAR", "NCHAR");
    _typeHash.put("NCLOB", "NCLOB");
    _typeHash.put("BLOB", "BLOB");

    _td2JavaCharSet = new HashMap<String, String>();
    // Each character set is listed both with and without a leading underscore so either spelling
    // resolves; values are Java charset names.
    _td2JavaCharSet.put("_LATIN", "ISO8859_1");
    _td2JavaCharSet.put("_KANJISJIS", "JISAutoDetect");
    _td2JavaCharSet.put("_UNICODE", "UTF-16");
    _td2JavaCharSet.put("_GRAPHIC", "UTF-16");
    _td2JavaCharSet.put("_KANJI1", "Cp939");
    _td2JavaCharSet.put("LATIN", "ISO8859_1");
    _td2JavaCharSet.put("KANJISJIS", "JISAutoDetect");
    _td2JavaCharSet.put("UNICODE", "UTF-16");
    _td2JavaCharSet.put("GRAPHIC", "UTF-16");
    _td2JavaCharSet.put("KANJI1", "Cp939");

    TranslationDataType tdType = new TranslationDataType("NUMBER");
    tdType.setPrecision("19");
    tdType.setScale("0");
    dataTypeMap.put("biginteger", tdType);
    tdType = new TranslationDataType("NUMBER");
    tdType.setPrecision("10");
    tdType.setScale("0");
    dataTypeMap.put("integer", tdType);
    tdType = new TranslationDataType("NUMBER");
    tdType.setPrecision("5");
    tdType.setScale("0");
    dataTypeMap.put("smallint", tdType);
    tdType = new TranslationDataType("NUMBER");
    tdType.setPrecision("4");
    tdType.setScale("0");
    dataTypeMap.put("byteint", tdType);
    tdType = new TranslationDataType("NUMBER");
    dataTypeMap.put("integer", tdType);
    dataTypeMap.put("double", tdType);
    dataTypeMap.put("dec", tdType);
    dataTypeMap.put("decimal", tdType);
    dataTypeMap.put("numeric", tdType);
    tdType = new TranslationDataType("FLOAT");
    dataTypeMap.put("float", tdType);
    dataTypeMap.put("real", tdType);
    tdType = new TranslationDataType("DATE");
    dataTypeMap.put("datetime", tdType);
    dataTypeMap.put("smalldatetime", tdType);
    tdType = new TranslationDataType("CHAR");
    dataTypeMap.put("char", tdType);
    dataTypeMap.put("character", tdType);
    dataTypeMap.put("charfixedlatin", tdType);
    tdType = new TranslationDataType("VARCHAR2");
    dataTypeMap.put("characterstring", tdType);
    dataTypeMap.put("charvaryinglatin", tdType);
    dataTypeMap.put("national char varying", tdType);
    dataTypeMap.put("national character varying", tdType);
    tdType = new TranslationDataType("NVARCHAR2");
    dataTypeMap.put("charfixedunicode", tdType);
    dataTypeMap.put("charfixedkanjisjis", tdType);
    dataTypeMap.put("charfixedgraphic", tdType);
    dataTypeMap.put("charfixedkanji1", tdType);
    dataTypeMap.put("charvaryingunicode", tdType);
    dataTypeMap.put("charvaryingkanjisjis", tdType);
    dataTypeMap.put("charvaryingkanji1", tdType);
    tdType = new TranslationDataType("NCLOB");
    dataTypeMap.put("charlargeobjectkanji1", tdType);
    dataTypeMap.put("charlargeobjectkanjisjis", tdType);
    dataTypeMap.put("charlargeobjectgraphic", tdType);
    tdType = new TranslationDataType("CLOB");
    dataTypeMap.put("charlargeobjectlatin", tdType);
    tdType = new TranslationDataType("BLOB");
    dataTypeMap.put("binarylargeobject", tdType);
    dataTypeMap.put("binarystring", tdType);
    dataTypeMap.put("bytelargeobject", tdType);
    dataTypeMap.put("graphic", tdType);
    dataTypeMap.put("vargraphic", tdType);
    dataTypeMap.put("bytelargeobject", tdType);
    dataTypeMap.put("cursor", new TranslationDataType("REFCURSOR"));
    tdType = new TranslationDataType("RAW");
    dataTypeMap.put("bytefixed", tdType);
    dataTypeMap.put("bytevarying", tdType);

    // Keys are target type names in upper case, matched against the mapped type name.
    dataTypeMaxValueMap.put("CHAR", "2000");
    dataTypeMaxValueMap.put("VARCHAR2", "4000");
  }

  public static TranslationDataType getTargetDataType (TranslationDataType tdDataType, Object macroNameToDefHash)
  {
    // Lookup keys in dataTypeMap are lower case, so the source name is trimmed and lower-cased
    // first; a null tdDataType or data type throws here.
    String dataType = tdDataType.getDataType().trim().toLowerCase();
    Integer pred = null;
    if (tdDataType.getPrecision() != null)
    {
      try
      {
        pred = Integer.parseInt(tdDataType.getPrecision());
      }
      catch (Exception e)
      {
        pred = null;
      }
    }

    // A varchar longer than 4000 is renamed "text", which has no map entry, so it passes through
    // unchanged; e.g. varchar(5000) becomes type "text" with precision "5000".
    if (dataType.equalsIgnoreCase("varchar"))
    {
      if (pred != null && pred.intValue() > 4000)
        dataType = "text";
    }
    TranslationDataType newType = null;
    TranslationDataType dType;
    if (dataTypeMap.containsKey(dataType))
    {
      dType = dataTypeMap.get(dataType);
      // Map entries are shared by several keys, so a copy is returned to keep callers from
      // changing the shared template.
      newType = new TranslationDataType(dType.getDataType());
      newType.setPrecision(dType.getPrecision());
      newType.setScale(dType.getScale());
    }
    else
    {
      newType = new TranslationDataType(dataType);
    }
    // Precision is filled in only when the mapped entry has none; fixed integer sizes keep theirs.
    if (newType.getPrecision() == null)
    {
      int value = -1;
      int value_max = 100000;
      String max_val = null;
      String tmp_str = tdDataType.getPrecision();
      // "max" resolves to the cap of the target type, e.g. VARCHAR2 gives "4000"; a type with no
      // cap leaves tmp_str null and precision unset.
      if (tmp_str != null && tmp_str.equalsIgnoreCase("max"))
      {
        tmp_str = dataTypeMaxValueMap.get(newType.getDataType());
      }
      else if (dataType.equals("real"))
      {
        newType.setPrecision("24");
      }
      else if (dataType.equals("double"))
      {
        newType.setPrecision("53");
      }
      else if (dataType.equals("float"))
      {
        if (tdDataType.getPrecision() == null)
          newType.setPrecision("53");
        else
        {
          String str = tdDataType.getPrecision();
          int pVal = -1;
          try
          {
            pVal = Integer.parseInt(str);
          }
          catch (Exception e)
          {
            pVal = -1;
          }
          // Float precisions up to 24 give 24 and larger ones give 53; an unparsable value counts
          // as -1 and gives 24. For example, float(30) gives 53.
          newType.setPrecision(pVal <= 24 ? "24" : "53");
        }
      }

      // This runs after the real, double and float branches, so any source precision replaces the
      // 24 or 53 set there.
      if (tmp_str != null)
      {
        try
        {
          value = Integer.parseInt(tmp_str);
        }
        catch (Exception e)
        {
          // An unparsable precision becomes -1, which is below any cap, so its raw text is kept as
          // is.
          value = -1;
        }

        max_val = dataTypeMaxValueMap.get(newType.getDataType());
        if (max_val != null)
        {
          try
          {
            value_max = Integer.parseInt(max_val);
          }
          catch (Exception e)
          {
            value_max = 100000;
          }
          // Clamps to the cap, e.g. CHAR(3000) becomes 2000 and VARCHAR2(100) stays 100; 100000
          // applies only if the cap text cannot be parsed.
          if (value <= value_max)
            newType.setPrecision(tmp_str);
          else
            newType.setPrecision(max_val);
        }
        else
          newType.setPrecision(tmp_str);
      }
    }
    // Scale comes from the source only when the mapped type does not fix it, e.g. decimal(10,2)
    // keeps scale 2.
    if (newType.getScale() == null)
    {
      newType.setScale(tdDataType.getScale());
    }
    return newType;
  }

  private Stack<TreeMap<String, TDWalkerTree>> _aliasToOrigExprMap;
  private Stack<TreeMap<String, TDWalkerTree>> _tableAliasToOrigExprMap;
  private Stack<TreeMap<String, String>> _tableToEntityTableMap;

  private static TDTranslationHelper _instance;
  /**
   * Information for comments
   */
  private Stack<TreeMap<Integer, Token>> _hiddenTokens;
  private StringBuilder _startComment;
  private int _stopIndex = 0;

  private ArrayList<String> _refCursorParamList;
  private StringTemplateGroup _templates;
  private Iterator<String> _iCursorParam;
}
