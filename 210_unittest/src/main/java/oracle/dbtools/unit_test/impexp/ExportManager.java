/*
 * Builds an in-memory XML document rooted at a UT element from tests, suites and library items,
 * and prints it to a Writer on close. Each public export call turns a name into an id and an id
 * into a new object, then hands that object an ExportContextImpl. The object writes its own
 * elements through the context, which nests them under one object element tagged with its class
 * name. References that an object reports to the context are exported in turn as further object
 * elements, and a shared id set writes each referenced id once. close must come last, since
 * nothing reaches the Writer before it.
 */
package oracle.dbtools.unit_test.impexp;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.unit_test.testObjects.UtLibraryItem;
import oracle.dbtools.unit_test.testObjects.UtSuite;
import oracle.dbtools.unit_test.testObjects.UtTest;
import oracle.dbtools.unit_test.utils.UtUtils;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

public class ExportManager {
  private Writer _writer;
  /**
   * Ids already exported through the exportRelated calls, shared by every context of this manager;
   * a repeated id makes add return false, which skips the export and ends the recursion when
   * objects refer to each other.
   */
  private HashSet<String> _ids = new HashSet<String>();
  private XMLDocument _doc;
  private XMLElement _rootElem;

  /**
   * Context given to one exported object; it carries the listener so related objects exported from
   * it report to the same listener.
   */
  class ExportContextImpl implements ExportContext {
    private String _className;
    private XMLElement _containerElem;
    private ExportListener _listener;

    public ExportContextImpl(Class<?> clazz, ExportListener listener) {
      _className = clazz.getName();
      _listener = listener;
    }

    /**
     * The first call creates the object wrapper under the root with the class attribute, and later
     * calls reuse it, so an object that writes three top-level elements yields one object element
     * with three children; if the object creates none, no wrapper is added.
     */
    public XMLElement createExportedElement(String name) {
      if (_containerElem == null) {
        _containerElem = createExportedElement(_rootElem, "object");
        _containerElem.setAttribute("class", _className);
      }
      return createExportedElement(_containerElem, name);
    }

    /**
     * The element is created by the manager's document, which DOM appendChild requires, and
     * attached under the given parent.
     */
    public XMLElement createExportedElement(XMLElement parent, String name) {
      XMLElement elem = (XMLElement) _doc.createElement(name);
      parent.appendChild(elem);
      return elem;
    }

    /**
     * adoptNode moves an element owned by another document into this one first, because DOM
     * appendChild rejects nodes from a different document.
     */
    public void reparentExportedElement(XMLElement parent, XMLElement elem) {
      parent.appendChild((XMLElement) _doc.adoptNode(elem));
    }

    public void addCDATASection(XMLElement parent, String text) {
      parent.appendChild(_doc.createCDATASection(text));
    }

    /**
     * Exports the referenced suite as a separate object element under the root, only the first
     * time this id is seen; the five methods below follow the same pattern.
     */
    public void exportRelatedSuite(String id) {
      if (_ids.add(id))
        exportSuiteById(id, _listener);
    }

    public void exportRelatedTest(String id) {
      if (_ids.add(id))
        exportTestById(id, _listener);
    }

    public void exportRelatedLibValidation(String id) {
      if (_ids.add(id))
        exportLibValidationById(id, _listener);
    }

    public void exportRelatedLibStartup(String id) {
      if (_ids.add(id))
        exportLibStartupById(id, _listener);
    }

    public void exportRelatedLibTeardown(String id) {
      if (_ids.add(id))
        exportLibTeardownById(id, _listener);
    }

    public void exportRelatedLibDynamicValueQuery(String id) {
      if (_ids.add(id))
        exportLibDynamicValueQueryById(id, _listener);
    }

    public void log(LoggerLevel level, String message) {
      logMessage(level, message);
    }
  }

  /**
   * The encoding is recorded on the document for printing, and the UT root is created here so
   * every later export has a parent.
   */
  public ExportManager(Writer writer, String encoding) {
    _writer = writer;
    _doc = new XMLDocument();
    _doc.setEncoding(encoding);
    _rootElem = (XMLElement) _doc.createElement("UT");
    _doc.appendChild(_rootElem);
  }

  public void exportTest(UtTest test) {
    exportTest(test, null);
  }

  public void exportSuite(UtSuite suite) {
    exportSuite(suite, null);
  }

  public void exportLibItem(UtLibraryItem libItem) {
    exportLibItem(libItem, null);
  }

  /**
   * Name-based overloads map the name to an id through UtUtils and build a fresh object from that
   * id, with no listener.
   */
  public void exportTest(String name) {
    String id = UtUtils.getTestId(name);
    exportTestById(id);
  }

  public void exportSuite(String name) {
    String id = UtUtils.getSuiteId(name);
    exportSuiteById(id);
  }

  public void exportLibValidation(String name) {
    String id = UtUtils.getLibValidationId(name);
    exportLibValidationById(id);
  }

  public void exportLibStartup(String name) {
    String id = UtUtils.getLibStartupId(name);
    exportLibStartupById(id);
  }

  public void exportLibTeardown(String name) {
    String id = UtUtils.getLibTeardownId(name);
    exportLibTeardownById(id);
  }

