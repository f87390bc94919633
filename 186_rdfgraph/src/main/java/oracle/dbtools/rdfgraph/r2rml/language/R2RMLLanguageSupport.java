package oracle.dbtools.rdfgraph.r2rml.language;

import oracle.javatools.editor.language.AbstractLanguageSupport;
import oracle.javatools.editor.language.DocumentRenderer;

/**
 * Stub implementation of the abstract language support class.
 */
public class R2RMLLanguageSupport extends AbstractLanguageSupport
{
    /**
     * Empty constructor.
     */
    public R2RMLLanguageSupport() {
    }
    
    /**
     * Stub method - return null.
     * @return null
     */
    protected DocumentRenderer createDocumentRenderer() {
        // No document renderer is provided; callers of this support class get null.
        return null;
    }
}
