/*
 * Model element carrying a connection, a label and a kind for a topology or performance view.
 * TopologyAddin reads the type to pick TopologyEditor, and TopologyEditor reads the connection to
 * build its pane.
 */
package oracle.dbtools.raptor.timesten.performancemonitor;

import java.sql.Connection;

import javax.swing.Icon;

import oracle.dbtools.raptor.timesten.performancemonitor.distribution.TopologyInformer;
import oracle.ide.model.DefaultContainer;

public class TopologyNode extends DefaultContainer
{
  /**
   * Only TOPOLOGY gets a weight from TopologyAddin.
   */
  enum Type {
    PERFORMANCE,
    TOPOLOGY
  };

  private Connection connection;
  private Icon icon;
  private String label;
  private Type type;
  /**
   * Null until setInformer is called; the constructor does not set it.
   */
  private TopologyInformer informer;
  
  public TopologyNode(Connection connection, String label, Type type)
  {
    super();
    this.label = label;
    this.connection = connection;
    this.type = type;
  }

  public Type getType() {
    return type;
  }

  /**
   * Long and short labels both return the constructor's label string.
   */
  public String getLongLabel()
  {
    return label;
  }

  @Override
  public String getShortLabel()
  {
    return label;
  }

  public Connection getConnection()
  {
    return connection;
  }

  
  /**
   * @param informer the informer to set
   */
  public void setInformer(TopologyInformer informer)
  {
    this.informer = informer;
  }

  /**
   * @return the informer
   */
  public TopologyInformer getInformer()
  {
    return informer;
  }

  public Icon getIcon()
  {
    return icon;
  }
}
