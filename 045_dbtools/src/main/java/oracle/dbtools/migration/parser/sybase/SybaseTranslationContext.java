/*
 * Maps Sybase data types to target data types for the translator. A static table built at class
 * load gives the target type for each lower-case Sybase name, and for some names a fixed precision
 * and scale; a second table caps precision per target type. getTargetDataType normalizes the
 * source name and copies the matching entry. It then fills in precision from the source, clamped
 * to the cap, and takes the source scale where the mapping has none. Names not in the table pass
 * through under their normalized form.
 */
package oracle.dbtools.migration.parser.sybase;

import java.util.HashMap;

import oracle.dbtools.migration.parser.defaults.DefaultTranslationContext;
import oracle.dbtools.migration.translation.api.components.TranslationDataType;

public class SybaseTranslationContext extends DefaultTranslationContext
{

    /**
     * Keys are lower-case and unquoted to match the normalization in getTargetDataType. Several
     * keys share one TranslationDataType object, which is why getTargetDataType copies entries
     * before setting values on them.
     */
    private static HashMap<String, TranslationDataType> dataTypeMap = new HashMap<String, TranslationDataType>();
    private static HashMap<String, String> dataTypeMaxValueMap = null; 

    static
    {
        
        // Integer and money types carry a fixed precision and scale, for example bigint becomes
        // NUMBER(19,0) and money NUMBER(19,4), so the source precision is never consulted for
        // them.
        TranslationDataType temp = new TranslationDataType("NUMBER");
        temp.setPrecision("19");
        temp.setScale("0");
        dataTypeMap.put("bigint", temp);
        
        temp = new TranslationDataType("NUMBER");
        temp.setPrecision("10");
        temp.setScale("0");
        dataTypeMap.put("integer", temp);

        temp = new TranslationDataType("NUMBER");
        temp.setPrecision("5");
        temp.setScale("0");
        dataTypeMap.put("smallint", temp);
        
        temp = new TranslationDataType("NUMBER");
        temp.setPrecision("3");
        temp.setScale("0");
        dataTypeMap.put("tinyint", temp);

        temp = new TranslationDataType("NUMBER");
        temp.setPrecision("1");
        temp.setScale("0");
        dataTypeMap.put("bit", temp);

        temp = new TranslationDataType("NUMBER");
        temp.setPrecision("19");
        temp.setScale("4");
        dataTypeMap.put("money", temp);
        
        temp = new TranslationDataType("NUMBER");
        temp.setPrecision("10");
        temp.setScale("4");
        dataTypeMap.put("smallmoney", temp);
        
        // These shared entries have no precision or scale, so both come from the source:
        // decimal(10,2) yields NUMBER with precision 10 (NUMBER has no cap) and scale 2.
        TranslationDataType oraType = new TranslationDataType("NUMBER");
        dataTypeMap.put("int", oraType);
        dataTypeMap.put("double", new TranslationDataType("FLOAT"));
        dataTypeMap.put("dec", oraType);
        dataTypeMap.put("decimal", oraType);
        dataTypeMap.put("numeric", oraType);
        dataTypeMap.put("timestamp", oraType);
        
        oraType = new TranslationDataType("FLOAT");
        dataTypeMap.put("float", oraType);
        dataTypeMap.put("real", oraType);
        
       
        oraType = new TranslationDataType("DATE");
        dataTypeMap.put("datetime", oraType);
        dataTypeMap.put("smalldatetime", oraType);
        
        oraType = new TranslationDataType("CHAR");
        dataTypeMap.put("char", oraType);
        dataTypeMap.put("character", oraType);
        dataTypeMap.put("nchar", oraType);
        dataTypeMap.put("national char", oraType);
        dataTypeMap.put("national character", oraType);
        dataTypeMap.put("character", oraType);
        dataTypeMap.put("unichar", oraType);

        oraType = new TranslationDataType("VARCHAR2");
        dataTypeMap.put("char varying", oraType);
        dataTypeMap.put("character varying", oraType);
        dataTypeMap.put("varchar", oraType);
        dataTypeMap.put("national char varying", oraType);
        dataTypeMap.put("national character varying", oraType);
        
        // sysname and longsysname carry their own precision, so any precision given in the source
        // is ignored for them.
        oraType = new TranslationDataType("VARCHAR2");
        oraType.setPrecision("128");
        dataTypeMap.put("sysname", oraType);
        
        oraType = new TranslationDataType("VARCHAR2");
        oraType.setPrecision("255");
        dataTypeMap.put("longsysname", oraType);
        
        oraType = new TranslationDataType("NVARCHAR2");
        dataTypeMap.put("nvarchar", oraType);
        dataTypeMap.put("univarchar", oraType);

        oraType = new TranslationDataType("NCLOB");
        dataTypeMap.put("unitext", oraType);
        
        oraType = new TranslationDataType("CLOB");
        dataTypeMap.put("text", oraType);
        dataTypeMap.put("ntext", oraType);
        dataTypeMap.put("national text", oraType);
        
        oraType = new TranslationDataType("BLOB");
        dataTypeMap.put("binary", oraType);
        dataTypeMap.put("binary varying", oraType);
        dataTypeMap.put("varbinary", oraType);
        dataTypeMap.put("image", oraType);
        
        dataTypeMap.put("cursor", new TranslationDataType("REFCURSOR"));
        
        // These RAW entries have no precision, and getTargetDataType gives them 128 when the
        // source also has none.
        oraType = new TranslationDataType("RAW");
        dataTypeMap.put("sql_variant", oraType);
        dataTypeMap.put("uniqueidentifier", oraType);
        
        dataTypeMap.put("xml", new TranslationDataType("XMLTYPE"));
        
       
        // maximum precision per target type; negative means no precision
        dataTypeMaxValueMap = new HashMap<String, String>();
        
        // For example, CHAR(3000) is clamped to 2000 and VARCHAR2(100) keeps 100, while a CLOB or
        // BLOB ends up with no precision at all.
        dataTypeMaxValueMap.put("CHAR", "2000");
        dataTypeMaxValueMap.put("VARCHAR2", "4000");
        dataTypeMaxValueMap.put("NVARCHAR2", "2000");
        dataTypeMaxValueMap.put("CLOB", "-1");
        dataTypeMaxValueMap.put("BLOB", "-1");
    }

