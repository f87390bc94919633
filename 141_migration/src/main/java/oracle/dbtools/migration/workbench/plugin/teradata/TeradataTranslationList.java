package oracle.dbtools.migration.workbench.plugin.teradata;

import java.util.Arrays;
import java.util.List;

import oracle.dbtools.migration.convert.ObjectTranslationList;

/**
 * The kinds of Teradata objects whose SQL the conversion hands to the Teradata translator: those
 * its offline capture stores with source text (views, macros and procedures, triggers). Check
 * constraints are not among them: the converter keeps their text as Oracle SQL.
 */
public class TeradataTranslationList implements ObjectTranslationList {
    @Override
    public List<String> getSupportedObjects() {
        return Arrays.asList(new String[] { "VIEWS", "STORED_PROGRAMS", "TRIGGERS" });
    }
}
