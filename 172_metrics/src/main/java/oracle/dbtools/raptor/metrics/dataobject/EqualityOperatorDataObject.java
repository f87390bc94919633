package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;

/**
 * {@linkplain EqualityOperatorDataObject} is an abstract class for all {@linkplain RelationalNumberOperatorDataObject} that 
 * must use an {@linkplain #epsilonProperty() epsilon} for their comparison.
 */
public abstract class EqualityOperatorDataObject
  extends RelationalNumberOperatorDataObject
{
  private final DoubleProperty epsilonProperty = new SimpleDoubleProperty(this, "epsilon", Double.MIN_VALUE);
  public double getEpsilon() {return epsilonProperty.get();}
  public void setEpsilon(double epsilon) {epsilonProperty.set(epsilon);}
  public DoubleProperty epsilonProperty() {return epsilonProperty;}
}
