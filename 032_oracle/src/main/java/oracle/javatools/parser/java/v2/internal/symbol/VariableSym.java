package oracle.javatools.parser.java.v2.internal.symbol;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.javatools.parser.java.v2.internal.compiler.CompilerDriver;
import oracle.javatools.parser.java.v2.internal.format.FormatDriver;
import oracle.javatools.parser.java.v2.internal.parser.SyntaxData;
import oracle.javatools.parser.java.v2.internal.symbol.expr.Expr;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.BlockStmt;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceAnnotation;
import oracle.javatools.parser.java.v2.model.SourceBlock;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceVariable;
import oracle.javatools.parser.java.v2.model.SourceVariableDeclaration;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceLambdaExpression;

public class VariableSym extends ObjectSym implements SourceVariable {

  /**
   * How many extra dimensions were given along with the name, i.e. the
   * number of "[]" following the variable name.
   */
  public short varXDimension;
  public TypeSym varType;

  /**
   * Get the owning variable declaration, if any, for this variable.
   * @return owning declaration, or null
   */
  @Override
  public final SourceVariableDeclaration getOwningDeclaration() {
    return getOwningDeclarationSym();
  }

  /**
   * Get the owning variable declaration sym, if any, for this variable.
   * @return owning declaration sym, or null
   */
  public final VardeclSym getOwningDeclarationSym() {
    Sym parent = getParentSym();
    if (parent == null) {
      return null;
    }
    switch (parent.symKind) {
      case 9:
      case 18:
        return (VardeclSym)parent;
    }
    return null;
  }

  /**
   * Return block in which variable is declared: the method body for method
   * formals, the enclosing block for local variables, or the body of the
   * enclosing statement or lambda expression.
   */
  public SourceBlock getOwningBlock() {
    return getOwningBlockSym();
  }

  /**
   * Each branch walks up from the parent to the first matching ancestor. Kinds not listed, or a
   * walk with no match, give null.
   */
  BlockSym getOwningBlockSym() {
    Sym parent = getParentSym();
    switch (symKind) {
      case 13:
        // method formal
        for (Sym p = parent; p != null; p = p.symParent) {
          switch (p.symKind) {
            case 6:
            case 19:
              MethodSym msym = (MethodSym)p;
              return msym.getBlockSym();
          }
        }
        break;
      case 17:
      case 87:
        // nearest enclosing block
        for (Sym p = parent; p != null; p = p.symParent) {
          if (p.symKind == 2) {
            return (BlockSym)p;
          }
        }
        break;
      case 28:
        for (Sym p = parent; p != null; p = p.symParent) {
          switch (p.symKind) {
            // body statement of the enclosing statement
            case 50:
              BlockStmt block = (BlockStmt)((TreeSym)p).getChild((byte)48);
              // The body child may be absent, which gives null.
              return (block != null) ? block.getBlockSym() : null;
          }
        }
        break;

      case 31:
        // lambda parameter
        for (Sym p = parent; p != null; p = p.symParent) {
          switch (p.symKind) {
            case 83:
              SourceElement se = ((SourceLambdaExpression)p).getBody();
              // A lambda whose body is not a block gives null.
              return (se.getSymbolKind() == 2) ? (BlockSym)se : null;
          }
        }
        break;
    }
    return null;
  }

  @Override
  public final TypeSym getTypeSym() {
    TypeSym type = super.getTypeSym();
    return (type != null) ? type : varType;
  }

