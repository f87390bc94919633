package oracle.dbtools.xml.report;

import oracle.dbtools.raptor.query.ObjectQueries;
import oracle.xml.parser.v2.XMLNode;

/**
 * One "display" element of a report folder, with the queries built from it.
 */
public class DisplayElement
  implements ReportXmlElements
{
  private final XMLNode node;
  private final ObjectQueries queries;

  public DisplayElement(XMLNode node, ObjectQueries queries)
  {
    this.node = node;
    this.queries = queries;
  }
}
