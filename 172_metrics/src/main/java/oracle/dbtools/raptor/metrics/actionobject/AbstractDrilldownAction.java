package oracle.dbtools.raptor.metrics.actionobject;

import oracle.dbtools.raptor.metrics.panel.Action;
import oracle.dbtools.raptor.metrics.panel.ConnectionNameAttribute;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;

/**
 * Drill-down action. After assignment to a node, the action displays the
 * properties of the node's connection in an object viewer, if the viewer is
 * available.
 *
 */
public abstract class AbstractDrilldownAction implements Action {

  /**
   * The context is captured here on load. get() reads it, so it depends on onLoad having run
   * first.
   */
  protected abstract class Listener implements InstanceListener {

    @Override
    public void onLoad(Context context) {
      AbstractDrilldownAction.this.context = context;
    }

  }

  private Context context;

  protected AbstractDrilldownAction() {
  }

  @Override
  public Boolean get() {
    // A false result from onDrilldown leaves the event unconsumed.
    return onDrilldown(ConnectionNameAttribute.get(context));
  }

  protected abstract boolean onDrilldown(String connectionName);

}