  /**
   * Set the type of this variable. Any existing type will be replaced by the
   * specified type. If this variable is a single variable declared by means of
   * a declaration statement, the type of the owning declaration is changed as
   * well as necessary to preserve the structure of the declaration statement.
   * @param type
   */
  @Override
  public void setTypeSym(TypeSym type) {
    if (type == null) {
      throw new IllegalArgumentException();
    }
    if (type.isSynthetic()) {
      // clone synthetic types for next owner
      type = (TypeSym)type.cloneSelf(symFile);
      // The clone drops bit 0x1000, the bit setupSynthetic sets on synthetic syms.
      type.symAccess &= ~0x1000;
    }
    // A type child already held by this variable is replaced in place, and the owning declaration
    // is left untouched.
    int index = this.indexOf((byte)27);
    if (index != -1) {
      replaceChild(index, type);
      return;
    }

    VardeclSym parent = getOwningDeclarationSym();
    if (parent == null) {
      add(type);
      return;
    }
    List varsins = parent.getVariables();
    TypeSym pType = parent.getTypeSym();
    // With several variables, a type of the same name only updates this variable's extra
    // dimensions. Any other type first splits this variable off, so the other variables keep the
    // old type.
    if (varsins.size() > 1) {
      String name = pType.getName();
      if (name.equals(type.getName())) { // TODO: TYPE FIXME: need to compare dimensions here, too
        varType.typeXtraDimension = type.typeXtraDimension;
        return;
      }
      // real separation
      separateSelf();
    }
    // Order matters: the declaration takes the new type, varType is built if still missing, and
    // only then is the type copied into varType.
    parent.setTypeSym(type);
    if (varType == null) {
      buildSelf();
    }
    useType(type);
  }

  @Override
  public SourceExpression getInitializer() {
    return getExpressionSym();
  }

  @Override
  public void setInitializer(SourceExpression expr) {
    setExpressionSym((Expr)expr);
  }

  @Override
  public Object getConstantValue() {
    // A variable that is not final, or has no initializer, has no constant value. An initializer
    // that resolves to this variable yields the variable itself.
    if (!isFinal()) {
      return null;
    }
    Expr expr = getExpressionSym();
    if (expr == null) {
      return null;
    }
    return (expr.getResolvedObject() == this) ? this : expr.getConstantValue();
  }

  @Override
  protected void setModifiersImpl(char access) {
    // if the parent's access differs, modify the owning declaration instead
    Sym parent = getParentSym();
    boolean differs = (parent != null) ? (parent.symAccess != access) : false;
    // A declaration shared by several variables is split first, so only this variable takes the
    // new modifiers.
    if (differs) {
      VardeclSym vdsym = getOwningDeclarationSym();
      if (vdsym != null) {
        List varsins = vdsym.getVariables();
        if (varsins.size() > 1) {
          separateSelf();
        }
        vdsym.setModifiers(access);
        return;
      }
    }
    setAccess(access);
  }

  @Override
  public void separateSelf() {
    separateSelfImpl();
  }

  // === CHILDREN, LINK, BUILD ===
  
  public List<List<SourceAnnotation>> getExtraArrayDimensionsTypeAnnotations() {
    List<List<SourceAnnotation>> res = null;
    List list = getChildren(1);
    for (int i = 0; i < list.size(); ++i) {
      AnnotateSym as = (AnnotateSym)list.get(i);
      // dimensionIndex is 1-based; 0 marks an annotation not placed on an extra dimension. With
      // varXDimension 2, an annotation of index 2 lands in the second inner list. The result is
      // null when no such annotation exists.
      if (as.dimensionIndex > 0) {
        if (res == null) {
          res = new ArrayList<List<SourceAnnotation>>();
          for (int x = 0; x < varXDimension; ++x) {
            res.add(new ArrayList<SourceAnnotation>());
          }
        }
        res.get(as.dimensionIndex - 1).add(as);
      }
    }
    return res;
  }

  @Override
  public String printCompiledInfo() {
    JavaType type = getResolvedType();
    // An unresolved type prints as "<unknown>".
    return "FieldSignature " + (type != null ? type.getTypeSignature() : "<unknown>");
  }

  @Override
  protected void add(Sym son, byte tag) {
    // children of kind 1 go to the owning declaration, if any
    if (son != null && son.symKind == 1) {
      VardeclSym vdsym = getOwningDeclarationSym();
      if (vdsym != null) {
        vdsym.add(son, tag);
        return;
      }
    }
    super.add(son, tag);
  }

