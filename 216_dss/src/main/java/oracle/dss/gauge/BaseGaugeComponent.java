package oracle.dss.gauge;

import oracle.javatools.annotations.Concealed;

/**
 * Holds the owning gauge and the component type that the gauge uses to identify this component.
 */
public class BaseGaugeComponent
{
  /**
   * Class constructor for instantiating the BaseGaugeComponent interface for the specified common
   * gauge and component ID.
   * 
   * @param gauge
   *          The CommonGauge object from which this BaseGaugeComponent interface is instantiated.
   * @param compType
   *          The gauge component ID.
   * 
   * @oracle.exclude
   */
  @Concealed
  protected BaseGaugeComponent(CommonGauge gauge, int compType)
  {
    m_commonGauge = gauge;
    m_compType = compType;
  }

  /**
   * A generic method for selecting a gauge component.
   * 
   * @param row
   *          The row of the gauge component when components are within a gauge set.
   * @param column
   *          The column of the gauge component when components are within a gauge set.
   * @return <code>true</code> if selecting the component was successful; <code>false</code>
   *         otherwise.
   */
  public boolean selectObject(int row, int column)
  {
    // Selection uses getComponentType(), so a subclass that overrides it changes which component
    // is selected. Per the docs, row and column matter only within a gauge set.
    return m_commonGauge.setSelectedObject(getComponentType(), row, column);
  }

  /**
   * A method for getting the gauge component name.
   * 
   * @return The gauge component name.
   * 
   * @oracle.exclude
   */
  @Concealed
  protected String getComponentName()
  {
    // The base class has no name; subclasses that need one override this.
    return null;
  }

  /**
   * A method for returning the component type.
   * 
   * @return The component type.
   */
  protected int getComponentType()
  {
    return m_compType;
  }

  protected CommonGauge m_commonGauge;
  protected int m_compType;
}
