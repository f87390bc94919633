package oracle.dbtools.migration.translation.api;

/**
 * The statement-scoped repository of names a translation resolves against, handed from the
 * translation context to the tree nodes it translates (TDWalkerTree.setRepoObjectScope).
 */
public interface IHierarchicalTranslationNameScope {
}
