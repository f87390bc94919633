package oracle.javatools.parser.java.v2.internal.symbol;

import oracle.javatools.parser.java.v2.internal.compiler.CompilerDriver;
import oracle.javatools.parser.java.v2.internal.format.FormatDriver;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.SourceClassInitializer;

/**
 * Symbol representing an instance or static initializer
 */
public class InitializerSym extends MemberSym implements SourceClassInitializer
{
  @Override
  public String getUniqueIdentifier()
  {
    // Initializers don't have names, so the full name is used as the id.
    return toString();
  }
  
  /**
   * Override this method for more control over
   * whether a particular Sym is a valid child kind of this Sym.
   * Always call super and super's super until ObjectSym.isValidChildSymKind(symKind);
   */
  @Override
  protected boolean isValidChildSymKind(int symKind)
  {
    switch(symKind)
    {
      case 2:
        return true;
    }
    return super.isValidChildSymKind(symKind);
  }
  
  /**
   * Removes the access bits allowed on this initializer and lets super
   * check the remaining ones.
   * Always call super and super's super until ObjectSym.isValidAccess();
   * @param access - the Access the caller wishes to set on this Sym
   * @return true if the remaining access bits are valid
   */
  @Override
  protected boolean isValidAccess(char access)
  {
    char mask;
    ClassSym symCls = getOwningClassSym();
    
    // static is not allowed inside a non-static nested class
    if (symCls!= null &&
        symCls.getOwningClassSym()!=null &&
        !symCls.isStatic()) 
    {
      // A nested class that is not static keeps the static bit in the access passed to super, so
      // super decides on it. Everywhere else bit 8 is stripped and accepted here.
      mask = 0; 
    } else {
      mask = 8;  
    }

    return super.isValidAccess((char)(access & ~mask));    
  }

  /**
   * Compiles this Initializer as well as any access modifiers performed on this
   * Initializer and statements belonging to the Initializer's inner CodeBlock
   * @param compilerDriver The compile driver responsible for triggering the
   *          compile of this subtree
   * @return The type of the compile result if this element supports compilation
   * @see CompilerDriver
   */
  @Override
  protected JavaElement compileImpl(CompilerDriver compilerDriver)
  {
    // When compilations are skipped, both flow analysis and the access-modifier check are
    // bypassed.
    if (compilerDriver.skipCompilations())
      return super.compileImpl(compilerDriver);
    
    // Start and end are paired through finally, so flow analysis is ended even if the access check
    // or the body compile throws.
    compilerDriver.startInitializerFlowAnalysis(this);
    try
    {
      checkAccessModifiers(compilerDriver);
      return super.compileImpl(compilerDriver);
    }
    finally
    {
      compilerDriver.endInitializerFlowAnalysis(this);
    }
  }
  
  @Override
  protected void printSelf(FormatDriver formatter)
  {
    formatter.print(this);
  }
}
