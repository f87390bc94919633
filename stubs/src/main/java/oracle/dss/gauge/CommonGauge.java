/* Stand-in for the graph engine's common gauge (not in the tree; a renderer is not rebuilt): the
   attributes of a gauge's parts and of its set of gauges, which the parts (216's Threshold and
   frames, the stand-in's indicator and labels) read and write; its error handler; and the choice
   of a gauge of the set as the selected object. */
package oracle.dss.gauge;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dss.util.ErrorHandler;

public class CommonGauge {
  private final Gauge gauge;
  private final Map<String, Object> attributes = new HashMap<String, Object>();
  private final Map<String, Object> gaugeSetAttributes = new HashMap<String, Object>();
  private final ErrorHandler errorHandler = new ErrorHandler() {
    @Override
    public void log(String message, String className, String methodName) {
      Logger.getLogger(String.valueOf(className)).logp(Level.INFO, className, methodName, message);
    }

    @Override
    public void error(Throwable throwable, String className, String methodName) {
      Logger.getLogger(String.valueOf(className)).logp(Level.WARNING, className, methodName, String.valueOf(throwable),
          throwable);
    }
  };

  CommonGauge(Gauge gauge) {
    this.gauge = gauge;
  }

  public Object getAttribute(String key) {
    return attributes.get(key);
  }

  public void setAttribute(String key, Object value) {
    attributes.put(key, value);
    gauge.repaint();
  }

  public Object getGaugeSetAttribute(String key) {
    return gaugeSetAttributes.get(key);
  }

  public void setGaugeSetAttribute(String key, Object value) {
    gaugeSetAttributes.put(key, value);
    gauge.repaint();
  }

  /** The gauge is laid out and drawn again. */
  public void setRecalcState(int state) {
    gauge.repaint();
  }

  /** Tells the gauge's property change listeners of a part's changed property. */
  public void firePropertyChange(Object component, String name, Object oldValue, Object newValue) {
    gauge.propertyChanged(name, oldValue, newValue);
  }

  public ErrorHandler getErrorHandler() {
    return errorHandler;
  }

  /** @return whether the set has the gauge at row and column, which is then the selected object */
  public boolean setSelectedObject(int componentType, int row, int column) {
    return gauge.select(componentType, row, column);
  }

  public void setVisualEffects(int effects) {
    setAttribute("VisualEffects", effects);
  }

  public void setGaugeSetAlignment(int alignment) {
    setGaugeSetAttribute(GaugeSetAttributes.GAUGESET_ALIGNMENT, alignment);
  }
}
