package oracle.dss.graph;

import oracle.dss.graph.pfj.draw.IdentObj;
import oracle.dss.util.xml.ObjectNode;
import oracle.dss.util.xml.PropertyNode;
import oracle.javatools.annotations.Concealed;

/**
 * The <code>PieLabel</code> class is used for any text that appears on

 * pie sections.

 */

public class PieLabel extends BaseText
{

  /**

   * Class constructor.

   */

  @Concealed

  public PieLabel(CommonGraph commonGraph)
  {

    // The superclass constructor must run first because it provides m_pfj, which the next line
    // reads.
    super(commonGraph);

    m_identObj = m_pfj.getPieLabel();

  }

  /**

   * Indicates whether this component is appropriate for the specified series and group.

   * 

   * 

   * <br>In this case, this check is based on whether the pie label to be selected

   * is above a invalid pie slice.

   */

  public boolean /*UIComponent*/ selectObject(int series, int group)

  {

    // we test the groupID which is the pie slice

    if ( group >= 0 ) 

    {

      // Works on a copy so that changing the group ID leaves this label's own identifier
      // untouched.
      IdentObj testIdent = new IdentObj( m_identObj );

      testIdent.setGroupID( group );

      // This changes the graph's current selection as a side effect, even when the slice turns out
      // to be invalid.
      m_pfj.setSelection( testIdent );

      // The selection is kept only if the engine accepts the identifier, so equality here means
      // the slice exists.
      if ( testIdent.equals( m_pfj.getSelectionID() ) )

        return true; // ok, pie slice is valid

    }

    // A negative group never reaches the selection call, so it always yields false.
    return false; // pie slice is not valid

  }

  /**

   * Returns the pie label text.

   * 

   */

  public String getText()

  {

    return m_text;

  }

  /**

   * Sets the pie label text.

   * 

   * @param text The pie label text that is set.

   */

  public void setText(String text)

  {

    // A null text is logged and ignored, so the previous text and visibility stay as they were.
    if ( text == null ) 

    {

      String msg = "invalid text";

      m_commonGraph.getErrorHandler().log( msg, getClass().toString(), "setText" );

      return;

    }

    m_text = text;

    m_pfj.setPieBarLabelString( m_text );

    // Setting text always makes the label visible, overriding an earlier setVisible(false).
    m_pfj.setDisplay( m_identObj, true );

  }

  /**

   * Indicates whether the pie label text is visible.

   * 

   */

  public boolean isVisible()

  {

    return m_pfj.getDisplay( m_identObj );

  }

  /**

   * Determines whether the pie label text is visible.

   * 

   */

  public void setVisible(boolean yesNo)

  {

    m_pfj.setDisplay( m_identObj, yesNo );

  }

  /**

   * This identifies this component when creating the XML description.

   * 

   */

  @Concealed

  protected String getComponentName()

  {

    return "PieLabel";

  }

  /**

   * Gets the XML info.

   * 

   */

  @Concealed

  public boolean getNonstyleXML(boolean includeImportants, ObjectNode node)

  {

    boolean ret = super.getNonstyleXML( includeImportants, node );

    // Reads the text back from the engine rather than from m_text, so an engine-side value is also
    // written.
    String textVal = m_pfj.getPieBarLabelString();

    if ( textVal != null )

    {

      node.addProperty( "text", textVal );

      ret = true;

    }

    return ret;

  }

  @Concealed

  public void setNonstyleXML(ObjectNode node)

  {

    super.setNonstyleXML( node );

    PropertyNode pNode = node.getProperty( "text" );

    if ( pNode != null )

    {

      // Goes through setText, so restoring text from XML also turns the label visible.
      setText( pNode.getValueAsString() );

    }

  }

  /**

   * Gets the properties for the pie labels as controlled by

   * CSS.

   * 

   * @param node The description receiving the properties.

   */

  @Concealed

  public boolean getStyleXML(boolean includeImportants, ObjectNode node)

  {

    boolean ret = super.getStyleXML( includeImportants, node );

    Object ret1 = m_pfj.getDisplayObj( m_identObj );

    if ( ret1 != null )

    {

      // The display object is assumed to be a Boolean; any other type would throw a
      // ClassCastException.
      node.addProperty( "visible", ( (Boolean ) ret1 ).booleanValue() );

      ret = true;

    }

    return ret;

  }

  /**

   * Sets the properties for pie labels as controlled by

   * CSS.

   * 

   * @param node The description holding the properties.

   */

  @Concealed

  public void setStyleXML(ObjectNode node)

  {

    super.setStyleXML( node );

    PropertyNode pNode = node.getProperty( "visible" );

    if ( pNode != null )

    {

      setVisible( pNode.getValueAsBoolean() );

    }

  }

  /**

   * Resets the style for the pie label.

   * 

   */

  @Concealed

  protected void resetStyle()

  {

    // Visibility is restored before the superclass resets the rest of the style.
    m_pfj.setDisplay( m_identObj , true );

    super.resetStyle();

  }

  // == DATA MEMBERS

  

  /**

   * This is the text for the pie label.

   * 

   */

  @Concealed

  protected String text = "";

  @Concealed

  protected String m_text = "";

}
