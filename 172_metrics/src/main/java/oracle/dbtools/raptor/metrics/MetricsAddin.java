/*
 * Registers the MetricsDisplay viewer class with DisplayRegistry under the key "MetricsDisplay"
 * when the IDE initializes this add-in.
 */
package oracle.dbtools.raptor.metrics;

import oracle.dbtools.raptor.controls.display.DisplayRegistry;
import oracle.dbtools.raptor.metrics.viewer.MetricsDisplay;
import oracle.ide.Addin;

public class MetricsAddin implements Addin
{
    
    public void initialize()
    {
        DisplayRegistry.registerDisplay("MetricsDisplay", MetricsDisplay.class, null, false,
                        true);
    }
}
