/*
 * Tells the converter which DB2 object kinds can be translated, answering with a list that holds
 * only VIEWS.
 */
package oracle.dbtools.migration.parser.db2;

import java.util.Arrays;
import java.util.List;

import oracle.dbtools.migration.convert.ObjectTranslationList;

public class DB2ConverterTranslationObjects implements ObjectTranslationList {
  @Override
  public List<String> getSupportedObjects() {

    String sp[] =
      new String[] {"VIEWS"};
    // The list is fixed-size and backed by the array, so adding or removing entries throws.
    return Arrays.asList(sp);
  }

}
