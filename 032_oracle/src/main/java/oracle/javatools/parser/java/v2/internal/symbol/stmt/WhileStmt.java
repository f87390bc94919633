/*
 * Statement symbol with keyword token 143 whose compile runs the inherited compile inside Stmt's
 * flow analysis, then compiler.compile(this).
 */
package oracle.javatools.parser.java.v2.internal.symbol.stmt;

import oracle.javatools.parser.java.v2.internal.compiler.CompilerDriver;
import oracle.javatools.parser.java.v2.internal.format.FormatDriver;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.statement.SourceWhileStatement;

public final class WhileStmt extends Stmt implements SourceWhileStatement {

  @Override
  public short getStatementToken() {
    return 143;
  }

  @Override
  protected boolean isValidChildSymKind(int symKind) {
    // Kinds 50, 56 and 53 are refused before the statement check, kind 81 and every statement kind
    // are accepted, and anything else falls to the base rules.
    switch (symKind) {

      case 50:
      case 56:

      case 53:
        return false;

      case 81:
        return true;

      default:
        if (symKindIsStatement(symKind)) {
          return true;
        }

        return super.isValidChildSymKind(symKind);
    }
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
