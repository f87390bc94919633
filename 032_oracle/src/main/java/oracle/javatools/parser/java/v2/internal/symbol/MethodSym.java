/*
 * Models one method or constructor declaration in the parsed source tree and answers both
 * source-level and resolved-model queries about it. Child syms hold the name, formals, throws
 * clause, return type, body and default value, and getTargetIndex keeps them in declaration order
 * when children are inserted. buildSelf finishes a parsed declaration: it synthesizes formals for
 * compact record constructors, marks the varargs parameter and pushes extra array dimensions onto
 * the return type. compileImpl wraps the access, annotation and cyclic-reference checks in a
 * method flow-analysis bracket on the CompilerDriver. Much of the signature, equality and hashing
 * work is delegated to CommonUtilities.
 */
package oracle.javatools.parser.java.v2.internal.symbol;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.javatools.parser.java.v2.SourceFactory;
import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.common.PrimitiveType;
import oracle.javatools.parser.java.v2.common.QuickLocalVariable;
import oracle.javatools.parser.java.v2.internal.compiler.CompilerDriver;
import oracle.javatools.parser.java.v2.internal.compiler.ConstantExpressionEvaluator;
import oracle.javatools.parser.java.v2.internal.compiler.MethodObj;
import oracle.javatools.parser.java.v2.internal.format.FormatDriver;
import oracle.javatools.parser.java.v2.internal.parser.SyntaxData;
import oracle.javatools.parser.java.v2.internal.symbol.expr.Expr;
import oracle.javatools.parser.java.v2.model.JavaAnnotation;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.JavaTypeVariable;
import oracle.javatools.parser.java.v2.model.SourceBlock;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceFile;
import oracle.javatools.parser.java.v2.model.SourceFormalParameterList;
import oracle.javatools.parser.java.v2.model.SourceMethod;
import oracle.javatools.parser.java.v2.model.SourceThrowsClause;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;
import oracle.javatools.parser.java.v2.model.SourceVariable;
import oracle.javatools.parser.java.v2.model.expression.SourceUnaryExpression;
import oracle.javatools.parser.java.v2.util.Conversions;
import oracle.javatools.parser.java.v2.util.SourceVisitor;

