package oracle.dbtools.migration.translation.api;

/**
 * A source platform's translator of SQL and stored code into the program's SQL (one per source:
 * the T-SQL, Sybase, Access, Teradata, DB2 and MySQL parser mains), handed out by the parser
 * factory by its class name. Its translation members (translate, startTranslationSession, the
 * emulation packages) come with the translation context and session types they take, which are
 * not in the tree.
 */
public interface ITranslator {
}
