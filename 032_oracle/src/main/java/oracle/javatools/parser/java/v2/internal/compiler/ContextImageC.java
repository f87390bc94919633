package oracle.javatools.parser.java.v2.internal.compiler;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import oracle.javatools.parser.java.v2.internal.symbol.BindingPatternSym;
import oracle.javatools.parser.java.v2.internal.symbol.BlockSym;
import oracle.javatools.parser.java.v2.internal.symbol.ClassSym;
import oracle.javatools.parser.java.v2.internal.symbol.FileSym;
import oracle.javatools.parser.java.v2.internal.symbol.FormalParameterSym;
import oracle.javatools.parser.java.v2.internal.symbol.ImportSym;
import oracle.javatools.parser.java.v2.internal.symbol.LocalVariableSym;
import oracle.javatools.parser.java.v2.internal.symbol.MethodSym;
import oracle.javatools.parser.java.v2.internal.symbol.Sym;
import oracle.javatools.parser.java.v2.internal.symbol.TreeSym;
import oracle.javatools.parser.java.v2.internal.symbol.TypeParameterSym;
import oracle.javatools.parser.java.v2.internal.symbol.expr.LambdaExpr;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.CatchStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.ForStmt;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaField;
import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.JavaMember;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.JavaVariable;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceLambdaParameter;
import oracle.javatools.parser.java.v2.model.SourceLocalVariable;
import oracle.javatools.parser.java.v2.model.SourceLocalVariableDeclaration;
import oracle.javatools.parser.java.v2.model.SourceTryResourcesElement;
import oracle.javatools.parser.java.v2.model.SourceTryResourcesList;
import oracle.javatools.parser.java.v2.model.SourceVariable;
import oracle.javatools.parser.java.v2.model.pattern.SourceBindingPattern;
import oracle.javatools.parser.java.v2.model.statement.SourceTryStatement;

/**
 * Contains semantic analysis.
 * */
abstract class ContextImageC extends ContextImageB
{
  /**
   * Constructor.
   * 
   * @param compiler
   *          The compiler.
   * @param cookie
   *          The enclosing Sym.
   */
  ContextImageC(CompilerDriver compiler, Sym cookie)
  {
    super(compiler, cookie);
  }

  // -------------------------------------------------------------------------
  // Search APIs
  // -------------------------------------------------------------------------

  /**
   * Find a visible type by name.
   * 
   * @param scope
   *          The scope to search.
   * @param name
   *          The name to match.
   * @return The matching JavaType; null if not found.
   */
  protected final JavaType findType(Sym scope, String name)
  {
    // A null scope or a null or empty name ends the search without any lookup.
    if (scope == null)
      return null;
    if (name == null || name.length() == 0)
      return null;

    // The scope must be a TreeSym; any other Sym fails this cast.
    TreeSym treeSym = (TreeSym) scope;

    JavaType result = lookupType(treeSym, name);

    return result;
  }  
  
  /**
   * Find a visible variable by name.
   * 
   * @param scope
   *          The scope to search.
   * @param name
   *          The name to match.
   * @param useStrict
   *          If true, restrict the search to those tokens visible from the current
   *          ContextImage's position (for local checks).
   * @return The matching JavaVariable; null if not found.
   */
  protected final JavaVariable findVariable(Sym scope, String name, boolean useStrict)
  {
    // A null scope or a null or empty name ends the search without any lookup.
    if (scope == null)
      return null;
    if (name == null || name.length() == 0)
      return null;

    // The scope must be a TreeSym; any other Sym fails this cast.
    TreeSym treeSym = (TreeSym) scope;

    JavaVariable result = lookupVariable(treeSym, name, useStrict);

    return result;
  }

  /**
   * Find a visible type from the given JavaClass. This features processing all of the
   * class's supers.
   * 
   * @param scope
   *          The scope to search.
   * @param name
   *          The name to match.
   * @return The matching JavaClass; null if not found.
   */
  protected final JavaClass findMemberType(JavaType scope, String name)
  {
    if (scope == null)
      return null;
    if (name == null || name.length() == 0)
      return null;

    // Inherited member types are searched too, through findRecursive with a fresh processed set.
    JavaClass result = lookupMemberType(scope, name);

    return result;
  }

