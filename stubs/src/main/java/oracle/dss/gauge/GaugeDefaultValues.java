/* Stand-in for the graph engine's (not in the tree; a renderer is not rebuilt) default look of a
   gauge: the colors of its threshold bands, frames and set background. */
package oracle.dss.gauge;

import java.awt.Color;

public class GaugeDefaultValues {
  private static final Color[] THRESHOLD_COLORS = { new Color(102, 204, 102), new Color(255, 204, 51),
      new Color(221, 68, 51) };

  /** @return the fill colors of the bands between the thresholds, low to high */
  public static Object[] getThresholdColors() {
    return THRESHOLD_COLORS.clone();
  }

  public static int getThresholdCount() {
    return THRESHOLD_COLORS.length;
  }

  public static Color getThresholdBorderColor() {
    return Color.GRAY;
  }

  public static boolean isGaugeFrameVisible() {
    return true;
  }

  public static Color getGaugeFrameFillColor() {
    return new Color(240, 240, 240);
  }

  public static Color getGaugeFrameBorderColor() {
    return Color.GRAY;
  }

  public static Color getGaugeSetFillColor() {
    return Color.WHITE;
  }

  public static Color getGaugeSetBorderColor() {
    return Color.WHITE;
  }
}
