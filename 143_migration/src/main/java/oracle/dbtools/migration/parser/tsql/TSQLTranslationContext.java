/*
 * Maps T-SQL column and variable types to PL/SQL types. A static table fixes each known source
 * name to a target type and, for some, a precision and scale. getTargetDataType copies the
 * matching entry, fills a missing precision from the source within per-type limits, sets the FLOAT
 * precision from the source type, and keeps the source scale unless the entry already has one.
 * Names not in the table pass through unchanged apart from trimming, lowercasing and quote
 * removal, and still take the source precision and scale.
 */
package oracle.dbtools.migration.parser.tsql;

import java.util.ArrayList;
import java.util.HashMap;

import oracle.dbtools.migration.parser.defaults.DefaultTranslationContext;
import oracle.dbtools.migration.translation.api.components.TranslationDataType;

/**
 * Map data types from TSQL to PL/SQL
 */
public class TSQLTranslationContext extends DefaultTranslationContext {
    /**
     * Keys are lowercase T-SQL names; several keys share one TranslationDataType instance, such as
     * int and integer, so entries must be copied and never changed in place.
     */
    private static HashMap<String, TranslationDataType> dataTypeMap;
    /**
     * Target types that take their precision from the source when the table entry has none; a
     * source precision on CLOB, BLOB or DATE is dropped because they are not listed.
     */
    static private ArrayList<String> parameterizedTypeList;
    /**
     * Target type name to its largest precision, kept as text; it both caps a source precision and
     * supplies the default when the source gives none.
     */
    static private HashMap<String,String> dataTypeMaxValueMap;
    static {
        dataTypeMap = new HashMap<String, TranslationDataType>();
        TranslationDataType type;

        // Numeric types
        type = new TranslationDataType("NUMBER");
        type.setPrecision("19");type.setScale("0");
        dataTypeMap.put("bigint", type);
        type = new TranslationDataType("NUMBER");
        type.setPrecision("10");type.setScale("0");
        dataTypeMap.put("integer", type);
        dataTypeMap.put("int", type);
        type = new TranslationDataType("NUMBER");
        type.setPrecision("5");type.setScale("0");
        dataTypeMap.put("smallint", type);
        type = new TranslationDataType("NUMBER");
        type.setPrecision("3");type.setScale("0");
        dataTypeMap.put("tinyint", type);
        type = new TranslationDataType("NUMBER");
        type.setPrecision("1");type.setScale("0");
        dataTypeMap.put("bit", type);

        type = new TranslationDataType("NUMBER");
        type.setPrecision("19");type.setScale("4");
        dataTypeMap.put("money", type);
        type = new TranslationDataType("NUMBER");
        type.setPrecision("10");type.setScale("4");
        dataTypeMap.put("smallmoney", type);

        type = new TranslationDataType("FLOAT");
        dataTypeMap.put("float", type);
        dataTypeMap.put("double", type);
        dataTypeMap.put("real", type);
        type = new TranslationDataType("NUMBER");
        dataTypeMap.put("dec", type);
        dataTypeMap.put("decimal", type);
        dataTypeMap.put("numeric", type);
        dataTypeMap.put("timestamp", type);

        // Date/time types
        type = new TranslationDataType("DATE");
        dataTypeMap.put("datetime", type);
        dataTypeMap.put("smalldatetime", type);

        // Character types
        type = new TranslationDataType("CHAR");
        dataTypeMap.put("char", type);
        dataTypeMap.put("character", type);
        
        dataTypeMap.put("character", type);
        type = new TranslationDataType("NCHAR");
        dataTypeMap.put("nchar", type);
        dataTypeMap.put("national char", type);
        dataTypeMap.put("national character", type);
        
        type = new TranslationDataType("VARCHAR2");
        dataTypeMap.put("char varying", type);
        dataTypeMap.put("character varying", type);
        dataTypeMap.put("varchar", type);
        type = new TranslationDataType("NVARCHAR2");
        dataTypeMap.put("nvarchar", type);
        dataTypeMap.put("national char varying", type);
        dataTypeMap.put("national character varying", type);
        type = new TranslationDataType("VARCHAR2");
        type.setPrecision("128");
        // sysname has a preset precision, so any precision given in the source is ignored for it.
        dataTypeMap.put("sysname", type);
        
        // Large object types
        type = new TranslationDataType("CLOB");
        dataTypeMap.put("text", type);
        dataTypeMap.put("ntext", type);
        dataTypeMap.put("national text", type);
        type = new TranslationDataType("BLOB");
        dataTypeMap.put("binary", type);
        dataTypeMap.put("binary varying", type);
        dataTypeMap.put("varbinary", type);
        dataTypeMap.put("image", type);

        dataTypeMap.put("cursor", new TranslationDataType("SYS_REFCURSOR"));
        
        // Not supported data types                
        type = new TranslationDataType("RAW");
        // As with sysname, these preset RAW precisions win over any source precision, since only
        // types with no precision take one from the source.
        type.setPrecision("128");
        dataTypeMap.put("sql_variant", type);
        
        
        type = new TranslationDataType("RAW");
        type.setPrecision("16");
        dataTypeMap.put("uniqueidentifier", type);
        
        dataTypeMap.put("xml", new TranslationDataType("XMLTYPE"));
        
        // a negative maximum means the type takes no precision
        dataTypeMaxValueMap = new HashMap<String,String>();
        dataTypeMaxValueMap.put("CHAR","2000");
        dataTypeMaxValueMap.put("VARCHAR2","4000");
        dataTypeMaxValueMap.put("NCHAR","1000");
        dataTypeMaxValueMap.put("NVARCHAR2","2000");
        dataTypeMaxValueMap.put("CLOB","-1");
        dataTypeMaxValueMap.put("BLOB","-1");
        
        parameterizedTypeList = new ArrayList<String>();
        parameterizedTypeList.add("NUMBER");
        parameterizedTypeList.add("VARCHAR2"); 
        parameterizedTypeList.add("NVARCHAR2");
        parameterizedTypeList.add("CHAR");
        parameterizedTypeList.add("NCHAR");
        parameterizedTypeList.add("RAW");
    
    }
    
