/*
 * Try statement symbol holding a resource list in child slot 30, catch clauses of kind 50 and a
 * finally clause of kind 56. getTryResourcesListSym creates a skeleton resource list on demand and
 * the resource getters go through it, while hasTryResourcesElements only reads the existing child.
 * getCaughtExceptions gathers the resolved types named by the catch parameters. compileImpl
 * replaces Stmt's bracketing so that flow analysis closes before the finally clause is compiled.
 */
package oracle.javatools.parser.java.v2.internal.symbol.stmt;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.internal.compiler.CompilerDriver;
import oracle.javatools.parser.java.v2.internal.format.FormatDriver;
import oracle.javatools.parser.java.v2.internal.symbol.Sym;
import oracle.javatools.parser.java.v2.internal.symbol.TryResourcesListSym;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceCatchParameter;
import oracle.javatools.parser.java.v2.model.SourceLocalVariableDeclaration;
import oracle.javatools.parser.java.v2.model.SourceTryResourcesElement;
import oracle.javatools.parser.java.v2.model.SourceTryResourcesList;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;
import oracle.javatools.parser.java.v2.model.SourceVariable;
import oracle.javatools.parser.java.v2.model.statement.SourceCatchClause;
import oracle.javatools.parser.java.v2.model.statement.SourceFinallyClause;
import oracle.javatools.parser.java.v2.model.statement.SourceStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceTryStatement;

/**
 * Compound try statement
 */
public final class TryStmt extends Stmt implements SourceTryStatement {

  {
    // Sets bit 1 of symFlags on every instance, before the constructor body runs.
    symFlags |= 1;
  }

  public TryStmt() {
  }

  @Override
  public short getStatementToken() {
    return 140;
  }

  @Override
  public SourceTryResourcesList getResourceVariablesList() {
    return getTryResourcesListSym();
  }

  @Override
  public SourceTryResourcesList getTryResourcesList() {
    return getTryResourcesListSym();
  }

  public TryResourcesListSym getTryResourcesListSym() {
    return (TryResourcesListSym) getChildOrCreateSkeleton((byte) 30);
  }

  @Override
  public List<SourceLocalVariableDeclaration> getResourceVariables() {
    return getTryResourcesListSym().getResourceVariables();
  }

  @Override
  public List<SourceTryResourcesElement> getTryResourcesElements() {
    return getTryResourcesListSym().getTryResourcesElements();
  }

  @Override
  public boolean hasResourceVariables() {
    return hasTryResourcesElements();
  }

  @Override
  public boolean hasTryResourcesElements() {
    TryResourcesListSym list = (TryResourcesListSym) getChild((byte) 30);
    // Only an existing list without flag 4 counts; reading it with getChild avoids creating a
    // skeleton here.
    return list != null && !list.testSymFlag((byte) 4);
  }

  @Override
  public List<SourceCatchClause> getCatchClauses() {
    return getChildrenList(50);
  }

  @Override
  public SourceFinallyClause getFinallyClause() {
    return getFinallyClauseSym();
  }

  public FinallyStmt getFinallyClauseSym() {
    return (FinallyStmt) getChild((byte) 56);
  }

  /**
   * Returns the end clause, which for a TryStmt is the finallyClause.
   */
  @Override
  public SourceStatement getEndClause() {
    return getFinallyClause();
  }

  @Override
  public List<JavaType> getCaughtExceptions() {
    // Only catch variables that are a SourceCatchParameter contribute, and each of their types is
    // added in order if it resolves. Example: catch (A | B e) with B unresolved yields [A].
    List<JavaType> caught = new ArrayList<>();

    for (SourceCatchClause clause : getCatchClauses()) {
      CatchStmt catch_stmt = (CatchStmt) clause;

      SourceVariable varSym = catch_stmt.getCatchVariable();

      if (varSym instanceof SourceCatchParameter) {
        SourceCatchParameter param = (SourceCatchParameter) varSym;
        List<SourceTypeReference> throwable_refs = param.getSourceTypes();

        for (SourceTypeReference throwableRef : throwable_refs) {
          JavaType type = throwableRef.getResolvedType();

          if (type != null) {
            caught.add(type);
          }
        }
      }
    }

    return caught;
  }

  @Override
  protected boolean isValidChildSymKind(int symKind) {
    switch (symKind) {

      case 48:
      case 50:
      case 56:

      case 30:
        return true;

      default:
        return super.isValidChildSymKind(symKind);
    }
  }

  @Override
  protected JavaElement compileImpl(CompilerDriver compiler) {
    if (compiler.skipCompilations()) {
      return super.compileImpl(compiler);
    }

    // isActiveFlow records whether the analysis opened below is still open, so it is ended exactly
    // once.
    boolean isActiveFlow = true;
    compiler.startStatementFlowAnalysis(this);

    try {
      // Children compile in tree order; the first kind 56 child ends the analysis before it
      // compiles, so it and any later children compile outside. Example: with block, catch,
      // finally, the first two compile inside.
      for (Sym child : getTreeChildren(null)) {
        // The finally clause is compiled outside the try's flow analysis
        if (child.symKind == 56 && isActiveFlow) {
          isActiveFlow = false;
          compiler.endStatementFlowAnalysis(this);
        }

        child.compile(compiler);
      }

      // The statement itself compiles after all children, outside the analysis when a finally
      // clause was seen.
      return compiler.compile(this);
    } finally {
      // Ends the analysis here only if no finally child ended it, which includes the case where a
      // child throws.
      if (isActiveFlow) {
        compiler.endStatementFlowAnalysis(this);
      }
    }
  }

  @Override
  protected void printSelf(FormatDriver printer) {
    printer.print(this);
  }
}