  /**
   * Find a visible variable from the given JavaType. This features processing all of the
   * class's supers.
   * 
   * @param scope
   *          The scope to search.
   * @param name
   *          The name to match.
   * @return The matching JavaVariable; null if not found.
   */
  protected final JavaVariable findMemberVariable(JavaType scope, String name)
  {
    if (scope == null)
      return null;
    if (name == null || name.length() == 0)
      return null;

    JavaVariable result = lookupMemberVariable(scope, name);

    return result;
  }

  /**
   * Find an imported variable name.
   * 
   * @param name
   *          The name to match.
   * @return The matching JavaVariable; null if not found.
   */
  protected final JavaVariable findImportedVariable(String name)
  {
    // The flag is left false after the lookup; it is not restored.
    flag_instance = false;          // indicate see-imports only
    JavaVariable result = lookupImportedVariable(name);

    return result;
  }

  /**
   * Find an imported type name.
   * 
   * @param name
   *          The name to match.
   * @return The matching JavaType; null if not found.
   */
  protected final JavaType findImportedType(String name)
  {
    // The flag is left false after the lookup; it is not restored.
    flag_instance = false;          // indicate see-imports only
    JavaType result = lookupImportedType(name);

    return result;
  }

  /**
   * Find if the given type is accessible from within this context image.
   * <p>
   * Used to verify access modifiers.
   * 
   * @param scope
   *          The scope of the type.
   * @param name
   *          The name of the type.
   */
  protected final boolean findVisibleType(JavaType scope, String name)
  {
    if (scope == null)
      return false;
    
    JavaClass found = scope.getDeclaredClass(name);
    // A type declared in the scope itself only has to be exported. For one found in the hierarchy,
    // the first exported match decides, and processVisible gives the answer.
    if (found != null && found.isExported())
      // type exists and is exported
      return true;
    
    for (JavaType jt : scope.getHierarchy())
    {
      found = jt.getDeclaredClass(name);
      if (found != null && found.isExported())
        return processVisible(found);
    }
    return false;
  }

  /**
   * Find if the given variable is accessible from within this context image.
   * <p>
   * Used to verify access modifiers.
   * 
   * @param scope
   *          The scope of the field.
   * @param name
   *          The name of the field.
   */
  protected final boolean findVisibleVariable(JavaType scope, String name)
  {
    if (scope == null)
      return false;
    
    // A field declared in the scope itself is accepted without processVisible.
    JavaField found = scope.getDeclaredField(name);
    if (found != null)
      // field is declared directly in the scope
      return true;

    for (JavaType jt : scope.getHierarchy())
    {
      found = jt.getDeclaredField(name);
      // Inherited fields must pass processVisible. Unlike the type search, a failing match does
      // not end the loop, and later supertypes are still tried.
      if (found != null && processVisible(found))
        return true;
    }
    return false;
  }

