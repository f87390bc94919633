package oracle.dbtools.raptor.plsql.language;

import oracle.javatools.editor.language.LanguageModule;

/**
 * The PL/SQL language module the PL/SQL addin creates at start. No PL/SQL language support (its
 * lexer and renderers) is in the tree, so the module registers none and PL/SQL files get the
 * platform's plain one.
 */
public class PLSQLLanguageModule extends LanguageModule {
}
