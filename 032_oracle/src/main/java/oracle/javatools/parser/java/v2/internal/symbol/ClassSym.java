/*
 * Models a class declaration in the source tree: classes, interfaces, enums, annotations and
 * records. The kind is kept in two places, the interface, annotation and enum bits of symAccess
 * and the RECORD bit of classFlags. setClassKind, setAccess and setModifiersImpl keep those two
 * places consistent and record each kind change on a SymTransaction. Structural children (body,
 * superclass, interfaces, permits and record header) are found by symKind, and most source-member
 * queries are passed on to the body symbol. Declared fields, methods and nested classes, and the
 * compiler's ClassObj, are cached as internal bindings on first use. VM names of anonymous and
 * local classes use indices that the owning class assigns lazily.
 */
package oracle.javatools.parser.java.v2.internal.symbol;

import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.javatools.parser.java.v2.JavaProvider;
import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.common.QuickHasType;
import oracle.javatools.parser.java.v2.common.QuickUnresolvedType;
import oracle.javatools.parser.java.v2.internal.compiler.ClassObj;
import oracle.javatools.parser.java.v2.internal.compiler.CompilerDriver;
import oracle.javatools.parser.java.v2.internal.format.FormatDriver;
import oracle.javatools.parser.java.v2.model.ClassKind;
import oracle.javatools.parser.java.v2.model.JavaAnnotation;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaField;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaPackage;
import oracle.javatools.parser.java.v2.model.JavaRecordComponent;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.JavaTypeVariable;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceClassBody;
import oracle.javatools.parser.java.v2.model.SourceClassInitializer;
import oracle.javatools.parser.java.v2.model.SourceEnumConstant;
import oracle.javatools.parser.java.v2.model.SourceFieldDeclaration;
import oracle.javatools.parser.java.v2.model.SourceFieldVariable;
import oracle.javatools.parser.java.v2.model.SourceFile;
import oracle.javatools.parser.java.v2.model.SourceInterfacesClause;
import oracle.javatools.parser.java.v2.model.SourceMember;
import oracle.javatools.parser.java.v2.model.SourceMemberVariable;
import oracle.javatools.parser.java.v2.model.SourceMethod;
import oracle.javatools.parser.java.v2.model.SourcePackage;
import oracle.javatools.parser.java.v2.model.SourcePermitsClause;
import oracle.javatools.parser.java.v2.model.SourceRecordComponent;
import oracle.javatools.parser.java.v2.model.SourceRecordHeader;
import oracle.javatools.parser.java.v2.model.SourceSuperclassClause;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;
import oracle.javatools.parser.java.v2.model.UnresolvedType;
import oracle.javatools.parser.java.v2.model.expression.CompiledTmpVariable;
import oracle.javatools.parser.java.v2.util.Conversions;
import oracle.javatools.parser.java.v2.util.SourceVisitor;

/**
 * Serves both as the tree node for a class declaration and as its resolved JavaType:
 * getTypeErasure, getResolvedType and getCompiledObject all return this instance.
 */
public final class ClassSym extends MemberSym implements SourceClass
{

    /**
     * Type symbol read by getInterfaces and getAnonymousClassSuperType; when it resolves to an
     * interface class, getInterfaces reports that interface alone, and cloneSelf copies it into
     * the target file.
     */
    public TypeSym superType;

    /**
     * Explicit qualifying type set through setQualifyingType; while it is null, getQualifyingType
     * falls back to the owning class.
     */
    private JavaType qualifyingType;
    /**
     * One-based position among the anonymous classes of the owning class, filled in by the owner's
     * assignAnonymousClassIndices; zero means not yet assigned, which getVMName checks before
     * asking for numbering.
     */
    private char anonymousClassIndex;
    /**
     * One-based count per simple name among the local classes of the owning class, so the second
     * local class named Foo gets 2; zero means not yet assigned.
     */
    private char localClassIndex;
    /**
     * Bit set of RECORD, SEALED and NON_SEALED, held apart from symAccess and changed through
     * setClassFlags and clearClassFlags.
     */
    private byte classFlags;

    public static final byte RECORD = 1;
    public static final byte SEALED = 1 << 2;
    public static final byte NON_SEALED = 1 << 3;

    /**
     * Turns on every bit of mask and keeps the rest, so passing RECORD | SEALED sets both bits in
     * one call.
     */
    public void setClassFlags(byte mask)
    {
        this.classFlags |= mask;
    }

    /**
     * Turns off every bit of mask; bits outside it are left as they are.
     */
    public void clearClassFlags(byte mask)
    {
        this.classFlags &= ~mask;
    }

    /**
     * True only if all bits of mask are set: with classFlags equal to RECORD, isSet(RECORD |
     * SEALED) is false.
     */
    public boolean isSet(byte mask)
    {
        return ((this.classFlags & mask) == mask);
    }

    /**
     * True only if no bit of mask is set, so for a multi-bit mask isFalse is not the negation of
     * isSet.
     */
    public boolean isFalse(byte mask)
    {
        return ((this.classFlags & mask) == 0);
    }

    // =========================================================================
    // Internal 'Special' Operations
    // =========================================================================

    @Override
    public void clearCompiledInfo()
    {
        // don't
    }

    /**
     * Annotation is tested before interface because setClassKind gives annotations the interface
     * bit too (0x2600 contains 0x200). Enum is tested before record, and record is read from
     * classFlags rather than from access bits.
     */
    @Override
    public ClassKind getClassKind()
    {
        if (isAnnotation())
        {
            return ClassKind.ANNOTATION;
        }
        else if (isInterface())
        {
            return ClassKind.INTERFACE;
        }
        else if (isEnum())
        {
            return ClassKind.ENUM;
        }
        else if (isRecord())
        {
            return ClassKind.RECORD;
        }
        else
        {
            return ClassKind.CLASS;
        }
    }

