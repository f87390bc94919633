package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.NumberExpression;

/**
 * {@linkplain GreaterThan} is a concrete implementation of {@linkplain RelationalNumberOperatorDataObject} that checks if its 
 * lhs is bigger than its rhs.
 */
public class GreaterThan
  extends RelationalNumberOperatorDataObject
{
  public GreaterThan()
  {
    init();
  }

  @Override
  protected BooleanBinding createBinding(NumberExpression lhs, double rhs)
  {
    return lhs.greaterThan(rhs);
  }

}
