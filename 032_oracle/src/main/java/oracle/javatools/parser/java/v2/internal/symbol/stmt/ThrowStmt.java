/*
 * Statement symbol with keyword token 137 that accepts as a child any kind that
 * symKindIsExpression reports. Compilation runs the inherited compile inside Stmt's flow analysis,
 * then compiler.compile(this); printing is delegated to the FormatDriver.
 */
package oracle.javatools.parser.java.v2.internal.symbol.stmt;

import oracle.javatools.parser.java.v2.internal.compiler.CompilerDriver;
import oracle.javatools.parser.java.v2.internal.format.FormatDriver;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.statement.SourceThrowStatement;

public final class ThrowStmt extends Stmt implements SourceThrowStatement {

  @Override
  public short getStatementToken() {
    return 137;
  }

  @Override
  protected boolean isValidChildSymKind(int symKind) {
    if (symKindIsExpression(symKind)) {
      return true;
    }

    return super.isValidChildSymKind(symKind);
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
