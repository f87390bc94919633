/*
 * Lazily loads the default-value text-mapping rule set from a classpath resource that the subclass
 * names, and caches it in m_ruleSet. If parsing fails, the stack trace is printed and the field
 * stays null. The next getDefaultValueMappingRules call then tries the load again.
 */
package oracle.dbtools.migration.convert;

import java.io.IOException;
import java.io.InputStream;

import oracle.dbtools.migration.translation.api.ITranslator;
import oracle.ide.util.Assert;

import org.xml.sax.SAXException;

public abstract class AbstractConverter implements Converter {
	TextMappingRuleSet m_ruleSet;

	@Override
	public TextMappingRuleSet getDefaultValueMappingRules() {
		if (m_ruleSet == null) {
			loadRuleSet();
		}
		return m_ruleSet;
	}

	private void loadRuleSet() {
		InputStream is = getClass().getClassLoader().getResourceAsStream(getDefaultValueMappingXML().replaceFirst("^/", "")); // a class loader's names have no leading slash
		try {
			m_ruleSet = new XMLTextMappingRuleSet(is);
		} catch (SAXException e) {
			Assert.printStackTrace(e);
		} catch (IOException e) {
			Assert.printStackTrace(e);
		}

	}
	
	@Override
	public abstract ITranslator getPlaformTranslator();
	
	public abstract String getDefaultValueMappingXML();
	
	@Override
	public abstract String getEmulationPkgName();
}
