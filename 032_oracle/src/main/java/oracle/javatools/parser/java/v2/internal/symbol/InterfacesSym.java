package oracle.javatools.parser.java.v2.internal.symbol;

import java.util.List;

import oracle.javatools.parser.java.v2.internal.format.FormatDriver;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceInterfacesClause;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;

/**
 * Symbol representing the list of implemented interfaces in an Enum or Class
 */
public final class InterfacesSym extends TreeSym implements SourceInterfacesClause
{
  public InterfacesSym()
  {
    super();
    // Flag bit 1 is set on every new instance before any child is linked.
    symFlags |= 1;
  }

  @Override
  public List<SourceTypeReference> getSourceInterfaces()
  {
    // Kind 27 is the only extra child kind accepted here, so both getters see the same children.
    return getChildrenList(27);
  }

  public List<JavaType> getInterfaces()
  {
    return getObjects((byte) 27);
  }
  
  /**
   * Override this method for more control over
   * whether a particular Sym is a valid child kind of this Sym.
   * Always call super and super's super until TreeSym.isValidChildSymKind();
   */
  @Override
  protected boolean isValidChildSymKind(int symKind)
  {
    switch(symKind)
    {
      case 27:
        return  true;
    }
    return super.isValidChildSymKind(symKind);
  }
  
  /**
   * Override this method to perform additional processing when 
   * a child is unlinked from this parent.
   * Always call super and super's super until TreeSym.unlinkChildTrigger();
   * @param old the unlinked child
   * @param conn the child filter
   */
  @Override
  protected void unlinkChildTrigger(Sym old, byte conn)
  {
    // Super unlinks first, so treeChildren already lacks the removed child when the count is
    // checked.
    super.unlinkChildTrigger(old, conn);
    // no children left
    if (treeChildren.length == 0)
      symFlags |= 4;
  }
  /**
   * This method has not been implemented for this symbol
   */
  @Override
  public boolean checkSafeToDelete(TreeSym parentSym)
  {
    // Nothing to do
    return true;
  }

  @Override
  protected void printSelf(FormatDriver formatter)
  {
    formatter.print(this);
  }
}