    @Override
    public TranslationDataType getTargetDataType(TranslationDataType sourceDataType,
            Object connectionName) {
        if (sourceDataType == null) {
            return null;
        }
        // Lookup uses the trimmed, lowercased name after removeQuoteCharacters, so VARCHAR and
        // varchar reach the same entry.
        String sourceDataTypeString = sourceDataType.getDataType().trim().toLowerCase();
        sourceDataTypeString = removeQuoteCharacters(sourceDataTypeString);
        TranslationDataType targetDataType;
        Integer precisionInt = null;
        // A precision that does not parse, such as "max", leaves precisionInt null; varchar(max)
        // is still widened below.
        try{
            if(sourceDataType.getPrecision() != null){
                precisionInt = Integer.parseInt(sourceDataType.getPrecision());
                }
            }catch(Exception e){
                //field is invalid
            }
        // For example varchar(5000) becomes text and so maps to CLOB; CLOB is not in
        // parameterizedTypeList, so 5000 is dropped and the result has no precision.
        if(sourceDataTypeString.equalsIgnoreCase("varchar") && ((precisionInt != null && precisionInt > 4000)
                || "max".equalsIgnoreCase(sourceDataType.getPrecision()))){
            sourceDataTypeString = "text";
            
        }
        if (dataTypeMap.containsKey(sourceDataTypeString)) {
            TranslationDataType fromDataType = dataTypeMap.get(sourceDataTypeString);
            // A new object is built from the entry so the setters below never alter the shared
            // value in dataTypeMap.
            targetDataType = new TranslationDataType(fromDataType.getDataType());
            targetDataType.setPrecision(fromDataType.getPrecision());
            targetDataType.setScale(fromDataType.getScale());
            
            
        } else {
            targetDataType = new TranslationDataType(sourceDataTypeString);
        }
        // Only a target without a preset precision takes one from the source. For example
        // varchar(100) gives VARCHAR2(100), while char(3000) is above the CHAR limit of 2000 and
        // is capped to CHAR(2000).
        if(targetDataType.getPrecision() == null){
            String createTablePrecision = sourceDataType.getPrecision();
            // "max" becomes the target type's limit, for example nvarchar(max) gives 2000 here. A
            // target with no entry gets null, which falls through to the default branch.
            if(createTablePrecision != null && createTablePrecision.equalsIgnoreCase("max")){
                createTablePrecision = dataTypeMaxValueMap.get(targetDataType.getDataType());
            }
            if(parameterizedTypeList.contains(targetDataType.getDataType())){
                if(createTablePrecision != null){
                    int createTablePrecisionInt = Integer.parseInt(createTablePrecision);
                    
                    String actualMaxValueOfPrecision = dataTypeMaxValueMap.get(targetDataType.getDataType());
                    if(actualMaxValueOfPrecision != null){
                        int actualMaxValueOfPrecisionInt = Integer.parseInt(actualMaxValueOfPrecision);
                        if(actualMaxValueOfPrecisionInt < 0){
                        	targetDataType.setPrecision(null);
                        }else if(createTablePrecisionInt <= actualMaxValueOfPrecisionInt){
                            targetDataType.setPrecision(createTablePrecision);
                        }else{
                            //no need to check for negative values; they will be defaulted when precision value are available.
                            targetDataType.setPrecision(actualMaxValueOfPrecision);
                        }
                    }else{
                        //if data type is not present in the list then it's not necessary if it require mapping.
                        //assign the precision value by default
                        targetDataType.setPrecision(createTablePrecision);
                    }
                }else{
                    //Oracle default precision size
                    if(!targetDataType.getDataType().equalsIgnoreCase("NUMBER") && !targetDataType.getDataType().equalsIgnoreCase("RAW")){
                       targetDataType.setPrecision(dataTypeMaxValueMap.get(targetDataType.getDataType()));
                    } else if(targetDataType.getDataType().equalsIgnoreCase("RAW")) {
                       targetDataType.setPrecision("128");
                    }
                }
            }
        }
        // These checks run after the general precision logic and override it for real, double and
        // float sources; for example float(10) gives FLOAT(24) and float(40) gives FLOAT(53).
        if (sourceDataTypeString.equals("real")){
            targetDataType.setPrecision("24"); //precision of real is between 1 to 24.
        }else if (sourceDataTypeString.equals("double")){
            targetDataType.setPrecision("53");
        }else if (sourceDataTypeString.equals("float")){
            if (sourceDataType.getPrecision() == null){
                //assigning the precision for float if no precision is mentioned.
                targetDataType.setPrecision("53"); // if float has no precision then take max value
            }else{
                if(Integer.parseInt(sourceDataType.getPrecision())<=24){
                    targetDataType.setPrecision("24");
                }else{
                    targetDataType.setPrecision("53");
                }
            }
        }
        // A preset scale, such as 4 for money, wins over the source scale.
        if(targetDataType.getScale() == null){
            targetDataType.setScale(sourceDataType.getScale());
        }
        return targetDataType;
    }

	/**
	 * Both emulation-function lookups return null whatever the container.
	 */
	public ArrayList<String> getEmulationFuncsForSchema(
			Object container) {
		return null;
	}

	public ArrayList<String> getEmulationFuncsForConnection(
			Object container) {
		return null;
	}
}
