package oracle.javatools.parser.java.v2.internal.symbol;

import java.util.Map;

import oracle.javatools.parser.java.v2.common.AnnotationComponents;
import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.internal.InternalUtilities;
import oracle.javatools.parser.java.v2.internal.compiler.CompilerDriver;
import oracle.javatools.parser.java.v2.internal.format.FormatDriver;
import oracle.javatools.parser.java.v2.internal.symbol.expr.ListExpr;
import oracle.javatools.parser.java.v2.model.JavaAnnotation;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceAnnotation;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceHasModifiers;
import oracle.javatools.parser.java.v2.model.SourceName;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceListExpression;
import oracle.javatools.parser.java.v2.write.SourcePreferences;

/**
 * Symbol class for an annotation use.
 */
public final class AnnotateSym extends TreeSym implements SourceAnnotation {

	public int							dimensionIndex;


    public AnnotateSym() {
        super();
        symFlags |= 1;
    }

    /*
     * Direct interface implementations...
     */

    @Override
    public int getElementKind() {
        return 2;
    }

    
    @Override
    public int getModifiers() {
        return 0;
    }
    
    /**
     * Gets the source element form of this element. In a light source file
     * it is looked up through the owning member; otherwise it is this element.
     * This value may be null if no source element can be found.
     * @return an equivalent source element
     */
    @Override
    public final SourceAnnotation getSourceElement() {
        // In a light source file, null is returned when there is no owning member or when its
        // source element has no modifiers.
        if(symFile.isLightSourceFile) {
            // look the source element up through the owning member
            MemberSym member = getOwningMemberSym();
            if(member == null) return null;
            SourceElement annotationMember = member.getSourceElement();
            if(annotationMember instanceof SourceHasModifiers) {
                return CommonUtilities.getSourceElement(this, (SourceHasModifiers)annotationMember);
            }
            return null;
        } else {
            return this;
        }
    }

    /**
     * Gets the argument list of this annotation, creating it if needed.
     * @return the argument list of this annotation
     */
    @Override
    public SourceListExpression getArgumentList() {
        return getArgumentListSym();
    }
    
    public ListExpr getArgumentListSym() {
        return (ListExpr)getChildOrCreateSkeleton((byte) 71);
    }
    
    /**
     * Gets the number of arguments.
     * @return the number of arguments (zero if there are no arguments)
     */
    @Override
    public int getArgumentCount() {
        // This uses getChild, not getChildOrCreateSkeleton, so asking for the count never creates
        // an argument list.
        ListExpr arguments = (ListExpr)getChild((byte) 71);
        if(arguments == null) return 0;
        return arguments.getOperandCount();
    }

    /**
     * Gets the argument at the given index.
     * @param index the index (must not be less than zero or greater than or equal to the argument count)
     * @return the expression at the given argument or null if there is none
     */
    @Override
    public SourceExpression getArgumentAt(int index) {
        // The count is checked first because getArgumentListSym creates a skeleton argument list
        // when none exists. Reading an argument must not add a list to the tree.
        if(getArgumentCount() > 0) {
            ListExpr list = getArgumentListSym();
            if(list != null){
                return list.getOperandAt(index);
            }
        }
        return null;
    }

    /**
     * Returns the name element of the annotation's type reference, or null
     * if there is no type reference.
     */
    @Override
    public SourceName getNameElement() {
        SourceTypeReference type = getSourceType();
        if(type != null) {
            return type.getNameElement();
        } else
            return null;
    }

    /**
     * Sets the name element on the annotation's type reference, if there is one.
     * @param name
     */
    @Override
    public void setNameElement(SourceName name) {
        SourceTypeReference type = getSourceType();
        if(type != null) {
            type.setNameElement(name);
        }
    }

    @Override
    public String getName() {
        // When there is no type reference this returns an empty string, not null.
        SourceTypeReference type = getSourceType();
        if(type != null)
            return type.getName();
        else
            return "";
    }

    @Override
    public void setName(String name) {
        SourceTypeReference type = getSourceType();
        if(type != null) {
            type.setName(name);
        }
    }


    /**
     * Gets the resolved annotation type if available. This may be null
     * if there are parsing or compiler errors.
     * @return the resolved type or null if not resolved
     */
    @Override
    public JavaType getResolvedType() {
        // Resolution happens lazily on first request. The result can still be null when no type
        // symbol is available.
        if(!isResolved())  {
            resolve();
        }
        TypeSym type = getTypeSym();
        return (type == null)? null : type.getResolvedType();
    }

    @Override
    public JavaType getAnnotationType() {
        return getResolvedType();
    }

    
    @Override
    public Map<String, Object> getArguments() {
        return InternalUtilities.getAnnotationArguments(this);
    }


    @Override
    public Map<String, Object> getUnresolvedArguments() {
        return InternalUtilities.getUnresolvedAnnotationArguments(this);
    }

    /**
     * Gets the components of this annotation. If none are attached after
     * compilation, they are created from the resolved type and attached.
     * @return the annotation components
     */
    @Override
    public AnnotationComponents getComponents() {
        // Compilation runs first so that components attached while compiling are used. A new
        // instance built from the resolved type is cached only when none were attached, so later
        // calls return the same object.
        if(!isCompiled()) {
            compile();
        }
        AnnotationComponents components = getAnnotationComponents();
        if(components == null) {
            components = AnnotationComponents.createInstance(getResolvedType());
            setAnnotationComponents(components);
        }
        return components;
    }

