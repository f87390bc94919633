package oracle.dbtools.raptor.plsql.language;

import oracle.javatools.editor.language.LanguageModule;

/**
 * The PL/SQL language module the PL/SQL addin creates at start. The platform's lexer framework its
 * styling would use is not in this build, so the module registers no support of its own and PL/SQL
 * files get the platform's plain one (as the SPARQL module does).
 */
public class PLSQLLanguageModule extends LanguageModule {
}
