/*
 * Handles a unary expression, resolving through the CompilerDriver and printing through the format
 * driver. For optcode 14, the constant value is the resolved type of its first kind-108 child
 * instead of a computed value.
 */
package oracle.javatools.parser.java.v2.internal.symbol.expr;

import oracle.javatools.parser.java.v2.internal.compiler.CompilerDriver;
import oracle.javatools.parser.java.v2.internal.format.FormatDriver;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.expression.SourceUnaryExpression;

/**
 * Unary expression.
 */
public final class UnaryExpr extends Expr implements SourceUnaryExpression
{
  @Override
  protected JavaElement resolveImplImpl(CompilerDriver compiler)
  {
    return compiler.resolve(this);
  }

  @Override
  protected void printSelf(FormatDriver out)
  {
    out.print(this);
  }
  
  @Override
  public Object getConstantValue() {
    switch (exprOptcode) {
      case 14: {
        // The constant here is a type object, not a number or string; with no kind-108 child the
        // value is null.
        Expr type = (Expr)getNthChild((byte) 108, 0);
        
        if (type != null) {
          return type.getResolvedType();
        }
        
        return null;
      }
      
      default:
        // Every other operator keeps the superclass's constant evaluation.
        return super.getConstantValue();
    }
  }
}