    @Override
    public boolean isInherited() {
        return CommonUtilities.isInheritedAnnotation(this);
    }

    /*
     * Symbol interface implementations...
     */

    @Override
    public JavaAnnotation getCompiledObject() {
        return this;
    }

    @Override
    public String printCompiledInfo() {
        JavaType resolved = getResolvedType();
        if(resolved != null) {
            return "refers to " + resolved.getDescriptor();
        } else
          return "refers to <unknown>";
    }


    @Override
    protected Sym createSkeletonImpl(byte symKind) {
        // A child of kind 71 is built as an expression of kind 26. getArgumentListSym casts that
        // child to ListExpr.
        if(symKind == 71) {
            return SymFactory.createExpr(symFile, (byte) 26);
        }
        return super.createSkeletonImpl(symKind);
    }
    
    @Override
    protected void setupSkeleton() {
        // A skeleton annotation always gets its argument list created up front.
        getArgumentListSym();
    }



    /**
     * Compiles the annotation use once: resolves it, compiles its children
     * and then, unless compilations are skipped, compiles the annotation itself.
     */
    @Override
    protected JavaElement compileImpl(CompilerDriver compiler) {
        if (!isCompiled()) {
            // The compiled flag is set before resolving and compiling the children, so a nested
            // compileImpl call on this annotation during those steps returns at once instead of
            // recursing.
            setCompiled(); // early set
            resolveImpl(compiler); //does nothing if already resolved
            super.compileImpl(compiler); //compile children
            if (!compiler.skipCompilations()) {
                compiler.compile(this); //compile self
            }
        }
        return this;
    }

    /**
     * Resolves the annotation use once through the compiler.
     * @param compiler 
     * @return this
     */
    @Override
    protected synchronized JavaElement resolveImpl(CompilerDriver compiler) {
        if (!isResolved()) {
            // The resolved flag is set before calling the compiler, so a nested resolveImpl call
            // returns at once. Because the method is synchronized, the check and the set happen
            // together for callers sharing this instance.
            setResolved(); // early set
            compiler.resolve(this);
        }
        return this;
    }

    /**
     * The scope of an annotation use is the inherited scope, except that a
     * wrapping filter scope is skipped over.
     */
    @Override
    public Sym getScope() {
        Sym scope = super.getScope();
        // Only one wrapping filter scope is skipped. The scope above it is returned as is, even if
        // it is also a filter.
        if ((scope != null) && (scope.isFilter((byte) 104)))
            return scope.getScope();
        return scope;
    }
    
    @Override
    protected boolean isValidChildSymKind(int symKind) {
        switch (symKind) {
          case 27: 
          case 71:
            return true;
        default:
            return super.isValidChildSymKind(symKind);
        }
    }
 
    @Override
    public boolean checkSafeToDelete(TreeSym parent) {
		// An annotation use can always be deleted, whatever its parent.
		return true;
	}

    @Override
    protected void printSelf(FormatDriver driver) {
        driver.print(this);
    }


    /**
     * If the preference for qualified annotations is set, the copied
     * annotation is made to use its fully qualified name.
     */
    @Override
    public Sym cloneSelf(FileSym targetFile) {
        AnnotateSym sym = (AnnotateSym) super.cloneSelf(targetFile);
        SourcePreferences prefs = symFile.getPreferences();
        // When preference 108 is set, the copy's name is replaced by the raw name of this
        // annotation's resolved type. If resolution fails, or the name or name symbol is missing,
        // the copy keeps its original name.
        if (prefs.getBoolean(108)) {
            final JavaType javaType = getResolvedType();
            if (javaType != null) {
                String qualifiedName = javaType.getRawName();
                if (qualifiedName != null) {
                    NameSym nameSym = sym.getNameSym();
                    if (nameSym != null) {
                        nameSym.nameString = qualifiedName;
                    }
                }
            }
        }
        return sym;
    }




    /*
     * Bindings...
     */
    
    /**
     * Tests whether this annotation use has been resolved.
     * @return true if resolved
     * @see #setResolved()
     */
    private boolean isResolved() {
        AnnotateBinding binding = getAnnotateBinding();
        return binding.isResolved();
    }

    /**
     * Marks this annotation use as resolved.
     */
    private void setResolved() {
        AnnotateBinding binding = getAnnotateBinding();
        binding.setResolved();
    }
    
    /**
     * Tests whether this annotation use has been compiled.
     * @return true if compiled
     * @see #setCompiled()
     */
    private boolean isCompiled() {
        AnnotateBinding binding = getAnnotateBinding();
        return binding.isCompiled();
    }

    /**
     * Marks this annotation use as compiled.
     */
    private void setCompiled() {
        AnnotateBinding binding = getAnnotateBinding();
        binding.setCompiled();
    }
    
    private AnnotationComponents getAnnotationComponents() {
        AnnotateBinding binding = getAnnotateBinding();
        return binding.getAnnotationComponents();
    }

    private void setAnnotationComponents(AnnotationComponents components) {
        AnnotateBinding binding = getAnnotateBinding();
        binding.setAnnotationComponents(components);        
    }

    /**
     * The binding is created on first use and stored, so the resolved and compiled flags and the
     * components all live in one shared binding rather than in fields.
     */
    private AnnotateBinding getAnnotateBinding() {
        AnnotateBinding binding = (AnnotateBinding) getInternalBinding(7);
        if (binding != null) return binding;
        binding = new AnnotateBinding();
        setInternalBinding(binding);
        return binding;
    }
}
