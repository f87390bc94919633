/*
 * Wraps a type used in expression position, where the type may sit either as a direct kind-27
 * TypeSym child or inside a kind-87 BindingPatternSym. Reading prefers the direct child and falls
 * back to the pattern's type, while writing goes to the pattern whenever one exists, so setter and
 * getter agree only if the node holds just one of the two child forms. Resolution goes straight to
 * the CompilerDriver.
 */
package oracle.javatools.parser.java.v2.internal.symbol.expr;

import oracle.javatools.parser.java.v2.internal.compiler.CompilerDriver;
import oracle.javatools.parser.java.v2.internal.format.FormatDriver;
import oracle.javatools.parser.java.v2.internal.symbol.BindingPatternSym;
import oracle.javatools.parser.java.v2.internal.symbol.TypeSym;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.expression.SourceTypeExpression;

/**
 * A type used as an expression.
 */
public final class TypeExpr extends Expr implements SourceTypeExpression
{
  @Override
  public TypeSym getTypeSym()
  {
    TypeSym typeSym = (TypeSym)getChild((byte) 27);

    if (typeSym == null)
    {
      BindingPatternSym typePattern = (BindingPatternSym)getChild((byte) 87);

      if (typePattern != null)
        typeSym = typePattern.getTypeSym();
    }

    return typeSym;
  }

  @Override
  public void setTypeSym(TypeSym sym)
  {
    BindingPatternSym typePattern = (BindingPatternSym)getChild((byte) 87);

    if (typePattern != null)
      typePattern.setTypeSym(sym);
    else
      super.setTypeSym(sym);
  }

  @Override
  protected JavaElement resolveImplImpl(CompilerDriver compiler)
  {
    return compiler.resolve(this);
  }

  @Override
  protected boolean isValidChildSymKind(int symKind)
  {
    // Both child forms read by getTypeSym are accepted here, besides the superclass's kinds.
    return symKind == 27 ||
            symKind == 87 ||
            super.isValidChildSymKind(symKind);
  }

  @Override
  protected void printSelf(FormatDriver out)
  {
    out.print(this);
  }
}
