/*
 * Base class for statement symbols. Each subclass supplies its keyword token, and from it this
 * class derives the keyword text, the label children, the nearest enclosing IfStmt or TryStmt, and
 * the source span of the control section. It also checks tree edits, finds the label that a break
 * or continue names, and reports a break or continue with no allowed enclosing symbol. Compilation
 * goes through compileImpl, which runs compileImplImpl between startStatementFlowAnalysis and
 * endStatementFlowAnalysis, so subclasses override compileImplImpl and are bracketed
 * automatically; when the compiler skips compilations, the base compile runs with no flow
 * analysis.
 */
package oracle.javatools.parser.java.v2.internal.symbol.stmt;

import java.util.List;

import oracle.javatools.parser.java.v2.JavaTokens;
import oracle.javatools.parser.java.v2.internal.compiler.CompilerDriver;
import oracle.javatools.parser.java.v2.internal.symbol.FileSym;
import oracle.javatools.parser.java.v2.internal.symbol.LabelSym;
import oracle.javatools.parser.java.v2.internal.symbol.NameSym;
import oracle.javatools.parser.java.v2.internal.symbol.Sym;
import oracle.javatools.parser.java.v2.internal.symbol.TreeSym;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceName;
import oracle.javatools.parser.java.v2.model.SourceToken;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.statement.SourceIfStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceStatementLabel;
import oracle.javatools.parser.java.v2.model.statement.SourceTryStatement;

/**
 * Common base for statements.
 */
public abstract class Stmt extends oracle.javatools.parser.java.v2.internal.symbol.TreeSym implements SourceStatement {

  @Override // SourceStatement
  public String getStatementKeyword() {
    // Text of the subclass's keyword token, which verboseSelf prints in quotes.
    return JavaTokens.toString(getStatementToken());
  }

  @Deprecated(since = "14")
  @Override
  public abstract short getStatementToken();

  @Override // SourceStatement
  public List<SourceStatementLabel> getStatementLabels() {
    // Labels are children of kind 16, which isValidChildSymKind below accepts.
    return getChildrenList(16);
  }

  public final SourceIfStatement getOwningIf() {
    return getOwningIfSym();
  }

  public final SourceTryStatement getOwningTry() {
    return getOwningTrySym();
  }

  public final oracle.javatools.parser.java.v2.internal.symbol.stmt.IfStmt getOwningIfSym() {
    // Returns the nearest ancestor of kind 58; the walk stops at no other kind and yields null at
    // the root.
    for (Sym parent = symParent; parent != null; parent = parent.symParent) {
      if (parent.symKind == 58) {
        return (IfStmt) parent;
      }
    }

    return null;
  }

  public final oracle.javatools.parser.java.v2.internal.symbol.stmt.TryStmt getOwningTrySym() {
    for (Sym parent = symParent; parent != null; parent = parent.symParent) {
      if (parent.symKind == 63) {
        return (TryStmt) parent;
      }
    }

    return null;
  }

  public SourceName getExpressionName() {
    return (SourceName) getChild((byte) 20);
  }

  public SourceExpression getOutputExpression() {
    return null;
  }

  public SourceExpression getControlExpression() {
    return getExpressionSym();
  }

  public int getControlSectionStart() {
    short keyword = getStatementToken();

    // Returns the start of the first token that is neither one of the five listed values nor equal
    // to the keyword; -1 if every token is skipped.
    for (SourceToken token : getTokens()) {
      switch (token.getTokenValue()) {
        case 5:
        case 6:
        case 24:
        case 25:
        case 26:
          continue;
      }

      if (token.getTokenValue() == keyword)
        continue;

      return token.getTokenStart();
    }

    return -1;
  }

  public int getControlSectionEnd() {
    short keyword = getStatementToken();
    Stmt primary = getPrimaryClauseSym();

    // The section stops where the primary clause starts, or at the statement's end when there is
    // no primary clause.
    int stop = (primary != null) ? primary.getStartOffset() : getEndOffset();
    int end = -1;

    // Same skip rules as getControlSectionStart, keeping the end of the last kept token before
    // stop. Example: keyword at 10–15, kept tokens ending at 17 and 22, primary clause at 24:
    // returns 22.
    for (SourceToken token : getTokens()) {
      if (token.getTokenStart() >= stop) {
        break;
      }

      switch (token.getTokenValue()) {
        case 5:
        case 6:
        case 24:
        case 25:
        case 26:
          continue;
      }

      if (token.getTokenValue() == keyword)
        continue;

      end = token.getTokenEnd();
    }

    return end;
  }