  /**
   * Local type name lookup.
   */
  private JavaType lookupType(TreeSym scope, String name)
  {
    int symKind = scope.symKind;
    switch(symKind)
    {
    case 3:
    case 6:
    case 19:    
    {
      // Search Type Parameters
      java.util.List<SourceElement> children = scope.getChildren(26);
      TypeParameterSym typeParam = null;
      for (int ii = 0; ii < children.size(); ii++)
      {
        TypeParameterSym cur = (TypeParameterSym) children.get(ii);
        if (name.equals(cur.getName()) == false)
          continue;
        // When two type parameters share the name, the clash is reported and the later one is
        // kept.
        if (typeParam != null)
          error((short) 41, name);
        typeParam = cur;
      }
      // For a scope handled as a ClassSym, the class's own name is checked after the type
      // parameters and wins over them.
      if (symKind == 3)
      {
        // check class name
        ClassSym classSym = (ClassSym) scope;
        if (name.equals(classSym.getName()))
          return classSym;
      }
      return typeParam;
    }
    case 2:
    {
      // Search Local classes. Do not look to the right of the cookie.
      BlockSym blkSym = (BlockSym) scope;
      int startPos = this.symCookie.symStart;
      boolean visible = false;
      ClassSym lclClassSym = null;
      java.util.List<ClassSym> candidates = blkSym.getLocalClasses(name);
      for (ClassSym nextClassSym : candidates)
      {
        if (lclClassSym != null && visible)
          error((short) 41, name);
        visible = (startPos == -1) || (startPos >= nextClassSym.symStart);
        lclClassSym = nextClassSym;
      }
      // Only the last candidate with this name is kept, and it is dropped when it starts after the
      // cookie's start. A cookie start of -1 turns that position test off, so any local class by
      // that name is returned.
      if (lclClassSym != null && startPos != -1 && startPos < lclClassSym.symStart)
        lclClassSym = null;
      return lclClassSym;
    }
    case 98:
    {
      // Search Top level classes in the file.
      java.util.List<SourceElement> children = scope.getChildren(3);
      ClassSym typeParam = null;
      for (int ii = 0; ii < children.size(); ii++)
      {
        ClassSym cur = (ClassSym) children.get(ii);
        if (name.equals(cur.getName()) == false)
          continue;
        // Duplicate top-level class names are reported, and the later one is returned.
        if (typeParam != null)
          error((short) 41, name);
        typeParam = cur;
      }
      return typeParam;
    }
    // Other scope kinds hold no types searched here and give null.
    default:
      break;
    }
    return null;
  }

  /**
   * Lookup a member type by name.
   */
  private JavaClass lookupMemberType(JavaType scope, String name)
  {
    // A fresh set per lookup keeps types visited by one search from hiding results in another.
    java.util.Set<Object> processed = new java.util.HashSet<Object>();
    JavaClass result = (JavaClass) findRecursive(scope, name, processed, true);
    return result;
  }

  /**
   * Do modifiers and in-scope tests on a potential variable symbol.
   */
  private boolean matchVariable(SourceVariable sym, String name, boolean useStrict)
  {
    if (sym != null && name.equals(sym.getName()))
      return matchVariable(sym, useStrict);
    else
      return false;
  }

  /**
   * Do modifiers and in-scope tests on a potential variable symbol.
   */
  private boolean matchVariable(SourceVariable sym, boolean useStrict)
  {
    if (sym == null)
      return false;
    
    // Outside strict mode any non-null symbol with the name matches, with no access or finality
    // test.
    if (useStrict)
    {
      if (allowAccess(sym)==false)
        return false;
      // A null flag is treated like true, so non-final variables are accepted. Finality is
      // required only when the flag is explicitly false.
      if (compiler.flag_nonFinalLocalVars == null
          || compiler.flag_nonFinalLocalVars.booleanValue())
        // don't perform final checks
        return true;
      return sym.isFinal();
    }
    else
      return true;
  }

