/*
 * Tells the converter which object kinds it translates: a fixed-size list built fresh on each
 * call, holding only "VIEWS".
 */
package oracle.dbtools.migration.workbench.plugin;

import java.util.Arrays;
import java.util.List;

import oracle.dbtools.migration.convert.ObjectTranslationList;

public class DB2ConverterTranslationObjects implements ObjectTranslationList {
    @Override
    public List<String> getSupportedObjects() {
       return Arrays.asList(new String[] { "VIEWS" });
    }
}
