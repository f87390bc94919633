/*
 * Supplies DB2 specifics to the shared converter: the default-value mapping rules file, a parser
 * fetched by class name from the parser factory, the emulation package name DB2_UTILITIES and the
 * list of translatable object kinds.
 */
package oracle.dbtools.migration.workbench.plugin;

import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.convert.AbstractConverter;
import oracle.dbtools.migration.convert.ConvertException;
import oracle.dbtools.migration.convert.ConvertResult;
import oracle.dbtools.migration.convert.ObjectTranslationList;
import oracle.dbtools.migration.parser.ParserFactoryProvider;
import oracle.dbtools.migration.translation.api.ITranslator;

public class Db2Converter extends AbstractConverter {
    
    @Override
    public String getDefaultValueMappingXML() {
        return "/oracle/dbtools/migration/workbench/plugin/DB2DefaultValuesMappingRules.xml";
    }

    @Override
    public ITranslator getPlaformTranslator() {
        // The parser is looked up on each call by its fully qualified class name.
        return  ParserFactoryProvider.getInstance().getParser("oracle.dbtools.migration.parser.db2.Db2ParserMain");
    }

    @Override
    public ConvertResult convertObject(PersistableObject pObject, String targetVersion, PersistenceManager store) throws ConvertException {
        return null;
    }

    @Override
    public String[] getPropertyKeyList() {
        return null;
    }

    @Override
    public String getEmulationPkgName() {
       return "DB2_UTILITIES";

    }

    @Override
    public ObjectTranslationList getSupportedTranslationObjects() {
        // A new list object is returned on each call, and it names only views.
        return new DB2ConverterTranslationObjects(); 
    }

}
