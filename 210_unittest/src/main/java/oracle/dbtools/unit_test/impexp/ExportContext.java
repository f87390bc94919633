package oracle.dbtools.unit_test.impexp;

import oracle.xml.parser.v2.XMLElement;

/**
 * What an object being exported writes itself into: its elements, and the related objects
 * (suites, tests, library entries) it refers to, each exported once.
 */
public interface ExportContext {
    public XMLElement createExportedElement(String name);

    public XMLElement createExportedElement(XMLElement parent, String name);

    public void reparentExportedElement(XMLElement parent, XMLElement elem);

    public void addCDATASection(XMLElement parent, String text);

    public void exportRelatedSuite(String id);

    public void exportRelatedTest(String id);

    public void exportRelatedLibValidation(String id);

    public void exportRelatedLibStartup(String id);

    public void exportRelatedLibTeardown(String id);

    public void exportRelatedLibDynamicValueQuery(String id);

    public void log(LoggerLevel level, String message);
}
