/* Stand-in for the graph engine's graph bean (not in the tree; a renderer is not rebuilt): a Swing
   component that holds its data (a data source, or tabular rows of group, series and value) and
   draws it plainly: clustered or stacked bars, vertical or horizontal, or pies and rings, with a
   legend, axis titles, value grid lines, group labels and tooltips. Its style files are not read. */
package oracle.dss.graph;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingConstants;

import oracle.dss.dataView.ComponentHandle;
import oracle.dss.dataView.DataComponentHandle;
import oracle.dss.dataView.Dataview;
import oracle.dss.dataView.LocalXMLDataSource;
import oracle.dss.graph.pfj.ThickPFJ;
import oracle.dss.util.DataAccess;

public class Graph extends Dataview implements ThickGraph {
  private static final long serialVersionUID = 1L;
  // The graph types the callers set.
  private static final int BAR_VERT_CLUST = 17;
  private static final int BAR_VERT_STACK = 18;
  private static final int BAR_HORIZ_CLUST = 24;
  private static final int BAR_HORIZ_STACK = 25;
  private static final int PIE = 55;
  private static final int RING = 56;
  private static final int MULTI_PIE = 57;
  /** The major tick style that draws no grid lines. */
  private static final int TICK_NONE = 6;
  private static final Color[] COLORS = { new Color(51, 102, 204), new Color(220, 57, 18), new Color(255, 153, 0),
      new Color(16, 150, 24), new Color(153, 0, 153), new Color(0, 153, 198), new Color(221, 68, 119),
      new Color(102, 170, 0) };

  private final ThickPFJ pfj = new ThickPFJ() {
    private static final long serialVersionUID = 1L;

    @Override
    protected void paintComponent(Graphics g) {
      Graphics2D g2 = (Graphics2D) g.create();
      try {
        paintGraph(g2, getWidth(), getHeight());
      } finally {
        g2.dispose();
      }
    }

    @Override
    public String getToolTipText(MouseEvent e) {
      return toolTip(e.getX(), e.getY());
    }
  };
  private int graphType = BAR_VERT_CLUST;
  private boolean threeD;
  private boolean dataRowShownAsASeries;
  private String stylePath;
  private CustomToolTipCallback toolTipCallback;
  private final Title x1Title = new Title();
  private final Title y1Title = new Title();
  private final Title y2Title = new Title();
  private final LegendArea legendArea = new LegendArea();
  private final MajorTick x1MajorTick = new MajorTick();
  private final MajorTick y1MajorTick = new MajorTick();
  private final MajorTick y2MajorTick = new MajorTick();
  private final TickLabel o1TickLabel = new TickLabel();
  private final MarkerText markerText = new MarkerText();
  /** The parts drawn by the last paint, each a shape and its handle. */
  private final List<Object[]> parts = new ArrayList<Object[]>();

  public Graph() {
    setLayout(new BorderLayout());
    add(pfj, BorderLayout.CENTER);
    pfj.setToolTipText("");
    listenTo(pfj);
    setBackground(Color.WHITE);
    setOpaque(true);
    setPreferredSize(new Dimension(400, 300));
  }

  /** The graph's mouse listeners hear its drawing surface: their events come from getThickPFJ(). */
  @Override
  public synchronized void addMouseListener(MouseListener l) {
    if (pfj == null) {
      super.addMouseListener(l);
    } else {
      pfj.addMouseListener(l);
    }
  }

  @Override
  public synchronized void removeMouseListener(MouseListener l) {
    pfj.removeMouseListener(l);
  }

  @Override
  public ThickPFJ getThickPFJ() {
    return pfj;
  }

  public void setGraphType(int graphType) {
    this.graphType = graphType;
    repaint();
  }

  public int getGraphType() {
    return graphType;
  }

  public void set3DEffect(boolean threeD) {
    this.threeD = threeD;
    repaint();
  }

  /** Whether each row of the data source is drawn as a series (else each column is). */
  public void setDataRowShownAsASeries(boolean shown) {
    dataRowShownAsASeries = shown;
    repaint();
  }

  /** Kept; the stand-in draws in its own plain style. */
  public void setStylePath(String stylePath) {
    this.stylePath = stylePath;
  }

  public void setBackgroundTransparent(boolean transparent) {
    setOpaque(!transparent);
    repaint();
  }