  public void exportLibDynamicValueQuery(String name) {
    String id = UtUtils.getLibDynamicValueQueryId(name);
    exportLibDynamicValueQueryById(id);
  }

  public void exportTestById(String id) {
    UtTest test = new UtTest(id);
    exportTest(test);
  }

  public void exportSuiteById(String id) {
    UtSuite suite = new UtSuite(id);
    exportSuite(suite);
  }

  public void exportLibValidationById(String id) {
    UtLibraryItem libItem = new UtLibraryItem(UtLibraryItem.Kind.VALIDATION, id);
    exportLibItem(libItem);
  }

  public void exportLibStartupById(String id) {
    UtLibraryItem libItem = new UtLibraryItem(UtLibraryItem.Kind.STARTUP, id);
    exportLibItem(libItem);
  }

  public void exportLibTeardownById(String id) {
    UtLibraryItem libItem = new UtLibraryItem(UtLibraryItem.Kind.TEARDOWN, id);
    exportLibItem(libItem);
  }

  public void exportLibDynamicValueQueryById(String id) {
    UtLibraryItem libItem = new UtLibraryItem(UtLibraryItem.Kind.DYNAMIC_VALUE_QUERY, id);
    exportLibItem(libItem);
  }

  /**
   * The listener hears about this object only after its export finishes, so related objects
   * exported meanwhile with the same listener are reported before it.
   */
  public void exportTest(UtTest test, ExportListener listener) {
    test.export(new ExportContextImpl(test.getClass(), listener));
    if (listener != null)
      listener.onExportTest(test);
  }

  public void exportSuite(UtSuite suite, ExportListener listener) {
    suite.export(new ExportContextImpl(suite.getClass(), listener));
    if (listener != null)
      listener.onExportSuite(suite);
  }

  public void exportLibItem(UtLibraryItem libItem, ExportListener listener) {
    libItem.export(new ExportContextImpl(libItem.getClass(), listener));
    if (listener != null)
      listener.onExportLibraryItem(libItem);
  }

  /**
   * Same chain as the overloads above, but the listener is passed down and also reaches related
   * objects.
   */
  public void exportTest(String name, ExportListener listener) {
    String id = UtUtils.getTestId(name);
    exportTestById(id, listener);
  }

  public void exportSuite(String name, ExportListener listener) {
    String id = UtUtils.getSuiteId(name);
    exportSuiteById(id, listener);
  }

  public void exportLibValidation(String name, ExportListener listener) {
    String id = UtUtils.getLibValidationId(name);
    exportLibValidationById(id, listener);
  }

  public void exportLibStartup(String name, ExportListener listener) {
    String id = UtUtils.getLibStartupId(name);
    exportLibStartupById(id, listener);
  }

  public void exportLibTeardown(String name, ExportListener listener) {
    String id = UtUtils.getLibTeardownId(name);
    exportLibTeardownById(id, listener);
  }

  public void exportLibDynamicValueQuery(String name, ExportListener listener) {
    String id = UtUtils.getLibDynamicValueQueryId(name);
    exportLibDynamicValueQueryById(id, listener);
  }

  public void exportTestById(String id, ExportListener listener) {
    UtTest test = new UtTest(id);
    exportTest(test, listener);
  }

  public void exportSuiteById(String id, ExportListener listener) {
    UtSuite suite = new UtSuite(id);
    exportSuite(suite, listener);
  }

  public void exportLibValidationById(String id, ExportListener listener) {
    UtLibraryItem libItem = new UtLibraryItem(UtLibraryItem.Kind.VALIDATION, id);
    exportLibItem(libItem, listener);
  }

  public void exportLibTeardownById(String id, ExportListener listener) {
    UtLibraryItem libItem = new UtLibraryItem(UtLibraryItem.Kind.TEARDOWN, id);
    exportLibItem(libItem, listener);
  }

  public void exportLibDynamicValueQueryById(String id, ExportListener listener) {
    UtLibraryItem libItem = new UtLibraryItem(UtLibraryItem.Kind.DYNAMIC_VALUE_QUERY, id);
    exportLibItem(libItem, listener);
  }

  public void exportLibStartupById(String id, ExportListener listener) {
    UtLibraryItem libItem = new UtLibraryItem(UtLibraryItem.Kind.STARTUP, id);
    exportLibItem(libItem, listener);
  }

  // Writes the export data to the configured Writer and closes it.
  public void close() {
    // Prints the whole accumulated document at once; a write failure is turned into an IOException
    // so it shares the logging path below with a failure to close.
    try {
      // use PrintWriter; errors from the Writer are read from its error state after printing.
      PrintWriter writer = new PrintWriter(_writer);
      try {
        _doc.print(writer);
        if (writer.checkError())
          throw new IOException("Error writing export data");
      }
      finally {
        // The underlying Writer is closed even when printing fails, so later exports never reach
        // it.
        _writer.close();
      }
    }
    catch (IOException e) {
      logMessage(LoggerLevel.SEVERE, e.getMessage());
    }
  }

  /**
   * Logs at WARNING to the logger named after this class; nothing stores the message, so callers
   * of close or the context's log get no error result.
   */
  private void logMessage(LoggerLevel level, String message) {
    Logger logger = Logger.getLogger(getClass().getName());
    logger.log(Level.WARNING, message);
  }
}
