package oracle.dss.sparkChart;

import java.awt.Color;
import java.awt.Dimension;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import oracle.dss.graph.CommonGraph;
import oracle.dss.graph.GraphConstants;
import oracle.dss.graph.SampleDataSource;
import oracle.dss.graph.pfj.SparkchartUtils;
import oracle.dss.util.DataAccess;
import oracle.dss.util.xml.BIIOException;
import oracle.dss.util.xml.BIParseException;
import oracle.dss.util.xml.BISAXException;

/**
 * SparkChart built on a {@link CommonGraph} using the SPARKCHART form factor.<br>
 * <br>
 * This simple mini chart provides easy visualization of highs and lows in a form that is easily
 * embedded within the document flow of text, tables, and other chart types.
 *
 * @deprecated This class has been retired.
 */
@Deprecated()
public class CommonSparkChart
{
  /**
   * The wrapped graph holds all rendering state, so every setter here writes straight through to
   * it and getters read back from it.
   */
  private final CommonGraph m_graph;
  /**
   * Only tracks wrappers made by the create methods; it is cleared together with the graph's own
   * reference objects in destroyReferenceObjects.
   */
  private final List<ReferenceObject> m_referenceObjects = new ArrayList<ReferenceObject>();
  private Threshold m_threshold;
  /**
   * Null until setValue is called, and then rendering falls back to sample data.
   */
  private List<SparkItem> m_data;

  /**
   * Enumeration of SparkChart sub-graph types.<br>
   * <br>
   * See the method {@link CommonSparkChart#setType setType()} in this class for more information.
   */
  public enum Type
  {
    /**
     * Area graph type.
     */
    AREA,

    /**
     * Bar graph type.
     * <p>
     * Compare to the
     * {@link #FLOATING_BAR} graph type.</p>
     */
    BAR,

    /**
     * Floating bar graph type. Compare to
     * {@link #BAR} type.
     */
    FLOATING_BAR,

    /**
     * Line graph type.
     */
    LINE;

    /**
     * Unlisted values, including null, map to the BAR code, so setType(null) stores the same code
     * as setType(BAR).
     */
    private static int convertEnumToInt(Type type)
    {
      // Each code here must match the one convertIntToEnum accepts, or a set type would not read
      // back as itself.
      if (type == Type.BAR)
      {
        return 17;
      }
      else if (type == Type.LINE)
      {
        return 41;
      }
      else if (type == Type.AREA)
      {
        return 31;
      }
      else if (type == Type.FLOATING_BAR)
      {
        return 95;
      }
      else
      {
        return 17;
      }
    }

    /**
     * Any graph type outside the four known codes reads back as BAR, for example after setXML
     * loads a different graph type.
     */
    private static Type convertIntToEnum(int type)
    {
      if (type == 17)
      {
        return Type.BAR;
      }
      else if (type == 41)
      {
        return Type.LINE;
      }
      else if (type == 31)
      {
        return Type.AREA;
      }
      else if (type == 95)
      {
        return Type.FLOATING_BAR;
      }
      else
      {
        return Type.BAR;
      }
    }
  };

  /**
   * Constructor for the SparkChart.<br>
   * <br>
   * Creates a {@link CommonGraph} using the SPARKCHART form factor.
   */
  public CommonSparkChart()
  {
    m_graph = new CommonGraph();
    // The form factor is set once here; every later setting applies to a graph already in
    // SPARKCHART mode.
    m_graph.getPFJ().setFormFactor(GraphConstants.FormFactor.SPARKCHART);
  }

  /**
   * Sets the locale on the CommonGraph wrapped by this
   * implementation of SparkChart.
   */
  public void setLocale(Locale loc)
  {
    m_graph.setLocale(loc);
  }

  /**
   * The list is kept by reference and only converted at export time, so edits made to it before
   * exporting still show up.
   */
  public void setValue(List<SparkItem> data)
  {
    m_data = data;
  }

  private void preRender()
  {
    // Data is rebuilt on every export so the current value list and type are used; setting data
    // access earlier would miss later changes.
    m_graph.setDataAccess(getData());
  }

  // Falls back to sample data when no value has been set.
  private DataAccess getData()
  {
    if (m_data != null)
    {
      // The conversion depends on the current sub-graph type, so setType must come before export
      // for the data to match.
      return SparkchartUtils.convertCollectionModelToDataModel(m_graph, m_data, getType());
    }
    return new SampleDataSource(m_graph);
  }

  /**
   * Render the graph as a PNG image.
   *
   * @param os The output stream that represents the PNG image.
   * @throws java.io.IOException if writing to the provided OutputStream induce an error.
   * @throws Exception Any errors thrown by the underlying graph engine.
   */
  public void exportToPNG(OutputStream os) throws IOException, Exception
  {
    // Must run before the export so the graph has data access set for this render.
    preRender();
    m_graph.exportToPNGWithException(os);
  }

