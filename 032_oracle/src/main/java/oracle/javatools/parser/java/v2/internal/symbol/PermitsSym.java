/*
 * Holds the permitted subtypes of a sealed type as children of kind 27, exposing them as source
 * type references and as resolved JavaType objects. Kind 27 is the only child kind it adds to
 * those the parent class accepts, and it never refuses deletion.
 */
package oracle.javatools.parser.java.v2.internal.symbol;

import java.util.List;

import oracle.javatools.parser.java.v2.internal.format.FormatDriver;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourcePermitsClause;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;

/**
 * A PermitsSym is the Sym representing the permits clause of a sealed class (or interface),
 * which lists the types permitted to extend or implement it.
 */
public final class PermitsSym extends TreeSym implements SourcePermitsClause
{

  public PermitsSym()
  {
  }

  @Override
  public List<SourceTypeReference> getSourcePermittedTypes()
  {
    return (List<SourceTypeReference>) this.getChildrenList(27);
  }

  public List<JavaType> getSubclasses()
  {
    return getObjects((byte) 27);
  }

  @Override
  protected boolean isValidChildSymKind(int symKind)
  {
    switch (symKind) {
      case 27:
        return true;
    }
    return super.isValidChildSymKind(symKind);
  }

  @Override
  protected void unlinkChildTrigger(Sym sym, byte filter)
  {
    super.unlinkChildTrigger(sym, filter);
    
    // The inherited unlink runs first, so this length check sees the children left afterwards;
    // when none remain, bit 4 is set in symFlags.
    if(this.treeChildren.length == 0) {
      this.symFlags |= 4;
    }
  }

  @Override
  public boolean checkSafeToDelete(TreeSym prevTree)
  {
    return true;
  }

  @Override
  protected void printSelf(FormatDriver out)
  {
    out.print(this);
  }
}
