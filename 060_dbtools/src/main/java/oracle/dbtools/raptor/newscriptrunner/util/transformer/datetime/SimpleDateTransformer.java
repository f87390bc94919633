package oracle.dbtools.raptor.newscriptrunner.util.transformer.datetime;

/**
 * Reads a date given as its ISO form (yyyy-MM-dd, e.g. 2024-03-31), as the date completers offer it.
 */
public class SimpleDateTransformer extends DateTransformer {

    public SimpleDateTransformer() {
        super("yyyy-MM-dd"); //$NON-NLS-1$
    }
}
