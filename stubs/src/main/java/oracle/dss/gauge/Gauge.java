/* Stand-in for the graph engine's gauge bean (not in the tree; a renderer is not rebuilt): a Swing
   component that holds a set of gauges (grid data: for each gauge its metric, minimum, maximum and
   thresholds) and draws each plainly, side by side, as a status meter (a bar, type 1) or as a dial
   (the other types): the bands between the thresholds in the threshold colors, the indicator, the
   gauge's name above and its metric below, and the minimum and maximum. */
package oracle.dss.gauge;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

import oracle.dss.dataView.ComponentHandle;
import oracle.dss.dataView.DataComponentHandle;
import oracle.dss.dataView.Dataview;
import oracle.dss.dataView.LocalXMLDataSource;
import oracle.dss.util.DataAccess;

public class Gauge extends Dataview {
  private static final long serialVersionUID = 1L;
  private static final int STATUS_METER = 1;
  // The kinds of parts (the threshold's is the one 216's Threshold is made with).
  private static final int INDICATOR = 2;
  private static final int PLOT_AREA = 4;
  private static final int LABEL = 5;
  private static final int GAUGE = 6;
  private static final int BACKGROUND = 7;
  private static final int THRESHOLD = 15;

  private final CommonGauge common = new CommonGauge(this);
  private final Threshold threshold = new Threshold(common);
  private final Indicator indicator = new Indicator();
  private final PlotArea plotArea = new PlotArea();
  private final GaugeBackground gaugeBackground = new GaugeBackground();
  private final GaugeSetBackground gaugeSetBackground = new GaugeSetBackground(common);
  private final GaugeLabel topLabel = new GaugeLabel("TopLabel");
  private final GaugeLabel bottomLabel = new GaugeLabel("BottomLabel");
  private final GaugeLabel metricLabel = new GaugeLabel("MetricLabel");
  private final TickLabel tickLabel = new TickLabel();
  private final TickMark tickMark = new TickMark();
  private int gaugeType;
  private int thresholdDialStyle;
  /** The parts drawn by the last paint, each a shape and its handle. */
  private final List<Object[]> parts = new ArrayList<Object[]>();

  public Gauge() {
    listenTo(this);
    setPreferredSize(new Dimension(200, 150));
  }

  public CommonGauge getCommonGauge() {
    return common;
  }

  public void setGaugeType(int gaugeType) {
    this.gaugeType = gaugeType;
    repaint();
  }

  public void setThresholdDialStyle(int style) {
    thresholdDialStyle = style;
    repaint();
  }

  /**
   * Takes the data of the set of gauges: data[i][j] is the measure named dataLabels[i]
   * (DST_METRIC, DST_MINIMUM, DST_MAXIMUM, DST_THRESHOLD, one row a threshold) of the gauge named
   * rowLabels[j]; columnLabels names the measures' rows.
   * @return whether there is a gauge with a metric to show
   */
  public boolean setGridData(Object[] dataLabels, Object[] columnLabels, Object[] rowLabels, Object[][] data) {
    setDataSource(new LocalXMLDataSource(rowLabels, dataLabels, data));
    int metric = measure("DST_METRIC");
    boolean any = false;
    for (int j = 0; metric >= 0 && j < rowLabels.length; j++) {
      any |= data[metric][j] != null;
    }
    return any;
  }

  public Threshold getThreshold() {
    return threshold;
  }

  public Indicator getIndicator() {
    return indicator;
  }

  public PlotArea getPlotArea() {
    return plotArea;
  }

  public GaugeBackground getGaugeBackground() {
    return gaugeBackground;
  }

  public GaugeLabel getTopLabel() {
    return topLabel;
  }

  public GaugeLabel getBottomLabel() {
    return bottomLabel;
  }

  public GaugeLabel getMetricLabel() {
    return metricLabel;
  }

  public TickLabel getTickLabel() {
    return tickLabel;
  }

  public TickMark getTickMark() {
    return tickMark;
  }

  void propertyChanged(String name, Object oldValue, Object newValue) {
    firePropertyChange(name, oldValue, newValue);
  }

  boolean select(int componentType, int row, int column) {
    if (column < 0 || column >= extent(0)) {
      return false;
    }
    setSelectedObject(new DataComponentHandle(componentType, "Gauge", null, row, column));
    return true;
  }

  @Override
  protected ComponentHandle getComponentHandle(int x, int y) {
    for (int i = parts.size() - 1; i >= 0; i--) {
      if (((Shape) parts.get(i)[0]).contains(x, y)) {
        return (ComponentHandle) parts.get(i)[1];
      }
    }
    return null;
  }

