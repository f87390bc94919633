package oracle.dbtools.rdfgraph.sparql.language;

import oracle.javatools.editor.EditorProperties;
import oracle.javatools.editor.language.LanguageModule;
import oracle.javatools.editor.language.LanguageSupport;

/**
 * The SPARQL language module the RDF graph addin creates at start: it puts the SPARQL styles in the
 * editors' style registry, and gives SPARQL files (.sparql, .rq) the SPARQL language support.
 */
public class SPARQLLanguageModule extends LanguageModule {
	public SPARQLLanguageModule() {
		new SPARQLStyles(EditorProperties.getProperties().getStyleRegistry());
	}

	protected String[] getFileTypes() {
		return new String[] { ".sparql", ".rq" };
	}

	protected LanguageSupport createLanguageSupport() {
		return new SPARQLLanguageSupport();
	}
}
