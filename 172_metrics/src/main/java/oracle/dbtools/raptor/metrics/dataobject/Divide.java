package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.NumberExpression;

import oracle.dbtools.raptor.metrics.panel.NumberDataObject;

/**
 * {@linkplain Divide} is a concrete implementation of {@linkplain BinaryArithmeticDataObject} that divides its lhs
 * by its rhs values.
 */
public class Divide
  extends BinaryArithmeticDataObject
  implements NumberDataObject
{
  private NumberExpression observable;

  public Divide()
  {
    init();
  }

  @Override
  public NumberExpression valueProperty()
  {
    if (observable == null)
      observable = createBinding();
    return observable;
  }

  @Override
  protected Number calculateValue(double lhs, double rhs)
  {
    return lhs / rhs;
  }

  @Override
  protected Number calculateValue(long lhs, long rhs)
  {
    try {
      return lhs / rhs;
    } catch (ArithmeticException e) {
      return Double.NaN;
    }
  }
}