  /**
   * Render the graph as an SVG image.
   *
   * @param os The output stream that represents the SVG image.
   * @throws java.io.IOException if writing to the provided OutputStream induce an error.
   * @throws Exception Any errors thrown by the underlying graph engine.
   */
  public void exportToSVG(OutputStream os) throws IOException, Exception
  {
    preRender();
    // The -1 and null are passed through unchanged to the graph's SVG export.
    m_graph.exportToSVGWithException(os, -1, null);
  }

  /**
   * Serializes this instance as an XML string.
   *
   * @return an XML String representing chart configuration.
   * @see #setXML(String)
   */
  public String getXML()
  {
    return m_graph.getXMLAsString();
  }

  /**
   * Sets the XML (previously retrieved through {@link #getXML()}) on this SparkChart, allowing
   * it to render the graph as specified in the parameter string.
   * <p>
   * This method results in any previous settings of this graph being changed to conform to what
   * is specified in the given XML string.</p>
   *
   * @param xml An XML representation of a chart; see
   * {@link #getXML()} for how to generate.
   * @throws oracle.dss.util.xml.BISAXException
   * @throws oracle.dss.util.xml.BIIOException
   * @throws oracle.dss.util.xml.BIParseException
   */
  public void setXML(String xml) throws BIIOException, BISAXException, BIParseException
  {
    // Replaces graph settings only; the value list, the reference object list and the cached
    // threshold wrapper held here are not reset.
    m_graph.setXML(xml, 0);
  }

  /**
   * A value that specifies if the Y1 axis has auto-scaling enabled. When
   * auto-scaling is enabled the minimum value on the axis will be set to zero
   * even when the minimum data value is greater than zero.
   */
  public GraphConstants.AxisScaledFromBaseline getAxisScaledFromBaseline()
  {
    boolean value = m_graph.getY1Axis().isAxisAutoScaledFromZero();
    if (value)
    {
      return GraphConstants.AxisScaledFromBaseline.ON;
    }
    return GraphConstants.AxisScaledFromBaseline.OFF;
  }

  /**
   * A value that specifies if the Y1 axis has auto-scaling enabled. When
   * auto-scaling is enabled the minimum value on the axis will be set to zero
   * even when the minimum data value is greater than zero.
   */
  public void setAxisScaledFromBaseline(GraphConstants.AxisScaledFromBaseline value)
  {
    // A null value or any other constant leaves the current axis setting unchanged.
    if(value == GraphConstants.AxisScaledFromBaseline.ON)
    {
      m_graph.getY1Axis().setAxisAutoScaledFromZero(true);
    }
    else if(value == GraphConstants.AxisScaledFromBaseline.OFF)
    {
      m_graph.getY1Axis().setAxisAutoScaledFromZero(false);
    }
  }

  /**
   * The color of the background of this chart.
   */
  public Color getBackgroundColor()
  {
    return m_graph.getGraphBackground().getFillColor();
  }

  /**
   * The color of the background of this chart.
   */
  public void setBackgroundColor(Color color)
  {
    m_graph.getGraphBackground().setFillColor(color);
  }

  /**
   * The default color of this SparkChart.
   */
  public Color getColor()
  {
    return m_graph.getSeries().getDefaultColor();
  }

  /**
   * The default color of this SparkChart.
   */
  public void setColor(Color color)
  {
    m_graph.getSeries().setDefaultColor(color);
  }

  /**
   * Gets the image size of this chart.
   */
  public Dimension getImageSize()
  {
    return m_graph.getImageSize();
  }

  /**
   * Sets the image size of this chart.
   */
  public void setImageSize(Dimension size)
  {
    m_graph.setImageSize(size);
  }

  /**
   * Specifies the particular markers to place on this SparkChart type.
   *
   * @see oracle.dss.graph.GraphConstants.Markers
   */
  public EnumSet<GraphConstants.Markers> getMarkers()
  {
    return m_graph.getPFJ().getDefaultMarkers();
  }

  /**
   * Specifies the particular markers to place on this SparkChart type.
   *
   * @see oracle.dss.graph.GraphConstants.Markers
   */
  public void setMarkers(EnumSet<GraphConstants.Markers> markers)
  {
    m_graph.getPFJ().setDefaultMarkers(markers);
  }

  /**
   * Gets the color of the marker represented by {@link GraphConstants.Markers#FIRST}.
   *
   * @see #setFirstMarkerColor(Color)
   */
  public Color getFirstMarkerColor()
  {
    return m_graph.getPFJ().getDefaultMarkerColor(GraphConstants.Markers.FIRST);
  }

  /**
   * Sets the color of the marker represented by {@link GraphConstants.Markers#FIRST}.
   *
   * @see #getFirstMarkerColor()
   */
  public void setFirstMarkerColor(Color color)
  {
    m_graph.getPFJ().setDefaultMarkerColor(GraphConstants.Markers.FIRST, color);
  }

