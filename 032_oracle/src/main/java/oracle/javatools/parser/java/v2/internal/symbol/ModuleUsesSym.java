package oracle.javatools.parser.java.v2.internal.symbol;

import oracle.javatools.parser.java.v2.internal.format.FormatDriver;
import oracle.javatools.parser.java.v2.model.SourceModuleUses;

/**
 * ModuleUsesSym is the Sym for a uses directive like the
 * {@code uses com.task.service.Service} in the below module-info.java.
 *
 * <pre>
 *     // module-info.java
 *     module moduleName
 *     {
 *          uses com.task.service.Service;
 *     }
 * </pre>
 */

public class ModuleUsesSym extends TreeSym implements SourceModuleUses
{

  /**
   * Two uses directives are equal when they name the same service, so a repeated directive
   * compares equal to the first one.
   */
  @Override
  public boolean equals(Object o)
  {
    if (o instanceof ModuleUsesSym) {
      ModuleUsesSym other = (ModuleUsesSym) o;
      return this.getName().equals(other.getName());
    }
    return false;
  }

  /**
   * Hashes only the name, matching equals, so equal directives always hash alike.
   */
  @Override
  public int hashCode()
  {
    return (this.getName().hashCode());
  }

  @Override
  public int getElementKind()
  {
    return 16;
  }

  /**
   * Get the fully qualified name of the service interface / class.
   * <p>
   * <i>This is the same as getName()</i>.
   * 
   * @return A name String.
   */
  @Override
  public String getServiceInterface()
  {
    return getName();
  }

  /**
   * Set the fully qualified name of the service interface / class.
   * <p>
   * <i>This is the same as setName()</i>.
   * 
   * @param serviceInterface
   * @throws IllegalArgumentException If name syntax is not valid.
   */
  @Override
  public void setServiceInterface(String serviceInterface)
  {
    // The name is checked before setName, so a rejected name leaves the current one unchanged.
    if (ModuleSym.isValidServiceInterfaceName(serviceInterface)) {
      this.setName(serviceInterface);
    }
    else {
      throw new IllegalArgumentException("Not a valid service interface name: "
        + serviceInterface);
    }
  }

  /**
   * Kind 20 children are accepted here, on top of whatever the superclass allows.
   */
  protected boolean isValidChildSymKind(int symKind)
  {
    if(symKind == 20){
      return true;
    }
    return super.isValidChildSymKind(symKind);
  }
  
  protected void printSelf(FormatDriver out)
  {
    out.print(this);
  }

}
