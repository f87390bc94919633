/*
 * Common accessors for a report node's context, name panel and configuration child nodes,
 * implemented by master and child nodes.
 */
package oracle.dbtools.raptor.report.ui;

public interface DisplayModelContext
{
  
  public ReportTreeContext context();
  
  public ReportNamePanel panel();

  public SQLNode sqlNode();

  public ChildReportsNode childReportsNode();
  
  public BindNode bindNode();

  public DrillDownNode drillDownNode();
  
  public PropertyNode propertyNode();
}