  // The data: one column a gauge, one row a measure.

  private int extent(int edge) {
    try {
      return getDataSource() == null ? 0 : getDataSource().getEdgeExtent(edge);
    } catch (Exception e) {
      return 0;
    }
  }

  private int measure(String name) {
    List<Integer> rows = measures(name);
    return rows.isEmpty() ? -1 : rows.get(0);
  }

  private List<Integer> measures(String name) {
    List<Integer> rows = new ArrayList<Integer>();
    for (int i = 0; i < extent(1); i++) {
      try {
        if (name.equals(getDataSource().getSliceLabel(1, i, "label"))) {
          rows.add(i);
        }
      } catch (Exception e) {
        // not a measure
      }
    }
    return rows;
  }

  private Number value(int row, int gauge) {
    try {
      Object v = row < 0 ? null : getDataSource().getValue(row, gauge, "dataValue");
      return v instanceof Number ? (Number) v : null;
    } catch (Exception e) {
      return null;
    }
  }

  // Drawing.

  @Override
  protected void paintComponent(Graphics graphics) {
    Graphics2D g = (Graphics2D) graphics.create();
    try {
      paintGauges(g, getWidth(), getHeight());
    } finally {
      g.dispose();
    }
  }

  private void paintGauges(Graphics2D g, int w, int h) {
    parts.clear();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    frame(g, new Rectangle(0, 0, w - 1, h - 1), gaugeSetBackground);
    DataAccess data = getDataSource();
    int count = extent(0);
    if (data == null || count == 0) {
      return;
    }
    int metric = measure("DST_METRIC");
    int minimum = measure("DST_MINIMUM");
    int maximum = measure("DST_MAXIMUM");
    List<Integer> thresholds = measures("DST_THRESHOLD");
    FontMetrics fm = g.getFontMetrics();
    int lh = fm.getHeight();
    int width = w / count;
    for (int j = 0; j < count; j++) {
      Rectangle cell = new Rectangle(j * width + 1, 1, width - 3, h - 3);
      parts.add(new Object[] { cell, new DataComponentHandle(GAUGE, "Gauge", null, Math.max(metric, 0), j) });
      frame(g, cell, gaugeBackground);
      int top = cell.y + 2;
      int bottom = cell.y + cell.height - 2;
      Number value = value(metric, j);
      if (topLabel.getPosition() != 0) {
        Object name = null;
        try {
          name = data.getSliceLabel(0, j, "label");
        } catch (Exception e) {
          // no name
        }
        g.setColor(getForeground());
        text(g, name == null ? "" : name.toString(), cell.x + cell.width / 2, top + fm.getAscent(), fm);
        top += lh;
      }
      if (metricLabel.getPosition() != 0 && value != null) {
        g.setColor(getForeground());
        text(g, value.toString(), cell.x + cell.width / 2, bottom - fm.getDescent(), fm);
        bottom -= lh;
      }
      double min = value(minimum, j) == null ? 0 : value(minimum, j).doubleValue();
      double max = value(maximum, j) == null ? 100 : value(maximum, j).doubleValue();
      if (max <= min) {
        max = min + 1;
      }
      List<Double> bounds = new ArrayList<Double>();
      bounds.add(min);
      for (int row : thresholds) {
        Number t = value(row, j);
        if (t != null) {
          bounds.add(Math.max(bounds.get(bounds.size() - 1), Math.min(max, t.doubleValue())));
        }
      }
      bounds.add(max);
      Rectangle plot = new Rectangle(cell.x + 4, top, cell.width - 8, bottom - top);
      if (tickLabel.getContent() != 0) {
        plot.height -= lh;
      }
      if (plot.width <= 0 || plot.height <= 0) {
        continue;
      }
      Double metricValue = value == null ? null : Math.max(min, Math.min(max, value.doubleValue()));
      if (gaugeType == STATUS_METER) {
        meter(g, plot, bounds, metricValue, metric, j);
      } else {
        dial(g, plot, bounds, metricValue, metric, j);
      }
      if (tickLabel.getContent() != 0) {
        g.setColor(getForeground());
        g.drawString(number(min), plot.x, plot.y + plot.height + fm.getAscent());
        g.drawString(number(max), plot.x + plot.width - fm.stringWidth(number(max)), plot.y + plot.height + fm.getAscent());
      }
    }
  }