public class MethodSym extends MemberSym
  implements SourceMethod
{
  /**
   * Count of extra array dimensions for the return type; buildSelf copies it onto the return
   * TypeSym, cloneSelf carries it over, and it sizes the lists built by
   * getExtraArrayDimensionsTypeAnnotations.
   */
  public short methodXDimension;

  public int getElementKind()
  {
    return 8;
  }

  public boolean isConstructor()
  {
    return this.symKind == 6;
  }

  /**
   * A missing formals child yields an empty list rather than null, so callers can iterate
   * directly.
   */
  public List<SourceVariable> getSourceParameters() {
    FormalsSym formals = getFormalsSym();
    return formals != null ? formals.getSourceParameters() : Collections.emptyList();
  }

  public List<SourceTypeReference> getSourceExceptions()
  {
    ThrowsClauseSym throwsSym = getThrowsSym();
    return throwsSym != null ? throwsSym.getSourceExceptions() : Collections.emptyList();
  }

  public SourceTypeReference getSourceReturnType()
  {
    return getTypeSym();
  }

  public void setSourceReturnType(SourceTypeReference type)
  {
    // Constructors have no return type child, so setting one is refused through unsupported before
    // setTypeSym is reached.
    if (isConstructor())
      unsupported("Constructor has no return type");
    setTypeSym((TypeSym)type);
  }

  public String getName()
  {
    // A constructor whose stored name equals its owning class's name reports the JVM-style
    // "<init>". Without an owning class, or when the names differ, the stored name is returned.
    if (isConstructor()) {
      ClassSym classSym = getOwningClassSym();
      if ((classSym != null) && (classSym.getName().equals(super.getName())))
      {
        return "<init>";
      }
    }
    return super.getName();
  }

  public final SourceMethod getSourceElement()
  {
    // Syms from a light source file are not the editable element themselves, so the matching
    // SourceMethod is looked up through the owning class's source element. The result is null when
    // either lookup fails.
    if (this.symFile.isLightSourceFile) {
      JavaClass owningClass = getOwningClass();
      if (null != owningClass) {
        SourceClass sourceClass = owningClass.getSourceElement();
        if (null != sourceClass) {
          return CommonUtilities.getSourceElement(this, sourceClass);
        }
      }
      return null;
    }
    return this;
  }

  public List<SourceClass> getSourceAnonymousClasses()
  {
    return Collections.unmodifiableList(CommonUtilities.getSourceAnonymousClasses(this));
  }

  public List<SourceClass> getSourceLocalClasses()
  {
    return Collections.unmodifiableList(CommonUtilities.getSourceLocalClasses(this));
  }

  public Collection<JavaClass> getDeclaredAnonymousClasses()
  {
    return getCompiledObjects(getSourceAnonymousClasses());
  }

  public Collection<JavaClass> getDeclaredLocalClasses()
  {
    return getCompiledObjects(getSourceLocalClasses());
  }

  /**
   * Maps each source class to its compiled object and skips any that has none, so the result can
   * be shorter than the input.
   */
  private Collection<JavaClass> getCompiledObjects(List<SourceClass> sourceClasses)
  {
    List<JavaClass> declaredClasses = new ArrayList<>();
    for (SourceClass sourceClass : sourceClasses) {
      JavaClass compiledObject = sourceClass.getCompiledObject();
      if (compiledObject != null) {
        declaredClasses.add(compiledObject);
      }
    }

    return declaredClasses;
  }

  public SourceFormalParameterList getFormalParameterList()
  {
    return getFormalsSym();
  }

  public SourceThrowsClause getThrowsClause()
  {
    return getThrowsSym();
  }

  /**
   * getChildOrCreateSkeleton may add an empty formals child; hasFormalParameterList checks for the
   * child without creating it.
   */
  public FormalsSym getFormalsSym() {
    return (FormalsSym)getChildOrCreateSkeleton((byte)12);
  }

  public boolean hasFormalParameterList()
  {
    return getChild((byte)12) != null;
  }

  public ThrowsClauseSym getThrowsSym() {
    return (ThrowsClauseSym)getChildOrCreateSkeleton((byte)24);
  }

  public boolean hasThrows()
  {
    return getChild((byte)24) != null;
  }

  public Expr getDefaultValueSym()
  {
    return (Expr)getChild((byte)108);
  }

  public String getDescriptor()
  {
    return CommonUtilities.getDescriptor(this);
  }

  public String getTypeSignature()
  {
    return CommonUtilities.getTypeSignature(this);
  }

  public String getSignature()
  {
    return CommonUtilities.getSignature(this);
  }

  public String getUniqueIdentifier()
  {
    return CommonUtilities.getUniqueIdentifier(this);
  }

  public final JavaTypeVariable getTypeParameter(String name)
  {
    return CommonUtilities.getTypeParameter(this, name);
  }

  public JavaMethod getMethodErasure()
  {
    return this;
  }

  public JavaType getReturnType()
  {
    return getResolvedType();
  }

  public JavaType getResolvedType()
  {
    // Constructors with no resolved type are reported as void, so callers always get a return type
    // for them.
    JavaType resolvedType = super.getResolvedType();
    return (resolvedType == null) && (isConstructor()) ? PrimitiveType.getVoidType() : resolvedType;
  }

  /**
   * Source parameters are returned as-is, except for constructors of non-static inner classes. For
   * those, a synthetic "this$0" variable of the enclosing class type, owned by this method, is
   * prepended, so a two-parameter constructor yields three entries.
   */
  public Collection<oracle.javatools.parser.java.v2.model.JavaVariable> getParameters() {
    FormalsSym formalsSym = getFormalsSym();
    if (formalsSym == null) {
      return Collections.emptyList();
    }

    List<oracle.javatools.parser.java.v2.model.JavaVariable> parameters = formalsSym.getParameters();

    // A non-static inner class constructor takes the enclosing instance as an implicit first parameter.
    if (isConstructor()) {
      ClassSym owningClass = getOwningClassSym();
      if (owningClass != null) {
        JavaType grandClass = getOuterClassOfNonstaticInner(owningClass);
        if (grandClass != null) {
          ArrayList<oracle.javatools.parser.java.v2.model.JavaVariable> adjustedParameters = new ArrayList<>();
          QuickLocalVariable thisDollarZero = 
            QuickLocalVariable.createLocalVariable(grandClass, 
            "this$0");
          thisDollarZero.setOwner(this);
          adjustedParameters.add(thisDollarZero);
          adjustedParameters.addAll(parameters);
          return adjustedParameters;
        }
      }
    }
    return parameters;
  }

  public JavaType[] getParameterTypes()
  {
    return CommonUtilities.getParameterTypes(this);
  }

  public Collection<JavaType> getExceptions()
  {
    ThrowsClauseSym throwsSym = getThrowsSym();
    return throwsSym != null ? throwsSym.getExceptions() : 
      Collections.emptyList();
  }

  public boolean hasSubsignatureOf(JavaMethod other)
  {
    return Conversions.hasSubsignatureOf(this, other);
  }

  public Collection<JavaMethod> getOverriddenMethods()
  {
    return getMethodObj().getOverriddenMethods();
  }

  public Object getDefaultValue()
  {
    // Only a non-null constant value is converted, to the return type and to the expression type.
    // If either type is unresolved, the raw constant is returned. A failed cast (null) falls back
    // to the uncast value at each step.
    Expr e = getDefaultValueSym();
    if (e != null) {
      Object constantValue = e.getConstantValue();
      if (constantValue != null) {
        JavaType type = getReturnType();
        JavaType exprType = e.getResolvedType();
        if ((type == null) || (exprType == null)) {
          return constantValue;
        }
        // A scalar given for a one-dimensional array element, e.g. a constant 5 for an int[]
        // element, becomes a one-element array holding 5 cast to the base component type.
        if ((type.getArrayDimensions() == 1) && 
          (exprType.getArrayDimensions() == 0)) {
          Object casted = 
            ConstantExpressionEvaluator.cast(constantValue, 
            type.getBaseComponentType());
          return new Object[] { casted != null ? casted : constantValue };
        }
        // An array constant for a one-dimensional array type has each element cast to the
        // component type separately.
        if ((type.getArrayDimensions() == 1) && 
          (exprType.getArrayDimensions() == 1) && 
          ((constantValue instanceof Object[]))) {
          Object[] valueArray = (Object[])constantValue;
          Object[] castedArray = new Object[valueArray.length];
          for (int i = 0; i < valueArray.length; i++) {
            Object oneValue = valueArray[i];
            JavaType baseExpected = type.getComponentType();
            Object casted = 
              ConstantExpressionEvaluator.cast(oneValue, 
              baseExpected);
            castedArray[i] = (casted != null ? casted : oneValue);
          }
          return castedArray;
        }
        // Any other shape is cast to the full return type.
        Object casted = 
          ConstantExpressionEvaluator.cast(constantValue, type);
        return casted != null ? casted : constantValue;
      }

    }

    return null;
  }

  public List<oracle.javatools.parser.java.v2.model.SourceAnnotation> getSourceReceiverAnnotations()
  {
    // From Java 8 on, a first formal named "this" is a receiver parameter, and its type's
    // annotations are the receiver annotations; otherwise the list is empty.
    if (getJdkVersion().isGreaterThanOrEqualTo8()) {
      List<SourceVariable> parameters = getSourceParameters();
      if (parameters.size() > 0) {
        SourceVariable firstParameter = parameters.get(0);
        if ("this".equals(firstParameter.getName())) {
          SourceTypeReference receiverType = firstParameter.getSourceType();
          if (receiverType != null) {
            return receiverType.getSourceAnnotations();
          }
        }
      }
    }
    return Collections.emptyList();
  }

  public Collection<JavaAnnotation> getReceiverTypeAnnotations()
  {
    return new ArrayList<>(getSourceReceiverAnnotations());
  }

  public List<List<oracle.javatools.parser.java.v2.model.SourceAnnotation>> getExtraArrayDimensionsTypeAnnotations() {
    List<List<oracle.javatools.parser.java.v2.model.SourceAnnotation>> listOfLists = null;

    // Annotation children with a positive dimensionIndex are grouped per extra dimension, and the
    // index is one-based: with methodXDimension 2, dimensionIndex 2 lands in list index 1. The
    // result is null, not empty, when no child has a positive index.
    List<AnnotateSym> children = getChildrenList(1);
    for (AnnotateSym child : children) {
      if (child.dimensionIndex > 0) {
        if (listOfLists == null) {
          listOfLists = new ArrayList<>();

          for (int i = 0; i < this.methodXDimension; i++) {
            listOfLists.add(new ArrayList());
          }
        }
        listOfLists.get(child.dimensionIndex - 1).add(child);
      }
    }
    return listOfLists;
  }

  public boolean equals(Object that)
  {
    return (that instanceof JavaMethod) && 
      (CommonUtilities.equals(this, (JavaMethod)that));
  }

  public int hashCode()
  {
    return CommonUtilities.hashCode(this);
  }

  public String printCompiledInfo()
  {
    return getUniqueIdentifier();
  }

  protected boolean isValidChildSymKind(int symKind)
  {
    switch (symKind)
    {
    case 2:
    case 12:
    case 20:
    case 24:
    case 26:
      return true;
    case 27:
      return !isConstructor();
    }
    if (symKindIsExpression(symKind)) {
      return true;
    }
    return super.isValidChildSymKind(symKind);
  }

  protected void checkAccessModifiers(CompilerDriver compiler)
  {
    super.checkAccessModifiers(compiler);

    ClassSym owningClass = getOwningClassSym();
    if (owningClass != null) {
      int modifiers = getModifiers();
      SourceBlock block = getBlock();
      if (block != null)
      {
        // With a body present, the bit 0x400 is rejected. Without a body, the combinations 0x402
        // and 0x410 are rejected, which needs both bits of each pair to be set.
        if ((modifiers & 0x400) != 0) {
          compiler.error(this, 
            (short)93, 
            Character.valueOf('\u0400'));
        }
      }
      else
      {
        if ((modifiers & 0x402) == 1026) {
          compiler.error(this, 
            (short)93, 
            Character.valueOf('\002'));
        }
        if ((modifiers & 0x410) == 1040) {
          compiler.error(this, 
            (short)93, 
            Character.valueOf('\020'));
        }
      }
    }
  }

  /**
   * Builds a mask of the modifier bits this kind of method may carry, and it differs for
   * constructors, interface methods (widened by the Java 8 and 9 checks) and class methods. For
   * class methods, top-level placement adds 0x200 from Java 8.
   */
  protected boolean isValidAccess(char access)
  {
    char allowed;
    if (isConstructor())
    {
      allowed = 135;
    } else {
      ClassSym classSym = getOwningClassSym();
      if ((classSym != null) && (classSym.isInterface())) {
        allowed = 1153;
        if (getJdkVersion().isGreaterThanOrEqualTo8()) allowed = (char)(allowed | 0x208);
        if (getJdkVersion().isGreaterThanOrEqualTo9()) allowed = (char)(allowed | 0x2); 
      }
      else {
        // Methods of non-static inner classes may not be static.
        allowed = ((classSym != null) && (classSym.getOwningClassSym() != null) && (!classSym.isStatic())) ? '\000' : 
          '\b';
        allowed = (char)(allowed | 0xDF7);
        if (getParent() == null) {
          if (getJdkVersion().isGreaterThanOrEqualTo8())
            allowed = (char)(allowed | 0x200);
        }
      }
    }
    // Only the bits outside the allowed mask are passed to the superclass check. For example, a
    // constructor (mask 135, 0x87) given access 0x08 passes 0x08 on, while access 0x01 passes 0.
    return super.isValidAccess((char)(access & (allowed ^ 0xFFFFFFFF)));
  }

  protected void linkSelfTrigger(TreeSym parent, byte filter)
  {
    super.linkSelfTrigger(parent, filter);
    // Once linked, a constructor in a named class is renamed to match that class, so getName's
    // "<init>" comparison holds. Anonymous classes are skipped.
    if (!isConstructor()) return;
    ClassSym classSym = getOwningClassSym();
    if ((classSym != null) && (!classSym.isAnonymousClass())) {
      String className = classSym.getName();
      String thisName = getName();
      if (!thisName.equals(className))
        setName(className);
    }
  }

  protected int getTargetIndex(Sym sym, byte filter)
  {
    // Insert before the next child that follows in declaration order.
    switch (sym.symKind) {
    // Each case falls through when the child it looks for is absent. A kind-26 child therefore
    // goes before the first existing child of kind 27, 20, 12, 24 or 2, and with none of them the
    // superclass picks the index.
    case 26:
      int typeIndex = indexOf((byte)27);
      if (typeIndex != -1) return typeIndex;
    case 27:
      int nameIndex = indexOf((byte)20);
      if (nameIndex != -1) return nameIndex;
    case 20:
      int formalsIndex = indexOf((byte)12);
      if (formalsIndex != -1) return formalsIndex;
    case 12:
      int throwsIndex = indexOf((byte)24);
      if (throwsIndex != -1) return throwsIndex;
    case 24:
      int blockIndex = indexOf((byte)2);
      if (blockIndex != -1) return blockIndex;
    }

    return super.getTargetIndex(sym, filter);
  }

  public void buildSelf()
  {
    // Compact record constructor: synthesize the formal parameters from the record components.
    if ((this.symFlags & 0x40) != 0) {
      SourceFile file = getOwningSourceFile();
      SourceFactory factory = file.getFactory();

      // The parsed compact constructor holds only a name and a block. The formals are inserted
      // between them, turning kids [name, block] into [name, formals, block].
      assert (this.symData != null) && (this.symData.kidCount == 2) && 
        (this.symData.kids[0].symKind == 20) && (this.symData.kids[1].symKind == 2);

      System.arraycopy(this.symData.kids, 0, 
        this.symData.kids = new Sym[3], 0, 2);
      this.symData.kids[2] = this.symData.kids[1];
      this.symData.kidCount = 3;

      FormalsSym formals = 
        (FormalsSym)factory.createFormalParameterList();
      this.symData.kids[1] = ((Sym)formals);
      formals.symAccess |= 0x1000;
      formals.symData = new SyntaxData();
      // One formal is made for each record component, named after it and typed with a clone of its
      // type sym for this file, and each is marked with bit 0x1000 like the formals list.
      // buildSelf on the list then finishes the new children.
      List<RecordComponentSym> components = 
        ((RecordHeaderSym)getOwningClassSym().symData.getChild(44)).getComponents();
      formals.symData.kids = new Sym[components.size()];
      for (int i = 0; i < components.size(); i++) {
        RecordComponentSym component = components.get(i);
        Sym formal = 
          (Sym)factory.createFormalParameter((SourceTypeReference)component.getTypeSym().cloneSelf((FileSym)file), 
          component.getName());
        formal.symAccess |= 0x1000;
        formals.symData.kids[i] = formal;
      }

      formals.symData.kidCount = components.size();
      formals.buildSelf();
    }

    // Varargs marking runs after super.buildSelf, because it reads the last formal parameter from
    // the built formals.
    super.buildSelf();

    if (isVarargs()) {
      makeVarArgsParameter();
    }

    TypeSym typeSym = getTypeSym();
    if (typeSym != null) {
      // The extra dimension count and its per-dimension annotations are moved onto the return
      // TypeSym.
      if (this.methodXDimension > 0) {
        typeSym.typeXtraDimension = this.methodXDimension;
      }
      Collection<List<oracle.javatools.parser.java.v2.model.SourceAnnotation>> typeAnnotations = getExtraArrayDimensionsTypeAnnotations();
      if (typeAnnotations != null)
        typeSym.setExtraArrayDimensionsTypeAnnotations(typeAnnotations);
    }
  }

  private void makeVarArgsParameter()
  {
    // The last parameter child and its type both get bit 0x80, and unsaveText is called on each.
    // Nothing changes when there is no parameter, and the type step is skipped when the type is
    // missing.
    VariableSym variableSym = 
      (VariableSym)getFormalsSym().getLastChild((byte)13);
    if (variableSym == null) {
      return;
    }
    variableSym.symAccess |= 0x80;
    variableSym.unsaveText();
    TypeSym typeSym = variableSym.getTypeSym();
    if (typeSym == null) {
      return;
    }
    typeSym.symAccess |= 0x80;
    typeSym.unsaveText();
  }

  private void removeVarArgsParameter()
  {
    // Clears the bit 0x80 that makeVarArgsParameter set, without calling unsaveText.
    VariableSym variableSym = 
      (VariableSym)getFormalsSym().getLastChild((byte)13);
    if (variableSym == null) {
      return;
    }
    variableSym.symAccess &= ~0x80;
    TypeSym typeSym = variableSym.getTypeSym();
    if (typeSym != null)
      typeSym.symAccess &= ~0x80;
  }

  public Sym cloneSelf(FileSym targetFile)
  {
    // methodXDimension is a plain field, so it is copied explicitly onto the clone.
    MethodSym sym = (MethodSym)super.cloneSelf(targetFile);
    sym.methodXDimension = this.methodXDimension;
    return sym;
  }

  protected void add(Sym child, byte filter)
  {
    // A child this method cannot hold but its formals list can accept is redirected into the
    // formals; anything else goes to the superclass add.
    if (!isValidChild(child, filter)) {
      FormalsSym formals = getFormalsSym();
      if (formals.isValidChild(child, filter)) {
        formals.add(child, filter);
        return;
      }
    }
    super.add(child, filter);
  }

  protected Sym createSkeleton(byte symKind)
  {
    Sym sym = super.createSkeleton(symKind);
    // Clears flag bit 4 on a newly created formals skeleton only; other skeleton kinds keep the
    // superclass flags.
    if (symKind == 12)
      sym.symFlags &= ~4;
    return sym;
  }

  protected void setupSkeleton()
  {
    // Makes sure the formals and throws skeleton children exist.
    getFormalsSym();
    getThrowsSym();
  }

  protected void setModifiersImpl(char access)
  {
    // Compares bit 0x80 before and after the change, so the last parameter's varargs marking is
    // only added or removed when the method's own flag actually flips.
    boolean hadVarargs = (this.symAccess & 0x80) != 0;
    super.setModifiersImpl(access);
    boolean hasVarargs = (this.symAccess & 0x80) != 0;
    if (hadVarargs != hasVarargs)
      if (hadVarargs)
        removeVarArgsParameter();
      else
        makeVarArgsParameter();
  }

  public MethodObj getMethodObj()
  {
    // The MethodObj binding is created on first request and cached with setInternalBinding, so
    // later calls return the same object.
    MethodObj binding = (MethodObj)getInternalBinding((byte)10);
    if (binding != null) return binding;
    binding = new MethodObj();
    binding.objSym = this;
    setInternalBinding(binding);
    return binding;
  }

  protected JavaElement resolveImpl(CompilerDriver compiler)
  {
    compiler.resolve(this);
    return this;
  }

  protected JavaElement compileImpl(CompilerDriver compiler)
  {
    // When the compiler skips compilations, no checks or flow analysis run.
    if (compiler.skipCompilations()) {
      return super.compileImpl(compiler);
    }

    // The finally block makes endMethodFlowAnalysis pair with startMethodFlowAnalysis even when a
    // check or compile step throws.
    compiler.startMethodFlowAnalysis(this);
    try
    {
      checkAccessModifiers(compiler);
      checkAnnotations(compiler);
      checkForCyclicReference(compiler);
      JavaElement result = super.compileImpl(compiler);
      compiler.compile(this);
      return result;
    } finally {
      compiler.endMethodFlowAnalysis(this);
    }
  }

  private void checkForCyclicReference(final CompilerDriver compiler) {
    final JavaClass cls = getOwningClass();
    // Runs only for members of annotation types. It reports error 110 on any type reference in
    // this method that resolves to the owning annotation type itself, including as an array's base
    // component type.
    if ((cls != null) && (cls.isAnnotation()))
    {
      SourceVisitor<?> visitor = new SourceVisitor<Object>()
      {
        public void whenEnterUnaryExpression(SourceUnaryExpression unaryExpression)
        {
          // Unary expressions with code 14 are not searched; their whole subtree is skipped.
          if (unaryExpression.getExpressionCode() == 14) {
            cancelSubtree();
          }
        }

        public void whenEnterTypeRef(SourceTypeReference type) {
          JavaType resolvedType = type.getResolvedType();
          if ((resolvedType != null) && (resolvedType.isArray())) {
            resolvedType = resolvedType.getBaseComponentType();
          }

          if (cls.equals(resolvedType))
            compiler.error((Sym)type, 
              (short)110, 
              resolvedType);
        }
      };
      visitor.visit(this);
    }
  }

  protected void printSelf(FormatDriver out)
  {
    out.print(this);
  }

  public void print(PrintWriter out, int argument) {
    // Argument 1 prints the name and short signature. Argument 2 prints the full header:
    // modifiers, type parameters, the return type (skipped for constructors), name, signature and
    // throws. Any other value falls back to print(out).
    switch (argument) {
    case 1:
      print(getNameSym(), out);
      getFormalsSym().print_signature(out, false);
      break;
    case 2:
      printModifiers(out);
      if (getSourceTypeParameters().size() > 0) {
        print_ty_parameters(out);
        out.print(' ');
      }
      if (this.symKind != 6) {
        print(getTypeSym(), out, argument);
        out.print(' ');
      }

      print(getNameSym(), out);
      getFormalsSym().print_signature(out, true);

      print(getThrowsSym(), out);
      break;
    default:
      print(out);
    }
  }
}
