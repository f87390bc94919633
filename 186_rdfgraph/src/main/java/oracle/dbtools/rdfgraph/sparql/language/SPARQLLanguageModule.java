package oracle.dbtools.rdfgraph.sparql.language;

import oracle.javatools.editor.language.LanguageModule;

/**
 * The SPARQL language module the RDF graph addin creates at start. Its language support
 * ({@link SPARQLLanguageSupport}, the lexers and the renderers) reads the SPARQL token manager
 * through the platform's lexer framework, neither of which is in this build, so the module
 * registers no support and SPARQL files get the platform's plain one.
 */
public class SPARQLLanguageModule extends LanguageModule {
}
