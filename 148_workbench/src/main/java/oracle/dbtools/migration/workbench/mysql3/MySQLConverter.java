package oracle.dbtools.migration.workbench.mysql3;

import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.convert.AbstractConverter;
import oracle.dbtools.migration.convert.ConvertException;
import oracle.dbtools.migration.convert.ConvertResult;
import oracle.dbtools.migration.convert.ObjectTranslationList;
import oracle.dbtools.migration.parser.ParserFactoryProvider;
import oracle.dbtools.migration.translation.api.ITranslator;

/**
 * The MySQL plug-in's converter: the MySQL translator (by its parser main's class name), the
 * default value rules of the plug-in and no conversion of its own beyond the generic one.
 */
public class MySQLConverter extends AbstractConverter {

    @Override
    public ITranslator getPlaformTranslator() {
        return ParserFactoryProvider.getInstance().getParser("oracle.dbtools.migration.mysql.parser.MySQLParserMain"); //$NON-NLS-1$
    }

    @Override
    public String getDefaultValueMappingXML() {
        return "/oracle/dbtools/migration/workbench/mysql3/MySQLDefaultValuesMappingRules.xml"; //$NON-NLS-1$
    }

    @Override
    public String getEmulationPkgName() {
        return "MYSQL_UTILITIES"; //$NON-NLS-1$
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
    public ObjectTranslationList getSupportedTranslationObjects() {
        return null;
    }
}
