package oracle.dbtools.xml.report;

/**
 * Marks the classes that each stand for one element of a report XML file
 * (FolderElement for a "folder", DisplayElement for a "display").
 */
public interface ReportXmlElements
{
}