  public final SourceStatement getPrimaryClause() {
    return getPrimaryClauseSym();
  }

  /**
   * The primary contained statement controlled by this statement.
   *
   * @return The controlled statement, or null if there is none
   */
  public final Stmt getPrimaryClauseSym() {
    return (Stmt) getChild((byte) 107);
  }

  /**
   * The clause which ends this statement, if there is one.
   *
   * @return The ending clause
   */
  public SourceStatement getEndClause() {
    return null;
  }

  @Override
  protected boolean isValidChildSymKind(int symKind) {
    switch (symKind) {
      case 16:
        return true;
      default:
        return super.isValidChildSymKind(symKind);
    }
  }

  @Override
  public boolean checkSafeToInsert() {
    Sym parent = getParentSym();
    // Only a parent of kind 2 allows insertion; checkSafeToDelete applies the same rule to the
    // given tree parent.
    return parent.symKind == 2;
  }

  @Override
  public boolean checkSafeToDelete(TreeSym treeParent) {
    return treeParent.symKind == 2;
  }

  @Override
  public Sym cloneSelf(FileSym targetFile) {
    Stmt clone = (Stmt) super.cloneSelf(targetFile);
    return clone;
  }

  @Override // Sym
  protected void verboseSelf(StringBuilder buf) {
    buf.append(" stmt ").append('"').append(getStatementKeyword()).append('"');
  }

  /**
   * Get the target label for a break or continue statement
   *
   * @param breakOrContinueSym The break/continue statement symbol
   * @return The target label, if any
   */
  public static Sym getTargetLabel(Sym breakOrContinueSym) {
    // Only kinds 49 and 51 with a name child in slot 20 can have a target; anything else yields
    // null.
    if (breakOrContinueSym.symKind == 49 || breakOrContinueSym.symKind == 51) {
      Sym target = ((TreeSym) breakOrContinueSym).getChild((byte) 20);

      if (target != null) {
        String targetName = ((NameSym) target).getName();

        // Ancestors are searched nearest first, stopping before kind 19 or 6, so the innermost
        // matching label wins.
        for (Sym sym = breakOrContinueSym.getParentSym(); sym != null && sym.symKind != 19
            && sym.symKind != 6; sym = sym.getParentSym()) {
          List<SourceElement> labels = sym.getChildren(16);

          for (int cnt = 0; cnt < labels.size(); cnt++) {
            LabelSym label = (LabelSym) labels.get(cnt);

            if (targetName.equals(label.getName())) {
              return label;
            }
          }
        }
      }
    }

    return null;
  }

  /**
   * Reports an error if a break or continue statement has no valid
   * enclosing construct.
   */
  protected void compileBreakContinueContext(CompilerDriver compiler, Sym targetSym,
          boolean check_break) {
    // Kinds 3, 6, 11 and 19 stop the walk with error 82 for break or 83 otherwise; 23 and 60
    // accept only a break, so a continue walks past them; 52, 57 and 64 accept both. Example: a
    // continue under 23 under 52 returns quietly at 52.
    for (SourceElement parent = targetSym.getParent(); parent != null; parent = parent.getParent()) {
      switch (parent.getSymbolKind()) {
        case 3:
        case 6:
        case 11:
        case 19:
          compiler.error(targetSym, check_break ? (short) 82 : (short) 83);
          return;
        case 23:
        case 60:
          if (check_break) {
            return;
          }
          break;
        case 52:
        case 57:
        case 64:
          return;
        default:
          break;
      }
    }

    // No enclosing construct was found
    compiler.error(targetSym, check_break ? (short) 82 : (short) 83);
  }

  @Override // Sym
  protected JavaElement compileImpl(CompilerDriver compiler) {
    // In skip mode the base compile runs with no flow analysis, and this symbol is returned.
    if (compiler.skipCompilations()) {
      super.compileImpl(compiler);
      return this;
    }

    compiler.startStatementFlowAnalysis(this);

    try {
      return compileImplImpl(compiler);
    } finally {
      compiler.endStatementFlowAnalysis(this);
    }
  }

  protected JavaElement compileImplImpl(CompilerDriver compiler) {
    return super.compileImpl(compiler);
  }
}
