/*
 * Statement symbol with keyword token 4 that accepts any expression kind as a child, or whatever
 * the base accepts. Compilation runs the inherited compile inside Stmt's flow analysis, then
 * compiler.compile(this); printing is delegated to the FormatDriver.
 */
package oracle.javatools.parser.java.v2.internal.symbol.stmt;

import oracle.javatools.parser.java.v2.internal.compiler.CompilerDriver;
import oracle.javatools.parser.java.v2.internal.format.FormatDriver;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.statement.SourceYieldStatement;

public final class YieldStmt extends Stmt implements SourceYieldStatement {

  @Override
  public short getStatementToken() {
    return 4;
  }

  @Override
  protected boolean isValidChildSymKind(int symKind) {
    return symKindIsExpression(symKind)
            || super.isValidChildSymKind(symKind);
  }

  @Override
  protected JavaElement compileImplImpl(CompilerDriver compiler) {
    JavaElement element = super.compileImplImpl(compiler);

    if (!compiler.skipCompilations()) {
      compiler.compile(this);
    }

    return element;
  }

  @Override
  protected void printSelf(FormatDriver printer) {
    printer.print(this);
  }
}