  /**
   * Local variable name search.
   */
  private JavaVariable lookupVariable(TreeSym scope, String name, boolean useStrict)
  {
    int kind = scope.symKind;
    switch(kind)
    {
      case 17:
      {
        LocalVariableSym varSym = (LocalVariableSym) scope;
        if (matchVariable(varSym, name, useStrict))
        {
        }
        return null;      
      }
      case 6:
      case 19:
      {
        MethodSym methodSym = (MethodSym) scope;      
        java.util.List<SourceVariable> parameters = methodSym.getSourceParameters();
        for (int ii = 0; ii < parameters.size(); ii++)
        {
          FormalParameterSym varSym = (FormalParameterSym) parameters.get(ii);
          // Parameters are tried in declaration order, and the first match is returned.
          if (matchVariable(varSym, name, useStrict))
            return varSym;
        }
        return null;
      }
      case 83:
      {
        // Lambda parameters; inferred ones only need a name match
        LambdaExpr methodSym = (LambdaExpr) scope;      
        java.util.List<SourceLambdaParameter> parameters = methodSym.getFormalParameters();
        for (int ii = 0; ii < parameters.size(); ii++)
        {
          SourceLambdaParameter varSym = (SourceLambdaParameter) parameters.get(ii);
          // Inferred lambda parameters skip the access and final checks of strict mode; only the
          // name must match.
          if (varSym.isInferredFormalParameter())
          {
            if (name.equals(varSym.getName()))
              return varSym;
          }
          else if (matchVariable(varSym, name, useStrict))
            return varSym;
        }
        return null;
      }
      case 50:
      {
        CatchStmt catchSym = (CatchStmt) scope;
        FormalParameterSym varSym = (FormalParameterSym) catchSym.getCatchVariable();
        if (matchVariable(varSym, name, useStrict))
          return varSym;
        return null;
      }
      case 57:
      {
        ForStmt forSym = (ForStmt) scope;
        List<SourceLocalVariable> vars = forSym.getForVariables();
        Iterator<SourceLocalVariable> iter = vars.iterator();
        while (iter.hasNext())
        {
          LocalVariableSym varSym = (LocalVariableSym) iter.next();
          if (matchVariable(varSym, name, useStrict))
            return varSym;
        }
        return null;
      }
      case 18:
      {
        // Resources declared earlier in the same try resources list
      if (compiler.jdkVersion.isGreaterThanOrEqualTo7() == false)
        return null;
        Sym parent = scope.getParentSym();
        if (parent != null && parent.symKind == 30)
        {
          SourceTryResourcesList list = (SourceTryResourcesList) parent;
          List<SourceTryResourcesElement> elements = list.getTryResourcesElements();
          
          for (SourceTryResourcesElement element : elements)
          {
            // Only resources listed before the one being resolved are searched. Reaching it ends
            // the search, so a resource sees neither itself nor later ones.
            if (element == scope)
              // i.e. the variable we are currently resolving is being declared
              return null;
            int elementKind = element.getSymbolKind();
            
            switch (elementKind)
            {
              case 18:
              {
                List<SourceVariable> vars = ((SourceLocalVariableDeclaration) element).getVariables();
                for (SourceVariable var : vars)
                {
                  if (matchVariable(var, name, useStrict))
                    return var;
                }
                break;
              }
            }
          }
        }
        return null;
      }
      case 87:
      {
        BindingPatternSym varSym = (BindingPatternSym) scope;
        if (matchVariable(varSym, name, useStrict))
            return varSym;
        return null;
      }
      case 2:
      {
        int startPos = this.symCookie.symStart;
        // Without a cookie position no block variable can be placed before it, so none is returned
        // and the try-resources search below is skipped too.
        if (startPos < 0)
          return null;
        BlockSym blkSym = (BlockSym) scope;
        java.util.List<LocalVariableSym> vars = blkSym.getLocalVariables(name);
        for (LocalVariableSym nextSym : vars)
        {
          if (matchVariable(nextSym, useStrict))
          {
            // Binding patterns carry their own visibility range, so they are tested with isVisible
            // rather than by position in the block.
            if (nextSym.symKind == 87)
            {
              SourceBindingPattern ptn = (SourceBindingPattern) nextSym;
              if (ptn.isVisible(startPos))
                return ptn;
            }
            else
            {
              // A variable declared in a for loop header is only in scope
              // after its declaration and up to the end of the loop.
              Sym parent = nextSym.symParent;
              // A variable whose parent's parent is a ForStmt belongs to a loop header. It is
              // visible only after its parent ends and up to the end of the loop, so a reference
              // inside its own declaration does not resolve to it. Other block variables are
              // visible from their start to the end of the block.
              if (parent != null && parent.symParent instanceof ForStmt)
              {
                ForStmt fs = (ForStmt) parent.symParent;
                if (startPos > parent.symEnd && startPos <= fs.symEnd)
                  return nextSym;
              }            
              else if (startPos >= nextSym.symStart && startPos <= blkSym.symEnd)
                return nextSym;
            }
          }
        }
        if (this.compiler.jdkVersion.isGreaterThanOrEqualTo7())
        {
          // A block may be in a try resources block
          Sym parent = blkSym.getParentSym();
          // The break leaves the switch and ends at the final null return.
          if (parent == null)
            break;
          // The block's grandparent is examined, so resources of a try statement are found from
          // its body block. Any other grandparent kind falls through to a null result.
          parent = parent.getParentSym();
          if (parent == null)
            break;
          int parentSymKind = parent.symKind;
          switch (parentSymKind)
          {
            case 63:
            {
              SourceTryStatement tryStmt = (SourceTryStatement) parent;
              if (tryStmt.hasTryResourcesElements() == false)
                break;
              List<SourceTryResourcesElement> list = tryStmt.getTryResourcesElements();
              for (SourceTryResourcesElement element : list)
              {
                int elementKind = element.getSymbolKind();
                
                switch (elementKind)
                {
                  case 18:
                  {
                    List<SourceVariable> vars = ((SourceLocalVariableDeclaration) element).getVariables();
                    for (SourceVariable var : vars)
                    {
                      if (matchVariable(var, name, useStrict))
                        return var;
                    }
                    break;
                  }
                }
              }
              break;
            }
          }
        }
        return null;
      }
    }
    return null;
  }

