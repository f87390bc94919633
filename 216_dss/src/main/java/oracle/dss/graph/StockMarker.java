package oracle.dss.graph;

import java.awt.Color;

import oracle.dss.dataView.UIStockMarker;
import oracle.dss.graph.pfj.draw.IdentObj;
import oracle.dss.util.xml.ObjectNode;
import oracle.dss.util.xml.PropertyNode;
import oracle.javatools.annotations.Concealed;

public class StockMarker extends BaseDataComponent implements UIStockMarker

{

  @Concealed

  public static final String a_fallingColor = "fallingColor";

  @Concealed

  public static final String a_risingColor = "risingColor";

  @Concealed

  public StockMarker(CommonGraph commonGraph, IdentObj identObj)

  {

    super(commonGraph, identObj);

  }

  /**

   * Gets the way the stock marker is displayed.

   * 

   * <br>Values may be:

   * <br><code>0</code> when the stock is falling

   * <br><code>1</code> when the stock is rising

   * <br><code>2</code> when the stock is neither rising nor falling

   * <br><code>3</code> when the graph type has no stock markers

   * 

   * @return The way the stock marker is displayed.

   */

  public int getStockMarkerType(int series, int groups)

  {

    double open, close;

    // the graph type decides how many values each group holds and where open and close are

    switch ( m_commonGraph.getGraphType() )

    {

      case 70:

        // Each group spans four consecutive data slots, with open at offset 0 and close at offset
        // 3. For example, group 2 reads slots 8 and 11.
        if ( m_commonGraph.isDataRowShownAsASeries() )

        {

          open = getValue( series, 0 + groups * 4 );

          close = getValue( series, 3 + groups * 4 );

        }

        else

        {

          // With rows not shown as series, the index roles swap, so the expanded group index goes
          // in the series position.
          open = getValue( 0 + groups * 4, series );

          close = getValue( 3 + groups * 4, series );

        }

        break;

      // Five slots per group, with open at 0 and close at 3. For example, group 2 reads slots 10
      // and 13.
      case 71:

        if ( m_commonGraph.isDataRowShownAsASeries() )

        {

          open = getValue( series, 0 + groups * 5 );

          close = getValue( series, 3 + groups * 5 );

        }

        else

        {

          open = getValue( 0 + groups * 5, series );

          close = getValue( 3 + groups * 5, series );

        }

        break;

      // Two slots per group, with open at 0 and close at 1. For example, group 2 reads slots 4 and
      // 5.
      case 72:

        if ( m_commonGraph.isDataRowShownAsASeries() )

        {

          open = getValue( series, 0 + groups * 2 );

          close = getValue( series, 1 + groups * 2 );

        }

        else

        {

          open = getValue( 0 + groups * 2, series );

          close = getValue( 1 + groups * 2, series );

        }

        break;

      // Three slots per group, with open at 0 and close at 1. For example, group 2 reads slots 6
      // and 7.
      case 84:

        if ( m_commonGraph.isDataRowShownAsASeries() )

        {

          open = getValue( series, 0 + groups * 3 );

          close = getValue( series, 1 + groups * 3 );

        }

        else

        {

          open = getValue( 0 + groups * 3, series );

          close = getValue( 1 + groups * 3, series );

        }

        break;

      default:

        // Graph types without stock markers return 3 before any data is read.
        return 3;

    }

    // Because missing or non-numeric values read as 0, two missing values compare equal and give
    // 2.
    return close == open ? 2 : close > open ? 1 : 0;

  }

  /**

   * Sets the color of the falling stock marker riser.

   * 

   * @param color The color to set the falling stock marker.

   */

  public void setFallingColor(Color color)

  {

    m_pfj.setFillColor(  m_pfj.getStockFallingRiser() , color );

  }

  /**

   * Gets the color of the falling stock marker riser.

   * 

   * @return The color of the falling stock marker.

   */

  public Color getFallingColor()

  {

    return m_pfj.getFillColor( m_pfj.getStockFallingRiser() );

  }

  /**

   * Sets the color of the rising stock marker riser.

   * 

   * @param color The color to set the rising stock marker.

   */

  public void setRisingColor(Color color)

  {

    m_pfj.setFillColor(  m_pfj.getStockRisingRiser() , color );

  }

  /**

   * Gets the color of the rising stock marker riser.

   * 

   * @return The color of the rising stock marker.

   */

  public Color getRisingColor()

  {

    return m_pfj.getFillColor( m_pfj.getStockRisingRiser() );

  }

  /**

   * This identifies this component when creating the XML description.

   * 

   */

  @Concealed

  protected String getComponentName()

  {

    return "StockMarker";

  }

  /**

   * Sets the properties for the stock marker as controlled by CSS.

   * 

   * @param node The description holding the properties.

   */

  @Concealed

  public void setStyleXML(ObjectNode node)

  {

    PropertyNode pNode = node.getProperty( a_fallingColor );

    if ( pNode != null )

    {

      // The true flag keeps the alpha channel, so the hex string is read as ARGB.
      Color c = new Color( hexStringToInt( pNode.getValueAsString() ), true );

      // When the map is present, the color is stored there instead of being applied to the engine.
      if ( m_jsfHashMap != null )

        m_jsfHashMap.put( a_fallingColor, c );

      else

        setFallingColor( c );

    }

    pNode = node.getProperty( a_risingColor );

    if ( pNode != null )

    {

      Color c = new Color( hexStringToInt( pNode.getValueAsString() ), true );

      if ( m_jsfHashMap != null )

        m_jsfHashMap.put( a_risingColor, c );

      else

        setRisingColor( c );

    }

  }

  @Concealed

  public boolean getStyleXML(boolean includeImportants, ObjectNode node)

  {

    Color val;

    boolean ret = false;

    val = getFallingColor();

    if ( val != null )

    {

      // getRGB includes alpha, which matches the ARGB parsing used when reading.
      node.addProperty( a_fallingColor, toHexString( val.getRGB() ) );

      ret = true;

    }

    val = getRisingColor();

    if ( val != null )

    {

      node.addProperty( a_risingColor, toHexString( val.getRGB() ) );

      ret = true;

    }

    return ret;

  }

  /**

   * Gets the data value at the specified series and group.

   * 

   * @param iSeries The series.

   * 

   * @param iGroup The group.

   * 

   * @return The data value specified from the iSeries and iGroup.

   */

  private double getValue(int iSeries, int iGroup)

  {

    DataCallback dataCallback = ( (DataCallback ) m_commonGraph.getDataFilter() );

    Object value = dataCallback.getValue( iSeries, iGroup );

    // Null or non-numeric cells count as 0.
    return ( value != null && value instanceof Number ) ? ( (Number ) value ).doubleValue() : 0;

  }

  @Concealed

  protected void resetStyle()

  {

    // Resetting sets both risers to black.
    setFallingColor( Color.black );

    setRisingColor( Color.black );

  }

}