  public void setCustomToolTipCallback(CustomToolTipCallback callback) {
    toolTipCallback = callback;
  }

  public Title getX1Title() {
    return x1Title;
  }

  public Title getY1Title() {
    return y1Title;
  }

  public Title getY2Title() {
    return y2Title;
  }

  public LegendArea getLegendArea() {
    return legendArea;
  }

  public MajorTick getX1MajorTick() {
    return x1MajorTick;
  }

  public MajorTick getY1MajorTick() {
    return y1MajorTick;
  }

  public MajorTick getY2MajorTick() {
    return y2MajorTick;
  }

  public TickLabel getO1TickLabel() {
    return o1TickLabel;
  }

  public MarkerText getMarkerText() {
    return markerText;
  }

  /**
   * Takes rows of group, series and value (or group and value, for one series) as the graph's
   * data: a data source whose rows are the series and whose columns the groups, in the order they
   * first come.
   * @return whether there is a value to show
   */
  public boolean setTabularData(List<?> rows) {
    List<Object> groups = new ArrayList<Object>();
    List<Object> series = new ArrayList<Object>();
    Map<List<Object>, Object> cells = new HashMap<List<Object>, Object>();
    for (Object o : rows) {
      Object[] row = (Object[]) o;
      Object serie = row.length > 2 ? row[1] : "";
      if (!groups.contains(row[0])) {
        groups.add(row[0]);
      }
      if (!series.contains(serie)) {
        series.add(serie);
      }
      cells.put(Arrays.asList(serie, row[0]), row[row.length > 2 ? 2 : 1]);
    }
    Object[][] values = new Object[series.size()][groups.size()];
    for (int r = 0; r < values.length; r++) {
      for (int c = 0; c < groups.size(); c++) {
        values[r][c] = cells.get(Arrays.asList(series.get(r), groups.get(c)));
      }
    }
    setDataSource(new LocalXMLDataSource(groups.toArray(), series.toArray(), values));
    return !cells.isEmpty();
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

  private String toolTip(int x, int y) {
    DataComponentHandle h = (DataComponentHandle) getComponentHandle(x, y);
    if (h == null) {
      return null;
    }
    String tip = "<html>Series: " + text(seriesLabel(h.getSeries())) + "<br>Group: " + text(groupLabel(h.getGroup()))
        + "<br>Value: " + text(format(value(h.getSeries(), h.getGroup()))) + "</html>";
    return toolTipCallback != null ? toolTipCallback.getToolTipText(tip, h) : tip;
  }

  // The data, as series and groups.

  private int extent(int edge) {
    try {
      return getDataSource() == null ? 0 : getDataSource().getEdgeExtent(edge);
    } catch (Exception e) {
      return 0;
    }
  }

  private int seriesCount() {
    return extent(dataRowShownAsASeries ? 1 : 0);
  }

  private int groupCount() {
    return extent(dataRowShownAsASeries ? 0 : 1);
  }

  private Object label(int edge, int slice) {
    try {
      return getDataSource().getSliceLabel(edge, slice, "label");
    } catch (Exception e) {
      return null;
    }
  }

  private Object seriesLabel(int series) {
    return label(dataRowShownAsASeries ? 1 : 0, series);
  }

  private Object groupLabel(int group) {
    return label(dataRowShownAsASeries ? 0 : 1, group);
  }

  private Number value(int series, int group) {
    try {
      Object v = dataRowShownAsASeries ? getDataSource().getValue(series, group, "dataValue")
          : getDataSource().getValue(group, series, "dataValue");
      return v instanceof Number ? (Number) v : null;
    } catch (Exception e) {
      return null;
    }
  }

  private double number(int series, int group) {
    Number n = value(series, group);
    return n == null ? 0 : n.doubleValue();
  }

  private DataComponentHandle handle(int series, int group) {
    int row = dataRowShownAsASeries ? series : group;
    int column = dataRowShownAsASeries ? group : series;
    return new DataComponentHandle(0, "DataValue", null, row, column, series, group);
  }

  private boolean selected(int series, int group) {
    Object o = getSelectedObject();
    return o instanceof DataComponentHandle && ((DataComponentHandle) o).getSeries() == series
        && ((DataComponentHandle) o).getGroup() == group;
  }

  private String format(Number n) {
    return n == null ? "" : markerText.getViewFormat(0).DoubleToString(n.doubleValue());
  }

  private static String text(Object o) {
    return o == null ? "" : o.toString();
  }

  // Drawing.

  private void paintGraph(Graphics2D g, int w, int h) {
    parts.clear();
    if (isOpaque()) {
      g.setColor(getBackground());
      g.fillRect(0, 0, w, h);
    }
    int series = seriesCount();
    int groups = groupCount();
    if (series == 0 || groups == 0) {
      return;
    }
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    FontMetrics fm = g.getFontMetrics();
    int lh = fm.getHeight();
    Rectangle area = new Rectangle(8, 8, w - 16, h - 16);
    // Only the pie, ring and multi-pie types take the pie branch here. Every other type value is
    // drawn as bars by this stub, including the engine's line, area and scatter kinds. The
    // engine's graph draws each of those kinds in its own form.
    boolean pie = graphType == PIE || graphType == RING || graphType == MULTI_PIE;
    // A single pie of one series shows its groups as slices.
    boolean groupSlices = pie && graphType != MULTI_PIE && series == 1;
    if (legendArea.isVisible()) {
      area.height -= lh + 6;
      int x = area.x;
      for (int i = 0; i < (groupSlices ? groups : series); i++) {
        String name = text(groupSlices ? groupLabel(i) : seriesLabel(i));
        g.setColor(COLORS[i % COLORS.length]);
        g.fillRect(x, area.y + area.height + 6 + (lh - 10) / 2, 10, 10);
        g.setColor(getForeground());
        g.drawString(name, x + 14, area.y + area.height + 6 + fm.getAscent());
        x += 24 + fm.stringWidth(name);
      }
    }
    g.setColor(getForeground());
    if (x1Title.isVisible() && x1Title.getText() != null) {
      area.height -= lh;
      g.drawString(x1Title.getText(), area.x + (area.width - fm.stringWidth(x1Title.getText())) / 2,
          area.y + area.height + fm.getAscent());
    }
    if (y1Title.isVisible() && y1Title.getText() != null) {
      vertical(g, y1Title.getText(), area.x + fm.getAscent(), area.y + area.height / 2, fm);
      area.x += lh;
      area.width -= lh;
    }
    if (y2Title.isVisible() && y2Title.getText() != null) {
      area.width -= lh;
      vertical(g, y2Title.getText(), area.x + area.width + fm.getAscent(), area.y + area.height / 2, fm);
    }
    if (pie) {
      paintPies(g, area, series, groups, groupSlices, fm);
    } else {
      paintBars(g, area, series, groups, fm);
    }
  }

  private static void vertical(Graphics2D g, String text, int x, int centerY, FontMetrics fm) {
    AffineTransform t = g.getTransform();
    g.rotate(-Math.PI / 2, x, centerY);
    g.drawString(text, x - fm.stringWidth(text) / 2, centerY);
    g.setTransform(t);
  }

  private void paintBars(Graphics2D g, Rectangle area, int series, int groups, FontMetrics fm) {
    boolean horizontal = graphType == BAR_HORIZ_CLUST || graphType == BAR_HORIZ_STACK;
    boolean stacked = graphType == BAR_VERT_STACK || graphType == BAR_HORIZ_STACK;
    double min = 0;
    double max = 0;
    for (int gr = 0; gr < groups; gr++) {
      double up = 0;
      double down = 0;
      for (int s = 0; s < series; s++) {
        double v = number(s, gr);
        if (stacked) {
          up += Math.max(v, 0);
          down += Math.min(v, 0);
        } else {
          up = Math.max(up, v);
          down = Math.min(down, v);
        }
      }
      max = Math.max(max, up);
      min = Math.min(min, down);
    }
    double step = step(max - min);
    min = Math.floor(min / step) * step;
    max = Math.max(Math.ceil(max / step) * step, min + step);
    int lh = fm.getHeight();
    int labels = 0;
    for (int gr = 0; gr < groups; gr++) {
      labels = Math.max(labels, fm.stringWidth(text(groupLabel(gr))));
    }
    Rectangle plot;
    if (horizontal) {
      int left = Math.min(labels + 6, area.width / 3);
      plot = new Rectangle(area.x + left, area.y, area.width - left - 8, area.height - lh - 4);
    } else {
      int left = Math.max(fm.stringWidth(format(max)), fm.stringWidth(format(min))) + 6;
      plot = new Rectangle(area.x + left, area.y, area.width - left, area.height - lh - 4);
    }
    if (plot.width <= 0 || plot.height <= 0) {
      return;
    }
    for (double v = min; v <= max + step / 2; v += step) {
      int p = position(v, min, max, plot, horizontal);
      String label = format(v);
      // Only the Y1 tick style is read, and it governs the value grid whichever way the bars run.
      // The X1 and Y2 ticks are only kept. The stub also draws no second value axis, while the
      // engine's graph can plot against a Y2 axis.
      if (y1MajorTick.getTickStyle() != TICK_NONE) {
        g.setColor(Color.LIGHT_GRAY);
        if (horizontal) {
          g.drawLine(p, plot.y, p, plot.y + plot.height);
        } else {
          g.drawLine(plot.x, p, plot.x + plot.width, p);
        }
      }
      g.setColor(getForeground());
      if (horizontal) {
        g.drawString(label, p - fm.stringWidth(label) / 2, plot.y + plot.height + 2 + fm.getAscent());
      } else {
        g.drawString(label, plot.x - 4 - fm.stringWidth(label), p + fm.getAscent() / 2);
      }
    }
    g.setColor(getForeground());
    g.drawLine(plot.x, plot.y, plot.x, plot.y + plot.height);
    g.drawLine(plot.x, plot.y + plot.height, plot.x + plot.width, plot.y + plot.height);
    double band = (horizontal ? plot.height : plot.width) / (double) groups;
    for (int gr = 0; gr < groups; gr++) {
      double start = (horizontal ? plot.y : plot.x) + gr * band;
      String label = text(groupLabel(gr));
      g.setColor(getForeground());
      if (horizontal) {
        g.drawString(label, plot.x - 4 - fm.stringWidth(label), (int) (start + band / 2) + fm.getAscent() / 2);
      } else {
        int align = o1TickLabel.getHorizontalAlignment();
        int x = align == SwingConstants.LEFT ? (int) start
            : align == SwingConstants.RIGHT ? (int) (start + band) - fm.stringWidth(label)
            : (int) (start + (band - fm.stringWidth(label)) / 2);
        g.drawString(label, x, plot.y + plot.height + 2 + fm.getAscent());
      }
      double up = 0;
      double down = 0;
      for (int s = 0; s < series; s++) {
        Number n = value(s, gr);
        if (n == null) {
          continue;
        }
        double v = n.doubleValue();
        double from;
        double to;
        double offset;
        double thickness;
        if (stacked) {
          from = v >= 0 ? up : down;
          to = from + v;
          if (v >= 0) {
            up = to;
          } else {
            down = to;
          }
          offset = band * 0.2;
          thickness = band * 0.6;
        } else {
          from = 0;
          to = v;
          thickness = band * 0.8 / series;
          offset = band * 0.1 + s * thickness;
        }
        int a = position(Math.max(min, Math.min(from, to)), min, max, plot, horizontal);
        int b = position(Math.min(max, Math.max(from, to)), min, max, plot, horizontal);
        Rectangle bar = horizontal
            ? new Rectangle(a, (int) (start + offset), Math.max(b - a, 1), Math.max((int) thickness, 1))
            : new Rectangle((int) (start + offset), b, Math.max((int) thickness, 1), Math.max(a - b, 1));
        bar(g, bar, COLORS[s % COLORS.length], selected(s, gr));
        parts.add(new Object[] { bar, handle(s, gr) });
      }
    }
  }

  private void bar(Graphics2D g, Rectangle bar, Color color, boolean selected) {
    if (threeD) {
      int d = Math.min(6, Math.max(2, bar.width / 4));
      g.setColor(color.darker().darker());
      g.fillPolygon(new int[] { bar.x, bar.x + d, bar.x + bar.width + d, bar.x + bar.width },
          new int[] { bar.y, bar.y - d, bar.y - d, bar.y }, 4);
      g.fillPolygon(new int[] { bar.x + bar.width, bar.x + bar.width + d, bar.x + bar.width + d, bar.x + bar.width },
          new int[] { bar.y, bar.y - d, bar.y + bar.height - d, bar.y + bar.height }, 4);
    }
    g.setColor(color);
    g.fill(bar);
    g.setColor(selected ? getForeground() : color.darker());
    g.setStroke(new BasicStroke(selected ? 2f : 1f));
    g.draw(bar);
    g.setStroke(new BasicStroke(1f));
  }

  private static int position(double v, double min, double max, Rectangle plot, boolean horizontal) {
    double f = (v - min) / (max - min);
    return horizontal ? plot.x + (int) Math.round(f * plot.width) : plot.y + plot.height - (int) Math.round(f * plot.height);
  }

  /** @return a round step that cuts range into about five parts */
  private static double step(double range) {
    if (range <= 0) {
      return 1;
    }
    double raw = range / 5;
    double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
    double f = raw / magnitude;
    return (f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10) * magnitude;
  }

  private void paintPies(Graphics2D g, Rectangle area, int series, int groups, boolean groupSlices, FontMetrics fm) {
    int pies = graphType == MULTI_PIE ? groups : 1;
    int cell = area.width / pies;
    int size = Math.min(cell, area.height - (pies > 1 ? fm.getHeight() : 0)) - 8;
    if (size <= 0) {
      return;
    }
    for (int p = 0; p < pies; p++) {
      int slices = groupSlices ? groups : series;
      double total = 0;
      for (int i = 0; i < slices; i++) {
        total += Math.max(0, slice(i, p, groupSlices));
      }
      int x = area.x + p * cell + (cell - size) / 2;
      int y = area.y + 4;
      double angle = 90;
      for (int i = 0; total > 0 && i < slices; i++) {
        double extent = 360 * Math.max(0, slice(i, p, groupSlices)) / total;
        Arc2D arc = new Arc2D.Double(x, y, size, size, angle, -extent, Arc2D.PIE);
        angle -= extent;
        int s = groupSlices ? 0 : i;
        int gr = groupSlices ? i : (graphType == MULTI_PIE ? p : 0);
        g.setColor(COLORS[i % COLORS.length]);
        g.fill(arc);
        g.setColor(selected(s, gr) ? getForeground() : Color.WHITE);
        g.draw(arc);
        parts.add(new Object[] { arc, handle(s, gr) });
      }
      if (graphType == RING) {
        g.setColor(isOpaque() ? getBackground() : Color.WHITE);
        g.fill(new Ellipse2D.Double(x + size / 4.0, y + size / 4.0, size / 2.0, size / 2.0));
      }
      if (pies > 1) {
        String label = text(groupLabel(p));
        g.setColor(getForeground());
        g.drawString(label, area.x + p * cell + (cell - fm.stringWidth(label)) / 2, y + size + 4 + fm.getAscent());
      }
    }
  }

  /** The value of a slice: a group's value (of the one series), a series' value in the pie's group, or its sum. */
  private double slice(int i, int pie, boolean groupSlices) {
    if (groupSlices) {
      return number(0, i);
    }
    if (graphType == MULTI_PIE) {
      return number(i, pie);
    }
    double sum = 0;
    for (int gr = 0; gr < groupCount(); gr++) {
      sum += number(i, gr);
    }
    return sum;
  }

  /** An axis title: its text, drawn while it is visible. */
  public class Title {
    private String text;
    private boolean visible;

    public void setText(String text) {
      this.text = text;
      repaint();
    }

    public String getText() {
      return text;
    }

    public void setVisible(boolean visible) {
      this.visible = visible;
      repaint();
    }

    public boolean isVisible() {
      return visible;
    }
  }

  /** The legend: the names and colors of the series, under the graph while it is visible. */
  public class LegendArea {
    private boolean visible = true;

    public void setVisible(boolean visible) {
      this.visible = visible;
      repaint();
    }

    public boolean isVisible() {
      return visible;
    }
  }

  /** The major ticks of an axis; the value axis draws grid lines at them unless their style is 6. */
  public class MajorTick {
    private int tickStyle;

    public void setTickStyle(int tickStyle) {
      this.tickStyle = tickStyle;
      repaint();
    }

    public int getTickStyle() {
      return tickStyle;
    }
  }

  /** The labels of the groups along the ordinal axis, aligned in their band (SwingConstants). */
  public class TickLabel {
    private int alignment = SwingConstants.CENTER;

    public void setHorizontalAlignment(int alignment) {
      this.alignment = alignment;
      repaint();
    }

    public int getHorizontalAlignment() {
      return alignment;
    }
  }
}
