/*
 * Models a switch written as an expression and exposes its switch block in two mutually exclusive
 * shapes. One shape is arrow-style rules, which pair each label with the sibling after it. The
 * other is statement groups, which gather consecutive labels and the code elements that follow
 * them. A label looked up through getSym decides which shape applies: each list accessor returns
 * null when the other shape is present. The control section offsets come from scanning the node's
 * tokens, skipping a fixed set of token values.
 */
package oracle.javatools.parser.java.v2.internal.symbol.expr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.javatools.parser.java.v2.internal.compiler.CompilerDriver;
import oracle.javatools.parser.java.v2.internal.format.FormatDriver;
import oracle.javatools.parser.java.v2.internal.symbol.BlockSym;
import oracle.javatools.parser.java.v2.internal.symbol.SwitchLabelSym;
import oracle.javatools.parser.java.v2.internal.symbol.SwitchRuleSym;
import oracle.javatools.parser.java.v2.internal.symbol.SwitchStatementGroupSym;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.Stmt;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.SourceBlock;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceSwitchElement;
import oracle.javatools.parser.java.v2.model.SourceSwitchRule;
import oracle.javatools.parser.java.v2.model.SourceSwitchStatementGroup;
import oracle.javatools.parser.java.v2.model.SourceToken;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceSwitchExpression;
import oracle.javatools.parser.java.v2.model.statement.SourceSwitchLabel;

/**
 * A switch used as an expression, i.e. in a return or an assignment.
 */
public final class SwitchExpr extends Expr implements SourceSwitchExpression, SourceSwitchElement, SourceExpression
{
  /**
   * Always returns true.
   *
   * @return The value {@code true}.
   */
  @Override
  public boolean isExpression() {
      return true;
  }

  /**
   * Always returns false.
   *
   * @return The value {@code false}.
   */
  @Override
  public boolean isStatement() {
      return false;
  }

  /**
   * Same selector as getControlExpression; both return the expression child.
   */
  public SourceExpression getSelectorExpression() {
    return getExpressionSym();
  }

  public SourceBlock getSwitchBlock() {
    return getBlockSym();
  }

  public boolean hasRules()
  {
    // The shape is decided from the single label that getSym returns for arguments 2 and 23; with
    // no such label the switch reports neither rules nor statement groups.
    SwitchLabelSym label = (SwitchLabelSym)getSym((byte) 2, (byte) 23);

    return label != null && label.hasRule();
  }

  public List<SourceSwitchRule> getRules()
  {
    if (hasStatementGroups())
      return null;

    // Each kind-23 label in the block becomes one SwitchRuleSym paired with the sibling that
    // follows it, which holds the rule body; an empty block gives an empty list.
    List<SourceSwitchRule> rules = new ArrayList<SourceSwitchRule>();
  
    for (SwitchLabelSym label : getBlockSym().getSyms((byte) 23))
    {
      rules.add(new SwitchRuleSym(getBlockSym(), label, label.getSiblingAfter()));
    }

    return rules;
  }

  public boolean hasStatementGroups()
  {
    SwitchLabelSym label = (SwitchLabelSym)getSym((byte) 2, (byte) 23);

    return label != null && label.hasStatementGroup();
  }

  public List<SourceSwitchStatementGroup> getStatementGroups()
  {
    if (hasRules())
      return null;

    List<SourceSwitchStatementGroup> groups = new ArrayList<SourceSwitchStatementGroup>();

    List<SourceSwitchLabel> labels = null;
    List<SourceElement> elements = null;

    // wasLabel and wasOther record whether the previous element was a label or some other element,
    // so a label arriving after code starts a new group.
    boolean wasLabel = false;
    boolean wasOther = false;

    // For "case 1: case 2: a(); b(); case 3:" the first group holds labels 1 and 2 with a() and
    // b(). Label 3 then opens a second group with an empty element list, which is added after the
    // loop.
    for (SourceElement element : getSwitchBlock().getCodeElements())
    {
      if (element instanceof SwitchLabelSym)
      {
        // it's a switch label

        SwitchLabelSym label = (SwitchLabelSym)element;

        if (wasOther)
        {
          // we've already added to the elements list, so this is a new
          // statement group

          groups.add(new SwitchStatementGroupSym(this, getBlockSym(), labels, elements));

          // Fresh lists are needed because the previous group keeps references to the old ones.
          labels = new ArrayList<SourceSwitchLabel>(Collections.singletonList(label));
          elements = new ArrayList<SourceElement>();
        }
        else if (wasLabel)
          labels.add(label);
        else
          labels = new ArrayList<SourceSwitchLabel>(Collections.singletonList(label));

        wasLabel = true;
        wasOther = false;
      }
      else
      {
        if (wasOther)
          elements.add(element);
        else
        {
          if (wasLabel)
            elements = new ArrayList<SourceElement>(Collections.singletonList(element));
        }

        wasOther = true;
        wasLabel = false;

        assert (element != null) : "elements null after wasOther == true";
      }
    }

    // Flushes the last open group. A trailing label with no code after it gets an empty element
    // list rather than null.
    if (labels != null && !labels.isEmpty())
    {
      if (elements == null)
        elements = Collections.emptyList();

      groups.add(new SwitchStatementGroupSym(this, getBlockSym(), labels, elements));
    }

    return groups;
  }
  
  public SourceExpression getControlExpression()
  {
    return getExpressionSym();
  }

  /**
   * Returns a list of children case labels. The list is empty
   * if there is no switch block.
   *
   * @return A non-null list of case labels.
   */
  public List<SourceSwitchLabel> getSwitchLabels() {
    BlockSym block = getBlockSym();

    // A missing block gives an empty list instead of null.
    return block != null ? block.getChildrenList(23) : Collections.<SourceSwitchLabel>emptyList();
  }

  public int getControlSectionStart()
  {
    List<SourceToken> tokens = getTokens();
    
    // Returns the start offset of the first token whose value is not 5, 6, 24, 25, 26 or 134, or
    // -1 when every token is skipped or there are no tokens.
    for (SourceToken token : tokens)
    {
      short value = token.getTokenValue();
      
      switch (value)
      {
        case 5:
        case 6:
        case 24:
        case 25:
        case 26:
          continue;
          
        default:
          if (value == 134)
            continue;
          
          return token.getTokenStart();
      }
    }

    return -1;
  }

  public int getControlSectionEnd()
  {
    // tokens from the start of the clause child on, if there is one,
    // are not part of the control section
    Stmt clauseSym = (Stmt)getChild((byte) 107);
    int stop = clauseSym != null ? clauseSym.getStartOffset() : getEndOffset(); 
    List<SourceToken> tokens = getTokens();
    int end = -1;

    for (SourceToken token : tokens)
    {
      if (token.getTokenStart() >= stop)
        break;
      
      short value = token.getTokenValue();

      switch (value)
      {
        case 5:
        case 6:
        case 24:
        case 25:
        case 26:
          continue;
          
        default:
          if (value == 134)
            continue;
          
          // Keeps overwriting end, so the result is the end of the last non-skipped token before
          // the stop offset, or -1 if none was found.
          end = token.getTokenEnd();
      }
    }

    return end;
  }

  @Override
  protected boolean isValidChildSymKind(int symKind) {
    boolean valid;
    // Children of kinds 48 and 81 are accepted in addition to the superclass's kinds.
    switch (symKind)
    {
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
  protected JavaElement resolveImplImpl(CompilerDriver compiler)
  {
    return compiler.resolve(this);
  }

  @Override
  protected void printSelf(FormatDriver out)
  {
    out.print(this);
  }
}