    /**
     * Rewrites the kind bits of symAccess, adds or removes the record header, and sets
     * objectImplicit for the new kind. A call with the current kind returns at once. Otherwise the
     * old access and flags are stored on a transaction operation before anything changes, using
     * operation type 6 when the change enters or leaves RECORD and type 4 otherwise.
     */
    @Override
    public void setClassKind(ClassKind newClassKind)
    {
        ClassKind oldClassKind = getClassKind();
        if (oldClassKind == newClassKind)
        {
            return;
        }
        // drop the interface, annotation and enum bits
        char newAccess = (char)(symAccess & ~0x6200);
        switch (newClassKind)
        {
            case ANNOTATION:
                // Annotation sets 0x2600, which holds both the interface bit 0x200 and the
                // annotation bit 0x2000, and clears 0x10.
                newAccess |= 0x2600;
                newAccess &= ~0x10;
                break;
            case INTERFACE:
                // Example: an enum with access 0x4011 is masked to 0x0011, becomes 0x0611 here,
                // then 0x0601 once 0x10 is cleared.
                newAccess |= 0x600;
                newAccess &= ~0x10;
                break;
            case ENUM:
                // Enum adds only 0x4000; records and plain classes keep just the masked bits,
                // since the record kind lives in classFlags.
                newAccess |= 0x4000;
                break;
            default:
                break;
        }

        // True when the change enters or leaves RECORD, which decides the operation type and
        // whether the header must be handled below.
        final boolean record = oldClassKind == ClassKind.RECORD || newClassKind == ClassKind.RECORD;
        SymTransaction transaction = verifyTransaction();
        SymOperation op = transaction.newOperation(record ? (byte) 6 : (byte) 4);
        op.opTarget = this;
        // Prior access and flags are captured before any mutation so the operation holds the state
        // as it was.
        op.symAccess = this.symAccess;
        op.symFlags = this.symFlags;

        symAccess = newAccess;
        symFormat |= (record ? 1 : 8);
        if (oldClassKind == ClassKind.RECORD)
        {
            // Leaving RECORD drops the header child of kind 44, if one exists, and clears the
            // RECORD flag.
            Sym recordHeader = this.getChild((byte) 44);
            if (recordHeader != null)
            {
                this.remove(recordHeader);
            }
            this.clearClassFlags(RECORD);
        }
        else if (newClassKind == ClassKind.RECORD)
        {
            // Entering RECORD inserts a new header from the file's factory right after the name
            // symbol; linkChildTrigger also sets RECORD whenever a kind 44 child is linked.
            SourceRecordHeader recordHeader = this.getOwningSourceFile().getFactory().createRecordHeader();
            recordHeader.addSelfAfter(this.getNameSym());
            this.setClassFlags(RECORD);
        }

        // The operation is built only after access, format and children reflect the new kind.
        op.buildSelf();

        // objectImplicit gets one value per kind: for annotation, interface and enum it equals the
        // kind bits set above, a record gets 0x10 and a plain class zero.
        switch (newClassKind)
        {
            case CLASS:
                this.objectImplicit = '\0';
                break;
            case RECORD:
                this.objectImplicit = '\u0010';
                break;
            case ANNOTATION:
                this.objectImplicit = '\u2600';
                break;
            case INTERFACE:
                this.objectImplicit = '\u0600';
                break;
            case ENUM:
                this.objectImplicit = '\u4000';
                break;
            default:
                break;
        }
    }

    /**
     * Enums count as classes here; annotations do not, because their access carries the interface
     * bit.
     */
    @Override
    public boolean isClass()
    {
        return !isInterface() && !isRecord();
    }

    /**
     * Also true for annotations, whose access includes 0x200.
     */
    @Override
    public boolean isInterface()
    {
        return 0 != (0x200 & symAccess);
    }

    @Override
    public boolean isEnum()
    {
        return 0 != (0x4000 & symAccess);
    }

    @Override
    public boolean isRecord()
    {
        return isSet(RECORD);
    }

    @Override
    public boolean isSealed()
    {
        return isSet(SEALED);
    }

    @Override
    public boolean isNonSealed()
    {
        return isSet(NON_SEALED);
    }

    @Override
    public boolean isAnnotation()
    {
        return 0 != (0x2000 & symAccess);
    }

