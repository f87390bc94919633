package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.NumberExpression;

/**
 * {@linkplain EqualTo} is a concrete implementation of {@linkplain RelationalNumberOperatorDataObject} that checks if its 
 * lhs is equal to its rhs within the epsilon.
 */
public class EqualTo
  extends EqualityOperatorDataObject
{
  public EqualTo()
  {
    init();
  }

  @Override
  protected BooleanBinding createBinding(NumberExpression lhs, double rhs)
  {
    return lhs.isEqualTo(rhs, getEpsilon());
  }

}
