package oracle.dbtools.migration.convert;

import oracle.dbtools.migration.translation.api.IHierarchicalTranslationNameScope;

/**
 * The names scope of a statement the translation context hands the translators (they pass it on
 * to the tree nodes they translate).
 */
public class HierarchicalTranslationNameScope implements IHierarchicalTranslationNameScope {
}