  /**
   * Lookup a member variable by name.
   */
  private JavaVariable lookupMemberVariable(JavaType scope, String name)
  {
    // A fresh set per lookup keeps types visited by one search from hiding results in another.
    java.util.Set<Object> processed = new java.util.HashSet<Object>();
    JavaVariable result = (JavaVariable) findRecursive(scope, name, processed, false);
    return result;
  }

  /**
   * Search for given JavaClass. Start with given child. If it is known, then we are done.
   * Otherwise, start with base class and walk up; if a candidate scope can be identified,
   * then we are done. Otherwise, do the interfaces in order.
   * 
   * @param scope
   *          The scope to search from.
   * @param targetName
   *          The name to check.
   * @param processed
   *          The set of classes that have already been processed (avoid circularity).
   * @param isType
   *          True if looking for a type.
   * @return The matching member; null if not found.
   */
  private JavaMember findRecursive(JavaType scope, String targetName, 
      java.util.Set<Object> processed, boolean isType)
  {
    if (scope == null)
      return null;

    // The processed set is shared by the whole search, so a type reached twice, through a cycle or
    // through two interfaces, is only searched once.
    if (classProcessed(processed, scope))
      return null;

    // A member declared in the type itself wins over anything inherited.
    JavaMember found = findDeclared(scope, targetName, isType);
    if (found != null)
      return found;

    JavaMember candidate = null;
    JavaType superClass = scope.getSuperclass();
    if (superClass != null)
    {
      // First look up the hierarchy of the base class
      found = findRecursive(superClass, targetName, processed, isType);
      // The superclass result is kept without a conflict check, even when it is null.
      candidate = found;
    }
    for (JavaType iface : scope.getInterfaces())
    {
      found = findRecursive(iface, targetName, processed, isType);
      if (found != null)
      {
        // A match from an interface while another match is already held is reported as an
        // ambiguity, and the later interface's match replaces the earlier one.
        if (candidate != null)
          error((short) 41);
        candidate = found;
      }
    }
    return candidate;
  }  
  
  private JavaMember findDeclared(JavaType scope, String targetName, boolean isType)
  {
    if (isType==true)
    {
      JavaClass found = scope.getDeclaredClass(targetName);
      // Types must be exported and pass processVisible; fields only need to pass processVisible.
      if (found != null && found.isExported() && processVisible(found))
        return found;
    }
    else
    {
      JavaField found = scope.getDeclaredField(targetName);
      if (found != null && processVisible(found))
        return found;      
    }
    return null;
  }
  
