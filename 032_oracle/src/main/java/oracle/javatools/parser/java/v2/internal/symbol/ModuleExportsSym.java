/*
 * Models a module "exports" directive: the exported package name is stored as this sym's name, and
 * an optional child of kind 36 lists the target modules. Equality compares the package name and
 * the target clause. getTargetIndex keeps the name child first and the target clause after it, and
 * verboseSelf renders both as text.
 */
package oracle.javatools.parser.java.v2.internal.symbol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.javatools.parser.java.v2.internal.format.FormatDriver;
import oracle.javatools.parser.java.v2.model.SourceModuleExports;
import oracle.javatools.parser.java.v2.model.SourceModuleExportsTo;
import oracle.javatools.parser.java.v2.model.SourceName;

public class ModuleExportsSym extends TreeSym
  implements SourceModuleExports
{
  /**
   * Two directives are equal when their names match and both either lack a target clause or have
   * equal ones.
   */
  public boolean equals(Object o)
  {
    if ((o instanceof ModuleExportsSym)) {
      ModuleExportsSym other = (ModuleExportsSym)o;
      if ((getName().equals(other.getName())) && 
        (hasSourceModuleExportsTo() == other.hasSourceModuleExportsTo()))
      {
        if (!hasSourceModuleExportsTo()) {
          return true;
        }
        return getSourceModuleExportsTo().equals(
          other.getSourceModuleExportsTo());
      }
    }

    return false;
  }

  public int hashCode()
  {
    // The name hash is combined with the modifiers, and the target clause's hash is mixed in only
    // when one exists.
    int hashCode = getName().hashCode();
    hashCode = 31 * getModifiers() + hashCode;
    if (hasSourceModuleExportsTo()) {
      hashCode = 31 * hashCode + 
        getSourceModuleExportsTo().hashCode();
    }
    return hashCode;
  }

  public int getElementKind()
  {
    return 15;
  }

  public String getPackageName()
  {
    return getName();
  }

  public void setPackageName(String packageName)
  {
    setName(packageName);
  }

  public boolean hasSourceModuleExportsTo()
  {
    return getChild((byte)36) != null;
  }

  public SourceModuleExportsTo getSourceModuleExportsTo()
  {
    // May create an empty target clause child; hasSourceModuleExportsTo checks without creating
    // one.
    return (SourceModuleExportsTo)getChildOrCreateSkeleton((byte)36);
  }

  public Collection<String> getModuleNames()
  {
    // The target clause is checked first so that reading module names never creates a skeleton
    // child; without a clause the list is empty.
    if (hasSourceModuleExportsTo()) {
      List<SourceName> moduleNames = getSourceModuleExportsTo().getSourceModuleNames();

      List<String> names = new ArrayList<>(moduleNames.size());
      for (SourceName moduleName : moduleNames) {
        names.add(moduleName.getName());
      }
      return names;
    }

    return Collections.emptyList();
  }

  protected boolean isValidChildSymKind(int symKind)
  {
    switch (symKind) {
    case 20:
    case 36:
      return true;
    }

    return super.isValidChildSymKind(symKind);
  }

  protected int getTargetIndex(Sym sym, byte filter)
  {
    // The name child always goes to index 0, and the target clause goes right after it, at index 0
    // if no name child exists yet.
    switch (sym.symKind) {
    case 36:
      return getChild((byte)20) != null ? 1 : 0;
    case 20:
      return 0;
    }

    return super.getTargetIndex(sym, filter);
  }

  protected void printSelf(FormatDriver out) {
    out.print(this);
  }

  /**
   * Appends the package name and, when targets exist, " to " with the module names joined by
   * commas, e.g. " p to a,b".
   */
  protected void verboseSelf(StringBuilder buffer) {
    buffer.append(' ');
    buffer.append(getPackageName());
    Collection<String> moduleNames = getModuleNames();
    if (!moduleNames.isEmpty()) {
      buffer.append(" to ");
      boolean printComma = false;
      for (String moduleName : moduleNames) {
        if (printComma)
          buffer.append(",");
        else {
          printComma = true;
        }
        buffer.append(moduleName);
      }
    }
  }
}