    /**
     * Only reads the source type and always returns a new TranslationDataType, so callers may
     * change the result without affecting the mapping table.
     */
    public TranslationDataType getTargetDataType(TranslationDataType source, Object scope)
    {
        TranslationDataType sourceType = source;
        // Trimming, lower-casing and unquoting produce the key form used in dataTypeMap, so
        // "VARCHAR" and " varchar " find the same entry.
        String sourceTypeStr = removeQuoteCharacters(sourceType.getDataType().trim().toLowerCase());
        
        // A non-numeric precision such as "max" fails to parse and leaves this null, so only a
        // numeric length above 4000 triggers the switch to text below.
        Integer precision = null;
        if (sourceType.getPrecision() != null)
        {
            try
            {
            precision = Integer.parseInt(sourceType.getPrecision());
            }
            catch(Exception e)
            {}
        }
        // varchar(5000) is looked up as "text" and maps to CLOB; the CLOB cap of -1 later clears
        // the precision, so the result is an unsized CLOB.
        if (sourceTypeStr.equalsIgnoreCase("varchar") && precision != null && precision > 4000)
        {
            sourceTypeStr = "text";
        }
        
        TranslationDataType targetType = null;
        if (dataTypeMap.containsKey(sourceTypeStr))
        {        
            TranslationDataType temp = dataTypeMap.get(sourceTypeStr);
            // Copying keeps the setPrecision and setScale calls below from changing the shared
            // static entry.
            targetType = new TranslationDataType(temp.getDataType());
            targetType.setPrecision(temp.getPrecision());
            targetType.setScale(temp.getScale());
        }
        else
            targetType = new TranslationDataType(sourceTypeStr);

        // Only mappings without a fixed precision enter this block; bigint, money, sysname and the
        // like skip it.
        if (targetType.getPrecision() == null)
        {
            String prec = source.getPrecision();
            
            
            // "max" is replaced by the cap of the target type, so nvarchar(max) gives NVARCHAR2
            // with 2000 and varchar(max) gives VARCHAR2 with 4000. A target without a cap leaves
            // prec null, which sends it to the no-precision branch below.
            if (prec != null && prec.equalsIgnoreCase("max"))
            {                
                prec = dataTypeMaxValueMap.get(targetType.getDataType());
            }
            else if (sourceTypeStr.equals("real"))
            {
                targetType.setPrecision("24");
            }
            else if (sourceTypeStr.equals("double"))
            {
                targetType.setPrecision("53");
            }
            else if (sourceTypeStr.equals("float")) 
            {
                if (source.getPrecision() == null)
                {
                    targetType.setPrecision("53"); 
                }
                else
                {       
                    prec = source.getPrecision();
                    
                    int nPrecision = -1;
                    try
                    {
                    nPrecision = Integer.parseInt(prec);
                    }
                    catch (Exception e)
                    {}
                    
                    if (nPrecision <= 24)
                        targetType.setPrecision("24");
                    else
                        targetType.setPrecision("53");
                }
            }
              
            // A numeric precision is clamped to the cap: char(3000) gives 2000. A target without a
            // cap takes the source precision as given, and an unparsable one counts as -1, so it
            // passes the cap check unchanged.
            if (prec != null)
            {
                int nPrecision = -1;
                try
                {
                nPrecision = Integer.parseInt(prec);
                }
                catch (Exception e)
                {}
                
                String precMax = dataTypeMaxValueMap.get(targetType.getDataType());
                
                if (precMax != null)
                {
                    // The default of 100000 only matters when the cap string fails to parse.
                    int nPrecMax = 100000;
                    try
                    {
                    nPrecMax = Integer.parseInt(precMax);
                    }
                    catch (Exception e)
                    {}
                    
                    if (nPrecMax < 0)
                        targetType.setPrecision(null);
                    else if (nPrecision <= nPrecMax)
                        targetType.setPrecision(prec);
                    else
                        targetType.setPrecision(precMax);
                }
                else
                {
                    targetType.setPrecision(prec);
                }
            }
            else
            {
                
                // With no source precision, capped types take their cap: varchar gives
                // VARCHAR2(4000) and text gives an unsized CLOB. For uncapped types,
                // parseInt(null) throws, and the precision stays null. NUMBER stays unsized and
                // RAW gets 128.
                if(!(targetType.getDataType().equalsIgnoreCase("NUMBER") || targetType.getDataType().equalsIgnoreCase("RAW")))
                {
                String precMax = dataTypeMaxValueMap.get(targetType.getDataType());
                targetType.setPrecision(dataTypeMaxValueMap.get(targetType.getDataType()));
                int nPrecMax = 100000;
                try
                {
                nPrecMax = Integer.parseInt(precMax);
                }
                catch (Exception e)
                {}
                
                if (nPrecMax < 0)
                    targetType.setPrecision(null);

                }else
                if(targetType.getDataType().equalsIgnoreCase("RAW"))
                    targetType.setPrecision("128");
            }
              
        }
        
        // Scale from the mapping is kept; only unscaled mappings inherit the source scale, so
        // decimal(10,2) keeps scale 2 but money stays at 4 regardless.
        if (targetType.getScale() == null)
            targetType.setScale(source.getScale());
        
        return targetType;
    }
}
