/*
 * Attaches a listener to the IDE extension hook for the migration translator element and registers
 * each declared translator with the parser factory. For every translator entry the listener reads
 * its name and class and gets a MetaClass for that class, then registers a descriptor unless the
 * factory already holds that class name. Entries are processed both when the listener is attached
 * and when elements are visited, and the containsParser check stops the same class from being
 * registered twice across those events.
 */
package oracle.dbtools.migration.parser;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.ide.extension.ElementName;
import javax.ide.extension.ExtensionRegistry;
import javax.ide.util.MetaClass;

import oracle.dbtools.migration.translation.api.ITranslator;
import oracle.ide.extension.HashStructureHook;
import oracle.ide.extension.HashStructureHookEvent;
import oracle.ide.extension.HashStructureHookListener;
import oracle.ide.extension.LazyClassAdapter;
import oracle.javatools.data.HashStructure;

public class TranslatorHook {
    Logger LOGGER = Logger.getLogger(TranslatorHook.class.getName());
    /**
     * Created lazily by getInstance; the public constructor can still create more instances, and
     * each one adds its own listener.
     */
    private static TranslatorHook m_instance = null;

    private static final String NS = "http://xmlns.oracle.com/sqldeveloper/sqldev-migration-translator";
    public static final ElementName ELEMENT_NAME = new ElementName(NS, "sqldev-migration-translator");
    private HashStructureHookListener tl_listener;

    private final String TRANSLATOR_ID = "translator";
    private final String TRANSLATOR_NAME = "name";
    private final String TRANSLATOR_CLASS = "clazz";
    
    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized TranslatorHook getInstance() {
        if (m_instance == null) {
            m_instance = new TranslatorHook();
        }
        return m_instance;
    }
    
    public TranslatorHook() {
        initTranslatorHookListener();
    }
    
    private void initTranslatorHookListener() {
        // Adds at most one listener per instance.
        if(tl_listener == null) {
            ExtensionRegistry r = ExtensionRegistry.getExtensionRegistry();
            HashStructureHook hook = (HashStructureHook)
                    r.getHook(TranslatorHook.ELEMENT_NAME);
            tl_listener = new TLListener();
            hook.addHashStructureHookListener(tl_listener);
        }
    }

    private final class TLListener implements HashStructureHookListener {
        public void elementVisited(HashStructureHookEvent event) {
            processTranslators(event.getCombinedHashStructure());
        }

        public void listenerAttached(HashStructureHookEvent event) {
            processTranslators(event.getCombinedHashStructure());
        }

        private void processTranslators(HashStructure mapping) {
            // A null combined structure is ignored; otherwise each element of the translator list
            // is cast to HashStructure.
            if (mapping != null) {
                List list = mapping.getAsList(TRANSLATOR_ID);
                LOGGER.info(MessageFormat.format("{0} migration translators found", list.size()));
                for (Iterator it = list.iterator(); it.hasNext(); ) {
                    HashStructure processorHS = (HashStructure)it.next();
                    // The class attribute is passed twice: as a string, which becomes the registry
                    // key, and as a MetaClass taken from the same entry.
                    createDescriptor(processorHS.getString(TRANSLATOR_NAME), processorHS.getString(TRANSLATOR_CLASS),
                                     LazyClassAdapter.getInstance(processorHS).getMetaClass(TRANSLATOR_CLASS));
                }
            }
        }
        
        private void createDescriptor(String name, String clazz, MetaClass<? extends ITranslator> ithcl) {
            // Registration goes through the provider's factory, so ParserFactorySQLDev's static
            // map receives the descriptor when that is the registered factory.
            IParserFactory factory = (IParserFactory)ParserFactoryProvider.getInstance();

            // Skips class names already registered, so here the first registration wins even
            // though registerTranslator itself would overwrite.
            if(!factory.containsParser(clazz)) {
                ITranslatorDescriptor descriptor = new TranslatorDescriptor(name, clazz, ithcl);

                factory.registerTranslator(descriptor);
            }
        }
    }
}