    /**
     * True when the parent symbol is of kind 4, the kind getBodySym reads as the class body, or of
     * kind 11. A class with no parent, or with any other parent kind, is not exported.
     */
    @Override
    public boolean isExported()
    {
        Sym parentSym = this.getParentSym();
        if (parentSym != null)
        {
            switch (parentSym.symKind)
            {
                case 4:
                case 11:
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only a direct body parent (kind 4) makes a member class; a kind 11 parent counts as exported
     * but not as a member.
     */
    @Override
    public boolean isMemberClass()
    {
        Sym parentSym = this.getParentSym();
        return parentSym != null && parentSym.symKind == 4;
    }

    /** True if this class is anonymous. */
    public boolean flag_anonymous()
    {
        // Anonymity lives in symFlags; the byte -128 is the single bit 0x80.
        return testSymFlag((byte) -128);
    }

    /** @see oracle.javatools.parser.java.v2.model.JavaClass#isAnonymous() */
    @Override
    public boolean isAnonymous()
    {
        return flag_anonymous();
    }

    /** @see oracle.javatools.parser.java.v2.model.JavaClass#isAnonymousClass() */
    @Override
    public boolean isAnonymousClass()
    {
        return flag_anonymous();
    }

    /** @see oracle.javatools.parser.java.v2.model.JavaClass#isLocalClass() */
    @Override
    public boolean isLocalClass()
    {
        // Anonymous classes are excluded first; a named class is local when its owner element has
        // kind 8.
        if (isAnonymous())
        {
            return false;
        }
        JavaElement element = getOwner();
        return element != null && element.getElementKind() == 8;
    }

    /**
     * @see oracle.javatools.parser.java.v2.model.JavaClass#getUnqualifiedName()
     */
    @Override
    public String getUnqualifiedName()
    {
        return getName();
    }

    /**
     * @see oracle.javatools.parser.java.v2.model.JavaClass#getQualifiedName()
     */
    @Override
    public String getQualifiedName()
    {
        return getRawOrQualifiedName(false);
    }

    /**
     * Builds the name from the owner outward. Anonymous classes give an empty string and local
     * classes just their simple name. Member classes give ownerName.thisName and top-level classes
     * package.name, so Inner inside Outer in package a.b gives a.b.Outer.Inner. isRaw picks the
     * owner's raw name instead of its qualified name at each level.
     */
    private String getRawOrQualifiedName(boolean isRaw)
    {
        if (isAnonymousClass())
        {
            return "";
        }
        if (isLocalClass())
        {
            return getName();
        }
        String thisName = getName();
        ClassSym owningClass = getOwningClassSym();
        if (owningClass != null)
        {
            String ownerName = isRaw ? owningClass.getRawName() : owningClass.getQualifiedName();
            // An owner with an empty name, such as an anonymous class, is skipped, and the result
            // falls back to the package plus the simple name.
            if (ownerName.length() > 0)
            {
                return ownerName + "." + thisName;
            }
        }
        // top-level type: type name is the full name
        String packageName = getPackageName();
        return (packageName.length() == 0) ? thisName : packageName + "." + thisName;
    }

    /**
     * @see oracle.javatools.parser.java.v2.model.JavaClass#getVMName()
     */
    @Override
    public String getVMName()
    {
        // Produces the binary name with '/' between package parts and '$' for nesting. In package
        // a.b, member Inner of Outer gives a/b/Outer$Inner, the second anonymous class of Outer
        // gives a/b/Outer$2, and the first local class named Foo gives a/b/Outer$1Foo.
        String thisName;
        if (isAnonymousClass())
        {
            // The owner numbers all of its anonymous classes in one pass, which fills in this one
            // as well.
            if (anonymousClassIndex == 0)
            {
                ClassSym classSym = getOwningClassSym();
                if (classSym != null)
                {
                    classSym.assignAnonymousClassIndices();
                }
            }
            thisName = Integer.toString(anonymousClassIndex);
        }
        else
        {
            // local class?
            if (isLocalClass())
            {
                // As with anonymous classes, one pass over the owner assigns every local-class
                // index.
                if (localClassIndex == 0)
                {
                    ClassSym classSym = getOwningClassSym();
                    if (classSym != null)
                    {
                        classSym.assignLocalClassIndices();
                    }
                }
                thisName = Integer.toString(localClassIndex) + getName();
            }
            else
            {
                thisName = getName();
            }
        }
        ClassSym owningClass = getOwningClassSym();
        if (owningClass != null)
        {
            // Recurses up the owning classes, so each level adds one $ segment; an owner whose VM
            // name is empty falls through to the package form.
            String ownerVMName = owningClass.getVMName();
            int length = ownerVMName.length();
            if (length > 0)
            {
                return ownerVMName + "$" + thisName;
            }
        }
        // top-level type, type name is the full name.
        String packageName = getPackageName();
        return (packageName.length() == 0) ? thisName
                : packageName.replace('.', '/') + "/" + thisName;
    }

    /** Assign indices to nested anonymous classes in this class. */
    private void assignAnonymousClassIndices()
    {
        // Numbers anonymous classes 1, 2, 3 in the order the visitor meets them within this body,
        // including those inside method bodies. cancelSubtree stops descent into each class
        // entered, so a class nested inside another class is numbered by that class, not by this
        // one.
        ClassBodySym bodySym = getBodySym();
        if (bodySym != null)
        {
            SourceVisitor<?> visitor = new SourceVisitor<Object>()
            {

                // Starts at zero and is pre-incremented, so the first anonymous class gets 1 and
                // zero keeps meaning unassigned.
                private char anonymousClassCount;

                @Override
                public void whenEnterClass(SourceClass sourceClass)
                {
                    if (sourceClass.isAnonymousClass())
                    {
                        ((ClassSym)sourceClass).anonymousClassIndex = ++anonymousClassCount;
                    }
                    // don't descend under this class
                    cancelSubtree();
                }
            };
            visitor.visit(bodySym);
        }
    }

    /** Assign indices to nested local classes in this class. */
    private void assignLocalClassIndices()
    {
        ClassBodySym bodySym = getBodySym();
        if (bodySym != null)
        {
            SourceVisitor<?> visitor = new SourceVisitor<Object>()
            {

                // Counts per simple name: two local classes named Foo get 1 and 2, while a Bar
                // among them still gets 1.
                private final Map<String, Character> localClassNames = new HashMap<>();

                @Override
                public void whenEnterClass(SourceClass sourceClass)
                {
                    if (sourceClass.isLocalClass())
                    {
                        String sourceClassName = sourceClass.getName();
                        Character copies = localClassNames.get(sourceClassName);
                        char localClassIndex = (copies == null) ? 1 : (char)(copies + 1);
                        localClassNames.put(sourceClassName, localClassIndex);
                        ((ClassSym)sourceClass).localClassIndex = localClassIndex;
                    }
                    // don't descend under this class
                    cancelSubtree();
                }

            };
            visitor.visit(bodySym);
        }
    }

    @Override
    public String getRawName()
    {
        return getRawOrQualifiedName(true);
    }

    /**
     * @see oracle.javatools.parser.java.v2.model.JavaClass#getDescriptor()
     */
    @Override
    public String getDescriptor()
    {
        return CommonUtilities.getDescriptor(this);
    }

    @Override
    public String getTypeSignature()
    {
        return CommonUtilities.getTypeSignature(this);
    }

    @Override
    public String getSignature()
    {
        return CommonUtilities.getSignature(this);
    }

    @Override
    public String getUniqueIdentifier()
    {
        return CommonUtilities.getUniqueIdentifier(this);
    }

    /**
     * A light source file does not hold the full class, so the full one is looked up by raw name
     * through the provider; with no provider the result is null.
     */
    @Override
    public SourceClass getSourceElement()
    {
        if (this.symFile.isLightSourceFile)
        {
            JavaProvider provider = symFile.getProvider();
            return provider != null ? provider.getSourceClass(getRawName()) : null;
        }
        return this;
    }

    @Override
    public SourcePackage getSourcePackage()
    {
        return this.symFile.getSourcePackage();
    }

    @Override
    public String getPackageName()
    {
        return this.symFile.getPackageName();
    }

    @Override
    public SourceTypeReference getSourceSuperclass()
    {
        SuperclassSym superSym = getSuperclassSym();
        return superSym != null ? superSym.getSourceSuperclass() : null;
    }

    @Override
    public void setSourceSuperclass(SourceTypeReference type)
    {
        getSuperclassSym().setSourceSuperclass(type);
    }

    @Override
    public List<SourceTypeReference> getSourceInterfaces()
    {
        return getInterfacesSym().getSourceInterfaces();
    }

    /**
     * Non-sealed classes get an empty list without touching the permits clause, because
     * getPermitsClause returns null for them.
     */
    @Override
    public List<SourceTypeReference> getSourcePermittedSubtypes()
    {
        return isSealed() ? getPermitsClause().getSourcePermittedTypes() : Collections.emptyList();
    }

    @Override
    public SourceRecordHeader getSourceRecordHeader()
    {
        return getRecordHeader();
    }

    /**
     * Non-records get an empty list, because their record header would be null.
     */
    @Override
    public List<SourceRecordComponent> getSourceRecordComponents()
    {
        return isRecord() ? getSourceRecordHeader().getSourceRecordComponents() : Collections.emptyList();
    }

    @Override
    public List<SourceMember> getSourceMembers()
    {
        return getBodySym().getSourceMembers();
    }

    @Override
    public Collection<SourceMemberVariable> getSourceMemberVariables()
    {
        return getBodySym().getSourceMemberVariables();
    }

    @Override
    public SourceMemberVariable getSourceMemberVariable(String name)
    {
        return getBodySym().getSourceMemberVariable(name);
    }

    @Override
    public List<SourceEnumConstant> getSourceEnumConstants()
    {
        return getBodySym().getSourceEnumConstants();
    }

    @Override
    public List<SourceFieldDeclaration> getSourceFieldDeclarations()
    {
        return getBodySym().getSourceFieldDeclarations();
    }

    @Override
    public Collection<SourceFieldVariable> getSourceFieldVariables()
    {
        return getBodySym().getSourceFieldVariables();
    }

    @Override
    public SourceFieldVariable getSourceFieldVariable(String name)
    {
        return getBodySym().getSourceFieldVariable(name);
    }

    @Override
    public List<SourceMethod> getSourceMethods()
    {
        return getBodySym().getSourceMethods();
    }

    @Override
    public Collection<SourceMethod> getSourceMethods(String name)
    {
        return getBodySym().getSourceMethods(name);
    }

    @Override
    public SourceMethod getSourceMethod(String name, JavaType[] targetTypes)
    {
        // Matching is done on the declared JavaMethod first, and the match is then mapped back to
        // its source element; no match gives null.
        JavaMethod target = getDeclaredMethod(name, targetTypes);
        return target != null ? target.getSourceElement() : null;
    }

    @Override
    public List<SourceMethod> getSourceConstructors()
    {
        return getBodySym().getSourceConstructors();
    }

    @Override
    public SourceMethod getSourceConstructor(JavaType[] targetTypes)
    {
        JavaMethod target = getDeclaredConstructor(targetTypes);
        return target != null ? target.getSourceElement() : null;
    }

    @Override
    public List<SourceClass> getSourceClasses()
    {
        return getBodySym().getSourceClasses();
    }

    @Override
    public SourceClass getSourceClass(String name)
    {
        return getBodySym().getSourceClass(name);
    }

    @Override
    public List<SourceClass> getSourceAnonymousClasses()
    {
        return getBodySym().getSourceAnonymousClasses();
    }

    @Override
    public List<SourceClass> getSourceLocalClasses()
    {
        return getBodySym().getSourceLocalClasses();
    }

    @Override
    public List<SourceClassInitializer> getSourceInitializers()
    {
        return getBodySym().getSourceInitializers();
    }

    @Override
    public SourceClassBody getSourceBody()
    {
        return getBodySym();
    }

    public SourceClassBody getBody()
    {
        return getSourceBody();
    }

    /**
     * Returns the existing kind 4 child without creating one, so the many body-delegating
     * accessors above depend on setupSkeleton having created the body.
     */
    public ClassBodySym getBodySym()
    {
        return (ClassBodySym)getChild((byte) 4);
    }

    @Override
    public SourceSuperclassClause getSuperclassClause()
    {
        return getSuperclassSym();
    }

    @Override
    public SourceInterfacesClause getInterfacesClause()
    {
        return getInterfacesSym();
    }

    @Override
    public SourcePermitsClause getPermitsClause()
    {
        return getPermitsSym();
    }

    /**
     * Unlike getBodySym, the superclass and interfaces accessors create a skeleton child when none
     * is present.
     */
    public SuperclassSym getSuperclassSym()
    {
        return (SuperclassSym)getChildOrCreateSkeleton((byte) 22);
    }

    /**
     * Checks for the superclass child without creating one, unlike getSuperclassSym.
     */
    public boolean hasSuperClass()
    {
        return getChild((byte) 22) != null;
    }

    public InterfacesSym getInterfacesSym()
    {
        return (InterfacesSym)getChildOrCreateSkeleton((byte) 15);
    }

    /**
     * Only sealed classes get a permits child (kind 46), created on demand with flag 4 cleared;
     * others get null.
     */
    public PermitsSym getPermitsSym()
    {
        if (isSealed())
        {
            PermitsSym permits = (PermitsSym)getChildOrCreateSkeleton((byte) 46);
            permits.symFlags &= ~4;
            return permits;
        }
        else
        {
            return null;
        }
    }

    @Override
    public List<JavaType> getPermittedSubclasses()
    {
        return isSealed() ? getPermitsSym().getSubclasses() : Collections.emptyList();
    }

    /**
     * True only if an interfaces clause exists and lists at least one type; an empty clause counts
     * as none.
     */
    public boolean hasInterfaces()
    {
        InterfacesSym child = (InterfacesSym)getChild((byte) 15);
        return child != null && child.getSourceInterfaces().size() > 0;
    }

    @Override
    public int getElementKind()
    {
        return 3;
    }

    @Override
    public URL getURL()
    {
        return this.symFile.getURL();
    }

    /**
     * Anonymous classes report an empty name whatever their name symbol holds.
     */
    @Override
    public String getName()
    {
        return isAnonymousClass() ? "" : super.getName();
    }

    @Deprecated
    @Override
    public JavaClass getClosestClass()
    {
        return getTypeErasure();
    }

    @Override
    public JavaClass getTypeErasure()
    {
        return this;
    }

    @Override
    public boolean isPrimitive()
    {
        return false;
    }

    @Override
    public boolean isArray()
    {
        return false;
    }

    @Override
    public JavaType getComponentType()
    {
        return null;
    }

    @Override
    public int getArrayDimensions()
    {
        return 0;
    }

    @Override
    public JavaType getBaseComponentType()
    {
        return null;
    }

    /**
     * Walks up from the direct parent and returns the first ancestor matching filter 104, or null
     * when none does.
     */
    @Override
    public SourceMember getOwningMember()
    {
        for (Sym sym = symParent; sym != null; sym = sym.symParent)
        {
            if (sym.isFilter((byte) 104))
            {
                return (SourceMember)sym;
            }
        }
        return null;
    }

    @Override
    public JavaPackage getPackage()
    {
        return this.symFile.getPackage();
    }

    @Override
    public JavaType getResolvedType()
    {
        return this;
    }

    @Override
    public UnresolvedType getUnresolvedType()
    {
        return QuickUnresolvedType.createUnresolvedType(this);
    }

    /**
     * Same pattern as getPermitsSym: records only, with the header created on demand and flag 4
     * cleared, and null for anything else. getComponents therefore requires a record.
     */
    public RecordHeaderSym getRecordHeader()
    {
        if (isRecord())
        {
            RecordHeaderSym header = (RecordHeaderSym)getChildOrCreateSkeleton((byte) 44);
            header.symFlags &= ~4;
            return header;
        }
        else
        {
            return null;
        }
    }

    @Override
    public Collection<JavaRecordComponent> getRecordComponents()
    {
        return getDeclaredRecordComponents();
    }

    public List<RecordComponentSym> getComponents()
    {
        return getRecordHeader().getComponents();
    }

    /**
     * Resolution is lazy: the cached ClassObj is resolved on first demand and then supplies the
     * superclass.
     */
    @Override
    public JavaType getSuperclass()
    {
        ClassObj obj = getClassObj();
        if (!obj.isResolved())
        {
            resolve();
        }
        return obj.getSuperclass();
    }

    /**
     * An explicit extends clause wins. Without one, interfaces other than annotations and
     * java.lang.Object itself have no superclass, and every other type, annotations included,
     * defaults to java.lang.Object.
     */
    @Override
    public UnresolvedType getUnresolvedSuperclass()
    {
        SourceTypeReference ref = getSourceSuperclass();
        if (ref != null)
        {
            return ref.getUnresolvedType();
        }
        else if (isInterface() && !isAnnotation())
        {
            return null;
        }
        else if ("java.lang.Object".equals(getRawName()))
        {
            return null;
        }
        else
        {
            return QuickUnresolvedType.createUnresolvedType("java.lang.Object");
        }
    }

    /**
     * Three sources, checked in order. A superType that resolves to an interface class is returned
     * as the only interface. An annotation reports java.lang.annotation.Annotation, or an empty
     * list if that cannot be resolved. Anything else uses the interfaces clause.
     */
    @Override
    public Collection<JavaType> getInterfaces()
    {
        if (superType != null)
        {
            JavaType resolved = superType.getResolvedType();
            // Element kind 3 is what getElementKind returns for a class, so only a resolved
            // interface class is accepted here.
            if ((resolved != null) && (resolved.getElementKind() == 3 && resolved.isInterface()))
            {
                return Collections.singletonList(resolved);
            }
        }

        if (isAnnotation())
        {
            JavaType annotationType = QuickHasType.createHasTypeByVMName(symFile, "java/lang/annotation/Annotation").getResolvedType();
            ArrayList<JavaType> list = new ArrayList<>();
            if (annotationType != null)
            {
                list.add(annotationType);
            }
            return list;
        }
        InterfacesSym interfacesSym = getInterfacesSym();
        return interfacesSym.getInterfaces();
    }

    @Override
    public Set<JavaType> getHierarchy()
    {
        return getClassObj().getHierarchy();
    }

    @Override
    public boolean isAssignableFrom(JavaType subject)
    {
        return Conversions.applyAssignmentConversion(subject, this, false, null);
    }

    @Override
    public boolean isSubtypeOf(JavaType supertype)
    {
        return Conversions.isSubtypeOf(this, supertype);
    }

    /**
     * Fields are cached by name under binding 20 on the first call, and the same map serves
     * getDeclaredField.
     */
    @Override
    public Collection<JavaField> getDeclaredFields()
    {
        ObjectBinding<Map<String, JavaField>> declaredFieldsBinding = (ObjectBinding<Map<String, JavaField>>)this.getInternalBinding(20);
        if (declaredFieldsBinding != null)
        {
            return declaredFieldsBinding.getObject().values();
        }
        else
        {
            return cacheDeclaredFields().values();
        }
    }

    @Override
    public JavaField getDeclaredField(String name)
    {
        ObjectBinding<Map<String, JavaField>> declaredFieldsBinding = (ObjectBinding<Map<String, JavaField>>)this.getInternalBinding(20);
        if (declaredFieldsBinding != null)
        {
            return declaredFieldsBinding.getObject().get(name);
        }
        else
        {
            return cacheDeclaredFields().get(name);
        }
    }

    /**
     * LinkedHashMap keeps declaration order. If two fields share a name, the later one replaces
     * the earlier value but keeps its position, so only one of them is reported.
     */
    private Map<String, JavaField> cacheDeclaredFields()
    {
        Collection<JavaField> fields = getBodySym().getDeclaredFields();
        Map<String, JavaField> fieldsByName = new LinkedHashMap<>(fields.size());
        for (JavaField field : fields)
        {
            fieldsByName.put(field.getName(), field);
        }
        this.setInternalBinding(new ObjectBinding<Map<String, JavaField>>(20, fieldsByName));
        return fieldsByName;
    }

    /**
     * The body's collection is stored as is under binding 18, and later calls return that same
     * collection.
     */
    @Override
    public Collection<JavaMethod> getDeclaredMethods()
    {
        ObjectBinding<Collection<JavaMethod>> declaredMethodBinding = (ObjectBinding<Collection<JavaMethod>>)this.getInternalBinding(18);
        if (declaredMethodBinding != null)
        {
            return declaredMethodBinding.getObject();
        }
        else
        {
            Collection<JavaMethod> declaredMethods = getBodySym().getDeclaredMethods();
            this.setInternalBinding(new ObjectBinding<Collection<JavaMethod>>(18, declaredMethods));
            return declaredMethods;
        }
    }

    /**
     * Groups methods by name under binding 19, built from getDeclaredMethods, so overloads share
     * one list in declaration order; an unknown name gives an empty list.
     */
    @Override
    public Collection<JavaMethod> getDeclaredMethods(String name)
    {
        ObjectBinding<Map<String, List<JavaMethod>>> _binding = (ObjectBinding<Map<String, List<JavaMethod>>>)this.getInternalBinding(19);
        if (_binding != null)
        {
            List<JavaMethod> methods = _binding.getObject().get(name);
            return methods != null ? methods : Collections.emptyList();
        }
        else
        {
            Collection<JavaMethod> declaredMethods = getDeclaredMethods();
            Map<String, List<JavaMethod>> methodsByName = new HashMap<>(declaredMethods.size());
            for (JavaMethod declaredMethod : declaredMethods)
            {
                String methodName = declaredMethod.getName();
                List<JavaMethod> methodList = methodsByName.computeIfAbsent(methodName, k -> new ArrayList<>());
                methodList.add(declaredMethod);
            }
            _binding = new ObjectBinding<Map<String, List<JavaMethod>>>(19, methodsByName);
            this.setInternalBinding(_binding);
            List<JavaMethod> methods = methodsByName.get(name);
            return methods != null ? methods : Collections.emptyList();
        }
    }

    @Override
    public JavaMethod getDeclaredMethod(String name, JavaType[] targetTypes)
    {
        return CommonUtilities.getDeclaredMethod(this, name, targetTypes);
    }

    @Override
    public Collection<JavaMethod> getDeclaredConstructors()
    {
        return getBodySym().getDeclaredConstructors();
    }

    @Override
    public JavaMethod getDeclaredConstructor(JavaType[] targetTypes)
    {
        return CommonUtilities.getDeclaredConstructor(this, targetTypes);
    }

    @Override
    public Collection<JavaRecordComponent> getDeclaredRecordComponents()
    {
        return isRecord() ? getRecordHeader().getRecordComponents() : Collections.emptyList();
    }

    @Override
    public JavaRecordComponent getDeclaredRecordComponent(String name)
    {
        return CommonUtilities.getDeclaredRecordComponent(this, name);
    }

    /**
     * Like getSuperclass, this resolves the ClassObj on first demand before reading the class
     * initializer.
     */
    @Override
    public JavaMethod getClinitMethod()
    {
        ClassObj obj = getClassObj();
        if (!obj.isResolved())
        {
            resolve();
        }
        return obj.getClinitMethod();
    }

    /**
     * Nested classes are cached by simple name under binding 21, filled by cacheDeclaredClasses on
     * first use.
     */
    @Override
    public JavaClass getDeclaredClass(String name)
    {

        ObjectBinding<Map<String, JavaClass>> declaredClassesBinding = (ObjectBinding<Map<String, JavaClass>>)getInternalBinding(21);
        if (declaredClassesBinding != null)
        {
            return declaredClassesBinding.getObject().get(name);
        }
        else
        {
            return cacheDeclaredClasses().get(name);
        }
    }

    @Override
    public Collection<JavaClass> getDeclaredClasses()
    {
        ObjectBinding<Map<String, JavaClass>> binding = (ObjectBinding<Map<String, JavaClass>>)getInternalBinding(21);
        return binding != null ? binding.getObject().values() : cacheDeclaredClasses().values();
    }

    /**
     * As with fields, declaration order is kept, and for duplicate names only the later class
     * survives under the earlier position.
     */
    private Map<String, JavaClass> cacheDeclaredClasses()
    {
        Collection<SourceClass> classes = getBodySym().getDeclaredClasses();
        Map<String, JavaClass> classesByName = new LinkedHashMap<>(classes.size());
        for (SourceClass type : classes)
        {
            classesByName.put(type.getName(), type);
        }
        this.setInternalBinding(new ObjectBinding<Map<String, JavaClass>>(21, classesByName));
        return classesByName;
    }

    @Override
    public Collection<JavaClass> getDeclaredAnonymousClasses()
    {
        return getBodySym().getDeclaredAnonymousClasses();
    }

    @Override
    public Collection<JavaClass> getDeclaredLocalClasses()
    {
        return getBodySym().getDeclaredLocalClasses();
    }

    // =========================================================================
    // Default Inherited Operations
    // =========================================================================

    @Override
    public JavaTypeVariable getTypeParameter(String name)
    {
        return CommonUtilities.getTypeParameter(this, name);
    }

    @Override
    public Collection<JavaField> getFields()
    {
        return CommonUtilities.getFields(this);
    }

    @Override
    public JavaField getField(String name)
    {
        return CommonUtilities.getField(this, name);
    }

    @Override
    public Collection<JavaMethod> getMethods()
    {
        return CommonUtilities.getMethods(this);
    }

    @Override
    public Collection<JavaMethod> getMethods(String name)
    {
        return CommonUtilities.getMethods(this, name);
    }

    @Override
    public JavaMethod getMethod(String name, JavaType... targetTypes)
    {
        return CommonUtilities.getMethod(this, name, targetTypes);
    }

    @Override
    public Collection<JavaClass> getClasses()
    {
        return CommonUtilities.getClasses(this);
    }

    @Override
    public JavaClass getClass(String name)
    {
        return CommonUtilities.getClass(this, name);
    }

    @Override
    public Collection<JavaAnnotation> getAnnotations()
    {
        return CommonUtilities.getAnnotations(this);
    }

    @Override
    public JavaAnnotation getAnnotation(JavaType annotationType)
    {
        return CommonUtilities.getAnnotation(this, annotationType);
    }

    // =========================================================================
    // JavaVariable Behaviors
    // =========================================================================

    @Override
    public CompiledTmpVariable getThisValue()
    {
        return getClassObj().getThisValue();
    }

    public oracle.javatools.parser.java.v2.model.JavaVariable getThisVariable()
    {
        return getClassObj().getThisVariable();
    }

    public oracle.javatools.parser.java.v2.model.JavaVariable getSuperVariable()
    {
        return getClassObj().getSuperVariable();
    }

    // =========================================================================
    // Overrides
    // =========================================================================

    @Override
    public boolean equals(Object o)
    {
        // Accepts any JavaType and leaves the comparison to CommonUtilities; hashCode uses the
        // same helper so the two stay consistent.
        return o instanceof JavaType && CommonUtilities.equals(this, (JavaType)o);
    }

    @Override
    public int hashCode()
    {
        return CommonUtilities.hashCode(this);
    }

    // =========================================================================
    // Internals
    // =========================================================================

    @Override
    public String printCompiledInfo()
    {
        return super.printCompiledInfo() + getDescriptor();
    }

    /**
     * A child that this class cannot hold is handed to the body when the body accepts it; if
     * neither accepts it, the call still goes to the superclass add.
     */
    @Override
    protected void add(Sym child, byte filter)
    {
        if (!isValidChild(child, filter))
        {
            ClassBodySym body = getBodySym();
            if (body.isValidChild(child, filter))
            {
                body.add(child, filter);
                return;
            }
        }
        super.add(child, filter);
    }

    /**
     * A created body skeleton gets flag 4 cleared.
     */
    @Override
    protected Sym createSkeleton(byte symKind)
    {
        Sym sym = super.createSkeleton(symKind);
        if (symKind == 4)
        {
            sym.symFlags &= ~4;
        }
        return sym;
    }

    /**
     * Creates and builds the body, then makes sure the superclass and
     * interfaces clauses exist.
     */
    @Override
    protected void setupSkeleton()
    {
        Sym sym = getChildOrCreateSkeleton((byte) 4);
        sym.buildSelf();
        getSuperclassClause();
        getInterfacesClause();
    }

    /**
     * Returns the index before which sym goes, keeping the clauses in order;
     * each case falls through to look for the next clause.
     */
    @Override
    protected int getTargetIndex(Sym sym, byte filter)
    {
        int startIndex;
        // Example: a kind 22 clause added when no kind 15 child exists falls into case 15 and goes
        // before the body; with no body either, the superclass rule decides.
        switch (sym.symKind)
        {
            case 20:
                startIndex = indexOf((byte) 26);
                if (startIndex != -1)
                {
                    return startIndex;
                }
            case 26:
                startIndex = indexOf((byte) 22);
                if (startIndex != -1)
                {
                    return startIndex;
                }
            case 22:
                startIndex = indexOf((byte) 15);
                if (startIndex != -1)
                {
                    return startIndex;
                }
            case 15:
                startIndex = indexOf((byte) 4);
                if (startIndex != -1)
                {
                    return startIndex;
                }
            default:
        }
        return super.getTargetIndex(sym, filter);
    }

    /**
     * Accepts the body and the four clause kinds ordered by getTargetIndex; every other kind is
     * left to the superclass.
     */
    @Override
    protected boolean isValidChildSymKind(int symKind)
    {
        switch (symKind)
        {
            case 4:
            case 15:
            case 20:
            case 22:
            case 26:
                return true;
        }
        return super.isValidChildSymKind(symKind);
    }

    /**
     * Anonymous classes accept only zero access. For other classes an allowed set is built from
     * the kind bits in the proposed access, then widened by 6 when the owner is not an interface.
     * Only the bits outside that set reach the superclass check. Example: a top-level interface
     * builds 0x2801 | 0x608 = 0x2E09, minus 8 gives 0x2E01.
     */
    @Override
    protected boolean isValidAccess(char access)
    {
        if (isAnonymousClass())
        {
            return (access == 0);
        }

        char allowed = '\u2801';
        if (0 != (access & 0x200))
        {
            allowed |= 0x608;
        }
        else if (0 != (access & 0x4000))
        {
            allowed |= 0x4018;
        }
        else
        {
            allowed |= 0x418;
        }

        // bit 8 is allowed only for classes nested in a top-level or static class
        ClassSym owningSym = getOwningClassSym();
        if (owningSym != null)
        {
            if (!owningSym.isInterface())
            {
                allowed |= 6;
            }
            if ((owningSym.getOwningClassSym() != null) && !owningSym.isStatic())
            {
                allowed &= ~8;
            }
        }
        else
        {
            allowed &= ~8;
        }

        return super.isValidAccess((char)(access & ~allowed));
    }

    /**
     * Changes the class kind when the type bits of the access change, then
     * applies the remaining access bits.
     */
    @Override
    protected void setAccess(char newAccess)
    {
        // Example: access that drops 0x200 from an interface first goes through setClassKind with
        // the new kind. The non-kind bits are then compared and, if they differ, written together
        // with the kind bits that setClassKind has just stored.
        char oldAccess = symAccess;

        if (newAccess == oldAccess)
        {
            return;
        }

        ClassKind oldClassKind = accessToTypeKind(oldAccess);
        ClassKind newClassKind = accessToTypeKind(newAccess);
        if (oldClassKind != newClassKind)
        {
            setClassKind(newClassKind);
        }

        char typeMask = '\u6200';
        oldAccess &= ~typeMask;
        newAccess &= ~typeMask;
        if (oldAccess != newAccess)
        {
            // symAccess is read again here because setClassKind may have just changed its kind
            // bits.
            setAccessImpl((char)(newAccess | (symAccess & typeMask)));
        }
    }

    /**
     * Example: with current access 0x0601, modifiers 0x4011 give 0x0211. The enum bit is dropped,
     * and only 0x200 carries over, since 0x400 lies outside the kind mask.
     */
    @Override
    protected void setModifiersImpl(char modifiers)
    {
        // keep the type kind bits of the current access
        char access = modifiers;
        access &= ~0x6200;
        char typeKind = (char)(symAccess & 0x6200);
        access |= typeKind;
        super.setModifiersImpl(access);
    }

    /**
     * After the class name is updated, each constructor is renamed to match it.
     */
    @Override
    protected void setNameTrigger(String newValue)
    {
        super.setNameTrigger(newValue);

        for (SourceMethod method : getSourceConstructors())
        {
            if (method.isConstructor())
            {
                method.setName(newValue);
            }
        }
    }

    /**
     * Linking a body rebuilds this symbol; linking a record header (kind 44) sets RECORD, so the
     * flag follows the header however it was added.
     */
    @Override
    protected void linkChildTrigger(Sym added, byte filter)
    {
        super.linkChildTrigger(added, filter);
        switch (added.symKind)
        {
            case 4:
                buildSelf();
                break;
            case 44:
                setClassFlags(RECORD);
                break;
        }
    }

    /**
     * superType is a plain field, so it is cloned into the target file here; a null superType
     * stays null.
     */
    @Override
    public Sym cloneSelf(FileSym targetFile)
    {
        ClassSym sym = (ClassSym)super.cloneSelf(targetFile);

        if (superType != null)
        {
            sym.superType = (TypeSym)superType.cloneSelf(targetFile);
        }

        return sym;
    }

    /**
     * Flow analysis for this class is opened first and closed in finally, even if compiling
     * throws. When skipCompilations is true, flow analysis and the access, annotation and class
     * checks are all skipped, but resolution and the superclass compile still run.
     */
    @Override
    protected JavaElement compileImpl(CompilerDriver compiler)
    {
        if (!compiler.skipCompilations())
        {
            compiler.startClassFlowAnalysis(this);
        }
        try
        {
            resolveImpl(compiler);

            // resolve the nested classes before the body is compiled
            for (SourceClass sourceClass : getSourceClasses())
            {
                ((Sym)sourceClass).resolve(compiler);
            }

            JavaElement result = super.compileImpl(compiler);
            if (!compiler.skipCompilations())
            {
                checkAccessModifiers(compiler);
                checkAnnotations(compiler);
                compiler.compile(this);
            }
            return result;

        }
        finally
        {
            if (!compiler.skipCompilations())
            {
                compiler.endClassFlowAnalysis(this);
            }
        }
    }

    @Override
    public JavaElement resolveImpl(CompilerDriver compiler)
    {
        return compiler.resolve(this);
    }

    /**
     * Created once and cached as binding 5 with objSym pointing back here; getSuperclass,
     * getHierarchy, getClinitMethod and the this and super variables all read it.
     */
    public ClassObj getClassObj()
    {
        ClassObj binding = (ClassObj)getInternalBinding(5);
        if (binding != null)
        {
            return binding;
        }
        binding = new ClassObj();
        binding.objSym = this;
        setInternalBinding(binding);
        return binding;
    }

    @Override
    protected void printSelf(FormatDriver out)
    {
        out.print(this);
    }

    /**
     * Argument 2 prints annotations, modifiers and the kind keyword before the name, while 1 and 3
     * print the name alone. Any other value prints the whole symbol and returns. After the name, 1
     * prints type parameters through the two-argument form with 1, and 2 and 3 through the plain
     * form.
     */
    @Override
    public void print(PrintWriter out, int argument)
    {
        switch (argument)
        {
            case 1:
            case 3:
                break;

            case 2:
                print_annotations(out);
                printModifiers(out);
                out.print(getClassKind().keyword());
                out.print(' ');
                break;

            default:
                print(out);
                return;
        }
        print(getNameSym(), out);

        switch (argument)
        {
            case 1:
                print_ty_parameters(out, 1);
                break;

            case 2:
            case 3:
                print_ty_parameters(out);
                break;

            default:
                break;
        }
    }

    /**
     * Returns a shared empty list when the class lists no interfaces, otherwise a new list in
     * clause order.
     */
    @Override
    public Collection<UnresolvedType> getUnresolvedInterfaces()
    {
        List<UnresolvedType> list = new ArrayList<>();
        for (SourceTypeReference ref : getSourceInterfaces())
        {
            list.add(ref.getUnresolvedType());
        }
        return list.isEmpty() ? Collections.emptyList() : list;
    }

    @Override
    public Collection<JavaAnnotation> getTypeAnnotations()
    {
        return Collections.emptyList();
    }

    @Override
    public boolean isErasedType()
    {
        return false;
    }

    @Override
    public JavaProvider getProvider()
    {
        SourceFile file = this.getOwningSourceFile();
        return file != null ? file.getProvider() : null;
    }

    @Override
    public JavaType getQualifyingType()
    {
        return qualifyingType != null ? qualifyingType : this.getOwningClass();
    }

    @Override
    public void setQualifyingType(JavaType qualifyingType)
    {
        this.qualifyingType = qualifyingType;
    }

    @Override
    public JavaClass getCompiledObject()
    {
        return this;
    }

    /**
     * Null unless this class is anonymous and has a superType, in which case the resolved
     * superType is returned.
     */
    @Override
    public JavaType getAnonymousClassSuperType()
    {
        return isAnonymousClass() ? superType != null ? superType.getResolvedType() : null : null;
    }

}
