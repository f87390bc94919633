/*
 * Converts captured Teradata metadata for Oracle, using a parser-backed translator, a
 * default-value mapping rules resource and a list of property keys. convertObject handles each key
 * only for the object type it expects. A check constraint has its language set to OracleSQL. A
 * column whose default is a Teradata current time, current timestamp or date expression gets
 * SYSTIMESTAMP or SYSDATE instead. The object is changed in place and returned inside a
 * TeraConvertResult; when nothing applies, the result is null.
 */
package oracle.dbtools.migration.workbench.plugin.teradata;

import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdConstraint;
import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.convert.AbstractConverter;
import oracle.dbtools.migration.convert.ConvertException;
import oracle.dbtools.migration.convert.ConvertResult;
import oracle.dbtools.migration.convert.ObjectTranslationList;
import oracle.dbtools.migration.parser.ParserFactoryProvider;
import oracle.dbtools.migration.translation.api.ITranslator;

public class Teradata12Converter extends AbstractConverter {

    /* (non-Javadoc)
     * @see oracle.dbtools.migration.convert.AbstractConverter#getPlaformTranslator()
     */
    @Override
    public ITranslator getPlaformTranslator() {
        ITranslator parserFactoryByDatatype = null;

        // The translator is looked up by the parser class's fully qualified name and returned
        // unchanged, so callers get whatever the provider gives for that name.
        parserFactoryByDatatype = ParserFactoryProvider.getInstance().getParser("oracle.dbtools.migration.teradata.parser.TeradataParserMain");
        return parserFactoryByDatatype;
    }

    public String getDefaultValueMappingXML() {
        return "/oracle/dbtools/migration/workbench/plugin/teradata/Teradata12DefaultValuesMappingRules.xml";
    }

    /**
     * Each key listed here has its own branch in convertObject; a key added here without a branch
     * there always converts to null.
     */
    public String[] getPropertyKeyList() {
        return new String[] { 
                "TERADATA_CHECKCONSTRAINT", 
                "TERADATA_CHECK_TIME_DEFAULT",
                "TERADATA_CHECK_TIMESTAMP_DEFAULT",    
                "TERADATA_CHECK_DATE_DEFAULT",
        };
    }

    /* (non-Javadoc)
     * @see oracle.dbtools.migration.convert.AbstractConverter#convertObject(oracle.dbtools.metadata.persistence.PersistableObject, java.lang.String, oracle.dbtools.metadata.persistence.PersistenceManager)
     */
    @Override
    public ConvertResult convertObject(PersistableObject pObject, String pPropKey, PersistenceManager pPm) throws ConvertException {

        // A null key returns null, which is the same result as "no change".
        if (pPropKey == null) {
            return null;
        }

        // The key and the object type must both match; for example, a TERADATA_CHECKCONSTRAINT key
        // paired with an MdColumn falls through to null.
        if (pPropKey.equals("TERADATA_CHECKCONSTRAINT") && pObject instanceof MdConstraint) {
            MdConstraint tObject = (MdConstraint) pObject;
            tObject.getLanguage();
            tObject.setLanguage("OracleSQL");
            return new TeraConvertResult(tObject);
        } else if (pPropKey.equals("TERADATA_CHECK_TIME_DEFAULT") && pObject instanceof MdColumn) {
            MdColumn tCol = (MdColumn) pObject;
            String defaltVal = tCol.getDefaultValue();
            
            // The whole lowercased default must match. "CURRENT TIME(0)" becomes "current
            // time(0)", which matches, so it is set to SYSTIMESTAMP. A bare "CURRENT TIME" has no
            // digits in parentheses and is left as it is.
            if (null != defaltVal && defaltVal.toLowerCase().matches("current time\\((\\p{Digit})+\\)")) {
                tCol.setDefaultValue("SYSTIMESTAMP");
                return new TeraConvertResult(tCol);
            }
        } else if (pPropKey.equals("TERADATA_CHECK_TIMESTAMP_DEFAULT") && pObject instanceof MdColumn) {
            MdColumn tCol = (MdColumn) pObject;
            String defaltVal = tCol.getDefaultValue();
            
            // This works like the time case: "CURRENT_TIMESTAMP(6)" fails because of the
            // underscore, while "Current Timestamp(6)" matches.
            if (null != defaltVal && defaltVal.toLowerCase().matches("current timestamp\\((\\p{Digit})+\\)")) {
                tCol.setDefaultValue("SYSTIMESTAMP");
                return new TeraConvertResult(tCol);
            }
        } else if (pPropKey.equals("TERADATA_CHECK_DATE_DEFAULT") && pObject instanceof MdColumn) {
            MdColumn tCol = (MdColumn) pObject;
            String defaltVal = tCol.getDefaultValue();
            
            // matches() needs the entire value to be "date" in any case, so "DATE" becomes
            // SYSDATE, while "'date'" or "date + 1" stay as they are.
            if (null != defaltVal && defaltVal.toLowerCase().matches("date")) {
                tCol.setDefaultValue("SYSDATE");
                return new TeraConvertResult(tCol);
            }

        }
        // default fall through - return null
        return null;

    }

    /**
     * Wraps the same object that convertObject changed, so getOriginal returns the converted
     * object. No derived objects are reported and no ordering is asked for.
     */
    protected static class TeraConvertResult implements ConvertResult {
        PersistableObject original;

        public TeraConvertResult(PersistableObject original) {
            this.original = original;
        }

        public PersistableObject getOriginal() {
            return original;
        }

        public PersistableObject[] getDerivedObjects() {
            // No derived objects.
            return null;
        }

        public boolean maintainOrder() {
            return false;
        }

    }

    @Override
    public String getEmulationPkgName() {
        String result = "teradata_utilities";
        return result;
    }
    
	@Override
	public ObjectTranslationList getSupportedTranslationObjects() {
		// A new translation list is built on each call.
		return new TeradataTranslationList();
	}

}