  private void meter(Graphics2D g, Rectangle plot, List<Double> bounds, Double value, int metric, int gauge) {
    double min = bounds.get(0);
    double max = bounds.get(bounds.size() - 1);
    frame(g, plot, plotArea);
    for (int k = 0; k + 1 < bounds.size(); k++) {
      int a = plot.x + (int) Math.round((bounds.get(k) - min) / (max - min) * plot.width);
      int b = plot.x + (int) Math.round((bounds.get(k + 1) - min) / (max - min) * plot.width);
      Rectangle band = new Rectangle(a, plot.y + plot.height / 4, b - a, plot.height / 2);
      band(g, band, k, metric, gauge);
      if (tickMark.getContent() != 0 && k > 0) {
        g.setColor(getForeground());
        g.drawLine(a, plot.y, a, plot.y + plot.height / 4);
      }
    }
    if (value != null) {
      int end = plot.x + (int) Math.round((value - min) / (max - min) * plot.width);
      Rectangle bar = new Rectangle(plot.x, plot.y + plot.height / 3, end - plot.x, Math.max(plot.height / 3, 1));
      g.setColor(indicator.getBarFillColor());
      g.fill(bar);
      g.setColor(indicator.getBarBorderColor());
      g.draw(bar);
      parts.add(new Object[] { bar, new DataComponentHandle(INDICATOR, "Indicator", indicator, metric, gauge) });
    }
  }

