/*
 * Statement symbol with keyword token 135 that accepts child kinds 48 and 81 on top of the base
 * kinds. Its compile runs the inherited compile inside Stmt's flow analysis and then passes the
 * statement to compiler.compile; printing goes straight to the FormatDriver.
 */
package oracle.javatools.parser.java.v2.internal.symbol.stmt;

import oracle.javatools.parser.java.v2.internal.compiler.CompilerDriver;
import oracle.javatools.parser.java.v2.internal.format.FormatDriver;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.statement.SourceSynchStatement;

public final class SynchStmt extends Stmt implements SourceSynchStatement {

  @Override
  public short getStatementToken() {
    return 135;
  }

  @Override
  protected boolean isValidChildSymKind(int symKind) {
    boolean valid;

    switch (symKind) {

      case 48:
      case 81:
        valid = true;
        break;

      default:
        valid = super.isValidChildSymKind(symKind);
    }

    return valid;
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
