package oracle.dbtools.raptor.metrics.actionobject;

import oracle.dbtools.raptor.metrics.panel.Action;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;

/**
 * The reload panel action resets the panel and kicks off data reloading.
 */
public class PanelReload implements Action {

  /**
   * The gadget context.
   */
  private Context context;

  /**
   * The gadget context listener.
   */
  protected class Listener implements InstanceListener {
    /**
     * Captures the context when the instance loads; until then the field stays null.
     */
    @Override
    public void onLoad(Context context) {
      PanelReload.this.context = context;
    }
  }
  
  /**
   * public class constructor
   */
  public PanelReload() {
    // The listener registers the onLoad callback that supplies the context used by get().
    init(new Listener());
  }
  
  /**
   * Fails with NullPointerException if called before onLoad has delivered a context. Always
   * returns true once the restart is requested.
   */
  @Override
  public Boolean get() {
    // reset the data streaming
    context.restartDataStreaming();
    return true;
  }

}
