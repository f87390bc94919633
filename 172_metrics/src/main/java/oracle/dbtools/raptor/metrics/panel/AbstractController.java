package oracle.dbtools.raptor.metrics.panel;

import java.net.URL;

/**
 * <p>
 * Base class for controllers that are notified upon context injection and when the panel starts or stops.
 * </p>
 */
public abstract class AbstractController
{
   /**
    * <p>
    * Invoked upon context injection.
    * </p>
    * @param location the location URL
    * @param context  the runtime context object
    */
    protected void onSetContext(final URL location, final Context context) {
    }

   /**
    * <p>
    * Invoked when the panel starts.
    * </p>
    * @param location the location URL
    */
    protected void onStart(final URL location) {
    }

   /**
    * <p>
    * Invoked when the panel stops.
    * </p>
    * @param location the location URL
    */
    protected void onStop(final URL location) {
    }
}
