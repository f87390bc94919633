/*
 * Connects the IDE extension registry to ParserFactory. The singleton's constructor attaches a
 * listener to the hook for the sqldev-migration-translator element. When the listener is attached
 * or an element is visited, it walks each "translator" entry of the combined hash structure, reads
 * its name and clazz, and resolves clazz to a MetaClass. It then registers a TranslatorDescriptor
 * with ParserFactory unless one for that class name already exists.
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
	//make singleton
    private static TranslatorHook m_instance = null;
    
    static final private String NS = "http://xmlns.oracle.com/sqldeveloper/sqldev-migration-translator";
    public static final ElementName ELEMENT_NAME = new ElementName(NS, "sqldev-migration-translator");
	
	// Hook listener
	private HashStructureHookListener tl_listener;	
	
	/**
	 * Keys read from the extension data: the list of translator entries, then each entry's name
	 * and class attributes.
	 */
	private final String TRANSLATOR_ID = "translator";
	private final String TRANSLATOR_NAME = "name";
	private final String TRANSLATOR_CLASS = "clazz";
	
    /**
     * Lazy singleton; ParserFactory calls this once before its first registry lookup.
     */
    public synchronized static TranslatorHook getInstance() {
        if (m_instance == null)
            m_instance = new TranslatorHook();
        return m_instance;
    }

    // constructed on first use by ParserFactory
	public TranslatorHook() {
        initTranslatorHookListener();
	}
	
	private void initTranslatorHookListener(){
		// Guard keeps one listener per instance; the hook fetched by ELEMENT_NAME is cast to
		// HashStructureHook, so any other hook type throws ClassCastException here.
		if(tl_listener == null){
			// Register for the hook
			ExtensionRegistry registry = ExtensionRegistry.getExtensionRegistry();
			HashStructureHook registryHook = (HashStructureHook) registry.getHook(ELEMENT_NAME);
			tl_listener = new TLListener();
			registryHook.addHashStructureHookListener(tl_listener);				
		}
	}

	//~ Inner Classes ..................................................................................

	/**
	 * The HashStructure listener to add Migration Translators
	 */                               

	private final class TLListener implements HashStructureHookListener {
		
		public void elementVisited(HashStructureHookEvent hEvt) {
			// Both events pass the combined structure to the same routine, so entries seen on
			// attach and again on a visit are deduplicated by createDescriptor.
			HashStructure hs = hEvt.getCombinedHashStructure();
			processTranslators(hs);
		}
		
		public void listenerAttached(HashStructureHookEvent hEvt) {
			HashStructure hs = hEvt.getCombinedHashStructure();
			processTranslators(hs);
		}
		
		private void processTranslators(HashStructure hs) {
			if( hs != null ) {
				List list = hs.getAsList(TRANSLATOR_ID);
				LOGGER.info(MessageFormat.format("{0} migration translators found", list.size()));
				Iterator itr = list.iterator();
				while( itr.hasNext() ) {
					HashStructure translator = (HashStructure) itr.next();
					String name = translator.getString(TRANSLATOR_NAME);
					String className = translator.getString(TRANSLATOR_CLASS);
					
					// LazyClassAdapter turns the clazz attribute into a MetaClass; no translator
					// instance is created at this point.
					LazyClassAdapter lca = LazyClassAdapter.getInstance( translator );
					MetaClass extClass = lca.getMetaClass(TRANSLATOR_CLASS); 
					
					createDescriptor(name, className, extClass);
				}
			
			}
		}
		
		private void createDescriptor(String name, String clazz, MetaClass<? extends ITranslator> extClass) {
			ParserFactory factory = ParserFactory.getInstance();
			// The first registration per class name wins; later declarations of the same class are
			// ignored.
			if( !factory.containsParser(clazz) ) {
				TranslatorDescriptor td = new TranslatorDescriptor(name,clazz,extClass);
				factory.registerTranslator(td);
			}
		}		
	}	
}
