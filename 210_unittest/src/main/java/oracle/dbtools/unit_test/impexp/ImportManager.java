/*
 * Reads a UT XML document and saves each test, suite or library item in it to the database.
 * importObjects parses the Reader, walks the object children of the root, picks an action by the
 * class attribute and builds the object from that element's first child through an
 * ImportContextImpl. The action saves the object unless it called objectSkipped, then notifies the
 * listener. The loop and the actions share a skip flag, reset before each object, and the first
 * ERROR or SEVERE message, which stops later objects and decides the boolean result.
 */
package oracle.dbtools.unit_test.impexp;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.unit_test.testObjects.ObjectUpdateException;
import oracle.dbtools.unit_test.testObjects.UtLibraryItem;
import oracle.dbtools.unit_test.testObjects.UtSuite;
import oracle.dbtools.unit_test.testObjects.UtTest;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ImportManager {
  private Reader _reader;
  /**
   * One strategy per class, keyed in _actionMap by fully qualified class name, the form
   * ExportManager writes into the class attribute.
   */
  abstract class ImportAction {
    abstract void importObject(XMLElement elem, ImportListener listener);
  }
  private HashMap<String,ImportAction> _actionMap = new HashMap<String,ImportAction>();
  /**
   * Holds the first ERROR or SEVERE message; once set it is never replaced, ends the import loop
   * and makes importObjects return false.
   */
  private String _errorMessage = null;
  private ConflictOption _conflictOption;
  /**
   * Set through objectSkipped while an object is built and cleared by the loop before each object,
   * so a skip never carries over to the next one.
   */
  private boolean _skipped;

  class ImportContextImpl implements ImportContext {
    private XMLElement _elem;

    public ImportContextImpl(XMLElement elem) {
      _elem = elem;
    }

    public XMLElement getImportedElement() {
      return _elem;
    }

    /**
     * Matches are copied into a list sized to the match count, which is empty when there are none.
     */
    public List<XMLElement> getNestedElements(XMLElement parent, String elementName) {
      NodeList nodes = parent.getChildrenByTagName(elementName);
      int num = nodes.getLength();
      ArrayList<XMLElement> elements = new ArrayList<XMLElement>(num);
      for (int i=0;i<num;++i)
        elements.add((XMLElement)nodes.item(i));
      
      return elements;
    }

    public ConflictOption conflictOption() {
      return _conflictOption;
    }
    
    public void objectSkipped(){
      _skipped = true;
    }

    public void log(LoggerLevel level, String message) {
      logMessage(level, message);
    }
  }

  // Indicates which action should be taken when an imported object
  // conflicts with an existing one.
  public enum ConflictOption {
    OVERWRITE,SKIP
  }
  
  public ImportManager(Reader reader, ConflictOption conflictOption) {
    _reader = reader;
    _conflictOption = conflictOption;

    _actionMap.put(UtTest.class.getName(), new ImportAction() {

      @Override
      void importObject(XMLElement elem, ImportListener listener) {
        // The constructor reads its fields through the context and may mark itself skipped; if
        // building logs an ERROR or SEVERE message, the object is neither saved nor reported.
        UtTest test = new UtTest(new ImportContextImpl(elem));
        if (_errorMessage == null) {
          try {
            if(!_skipped){
              test.save(true);
            }
            if (listener != null){
              if(!_skipped){
                listener.onImportTest(test);
              } else {
                listener.onSkipTest(test);
              }
            }
          }
          catch (ObjectUpdateException e) {
            // A failed save is logged as SEVERE, which stores the message and stops the loop
            // before later objects; the listener is not told.
            logMessage(LoggerLevel.SEVERE, "Error saving " + test.getTestName());
          }
        }
      }
    });

    _actionMap.put(UtSuite.class.getName(), new ImportAction() {

      @Override
      void importObject(XMLElement elem, ImportListener listener) {
        UtSuite suite = new UtSuite(new ImportContextImpl(elem));
        if (_errorMessage == null) {
          try {
            if(!_skipped){
              suite.save(true);
            }
            if (listener != null) {
              if(!_skipped){
                listener.onImportSuite(suite);
              } else {
                listener.onSkipSuite(suite);
              }
            }
          }
          catch (ObjectUpdateException e) {
            logMessage(LoggerLevel.SEVERE, "Error saving " + suite.getSuiteName());
          }
        }
      }
    });
    
    _actionMap.put(UtLibraryItem.class.getName(), new ImportAction() {
      
      @Override
      void importObject(XMLElement elem, ImportListener listener) {
        // Library items are saved with no argument; otherwise the flow matches the test action.
        UtLibraryItem libItem = new UtLibraryItem(new ImportContextImpl(elem));
        if (_errorMessage == null) {
          try {
            if(!_skipped){
              libItem.save();
            }
            if (listener != null) {
              if(!_skipped){
                listener.onImportLibraryItem(libItem);
              } else {
                listener.onSkipLibraryItem(libItem);
              }
            }
          }
          catch (ObjectUpdateException e) {
            logMessage(LoggerLevel.SEVERE, "Error saving " + libItem.getRef().getName());
          }
        }
      }
    });
  }
  
  // Parses input and imports all objects into the database.  Any detected
  // errors are logged; returns false if an error was detected.
  public boolean importObjects() {
    return importObjects(null);
  }
  
  /**
   * Returns true only when no ERROR or SEVERE message was logged and at least one object element
   * reached an action.
   */
  public boolean importObjects(ImportListener listener) {
    DOMParser parser = new DOMParser();
    parser.setPreserveWhitespace(false);
    // Every external entity, such as a DTD reference, resolves to empty input, so parsing reads
    // nothing beyond the Reader.
    parser.setEntityResolver(new EntityResolver() {
      public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
      }
    });
    try {
      parser.parse(_reader);
    }
    catch (Exception e) {
      logMessage(LoggerLevel.SEVERE, e.getLocalizedMessage());
      return false;
    }
    XMLDocument doc = parser.getDocument();
    XMLElement rootElem = (XMLElement)doc.getDocumentElement();
    if (!rootElem.getTagName().equals("UT")) {
      logMessage(LoggerLevel.SEVERE, "Invalid root element for UT import file: " + rootElem.getTagName());
      return false;
    }
    
    NodeList nodeList = rootElem.getChildNodes();
    int num = nodeList.getLength();
    // Keep track of the number of objects we process.  If zero objects,
    // we want to signal an error.
    int numProcessed = 0;
    // The loop stops as soon as an error is stored; with two object elements whose first names an
    // unknown class, the SEVERE log below sets the message and the second is never read.
    for (int i=0;_errorMessage == null && i<num; ++i) {
      Node node = nodeList.item(i);
      // Text, comments and elements other than object directly under the root are passed over
      // without error.
      if (node instanceof XMLElement) {
        XMLElement elem = (XMLElement)node;
        if (elem.getTagName().equals("object")) {
          String className = elem.getAttribute("class");
          ImportAction action = _actionMap.get(className);
          if (action != null) {
            NodeList childNodeList = elem.getChildNodes();
            int childNum = childNodeList.getLength();
            // only the first element child of an object is imported
            for (int j=0;j<childNum;++j) {
              Node child = childNodeList.item(j);
              if (child instanceof XMLElement) {
                // Cleared here so only objectSkipped calls made while this object is imported
                // count.
                _skipped = false;
                action.importObject((XMLElement)child, listener);
                // Counted whether the object was saved, skipped or failed, so the zero check below
                // catches only a file with no importable object.
                ++numProcessed;
                break;
              }
            }
          }
          else {
            logMessage(LoggerLevel.SEVERE, "Invalid object element: " + className);
          }
        }
      }
    }
    // Assigned directly rather than logged, so this message is returned but never written to the
    // logger.
    if (_errorMessage == null && numProcessed == 0) {
      _errorMessage = "No valid objects found in import file";
    }
    return _errorMessage == null;
  }

  // Returns the error message if an error was detected during import.
  public String getErrorMessage() {
    return _errorMessage;
  }

  // Closes the Reader.
  public void close() {
    try {
      _reader.close();
    }
    catch (IOException e) {
      logMessage(LoggerLevel.SEVERE, e.getMessage());
    }
  }
  
  /**
   * Every message is logged at WARNING; the level decides only whether it becomes the stored
   * error, and only while none is stored yet.
   */
  private void logMessage(LoggerLevel level, String message) {
    Logger logger = Logger.getLogger(getClass().getName());
    logger.log(Level.WARNING, message);
    // keep track of the first error message
    if (_errorMessage == null) {
      switch (level) {
      case ERROR:
      case SEVERE:
        _errorMessage = message;
        break;
      default:
        break;
      }
    }
  }
}
