/*
 * Switch statement symbol whose body block is found by the path 48 then 2, with its labels as kind
 * 23 children of that block. The first label alone decides whether the body is read as rules or as
 * statement groups. getRules pairs each label with the element right after it, while
 * getStatementGroups regroups the block's code elements into runs of labels followed by runs of
 * statements. Compilation runs the inherited bracketed compile, then compiler.compile(this).
 */
package oracle.javatools.parser.java.v2.internal.symbol.stmt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.javatools.parser.java.v2.internal.compiler.CompilerDriver;
import oracle.javatools.parser.java.v2.internal.format.FormatDriver;
import oracle.javatools.parser.java.v2.internal.symbol.BlockSym;
import oracle.javatools.parser.java.v2.internal.symbol.SwitchLabelSym;
import oracle.javatools.parser.java.v2.internal.symbol.SwitchRuleSym;
import oracle.javatools.parser.java.v2.internal.symbol.SwitchStatementGroupSym;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.SourceBlock;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceSwitchRule;
import oracle.javatools.parser.java.v2.model.SourceSwitchStatementGroup;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.statement.SourceSwitchLabel;
import oracle.javatools.parser.java.v2.model.statement.SourceSwitchStatement;

/**
 * Source statement for a switch.
 */
public final class SwitchStmt extends Stmt implements SourceSwitchStatement {

  @Override
  public boolean isExpression() {
    return false;
  }

  @Override
  public boolean isStatement() {
    return true;
  }

  //
  // implement SourceSwitchStatement
  //
  // Selector expression
  //
  @Override
  public SourceExpression getSelectorExpression() {
    return getExpressionSym();
  }

  @Override
  public SourceBlock getSwitchBlock() {
    return getBlockSymOverride();
  }

  @Override
  public boolean hasRules() {
    // Decided by the first label under the path 48, 2, 23 alone; a block with no label has no
    // rules.
    SwitchLabelSym label = (SwitchLabelSym) this.getSym((byte) 48, (byte) 2, (byte) 23);
    return label != null && label.hasRule();
  }

  @Override
  public List<SourceSwitchRule> getRules() {
    if (hasStatementGroups()) {
      // Returns null, not an empty list, when the first label marks statement groups.
      return null;
    }

    List<SourceSwitchRule> ret = new ArrayList<>();

    for (SourceSwitchLabel label : this.getBlockSymOverride().getSyms((byte) 23)) {
      // Each rule is the label plus its next sibling, built against the block.
      ret.add(new SwitchRuleSym(this.getBlockSymOverride(), label, label.getSiblingAfter()));
    }

    return ret;
  }

  @Override
  public boolean hasStatementGroups() {
    SwitchLabelSym label = (SwitchLabelSym) this.getSym((byte) 48, (byte) 2, (byte) 23);
    return label != null && label.hasStatementGroup();
  }

  @Override
  public List<SourceSwitchStatementGroup> getStatementGroups() {
    if (hasRules()) {
      // Returns null when the first label marks rules.
      return null;
    }

    List<SourceSwitchStatementGroup> groups = new ArrayList<>();
    List<SourceSwitchLabel> labels = null;
    List<SourceElement> statements = null;

    // wasLabel and wasOther record whether the previous element was a label or a statement; a
    // label that follows a statement closes the current group.
    boolean wasLabel = false;
    boolean wasOther = false;

    // Example: L1, L2, S1, S2, L3, S3 gives groups ([L1, L2], [S1, S2]) and ([L3], [S3]); the list
    // made at a group break is replaced when the next statement arrives.
    for (SourceElement elem : this.getSwitchBlock().getCodeElements()) {
      if (elem instanceof SwitchLabelSym) {
        SwitchLabelSym label = (SwitchLabelSym) elem;

        if (wasOther) {
          groups.add(
              new SwitchStatementGroupSym(this, this.getBlockSymOverride(), labels, statements));

          labels = new ArrayList<>(Collections.singletonList(label));
          statements = new ArrayList<>();
        } else if (wasLabel) {
          labels.add(label);
        } else {
          labels = new ArrayList<>(Collections.singletonList(label));
        }

        wasLabel = true;
        wasOther = false;
      } else {
        if (wasOther) {
          statements.add(elem);
        } else if (wasLabel) {
          statements = new ArrayList<>(Collections.singletonList(elem));
        }

        wasOther = true;
        wasLabel = false;
      }
    }

    // Flushes the last group; labels with no statements after them, as in a block holding only L1,
    // get an empty statement list.
    if (labels != null && !labels.isEmpty()) {
      if (statements == null) {
        statements = Collections.emptyList();
      }

      groups.add(
          new SwitchStatementGroupSym(this, this.getBlockSymOverride(), labels, statements));
    }

    return groups;
  }

  @Override
  public List<SourceSwitchLabel> getSwitchLabels() {
    BlockSym block = getBlockSymOverride();
    // A missing block gives an empty list instead of failing.
    return (block == null) ? Collections.<SourceSwitchLabel>emptyList()
            : block.getChildrenList(23);
  }

  @Override
  public short getStatementToken() {
    return 134;
  }

  private BlockSym getBlockSymOverride() {
    return (BlockSym) this.getSym((byte) 48, (byte) 2);
  }

  @Override
  protected boolean isValidChildSymKind(int symKind) {
    boolean valid;

    // Kinds 48 and 81 are accepted on top of the base kinds.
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
    // The inherited compile runs first, inside Stmt's flow analysis, and then the compiler is
    // handed this statement.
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
