/*
 * Fills in the Sybase 12 settings of AbstractConverter. It supplies a translator looked up by
 * parser class name, the resource path of the default-value mapping rules, and the emulation
 * package name utils. convertObject, getPropertyKeyList and getSupportedTranslationObjects return
 * null.
 */
package oracle.dbtools.migration.workbench.sybase12;

import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.convert.AbstractConverter;
import oracle.dbtools.migration.convert.ConvertException;
import oracle.dbtools.migration.convert.ConvertResult;
import oracle.dbtools.migration.convert.ObjectTranslationList;
import oracle.dbtools.migration.parser.ParserFactoryProvider;
import oracle.dbtools.migration.translation.api.ITranslator;

public class Sybase12Converter extends AbstractConverter{


	@Override
	public ITranslator getPlaformTranslator() {
		
		// The parser comes from the shared ParserFactoryProvider, looked up by the fully qualified
		// class name of the Sybase parser.
		return ParserFactoryProvider.getInstance().getParser("oracle.dbtools.migration.parser.sybase.SybaseParserMain");
	}

	@Override
	public String getDefaultValueMappingXML() {
		return "/oracle/dbtools/migration/workbench/sybase12/SybaseDefaultValuesMappingRules.xml";
		
	}

	@Override
	public ConvertResult convertObject(PersistableObject sourceObject, String language, PersistenceManager manager)
			throws ConvertException {
		return null;
	}

	@Override
	public String[] getPropertyKeyList() {
		return null;
	}

	@Override
	public String getEmulationPkgName() {
		return "utils";
	}

	@Override
	public ObjectTranslationList getSupportedTranslationObjects() {
		return null;
	}

}