  private void dial(Graphics2D g, Rectangle plot, List<Double> bounds, Double value, int metric, int gauge) {
    double min = bounds.get(0);
    double max = bounds.get(bounds.size() - 1);
    int r = Math.max(Math.min(plot.width / 2, plot.height) - 2, 4);
    double cx = plot.x + plot.width / 2.0;
    double cy = plot.y + (plot.height + r) / 2.0;
    for (int k = 0; k + 1 < bounds.size(); k++) {
      double from = 180 - (bounds.get(k) - min) / (max - min) * 180;
      double to = 180 - (bounds.get(k + 1) - min) / (max - min) * 180;
      band(g, new Arc2D.Double(cx - r, cy - r, 2 * r, 2 * r, from, to - from, Arc2D.PIE), k, metric, gauge);
    }
    double inner = r * 0.75;
    Arc2D face = new Arc2D.Double(cx - inner, cy - inner, 2 * inner, 2 * inner, 0, 180, Arc2D.PIE);
    g.setColor(plotArea.getFillColor());
    g.fill(face);
    g.setColor(plotArea.getBorderColor());
    g.draw(face);
    if (tickMark.getContent() != 0) {
      g.setColor(getForeground());
      for (int k = 1; k + 1 < bounds.size(); k++) {
        double angle = Math.toRadians(180 - (bounds.get(k) - min) / (max - min) * 180);
        g.draw(new Line2D.Double(cx + inner * Math.cos(angle), cy - inner * Math.sin(angle), cx + r * Math.cos(angle),
            cy - r * Math.sin(angle)));
      }
    }
    if (value != null) {
      double angle = Math.toRadians(180 - (value - min) / (max - min) * 180);
      Shape needle = new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND).createStrokedShape(
          new Line2D.Double(cx, cy, cx + r * 0.9 * Math.cos(angle), cy - r * 0.9 * Math.sin(angle)));
      g.setColor(indicator.getFillColor());
      g.fill(needle);
      g.setColor(indicator.getBorderColor());
      g.draw(needle);
      parts.add(new Object[] { needle, new DataComponentHandle(INDICATOR, "Indicator", indicator, metric, gauge) });
    }
    Ellipse2D base = new Ellipse2D.Double(cx - 5, cy - 5, 10, 10);
    g.setColor(indicator.getBaseFillColor());
    g.fill(base);
    g.setColor(indicator.getBaseBorderColor());
    g.draw(base);
  }

  /** Draws the band between threshold k and the next in the threshold's colors. */
  private void band(Graphics2D g, Shape band, int k, int metric, int gauge) {
    // Bands past those the threshold has colors for take the last default color.
    Object[] defaults = GaugeDefaultValues.getThresholdColors();
    boolean set = threshold.size() > k;
    Color fill = set || (threshold.size() == 0 && k < defaults.length) ? threshold.getFillColor(k) : null;
    if (fill == null) {
      fill = (Color) defaults[Math.min(k, defaults.length - 1)];
    }
    // A band whose border color is not set has none.
    Color border = set || threshold.size() == 0 ? threshold.getBorderColor(k) : null;
    g.setColor(fill);
    g.fill(band);
    g.setColor(border == null ? fill : border);
    g.draw(band);
    parts.add(new Object[] { band, new ThresholdComponentHandle(THRESHOLD, "Threshold", threshold, k, metric, gauge) });
  }

  private static void frame(Graphics2D g, Rectangle r, BaseFrame frame) {
    if (frame.isVisible()) {
      g.setColor(frame.getFillColor());
      g.fill(r);
      g.setColor(frame.getBorderColor());
      g.draw(r);
    }
  }

  private static void text(Graphics2D g, String text, int centerX, int baseline, FontMetrics fm) {
    g.drawString(text, centerX - fm.stringWidth(text) / 2, baseline);
  }

  private static String number(double d) {
    return d == Math.rint(d) ? Long.toString((long) d) : Double.toString(d);
  }

  private Color color(String key, Color byDefault) {
    Object c = common.getAttribute(key);
    return c instanceof Color ? (Color) c : byDefault;
  }


  /** The indicator: the bar of a status meter, the needle of a dial and the needle's base. */
  public class Indicator extends BaseGaugeComponent {
    Indicator() {
      super(common, INDICATOR);
    }

    public Color getBarFillColor() {
      return color("IndicatorBarFillColor", Color.DARK_GRAY);
    }

    public void setBarFillColor(Color c) {
      common.setAttribute("IndicatorBarFillColor", c);
    }

    public Color getBarBorderColor() {
      return color("IndicatorBarBorderColor", Color.BLACK);
    }

    public void setBarBorderColor(Color c) {
      common.setAttribute("IndicatorBarBorderColor", c);
    }

    public Color getBaseFillColor() {
      return color("IndicatorBaseFillColor", Color.DARK_GRAY);
    }

    public void setBaseFillColor(Color c) {
      common.setAttribute("IndicatorBaseFillColor", c);
    }

    public Color getBaseBorderColor() {
      return color("IndicatorBaseBorderColor", Color.BLACK);
    }

    public void setBaseBorderColor(Color c) {
      common.setAttribute("IndicatorBaseBorderColor", c);
    }

    public Color getFillColor() {
      return color("IndicatorFillColor", Color.BLACK);
    }

    public void setFillColor(Color c) {
      common.setAttribute("IndicatorFillColor", c);
    }

    public Color getBorderColor() {
      return color("IndicatorBorderColor", Color.BLACK);
    }

    public void setBorderColor(Color c) {
      common.setAttribute("IndicatorBorderColor", c);
    }
  }

  /** The area the bands and the indicator are drawn on. */
  public class PlotArea extends BaseFrame {
    PlotArea() {
      super(common, PLOT_AREA);
      m_visibleKey = "PlotAreaVisible";
      m_fillColorKey = "PlotAreaFillColor";
      m_borderColorKey = "PlotAreaBorderColor";
      m_defaultFillColor = Color.WHITE;
    }
  }

  /** The background of each gauge of the set. */
  public class GaugeBackground extends BaseFrame {
    GaugeBackground() {
      super(common, BACKGROUND);
      m_visibleKey = "GaugeBackgroundVisible";
      m_fillColorKey = "GaugeBackgroundFillColor";
      m_borderColorKey = "GaugeBackgroundBorderColor";
    }
  }

  /** A label of each gauge (its name above, its metric below); position 0 hides it. */
  public class GaugeLabel extends BaseGaugeComponent {
    private final String key;

    GaugeLabel(String name) {
      super(common, LABEL);
      key = name + "Position";
    }

    public int getPosition() {
      Object p = common.getAttribute(key);
      return p instanceof Integer ? (Integer) p : 1;
    }

    public void setPosition(int position) {
      common.setAttribute(key, position);
    }
  }

  /** The minimum and maximum written under each gauge; content 0 leaves them out. */
  public class TickLabel extends BaseGaugeComponent {
    TickLabel() {
      super(common, LABEL);
    }

    public int getContent() {
      Object c = common.getAttribute("TickLabelContent");
      return c instanceof Integer ? (Integer) c : 1;
    }

    public void setContent(int content) {
      common.setAttribute("TickLabelContent", content);
    }
  }

  /** The marks at the thresholds; content 0 leaves them out. */
  public class TickMark extends BaseGaugeComponent {
    TickMark() {
      super(common, LABEL);
    }

    public int getContent() {
      Object c = common.getAttribute("TickMarkContent");
      return c instanceof Integer ? (Integer) c : 1;
    }

    public void setContent(int content) {
      common.setAttribute("TickMarkContent", content);
    }
  }
}