  @Override
  protected int getTargetIndex(final Sym son, byte tag) {
    switch (son.symKind) {
      case 20:
        // Position depends on whether varType is already set: 0 when it is, otherwise 1.
        return (varType != null) ? 0 : 1;
      case 27:
        return 0;
      default:
        return super.getTargetIndex(son, tag);
    }
  }

  @Override
  protected boolean isValidChildSymKind(int symKind) {
    switch (symKind) {
      case 27:
        return true;
      case 20:
        return true;
      default:
        if (symKindIsExpression(symKind)) {
          return true;
        }
        return super.isValidChildSymKind(symKind);
    }
  }

  @Override
  protected void linkSelfTrigger(TreeSym parent, byte tag) {
    super.linkSelfTrigger(parent, tag);
  }

  @Override
  protected void unlinkSelfTrigger(TreeSym parent, byte tag) {
    super.unlinkSelfTrigger(parent, tag);
  }

  @Override
  public void buildSelf() {
    // local info of owning declaration takes precedence
    VardeclSym parent = getOwningDeclarationSym();
    // Modifier bits of the owning declaration are OR-ed in, so each variable carries them. Bits
    // are only ever added here, never cleared.
    if (parent != null) {
      symAccess |= parent.symAccess;
      objectImplicit = parent.objectImplicit;
    }
    super.buildSelf();
    
    switch (symKind) {
      case 10:
      case 17:
        // For these kinds a fresh synthetic varType is created on every build, replacing any
        // earlier one.
        varType = (TypeSym)SymFactory.createNode(symFile, 27);
        SymFactory.setupSynthetic(varType, this, -1);
        break;
      default:
    }

    // For example "int a[][]" gives varXDimension 2, which is written onto the resolved type.
    if (varXDimension > 0) {
      TypeSym type = getTypeSym();
      type.typeXtraDimension = varXDimension;
      Collection<List<SourceAnnotation>> res = getExtraArrayDimensionsTypeAnnotations();
      if (res != null) {
        type.setExtraArrayDimensionsTypeAnnotations(res);
      }
    }
  }

  // === CLONE ===
  
  @Override
  public Sym cloneSelf(FileSym newFile) {
    VariableSym clone = (VariableSym)super.cloneSelf(newFile);
    clone.varXDimension = varXDimension;
    if (varType != null) {
      clone.varType = (TypeSym)varType.cloneSelf(newFile);
      clone.varType.symParent = clone;
    }
    return clone;
  }

  @Override
  protected void adjustSelfImpl(Sym newClone) {
    adjustSelfImp(newClone);
  }

  protected void adjustSelfImp(Sym newClone) {
    super.adjustSelfImpl(newClone);
    if (varType != null) {
      if (newClone instanceof VariableSym && ((VariableSym)newClone).varType != null) {
        varType.adjustSelfImpl(((VariableSym)newClone).varType);
      }
    }
  }

  // === COMPILE, RESOLVE, PRINT ===
  @Override
  protected JavaElement compileImpl(CompilerDriver driver) {
    JavaElement res = super.compileImpl(driver);
    if (!driver.skipCompilations()) {
      driver.compile(this);
    }
    return res;
  }

  @Override
  protected JavaElement resolveImpl(CompilerDriver driver) {
    return driver.resolve(this);
  }

  @Override
  protected void printSelf(FormatDriver driver) {
    driver.print(this);
  }

  private void print_initializer(PrintWriter writer) {
    Sym expr = getChild((byte)108);
    if (expr != null) {
      writer.print(" = ");
      expr.print(writer);
    }
  }