  /**
   * Search *see*-imports for matching variable.
   * 
   * @param name
   *          The name in question.
   */
  private JavaVariable lookupImportedVariable(String name)
  {
    FileSym file = this.symCookie.symFile;
    if (file==null)
      return null;

    java.util.List<ImportSym> imports = getValidStaticImports(file);
    if (imports.size() == 0)
      return null;

    JavaVariable found = null;
    Iterator<ImportSym> iter = imports.iterator();
    while(iter.hasNext())
    {
      ImportSym importSym = (ImportSym) iter.next();
      // Single-name imports are tried before on-demand imports. The first one whose last segment
      // equals the name, whose qualifying type resolves and whose member is visible decides the
      // result, even when the member lookup then returns null.
      if (importSym.isNarrow())
      {
        String importedName = importSym.getName();
        int end = importedName.lastIndexOf('.');
        // For example "java.lang.Math.PI" gives "PI"; a name without a dot is used whole.
        String shortName = (end == -1) ? importedName : importedName.substring(end+1);
        if (shortName.equals(name) == false)
          continue;
        importSym.resolve();
        JavaClass qualifyingType = importSym.getQualifyingType();
        if (qualifyingType==null)
          continue;
        if (this.findVisibleVariable(qualifyingType, name)==false)
          continue;
        found = this.findMemberVariable(qualifyingType, name);
        if (found != null)
        {
          // The import is marked used and the member is recorded in its import list, where the
          // contains check keeps it from appearing twice.
          importSym.setUsed();
          List<JavaHasType> importList = importSym.getImportObj().importList;
          if (importList != null && importList.contains(found) == false)
            importList.add(found);
        }
        return found;
      }
    }
    HashSet<String> done = new HashSet<String>();
    iter = imports.iterator();
    while(iter.hasNext())
    {
      ImportSym importSym = (ImportSym) iter.next();
      if (importSym.isNarrow())
        continue;

      String importedName = importSym.getName();
      // Repeated on-demand imports of the same name are resolved only once.
      if (done.contains(importedName))
        continue;
      done.add(importedName);

      importSym.resolve();
      JavaClass qualifyingType = importSym.getQualifyingType();
      if (qualifyingType==null)
        continue;
      if (this.findVisibleVariable(qualifyingType, name)==false)
        continue;

      found = this.findMemberVariable(qualifyingType, name);
      if (found != null)
      {
        importSym.setUsed();
        List<JavaHasType> importList = importSym.getImportObj().importList;
        if (importList != null && importList.contains(found) == false)
          importList.add(found);
      }
      // The first on-demand import with a visible member decides; later imports are not checked
      // for a competing match.
      return found;
    }

    return null;
  }
  
  /**
   * Search *see*-imports for matching type.
   * 
   * @param name
   *          The name in question.
   */
  private JavaType lookupImportedType(String name)
  {
    FileSym file = this.symCookie.symFile;
    if (file==null)
      return null;

    java.util.List<ImportSym> imports = getValidStaticImports(file);
    if (imports.size() == 0)
      return null;

    JavaType found = null;
    Iterator<ImportSym> iter = imports.iterator();
    while(iter.hasNext())
    {
      ImportSym importSym = (ImportSym) iter.next();
      // Same order and rules as the variable search, using the type checks.
      if (importSym.isNarrow())
      {
        String importedName = importSym.getName();
        int end = importedName.lastIndexOf('.');
        String shortName = (end == -1) ? importedName : importedName.substring(end+1);
        if (shortName.equals(name) == false)
          continue;
        importSym.resolve();
        JavaClass qualifyingType = importSym.getQualifyingType();
        if (qualifyingType==null)
          continue;
        if (this.findVisibleType(qualifyingType, name)==false)
          continue;
        found = this.findMemberType(qualifyingType, name);
        if (found != null)
        {
          importSym.setUsed();
          List<JavaHasType> importList = importSym.getImportObj().importList;
          if (importList != null && importList.contains(found) == false)
            importList.add(found);
        }
        return found;
      }
    }
    HashSet<String> done = new HashSet<String>();
    iter = imports.iterator();
    while(iter.hasNext())
    {
      ImportSym importSym = (ImportSym) iter.next();
      if (importSym.isNarrow())
        continue;

      // Repeated on-demand imports of the same name are resolved only once.
      String importedName = importSym.getName();
      if (done.contains(importedName))
        continue;
      done.add(importedName);

      importSym.resolve();
      JavaClass qualifyingType = importSym.getQualifyingType();
      if (qualifyingType==null)
        continue;
      if (this.findVisibleType(qualifyingType, name)==false)
        continue;

      found = this.findMemberType(qualifyingType, name);
      if (found != null)
      {
        importSym.setUsed();
        List<JavaHasType> importList = importSym.getImportObj().importList;
        if (importList != null && importList.contains(found) == false)
          importList.add(found);
      }
      // The first on-demand import with a visible type decides; later imports are not checked.
      return found;
    }

    return null;
  }  
}