  /**
   * Gets the color of the marker represented by {@link GraphConstants.Markers#LAST}.
   *
   * @see #setLastMarkerColor(Color)
   */
  public Color getLastMarkerColor()
  {
    return m_graph.getPFJ().getDefaultMarkerColor(GraphConstants.Markers.LAST);
  }

  /**
   * Sets the color of the marker represented by {@link GraphConstants.Markers#LAST}.
   *
   * @see #getLastMarkerColor()
   */
  public void setLastMarkerColor(Color color)
  {
    m_graph.getPFJ().setDefaultMarkerColor(GraphConstants.Markers.LAST, color);
  }

  /**
   * Gets the color of the marker represented by {@link GraphConstants.Markers#HIGH}.
   *
   * @see #setHighMarkerColor(Color)
   */
  public Color getHighMarkerColor()
  {
    return m_graph.getPFJ().getDefaultMarkerColor(GraphConstants.Markers.HIGH);
  }

  /**
   * Sets the color of the marker represented by {@link GraphConstants.Markers#HIGH}.
   *
   * @see #getHighMarkerColor()
   */
  public void setHighMarkerColor(Color color)
  {
    m_graph.getPFJ().setDefaultMarkerColor(GraphConstants.Markers.HIGH, color);
  }

  /**
   * Gets the color of the marker represented by {@link GraphConstants.Markers#LOW}.
   *
   * @see #setLowMarkerColor(Color)
   */
  public Color getLowMarkerColor()
  {
    return m_graph.getPFJ().getDefaultMarkerColor(GraphConstants.Markers.LOW);
  }

  /**
   * Sets the color of the marker represented by {@link GraphConstants.Markers#LOW}.
   *
   * @see #getLowMarkerColor()
   */
  public void setLowMarkerColor(Color color)
  {
    m_graph.getPFJ().setDefaultMarkerColor(GraphConstants.Markers.LOW, color);
  }

  /**
   * String to display as the error message when the source provides no data.
   */
  public String getNoDataErrorText()
  {
    return m_graph.getNoDataErrorText();
  }

  /**
   * String to display as the error message when the source provides no data.
   */
  public void setNoDataErrorText(String text)
  {
    m_graph.setNoDataErrorText(text);
  }

  /**
   * Gets the sub-graph type of the data set which this sparkchart visually represents.
   */
  public Type getType()
  {
    // Only the four known codes round-trip; other codes are reported as BAR.
    int graphType = m_graph.getGraphType();
    return Type.convertIntToEnum(graphType);
  }

  /**
   * Sets the sub-graph type of the data set which this sparkchart visually represents.
   */
  public void setType(Type type)
  {
    int graphType = Type.convertEnumToInt(type);
    m_graph.setGraphType(graphType);
  }

  /**
   * Creates a ReferenceArea that gets added to the list of ReferenceObjects
   * and painted on the SparkChart.
   * Once added to the SparkChart, it cannot be removed. It must be destroyed.
   * @return the newly created ReferenceArea object
   */
  public ReferenceArea createReferenceArea()
  {
    ReferenceArea obj = new ReferenceArea(m_graph);
    // Added to the tracking list only after the graph-side object exists, so the list never holds
    // a wrapper without one.
    m_referenceObjects.add(obj);
    return obj;
  }

  /**
   * Creates a ReferenceLine that gets added to the list of ReferenceObjects
   * and painted on the SparkChart.
   * Once added to the SparkChart, it cannot be removed. It must be destroyed.
   * @return the newly created ReferenceLine object
   */
  public ReferenceLine createReferenceLine()
  {
    ReferenceLine obj = new ReferenceLine(m_graph);
    m_referenceObjects.add(obj);
    return obj;
  }

  /**
   * Destroys the ReferenceObjects on the SparkChart.
   */
  public void destroyReferenceObjects()
  {
    m_referenceObjects.clear();
    // The list is emptied before the graph call, so if that call throws, the list and the graph
    // can disagree.
    m_graph.destroyReferenceObjects(87);
  }

  /**
   * Return an unmodifiable list of ReferenceObjects maintained on the SparkChart.
   * @return a unmodifiable list of ReferenceObjects maintained on this SparkChart
   */
  public List<ReferenceObject> getReferenceObjects()
  {
    // A read-only view of the live list, so later create or destroy calls show through it.
    return Collections.unmodifiableList(m_referenceObjects);
  }

  /**
   * Used to access and alter the state of the i-th threshold <em>of this SparkChart</em>. 
   */
  public Threshold getThreshold()
  {
    // Created lazily and cached, so every call returns the same wrapper over the graph's
    // threshold.
    if (m_threshold == null)
    {
      m_threshold = new Threshold(m_graph);
    }
    return m_threshold;
  }
}
