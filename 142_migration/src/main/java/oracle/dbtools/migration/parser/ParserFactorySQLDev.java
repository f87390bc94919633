/*
 * A parser factory that looks up translators by class name in a static registry filled with
 * translator descriptors. The first lookup on an instance creates the TranslatorHook, whose
 * listener registers descriptors found in extension metadata. getParser returns null for an
 * unknown name or when the descriptor throws while producing a translator.
 */
package oracle.dbtools.migration.parser;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.dbtools.migration.translation.api.ITranslator;

public class ParserFactorySQLDev extends DefaultParserFactory implements IParserFactory {
    private boolean hookProcessed = false;
    /**
     * Static, so descriptors registered through any instance are visible to every instance.
     */
    private static Map<String,ITranslatorDescriptor> s_loadedTranslators = new HashMap<String,ITranslatorDescriptor>();

    public ParserFactorySQLDev() {
    }

    private ITranslator newParser(String className) {
        // Makes sure the hook listener is attached before the registry is read; getInstance
        // returns the existing hook on later calls.
        if(!hookProcessed) {
            TranslatorHook.getInstance();
            hookProcessed = true;
        }
        
        ITranslator ithrn = null;

        try {
            if (s_loadedTranslators.containsKey(className)) {
                ITranslatorDescriptor desc = s_loadedTranslators.get(className);
                ithrn = desc.getTranslator();
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, MessageFormat.format("Failed to get Translator for {0}", new Object[] {className}));
            ithrn = null;
        }
        return ithrn;
    }

    public ITranslator getParser(String parserClass) {
        return newParser(parserClass);
    }

    @Override
    public void registerTranslator(ITranslatorDescriptor descriptor) {
        // A later descriptor with the same class name replaces the earlier one.
        s_loadedTranslators.put(descriptor.getClazz(), descriptor);
        return;
    }

    @Override
    public boolean containsParser(String clazz) {
        if (s_loadedTranslators.containsKey(clazz)) {
            return true;
        }
        return false;
    }
}
