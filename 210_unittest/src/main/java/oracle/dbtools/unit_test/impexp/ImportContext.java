/*
 * Gives an object being imported its source element, child lookup, the conflict option, skip
 * reporting and logging.
 */
package oracle.dbtools.unit_test.impexp;

import java.util.List;

import oracle.xml.parser.v2.XMLElement;

public interface ImportContext {
  public XMLElement getImportedElement();

  public List<XMLElement> getNestedElements(XMLElement parent,String elementName);
  
  public ImportManager.ConflictOption conflictOption();
  
  void objectSkipped();

  public void log(LoggerLevel level, String message);
}
