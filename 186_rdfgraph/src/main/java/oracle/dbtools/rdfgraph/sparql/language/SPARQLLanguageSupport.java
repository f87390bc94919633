/*
 * Plugs SPARQL into the editor by building a SPARQLDocumentRenderer and a SPARQLBraceProvider,
 * each handed this support object; the brace provider reads its document's text buffer from it.
 */
package oracle.dbtools.rdfgraph.sparql.language;

import oracle.javatools.editor.language.AbstractLanguageSupport;
import oracle.javatools.editor.language.BraceProvider;
import oracle.javatools.editor.language.DocumentRenderer;

public class SPARQLLanguageSupport extends AbstractLanguageSupport
{
  
  protected DocumentRenderer createDocumentRenderer()
  {
    DocumentRenderer result = new SPARQLDocumentRenderer(this);
    return result;
  }

  protected BraceProvider createBraceProvider()
  {
    BraceProvider result = new SPARQLBraceProvider(this);
    return result;
  }

 
}
