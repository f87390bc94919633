package oracle.dbtools.migration.parser;

import javax.ide.util.MetaClass;

import oracle.dbtools.migration.translation.api.ITranslator;

/**
 * A translator declared in an extension's translator hook; its class is loaded only when a
 * translator is asked for.
 */
public class TranslatorDescriptor implements ITranslatorDescriptor {
    private final String m_name;
    private final String m_clazz;
    private final MetaClass<? extends ITranslator> m_metaClass;

    public TranslatorDescriptor(String name, String clazz, MetaClass<? extends ITranslator> metaClass) {
        m_name = name;
        m_clazz = clazz;
        m_metaClass = metaClass;
    }

    public String getName() {
        return m_name;
    }

    public String getClazz() {
        return m_clazz;
    }

    public ITranslator getTranslator() throws Exception {
        return m_metaClass.newInstance();
    }
}
