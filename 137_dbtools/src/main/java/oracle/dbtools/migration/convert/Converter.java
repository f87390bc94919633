package oracle.dbtools.migration.convert;

import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.translation.api.ITranslator;

/**
 * A platform's part of the conversion: the translator of its SQL, the emulation package the
 * converted code calls, the rules that turn its column defaults into the target's, the kinds of
 * objects its translator takes, and the conversion of the captured objects that carry one of its
 * property keys.
 */
public interface Converter {
    ITranslator getPlaformTranslator();

    String getEmulationPkgName();

    TextMappingRuleSet getDefaultValueMappingRules();

    /** The kinds of objects the translator converts; null for all. */
    ObjectTranslationList getSupportedTranslationObjects();

    /** The additional property keys that make convertObject convert an object. */
    String[] getPropertyKeyList();

    /** Converts the object that carries the key; null when there is nothing to keep. */
    ConvertResult convertObject(PersistableObject object, String key, PersistenceManager pm) throws ConvertException;
}