  @Override
  public void print(PrintWriter writer, int mode) {
    switch (mode) {
      case 1:
        // name, extra dimensions and initializer
        print(getNameSym(), writer);
        for (int i = 0; i < varXDimension; ++i) {
          writer.print("[]");
        }
        print_initializer(writer);
        break;
      case 2:
        // type and name
        print(getTypeSym(), writer, mode);
        writer.print(' ');
        print(getNameSym(), writer);
        break;
      case 3:
        // type only
        print(getTypeSym(), writer, mode);
        break;
      default:
        print(writer);
    }
  }

  // === INTERNAL ===
  protected void finishSynthetic(NameSym cname) {
    // Requires varType from setupSynthetic or buildSelf. The type's syntax data is replaced by one
    // holding only cname and then rebuilt.
    if (varType == null) {
      this.panic(); // not set up
    }
    SyntaxData data = new SyntaxData(); // re-create synthetic syntax data
    data.addKid(cname);
    varType.symData = data;
    varType.buildSelf();
  }
  
  protected void setupSynthetic(Sym home) {
    // The synthetic variable copies the span and file of home, and its type starts at home's
    // start.
    symAccess |= 0x1000;
    symStart = home.symStart;
    symEnd = home.symEnd;
    symFile = home.symFile;
    TypeSym type = (TypeSym)SymFactory.createNode(symFile, 27);
    SymFactory.setupSynthetic(type, this, home.symStart);
    varType = type;
  }
  
  protected void useType(TypeSym type) {
    if (varType == null) {
      this.panic(); // not set up
    }
    // The given type supplies span, children, base dimension and token. The extra dimension always
    // comes from this variable's own "[]" count. The children list is shared with the given type,
    // not copied.
    varType.symStart = type.symStart;
    varType.symEnd = type.symEnd;
    varType.treeChildren = type.treeChildren; // TODO: TYPE FIXME: Does this validate the id-ness of the type?
    varType.typeBaseDimension = type.typeBaseDimension;
    varType.typeXtraDimension = varXDimension;
    varType.typeToken = type.typeToken;
  }
  

  // == INTERNAL ==

  private void separateSelfImpl() {
    // Splits a multi-variable declaration so this variable stands alone. For a, b, c with this = b
    // (limChild 3, idxKid 1) the result is three declarations in order: [a], [b], [c]. Nothing
    // happens when there are fewer than two variables.
    VardeclSym parent = getOwningDeclarationSym();
    if (parent == null) {
      this.unsupported("No owning declaration");
    }
    TreeSym grandparent = (TreeSym)parent.getParentSym();
    if (grandparent == null) {
      this.errorNoParent();
    }
    List list = parent.getVariables();
    int limChild = list.size();
    if (limChild < 2) {
      // not needed
      return;
    }
    int idxKid = list.indexOf(this);
    if (idxKid == -1) {
      this.panic();
    }

    // move preamble to new clone and trim old parent
    if (idxKid > 0) {
      // Both clones are taken while the old parent still holds every variable, so each clone
      // starts with all limChild entries and is then trimmed.
      VardeclSym clone = (VardeclSym)parent.cloneSelf(symFile);
      clone.addSelfBefore(parent);
      List cloneKids = clone.getVariables();
      // Removal runs from the highest index down so the indexes still to be removed do not shift.
      // For the example this leaves [a], which is placed before the old parent.
      for (int kid = limChild - 1; kid >= idxKid; --kid) {
        cloneKids.remove(kid);
      }
    }

    // move epilogue to new clone and trim old parent
    if (idxKid != limChild - 1) {
      VardeclSym clone = (VardeclSym)parent.cloneSelf(symFile);
      clone.addSelfAfter(parent);
      List cloneKids = clone.getVariables();
      // Removing idxKid down to 0 leaves only the variables after this one. For the example that
      // is [c], placed after the old parent.
      for (int kid = idxKid; kid >= 0; --kid) {
        cloneKids.remove(kid);
      }
    }
    // trim prologue and epilogue from old parent
    for (int kid = limChild - 1; kid >= 0; --kid) {
      if (kid != idxKid) {
        list.remove(kid);
      }
    }
  }

}
