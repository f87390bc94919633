package oracle.javatools.parser.java.v2.internal.symbol;

import java.util.Collection;

import oracle.javatools.parser.java.v2.internal.compiler.CompilerDriver;
import oracle.javatools.parser.java.v2.internal.compiler.ImportObj;
import oracle.javatools.parser.java.v2.internal.format.FormatDriver;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.SourceImport;

/**
 * Symbol representing an import
 */
public final class ImportSym extends ObjectSym implements SourceImport
{
  /**
   * All the valid access that can be set on this Sym.
   * Only the static bit is allowed on imports.
   */
  protected static final char VALID_ACCESS = '\b';
    
  @Override
  public int getElementKind() {
    return 20;
  }

  public boolean isStaticImport()
  {
    // Bit 8 is the static modifier, the same bit VALID_ACCESS ('\b', value 8) lets through, so
    // only imports declared static report true.
    return (symAccess & 8)!=0;
  }
  
  public boolean isNarrow()
  {
    String name = getName();
    // A name ending in ".*" is an on-demand import, so "java.util.*" is not narrow while
    // "java.util.List" is.
    return !name.endsWith(".*");
  }
  
  @Override
  public boolean equals(Object o)
  {
    if( o instanceof SourceImport)
    {
      SourceImport si = (SourceImport)o;
      // Any SourceImport is compared by static-ness and name only, so two symbols for the same
      // import text compare equal.
      return isStatic()==si.isStatic() &&
        getName().equals(si.getName());
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    // A constant is added for static imports so static and plain imports of the same name usually
    // hash apart.
    return (isStaticImport() ? "static".hashCode() : 0)+getName().hashCode(); 
  }

  @Override
  public Collection<JavaHasType> getImportedElements()
  {
    ImportObj impObj = resolveAndGetImportObj();
    return impObj.getImportedElements();
  }

  @Override
  public int getImportedElementCount()
  {
    ImportObj impObj = resolveAndGetImportObj();
    return impObj.getImportedElementCount();
  }

  @Override
  public JavaHasType getImportedElementAt(int index)
  {
    ImportObj impObj = resolveAndGetImportObj();
    return impObj.getImportedElementAt(index);
  }

  @Override
  public JavaClass getQualifyingType()
  {
    ImportObj impObj = resolveAndGetImportObj();
    return impObj.getQualifyingType();
  }

  /**
   * Determines whether this Import statement threw a compile error 
   * @return true if this Import statement threw a compile error
   */
  public boolean isInvalid()
  {
    return (getObjectFlags() & 0x40)!=0;
  }

  /**
   * Marks this Import statement as invalid
   */
  public void setInvalid()
  {
    char flags = getObjectFlags();
    // OR-ing keeps the other object flags. No method here clears 0x40, so once set it stays.
    flags |= 0x40;
    setObjectFlags(flags);
  }

  /**
   * Determines whether the compiler has resolved and used this 
   * Import statement
   * @return true if the compiler has resolved and used this Import statement
   */
  @Override
  public boolean isUsed()
  {
    return (getObjectFlags() & 0x80)!=0;
  }

  /**
   * Denotes that the compiler resolved and used this Import statement
   */
  public void setUsed()
  {
    char flags = getObjectFlags();
    flags |= 0x80;
    setObjectFlags(flags);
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
      case 20:
        return true;
    }
    return super.isValidChildSymKind(symKind);
  }
  
  /**
   * Removes the access bits allowed on imports and lets super
   * check the remaining ones.
   * Always call super and super's super until ObjectNode.isValidAccess()
   * @param access - the Access the caller wishes to set on this Sym
   * @return true if the remaining access bits are valid
   */
  @Override
  protected boolean isValidAccess(char access)
  {
    char mask = VALID_ACCESS;
    
    // The static bit is stripped and so accepted here; super validates every other bit.
    return super.isValidAccess((char)(access & ~mask)); 
  }
  
  /**
   * This method has not been implemented for this symbol
   */
  @Override
  public boolean checkSafeToInsert()
  {
    // Nothing to do
    return true;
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
  public String printCompiledInfo()
  {
    if( isInvalid() )
      return "<error>";
    // An invalid import prints "<error>" even if it was also marked used.
    if( !isUsed() )
      return "<unused>";
    ImportObj imp = getImportObj();
    int num = imp.getImportedElementCount();
    
    // Only a count of exactly one prints the element; any other count prints the generic text.
    return num==1 ?
      "imports "+imp.getImportedElementAt(0).printCompiledInfo() :
        "imports many...";
  }  
  
  @Override
  protected JavaElement resolveImpl(CompilerDriver compiler)
  {
    return compiler.resolve(this);
  }

  /**
   * Gets the ImportObj used by the compiler.  If no such Object
   * exists it will create one on demand.  In either case, clients
   * should be careful not to modify the value returned as this value
   * might be reused by the compiler later.
   * @return The ImportObj maintained for internal use.
   * @see ImportObj
   */
  public ImportObj getImportObj()
  {
    // The ImportObj is cached as internal binding 8, so later calls return the same instance until
    // that binding is replaced.
    ImportObj impObj = (ImportObj)getInternalBinding(8);
    if( impObj!=null )
      return impObj;
    
    impObj = new ImportObj();
    // The back-reference is set before storing, so the cached object always points at this symbol.
    impObj.objSym = this;
    setInternalBinding(impObj);
    return impObj;
  }
  
  /**
   * Resolves this import and returns the import obj
   * @return the import object for this import
   */
  private ImportObj resolveAndGetImportObj()
  {
    JavaElement resolvedElement;
    ImportObj impObj;
    do
    {
      // Resolution repeats until the ImportObj reports resolved. A null from resolve() ends the
      // loop, and the returned object may then still be unresolved.
      resolvedElement = resolve();
      impObj = getImportObj();
    } while( resolvedElement!=null && !impObj.isResolved() );
    return impObj;
  }

  @Override
  protected void printSelf(FormatDriver formatter)
  {
    formatter.print(this);
  }
}
