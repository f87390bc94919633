/*
 * Wraps an operand and, while compiling, opens and closes condition flow analysis for an enclosing
 * do, if, switch, synchronized or while construct, chosen from the parent's symbol kind. Each
 * start call made before compiling the wrapped content is matched by its end call in a finally
 * block, so analysis is closed even if compilation throws. When compilations are skipped, or the
 * parent kind matches none of the five, it just compiles like any expression.
 */
package oracle.javatools.parser.java.v2.internal.symbol.expr;

import oracle.javatools.parser.java.v2.internal.compiler.CompilerDriver;
import oracle.javatools.parser.java.v2.internal.format.FormatDriver;
import oracle.javatools.parser.java.v2.internal.symbol.Sym;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.expression.SourceWrapperExpression;

/**
 * Encapsulates an expression's operand. Useful for attaching precedence
 * information.
 */
public final class WrapperExpr extends Expr implements SourceWrapperExpression
{
  @Override
  protected JavaElement resolveImplImpl(CompilerDriver compiler)
  {
    return compiler.resolve(this);
  }
  
  @Override
  protected JavaElement compileImpl(CompilerDriver compiler) {
    if (compiler.skipCompilations())
      return super.compileImpl(compiler);
    
    // Stays at -1 when there is no parent, so neither switch below calls anything.
    int parentSymbolKind = -1;
    Sym parent = getParentSym();
    
    if (parent != null) {
      parentSymbolKind = parent.symKind;
    }
    
    //start the condition flow analysis of the enclosing statement
    switch (parentSymbolKind) {
      case 52:
        compiler.startDoConditionFlowAnalysis(this);
        break;
        
      case 58:
        compiler.startIfConditionFlowAnalysis(this);
        break;
          
      case 60:
        compiler.startSwitchConditionFlowAnalysis(this);
        break;
        
      case 61:
        compiler.startSynchronizedExpressionFlowAnalysis(this);
        break;
          
      case 64:
        compiler.startWhileConditionFlowAnalysis(this);
        break;
        
      default:
        break;
    }
    
    // The finally block ends the same analysis that was started above, because it switches on the
    // same saved parent kind; a change to one switch needs the same change to the other.
    try {
      return super.compileImpl(compiler);
    } finally {
      switch (parentSymbolKind) {
        case 52:
          compiler.endDoConditionFlowAnalysis(this);
          break;
            
        case 58:
          compiler.endIfConditionFlowAnalysis(this);
          break;
          
        case 60:
          compiler.endSwitchConditionFlowAnalysis(this);
          break;
            
        case 61:
          compiler.endSynchronizedExpressionFlowAnalysis(this);
          break;
          
        case 64:
          compiler.endWhileConditionFlowAnalysis(this);
          break;
          
        default:
          break;
      }
    }
  }

  @Override
  protected void printSelf(FormatDriver out)
  {
    out.print(this);
  }
}
