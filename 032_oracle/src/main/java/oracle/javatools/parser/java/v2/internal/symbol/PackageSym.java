/*
 * Models a package declaration as an ObjectSym that reports element kind 9 and accepts child kinds
 * 1, 20 and 89 on top of those its parent class allows. It never refuses insertion or deletion,
 * and it adds an annotation check to the inherited compile step.
 */
package oracle.javatools.parser.java.v2.internal.symbol;

import oracle.javatools.parser.java.v2.internal.compiler.CompilerDriver;
import oracle.javatools.parser.java.v2.internal.format.FormatDriver;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.SourcePackage;

/**
 * PackageSym is a Sym that represents a Java package source file element.
 *
 *
 * @see FileSym
 */
public class PackageSym extends ObjectSym implements SourcePackage
{

  public PackageSym()
  {
  }

  @Override
  public int getElementKind()
  {
    return 9;
  }

  @Override
  protected boolean isValidChildSymKind(int symKind)
  {
    switch (symKind) {
      case 1:
      case 20:
      case 89:
        return true;
    }

    return super.isValidChildSymKind(symKind);
  }

  @Override
  public boolean checkSafeToInsert()
  {
    return true;
  }

  @Override
  public boolean checkSafeToDelete(TreeSym prevTree)
  {
    return true;
  }

  @Override
  protected JavaElement compileImpl(CompilerDriver compiler)
  {
    // Annotations are checked only when the compiler is not skipping compilations; the inherited
    // compile runs in both cases and supplies the result.
    if (!compiler.skipCompilations()) {
      checkAnnotations(compiler);
    }
    return super.compileImpl(compiler);
  }

  @Override
  protected void printSelf(FormatDriver out)
  {
    out.print(this);
  }

}
